/*
 * Wraps the library's circular image view so that a click listener set from outside is stored as a
 * delegate and called from this view's own handler. Each constructor registers the view itself as
 * the real listener, and setOnClickListener only swaps the stored delegate. Each handled click
 * disables the view for 500 ms, so rapid repeat taps are dropped.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView implements View.OnClickListener {

    OnClickListener wrappedOnClickListener;

    public CircleImageView(Context context) {
        super(context);
        super.setOnClickListener(this);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnClickListener(this);
    }

    /**
     * Stores the listener instead of registering it, so the view stays its own listener; passing
     * null makes clicks do nothing.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        wrappedOnClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (wrappedOnClickListener != null) {
            // Clickability is turned off before the delegate runs, and taps during the next 500 ms
            // are ignored; the posted Runnable turns it back on through a Handler bound to the
            // current thread's looper.
            setClickable(false);
            final CircleImageView circleImageView = this;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    circleImageView.setClickable(true);
                }
            }, 500);
            wrappedOnClickListener.onClick(v);
        }

    }
}
