/*
 * Compat text view that stores any listener set on it as a delegate and acts as its own real click
 * listener, set in every constructor. Each forwarded click disables the view for 500 ms to drop
 * repeat taps, and click sounds are off.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

public class DoubleClickTextView extends AppCompatTextView implements View.OnClickListener {

    OnClickListener wrappedOnClickListener;

    public DoubleClickTextView(Context context) {
        super(context);
        super.setOnClickListener(this);
    }

    public DoubleClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    public DoubleClickTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnClickListener(this);
    }

    /**
     * Always reporting false suppresses the framework's click sound for this view.
     */
    @Override
    public boolean isSoundEffectsEnabled()
    {
        return false;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        wrappedOnClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (wrappedOnClickListener != null) {
            // Disabling before the delegate runs means a second tap within 500 ms is dropped, even
            // if the delegate takes a while to return.
            setClickable(false);
            final DoubleClickTextView view = this;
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
