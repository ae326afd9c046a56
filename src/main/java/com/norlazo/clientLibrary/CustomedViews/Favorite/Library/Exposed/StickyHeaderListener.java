/*
 * Callback interface with two methods, each given a header View and an adapter position.
 */
package com.norlazo.clientLibrary.CustomedViews.Favorite.Library.Exposed;

import android.view.View;

public interface StickyHeaderListener {

    void headerAttached(View header, int adapterPosition);

    void headerDetached(View header, int adapterPosition);

}
