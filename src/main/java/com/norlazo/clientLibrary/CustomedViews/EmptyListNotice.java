/*
 * Holds one text string for an empty-list notice, set through the constructor or the setter; the
 * no-argument constructor leaves it null.
 */
package com.norlazo.clientLibrary.CustomedViews;

public class EmptyListNotice {
    private String emptyListText;

    public EmptyListNotice() {
    }

    public EmptyListNotice(String emptyListText){
        this.emptyListText = emptyListText;
    }

    public String getEmptyListText() {
        return emptyListText;
    }

    public void setEmptyListText(String emptyListText) {
        this.emptyListText = emptyListText;
    }
}
