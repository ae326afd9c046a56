/*
 * Edit text that clears focus and hides the keyboard when the IME's Done action fires and when the
 * back key arrives before the IME handles it, then lets normal handling continue. The keyboard is
 * hidden through GlobalFunctionManager using the shared Constatns.LAST_CONTEXT, so that field
 * needs a usable context first; any exception from the call is only logged.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;

public class EditTextForBackPressListener extends AppCompatEditText {

    public EditTextForBackPressListener(Context context) {
        super(context);
    }

    public EditTextForBackPressListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextForBackPressListener(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Other action codes go straight to the superclass.
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            try {
                clearFocus();
                GlobalFunctionManager.hideKeyboardFromFragment(Constatns.LAST_CONTEXT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the back key while the keyboard is still up. This branch runs for both
        // the down and up events, and the superclass result is returned so the event is not
        // consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try{
                clearFocus();
                GlobalFunctionManager.hideKeyboardFromFragment(Constatns.LAST_CONTEXT);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
