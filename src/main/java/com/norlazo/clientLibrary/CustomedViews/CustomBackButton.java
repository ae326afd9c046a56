/*
 * Image view that shows the back-arrow drawable and, when tapped, calls onBackPressed on the
 * Context it was built with, then blocks further taps for 500 ms. All three constructors go
 * through init, which keeps the Context and registers the view as its own click listener.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.norlazo.clientLibrary.R;

public class CustomBackButton extends AppCompatImageView implements View.OnClickListener {

    Context mCtx;

    public CustomBackButton(Context context) {
        super(context);
        init(context);
    }

    public CustomBackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomBackButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }

    private void init(Context context)
    {
        mCtx = context;
        this.setOnClickListener(this);
        this.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.back_arrow));
    }

    @Override
    public void onClick(View v) {
        Log.d("customBackButton", "onClick: ");
        // Disabling clicks first keeps a double tap from calling onBackPressed twice within 500
        // ms. The final call casts mCtx to Activity, so the view must be created with an Activity
        // context, or a ClassCastException is thrown.
        this.setClickable(false);
        final CustomBackButton customBackButton = this;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                customBackButton.setClickable(true);
            }
        }, 500);
        ((Activity) mCtx).onBackPressed();
    }
}
