package com.norlazo.clientLibrary.CustomedViews.Favorite.Library;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norlazo.clientLibrary.CustomedViews.Favorite.Library.Exposed.StickyHeader;
import com.norlazo.clientLibrary.CustomedViews.Favorite.Library.Exposed.StickyHeaderHandler;
import com.norlazo.clientLibrary.CustomedViews.Favorite.Library.Exposed.StickyHeaderListener;

import java.util.List;

/**
 * A vertical LinearLayoutManager that keeps the header of the section at the top of the list
 * while that section scrolls. The items of the handler's list that are StickyHeader instances
 * are the section headers. A copy of the current section's header row is made with the adapter
 * and drawn over the list; the next header pushes it up as it arrives.
 */
public class StickyLayoutManager extends LinearLayoutManager {

    private final StickyHeaderHandler headerHandler;
    @Nullable
    private StickyHeaderListener stickyHeaderListener;
    @Nullable
    private RecyclerView.ViewHolder stickyHolder;
    private int stickyPosition = RecyclerView.NO_POSITION;

    private final RecyclerView.ItemDecoration stickyDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            drawStickyHeader(canvas, parent);
        }
    };

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context, VERTICAL, false);
        this.headerHandler = headerHandler;
    }

    public void setStickyHeaderListener(@Nullable StickyHeaderListener listener) {
        this.stickyHeaderListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(stickyDecoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(stickyDecoration);
        setStickyPosition(RecyclerView.NO_POSITION, null);
        super.onDetachedFromWindow(view, recycler);
    }

    /**
     * The y at which the sticky header rests: below the list's top padding.
     */
    protected int getStickyHeaderTop(RecyclerView parent) {
        return parent.getPaddingTop();
    }

    private void drawStickyHeader(Canvas canvas, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        List<?> data = headerHandler.getAdapterData();
        View firstChild = findFirstChildBelow(parent, getStickyHeaderTop(parent));
        if (adapter == null || data == null || firstChild == null) {
            setStickyPosition(RecyclerView.NO_POSITION, null);
            return;
        }

        int firstPosition = parent.getChildAdapterPosition(firstChild);
        int headerPosition = headerPositionFor(data, firstPosition);
        // No header above the first row, or the header row itself sits exactly at the top: the
        // list shows the real row, so nothing is drawn over it.
        if (headerPosition == RecyclerView.NO_POSITION
                || (headerPosition == firstPosition && firstChild.getTop() >= getStickyHeaderTop(parent))) {
            setStickyPosition(RecyclerView.NO_POSITION, null);
            return;
        }

        if (stickyHolder == null || stickyPosition != headerPosition
                || stickyHolder.getItemViewType() != adapter.getItemViewType(headerPosition)) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(headerPosition));
            //noinspection unchecked
            adapter.bindViewHolder(holder, headerPosition);
            measureAndLayout(parent, holder.itemView);
            setStickyPosition(headerPosition, holder);
        }
        View header = stickyHolder.itemView;

        // The next section's header pushes the sticky one up when it reaches its bottom edge.
        int top = getStickyHeaderTop(parent);
        int nextHeaderTop = nextHeaderTop(parent, data, headerPosition);
        if (nextHeaderTop != Integer.MAX_VALUE && nextHeaderTop < top + header.getHeight()) {
            top = nextHeaderTop - header.getHeight();
        }

        int save = canvas.save();
        canvas.translate(parent.getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Nullable
    private View findFirstChildBelow(RecyclerView parent, int y) {
        View first = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == RecyclerView.NO_POSITION)
                continue;
            if (child.getBottom() > y && (first == null || child.getTop() < first.getTop()))
                first = child;
        }
        return first;
    }

    /**
     * The header at or above the given position, or NO_POSITION if the position has none.
     */
    private int headerPositionFor(List<?> data, int position) {
        for (int i = Math.min(position, data.size() - 1); i >= 0; i--) {
            if (data.get(i) instanceof StickyHeader)
                return i;
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Top of the first visible header row after headerPosition, or Integer.MAX_VALUE if none
     * is on screen.
     */
    private int nextHeaderTop(RecyclerView parent, List<?> data, int headerPosition) {
        int nextTop = Integer.MAX_VALUE;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > headerPosition && position < data.size() && data.get(position) instanceof StickyHeader)
                nextTop = Math.min(nextTop, child.getTop());
        }
        return nextTop;
    }

    private void measureAndLayout(RecyclerView parent, View header) {
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    private void setStickyPosition(int position, @Nullable RecyclerView.ViewHolder holder) {
        if (position == stickyPosition && holder == stickyHolder)
            return;
        if (stickyHolder != null && stickyHeaderListener != null)
            stickyHeaderListener.headerDetached(stickyHolder.itemView, stickyPosition);
        stickyPosition = position;
        stickyHolder = holder;
        if (stickyHolder != null && stickyHeaderListener != null)
            stickyHeaderListener.headerAttached(stickyHolder.itemView, stickyPosition);
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        // The list was replaced; build the header copy again on the next draw.
        setStickyPosition(RecyclerView.NO_POSITION, null);
    }
}
