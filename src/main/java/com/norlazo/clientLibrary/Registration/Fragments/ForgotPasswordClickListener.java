/*
 * Opens the forgot-password pop-up from the sign-in screen and, when the email field is not empty,
 * sends a password-reset request. Each click builds a new dialog and stores it in the fragment's
 * forgotPasswordDialog field, and the dismiss listener sets that field back to null. The recover
 * button copies the email into fragment.myEmail, shows the loading indicator and hands the request
 * to ConnectionManager with the fragment as delegate. The fragment's response callback later hides
 * that indicator.
 */
package com.norlazo.clientLibrary.Registration.Fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.norlazo.clientLibrary.Managers.CarmelDialog;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.RequestModules.CustPassword;
import com.norlazo.clientLibrary.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

class ForgotPasswordClickListener implements View.OnClickListener {

    final SignInFragment fragment;

    ForgotPasswordClickListener(SignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Without a context no dialog or keyboard call can be made, so the click is ignored; this
        // is the case while the fragment is detached.
        if (fragment.getContext() == null) {
            return;
        }
        GlobalFunctionManager.showKeyboard(fragment.getContext());
        fragment.forgotPasswordDialog = new CarmelDialog(fragment.getContext(), R.style.DialogTopTOButtonSlideAnim, CarmelDialog.DialogType.popUp);
        if (fragment.forgotPasswordDialog.getWindow() != null) {
            // Window features must be requested before setContentView, so this step comes before
            // the layout is set.
            fragment.forgotPasswordDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        fragment.forgotPasswordDialog.setContentView(R.layout.forgot_password_dialog_layout);
        if (fragment.forgotPasswordDialog.getWindow() != null) {
            fragment.forgotPasswordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView recoverButton, cancelButton;

        recoverButton = fragment.forgotPasswordDialog.findViewById(R.id.recover_btn);
        cancelButton = fragment.forgotPasswordDialog.findViewById(R.id.cancel_btn);
        EditText emailEt = fragment.forgotPasswordDialog.findViewById(R.id.email_et);
        recoverButton.setOnClickListener(v1 -> {
            Answers.getInstance().logCustom(new CustomEvent("recover password - signin"));
            GlobalFunctionManager.hideKeyboardFromFragment(fragment.getContext());
            // An empty field gets a red border and nothing is sent; any other input resets the
            // border to black and goes on.
            if (emailEt.getText().length() == 0) {
                emailEt.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.white_background_red_borders));
                return;
            } else {
                emailEt.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.white_background_black_border));
            }
            CustPassword custPassword = new CustPassword();
            fragment.myEmail = emailEt.getText().toString();
            custPassword.setCustLoginId(fragment.myEmail);
            custPassword.setResetPassword(true);
            emailEt.addTextChangedListener(new EmailTextWatcher(this, emailEt));
            IndicatorManager.showIndication(fragment.getContext(), fragment.getContext().getResources().getString(R.string.just_a_moment));
            // The result reaches the fragment through connectionManagerDidReceiveResponse, and the
            // dialog is dismissed at once without waiting for it.
            ConnectionManager.instance.custPassword(fragment.getContext(), custPassword, fragment);
            fragment.forgotPasswordDialog.dismiss();
        });
        cancelButton.setOnClickListener(v12 -> {
            GlobalFunctionManager.hideKeyboardFromFragment(fragment.getContext());
            fragment.forgotPasswordDialog.dismiss();
        });

        fragment.forgotPasswordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Clearing the field on any dismissal, whether by recover, cancel or back, keeps the
        // fragment from holding a closed dialog.
        fragment.forgotPasswordDialog.setOnDismissListener(dialog -> fragment.forgotPasswordDialog = null);
        fragment.forgotPasswordDialog.show();
    }

}
