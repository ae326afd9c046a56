/*
 * Declares an empty class with no fields or methods.
 */
package com.norlazo.clientLibrary.CustomedViews;

public class AddToFavoriteObject {
}
