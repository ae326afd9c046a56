/*
 * Declares no members, so implementing it only tags a type with this interface.
 */
package com.norlazo.clientLibrary.CustomedViews.Favorite.Library.Exposed;

public interface StickyHeader {

}
