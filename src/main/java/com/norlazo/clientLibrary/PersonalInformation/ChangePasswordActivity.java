/*
 * Changes the signed-in customer's password, or asks the server for password recovery by email.
 * One CustPassword object collects the request: the save button fills every field with
 * resetPassword false, and the forgot-password dialog sets the login id with resetPassword true.
 * Both go through ConnectionManager.custPassword with this activity as delegate.
 * connectionManagerDidReceiveResponse then decides between the recovery and change dialogs from
 * the CustPassword parsed from the response, and a successful change updates the stored
 * credentials and closes the activity.
 */
package com.norlazo.clientLibrary.PersonalInformation;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.RequestModules.CustPassword;
import com.norlazo.clientLibrary.R;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements ConnectionManagerDelegate {
    private EditText oldPasswordEt;
    private EditText newPasswordEt;
    private EditText repeatPasswordEt;
    private TextView changePasswordBtn;
    private TextView forgotPasswordTv;

    /**
     * Shared by both requests and reused across clicks. This is why the save listener resets
     * resetPassword to false each time after a recovery request may have set it.
     */
    CustPassword custPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        custPassword = new CustPassword();
        // Initialize the views and their listeners
        initViews();
        setListeners();
    }

    private void initViews() {
        oldPasswordEt = (EditText) findViewById(R.id.old_password_et);
        // Each of the three fields gets the same ASCII-only filter.
        oldPasswordEt.setFilters(new InputFilter[] { filter });
        newPasswordEt = (EditText) findViewById(R.id.new_password_et);
        newPasswordEt.setFilters(new InputFilter[] { filter });
        repeatPasswordEt = (EditText) findViewById(R.id.repeat_new_password_et);
        repeatPasswordEt.setFilters(new InputFilter[] { filter });
        changePasswordBtn = (TextView) findViewById(R.id.change_password_btn);
        forgotPasswordTv = (TextView) findViewById(R.id.forgot_password);
    }

    private void setListeners() {
        changePasswordBtn.setOnClickListener(saveChangedPasswordClickListener);
        forgotPasswordTv.setOnClickListener(forgotPasswordOnClickListener);
    }

    /**
     * Returns the inserted text with every character outside 0x00–0x7F removed, and that result
     * replaces the insertion. Example: pasting "aéb" inserts "ab", and typing "é" alone inserts
     * nothing.
     */
    private InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        String blockCharacterSet = "[^\\x00-\\x7F]";
        return source.toString().replaceAll(blockCharacterSet,"");
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.return_right_in, R.anim.return_left_out);
    }

    /**
     * Sends all three typed passwords with the email address as login id. The fields are not
     * compared here, so mismatches or empty values come back through the failure dialog in the
     * response handler.
     */
    private final View.OnClickListener saveChangedPasswordClickListener = v -> {
        // Show the changing password loading dialog
        IndicatorManager.showIndication(ChangePasswordActivity.this, getResources().getString(R.string.changing_your_password));
        custPassword.setCustLoginId(Cust.getInstance().getEmailAddr());
        custPassword.setCurrentPassword(oldPasswordEt.getText().toString());
        custPassword.setNewPassword1(newPasswordEt.getText().toString());
        custPassword.setNewPassword2(repeatPasswordEt.getText().toString());
        custPassword.setResetPassword(false);
        ConnectionManager.instance.custPassword(ChangePasswordActivity.this, custPassword,
                ChangePasswordActivity.this);
    };

    private final View.OnClickListener forgotPasswordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CustomDialog customDialog = new CustomDialog(ChangePasswordActivity.this, getResources()
                    .getString(R.string.forgot_password), Cust.getInstance().getEmailAddr());
            // The recovery request reuses custPassword but changes only the login id and reset
            // flag, so password fields from an earlier save attempt stay on the object.
            customDialog.addButton(CustomDialog.ButtonType.Normal, getResources().getString(R.string.recover_by_email), (v1) -> {
                customDialog.hide();
                // Use the email address of the app user as login id.
                custPassword.setCustLoginId(Cust.getInstance().getEmailAddr());
                custPassword.setResetPassword(true);
                IndicatorManager.showIndication(ChangePasswordActivity.this,
                        getResources().getString(R.string.performing));
                ConnectionManager.instance.custPassword(ChangePasswordActivity.this, custPassword,
                        ChangePasswordActivity.this);
            });
            customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources()
                        .getString(R.string.close), (v12) -> customDialog.hide());
            customDialog.showDialog(ChangePasswordActivity.this);
        }
    };

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject jsonData, boolean success,
                                                    ConnectionManager.ConnectionType connectionType, boolean suppressError) {
        // Only CustPassword replies with a body are handled, and the indicator is hidden only in
        // that case.
        if (connectionType == ConnectionManager.ConnectionType.CustPassword) {
            if (jsonData != null) {
                IndicatorManager.hideIndication();
                final JSONParser jsonParser = new JSONParser(jsonData);
                // This local object is built from the response and shadows the field, so the
                // reset-or-change branch depends on what the server echoed back, not on the last
                // request sent.
                CustPassword custPassword = new CustPassword(jsonParser.getData());
                if (success) {
                    if (custPassword.isResetPassword()) {
                        String title = getResources().getString(R.string.password_recovery);
                        String message = jsonParser.getResultMessage();
                        final CustomDialog customDialog = new CustomDialog(ChangePasswordActivity.this,
                            title, message);
                        customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close),
                            (v) -> customDialog.hide());
                        customDialog.showDialog(this);
                    } else {
                        // A successful change writes the password returned in the response to
                        // shared preferences, the Cust singleton and Credentials. Closing the
                        // dialog then finishes the activity.
                        String title = getResources().getString(R.string.thank_you);
                        String message = getResources().getString(R.string.password_changed);
                        getSharedPreferences("usersInformation", Context.MODE_PRIVATE).edit()
                            .putString("customer_pref", custPassword.getCurrentPassword()).apply();
                        Cust.getInstance().setPassword(custPassword.getCurrentPassword());
                        Credentials.getInstance().setCustPassword(custPassword.getCurrentPassword());
                        final CustomDialog customDialog = new CustomDialog(ChangePasswordActivity.this,
                            title, message);
                        customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close),
                            (v) -> {
                            // Hide the custom dialog view
                            customDialog.hide();
                            // End this activity
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            finish();
                        });
                        customDialog.showDialog(this);
                    }
                } else {
                    // Unless suppressed, failures show the server's result title and message.
                    if (!suppressError) {
                        final CustomDialog customDialog = new CustomDialog(ChangePasswordActivity.this,
                                jsonParser.getResultTitle(), jsonParser.getResultMessage());
                        customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close),
                                (v) -> customDialog.hide());
                        customDialog.showDialog(this);
                    }
                }
            }
        }
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject jsonData, boolean success, boolean suppressError) {

    }
}
