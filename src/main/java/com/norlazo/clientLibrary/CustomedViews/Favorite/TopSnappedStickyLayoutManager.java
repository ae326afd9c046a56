package com.norlazo.clientLibrary.CustomedViews.Favorite;

public class TopSnappedStickyLayoutManager extends com.norlazo.clientLibrary.CustomedViews.Favorite.Library.StickyLayoutManager {
}
