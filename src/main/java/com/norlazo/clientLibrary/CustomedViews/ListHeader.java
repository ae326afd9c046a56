package com.norlazo.clientLibrary.CustomedViews;

import com.norlazo.clientLibrary.CustomedViews.Favorite.Library.Exposed.StickyHeader;

/**
 * A section title row in a mixed list (countries, airports, favorites and recents). It is a
 * StickyHeader, so the sticky layout manager keeps it on top while its section scrolls.
 */
public class ListHeader implements StickyHeader {

    private String headerText;

    public ListHeader(String headerText) {
        this.headerText = headerText;
    }

    public String getHeaderText() {
        return headerText;
    }
}
