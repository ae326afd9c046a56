package com.chauthai.swipereveallayout;

/**
 * Stand-in for SwipeRevealLayout's ViewBinderHelper. The app only sets the one-open-row flag
 * (and keeps one row open itself through the swipe listeners), so the flag is only kept.
 */
public class ViewBinderHelper {
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }
}
