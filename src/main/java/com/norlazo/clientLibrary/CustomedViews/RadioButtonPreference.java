package com.norlazo.clientLibrary.CustomedViews;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

/**
 * A preference row with a radio button, for one choice out of several (the language list). A tap
 * checks it; only another choice being picked (setChecked(false) by the screen) unchecks it.
 */
public class RadioButtonPreference extends CheckBoxPreference {

    public RadioButtonPreference(Context context) {
        super(context);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // The check box the parent class puts in the widget frame is swapped for a radio button
        // with the same id, so the checked state is still bound to it.
        ViewGroup widgetFrame = view.findViewById(android.R.id.widget_frame);
        if (widgetFrame != null) {
            widgetFrame.removeAllViews();
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setId(android.R.id.checkbox);
            radioButton.setFocusable(false);
            radioButton.setClickable(false);
            widgetFrame.addView(radioButton);
            widgetFrame.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    protected void onClick() {
        if (!isChecked())
            super.onClick();
    }
}
