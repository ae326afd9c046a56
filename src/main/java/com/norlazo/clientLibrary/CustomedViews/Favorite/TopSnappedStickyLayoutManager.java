package com.norlazo.clientLibrary.CustomedViews.Favorite;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.norlazo.clientLibrary.CustomedViews.Favorite.Library.Exposed.StickyHeaderHandler;
import com.norlazo.clientLibrary.CustomedViews.Favorite.Library.StickyLayoutManager;

/**
 * A StickyLayoutManager whose sticky header snaps to the very top edge of the list, over any top
 * padding, so no list row shows above it.
 */
public class TopSnappedStickyLayoutManager extends StickyLayoutManager {

    public TopSnappedStickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context, headerHandler);
    }

    @Override
    protected int getStickyHeaderTop(RecyclerView parent) {
        return 0;
    }
}
