/*
 * A FrameLayout that stops taking clicks for 500 ms each time a listener is set, and plays no
 * click sound.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class onClickFarmLayout extends FrameLayout {
    public onClickFarmLayout(@NonNull Context context) {
        super(context);
    }

    public onClickFarmLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public onClickFarmLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clickable is turned off after super sets the listener and turned back on 500 ms later by a
     * Handler on the calling thread's Looper, so this must run on a thread that has one.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
        this.setClickable(false);
        onClickFarmLayout view = this;
        Handler delayClick= new Handler();
        delayClick.postDelayed(()->view.setClickable(true),500);
    }

    /**
     * Returning false stops the system click sound for this view.
     */
    @Override
    public boolean isSoundEffectsEnabled() {
        return false;
    }
}
