/*
 * White 12dp text on the register_button drawable, with 10dp side and 2dp vertical padding and the
 * fixed id guest_register_button.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.R;

@SuppressLint("ViewConstructor")
public class RegisterButton extends DoubleClickTextView {
    //Class Constructor
    public RegisterButton(Context mCtx, String registerString) {
        super(mCtx);
        setText(registerString);
        setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));
        // Every instance gets the same id, so with more than one in a hierarchy findViewById
        // returns only the first it finds.
        setId(R.id.guest_register_button);
        setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.register_button);
        setPadding(GlobalFunctionManager.dp2px(getResources(), 10), GlobalFunctionManager.dp2px(getResources(), 2),
                GlobalFunctionManager.dp2px(getResources(), 10), GlobalFunctionManager.dp2px(getResources(), 2));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // While the button stays non-clickable, it does not consume taps itself.
        setClickable(false);
    }
}
