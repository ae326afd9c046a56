/*
 * Plain view with the same click throttle as the text views: the external listener becomes a
 * delegate, the view listens to itself from every constructor, and each handled click disables it
 * for 500 ms. Click sounds are reported as disabled.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class DoubleClickView extends View implements View.OnClickListener {

    OnClickListener wrappedOnClickListener;

    public DoubleClickView(Context context) {
        super(context);
        super.setOnClickListener(this);
    }

    public DoubleClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    public DoubleClickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnClickListener(this);
    }

    @Override
    public boolean isSoundEffectsEnabled()
    {
        return false;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // With no delegate set, onClick does nothing and does not disable the view.
        wrappedOnClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (wrappedOnClickListener != null) {
            // The view stays unclickable until the Runnable posted here runs 500 ms later.
            setClickable(false);
            final DoubleClickView view = this;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setClickable(true);
                }
            }, 500);
            wrappedOnClickListener.onClick(v);
        }

    }
}
