/*
 * A LinearLayout that stops taking clicks for 500 ms each time a listener is set, and plays no
 * click sound.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class onClickLinearLayout extends LinearLayout {
    public onClickLinearLayout(Context context) {
        super(context);
    }

    public onClickLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public onClickLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The Handler uses the calling thread's Looper to turn clickable back on after 500 ms.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
        this.setClickable(false);
        onClickLinearLayout view = this;
        Handler delayClick= new Handler();
        delayClick.postDelayed(()->view.setClickable(true),500);
    }
    /**
     * Returning false stops the system click sound.
     */
    @Override
    public boolean isSoundEffectsEnabled() {
        return false;
    }
}
