/*
 * Callback contract whose single method, added, takes no arguments and returns nothing.
 */
package com.norlazo.clientLibrary.Interfaces;

public interface AddEventToCalenderInterface {

    public void added();
}
