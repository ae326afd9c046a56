package com.norlazo.clientLibrary.CustomedViews.Favorite.Library;

public class StickyLayoutManager extends android.support.v7.widget.LinearLayoutManager {
}
