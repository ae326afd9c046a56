/*
 * Resets the email field to its black-bordered background on every text change, which clears any
 * red error border as soon as the user edits.
 */
package com.norlazo.clientLibrary.Registration.Fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.norlazo.clientLibrary.R;

class EmailTextWatcher implements TextWatcher {

    final EditText emailEt;
    /**
     * Kept only so the watcher can reach the owning fragment's resources.
     */
    final ForgotPasswordClickListener listener;

    EmailTextWatcher(ForgotPasswordClickListener listener, EditText emailEt) {
        this.listener = listener;
        this.emailEt = emailEt;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on each keystroke, so every edit brings back the neutral border no matter what was
        // shown before.
        emailEt.setBackground(listener.fragment.getResources().getDrawable(R.drawable.white_background_black_border));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
