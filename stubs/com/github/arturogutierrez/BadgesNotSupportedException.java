package com.github.arturogutierrez;

/**
 * Stand-in for the Badges library's exception: the launcher can't show an icon badge.
 */
public class BadgesNotSupportedException extends Exception {
    public BadgesNotSupportedException(String message) {
        super(message);
    }
}
