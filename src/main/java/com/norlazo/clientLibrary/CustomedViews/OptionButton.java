/*
 * Auto-fitting text button that throttles taps. The String constructor registers the button itself
 * as the real click listener, and the overridden setOnClickListener only stores the caller's
 * listener in wrappedOnClickListener. onClick turns clicks off for 500ms and then forwards the tap
 * to the stored listener. The other constructors ignore attrs and don't register this class as the
 * listener.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.R;

public class OptionButton extends DoubleClickAutoFitTextView implements View.OnClickListener {


    public OptionButton(Context context) {
        super(context, null, R.style.option_button);
    }

    public OptionButton(Context context, AttributeSet attrs) {
        // attrs is not passed on, so XML attributes are not applied to this button.
        super(context, null, R.style.option_button);
    }

    public OptionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, null, R.style.option_button);
    }

    public OptionButton(Context context, String text) {
        super(context, null, R.style.option_button);
        // This must call the superclass setter, because the override below only stores the
        // listener.
        super.setOnClickListener(this);
        // text may span up to two lines

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, GlobalFunctionManager.dp2px(context.getResources(), 38), 1f);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(3, 0, 3, 0);
        setLayoutParams(layoutParams);
        setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        setText(text);
        setIncludeFontPadding(false);
        setMaxLines(2);
        setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));


    }

    View.OnClickListener wrappedOnClickListener;

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        wrappedOnClickListener = l;
    }

    @Override
    public void onClick(View view) {
        if (wrappedOnClickListener != null) {
            // The re-enable is posted before the listener runs, so it is already scheduled even if
            // the listener throws. The Handler uses the looper of the calling thread.
            setClickable(false);
            OptionButton optionButton = this;
            new Handler().postDelayed(() -> {
                // Re-enable clicks after 500ms
                optionButton.setClickable(true);
            }, 500);

            wrappedOnClickListener.onClick(view);
        }
    }
}
