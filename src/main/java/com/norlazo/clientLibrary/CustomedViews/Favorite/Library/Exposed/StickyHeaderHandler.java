/*
 * Declares one method that returns a list whose element type is left unspecified.
 */
package com.norlazo.clientLibrary.CustomedViews.Favorite.Library.Exposed;

import java.util.List;

public interface StickyHeaderHandler {

    List<?> getAdapterData();
}
