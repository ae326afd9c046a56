/*
 * Adds up vertical nested scroll that the scrolling child did not consume and reports the running
 * total to onOverScrollListener. onStartNestedScroll accepts every gesture and zeroes the total.
 * When the listener returns true the total restarts from 0, and the end of the gesture calls the
 * listener's reset.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import com.norlazo.clientLibrary.Interfaces.OnOverScrollListener;

public class OverScrollBounceBehavior extends AppBarLayout.ScrollingViewBehavior {
    private float mOverScrollY;
    private OnOverScrollListener onOverScrollListener;

    public OverScrollBounceBehavior(OnOverScrollListener onOverScrollListener) {
        this.onOverScrollListener = onOverScrollListener;
    }


    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout parent,
                                       final View child,
                                       final View directTargetChild,
                                       final View target,
                                       final int nestedScrollAxes) {

        mOverScrollY = 0;
        // This returns true for every axis, so horizontal gestures also start tracking.
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               View child,
                               View target,
                               int dxConsumed,
                               int dyConsumed,
                               int dxUnconsumed,
                               int dyUnconsumed) {

        // A call with no vertical leftover, such as one with horizontal leftover only, leaves the
        // total unchanged.
        if (dyUnconsumed == 0) {
            return;
        }

        // Leftover dy is negative when pulling down past the top, so the total grows positive; for
        // example, leftovers of -10 and -15 give 25.
        mOverScrollY -= dyUnconsumed;
        if (onOverScrollListener != null) {
            if (onOverScrollListener.onScrollChange(mOverScrollY)) {
                mOverScrollY = 0f;
            }
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
        if (onOverScrollListener != null)
            onOverScrollListener.reset();
    }
}
