/*
 * Runs phone activation across two ViewSwitcher pages: a phone entry page, where a country and
 * number are chosen, and a code entry page, where the received code is submitted. Submit and
 * resend go through requestActivation, which shows a progress dialog and calls ApiClient. Results
 * come back through the ActivationCallback methods, which hide the progress and then switch to the
 * code page after a code is sent, or save the activation data to the Session and finish with
 * RESULT_OK once the code is accepted. Failures show a dialog unless the call was silent. The
 * chosen country returns from CountryListActivity under request code 44, and the back button does
 * nothing.
 */
package com.norlazo.clientLibrary.Registration.Activities;

import account.ActivationData;
import account.Session;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import callbacks.ActivationCallback;

import com.bumptech.glide.Glide;
import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.CountryListActivity;
import com.norlazo.clientLibrary.Managers.ApiClient;
import com.norlazo.clientLibrary.Managers.ApiClient.ApiRequestType;
import com.norlazo.clientLibrary.Managers.AppUtils;
import com.norlazo.clientLibrary.Managers.DialogUtils;
import com.norlazo.clientLibrary.Modules.ActivationRequest;
import com.norlazo.clientLibrary.Modules.Country;

import dialogs.PaymentDialog;

import org.json.JSONObject;

import res.Ids;
import res.Layouts;
import res.Strings;

import responses.ActivationResponse;

public class ActivationScreen extends BaseActivity implements ActivationCallback {

    private static String TAG = "ActivationScreen";
    TextView titleText;
    TextView supportLink;
    TextView countryHint;
    TextView resendButton;
    TextView submitButton;
    TextView backToPhoneButton;
    EditText phoneEditText;
    EditText codeEditText;
    TextView dialCodeText;
    ImageView flagImage;
    LinearLayout countryPicker;
    ViewSwitcher pageSwitcher;
    Country selectedCountry;

    /**
     * Child indices of pageSwitcher; showPage and onSubmitClick compare the displayed child
     * against these.
     */
    private int phoneEntryPage = 0;
    private int codeEntryPage = 1;

    @Override
    public void onActivationResult(JSONObject json, boolean success, ApiRequestType type, boolean silent) {
        if (type == ApiRequestType.CustActivateRequestCode) {
            // The JSON is parsed before success is checked, so a failed response still supplies
            // the dialog title and message.
            ActivationResponse response = new ActivationResponse(json);
            DialogUtils.hideProgress();
            if (success) {
                // Switching pages also relabels submit, so the next submit sends the typed code
                // instead of requesting another.
                showPage(codeEntryPage);

                PaymentDialog paymentDialog = new PaymentDialog(this, response.getTitle(), response.getMessage());
                paymentDialog.addButton(PaymentDialog.DialogButton.Cancel, getResources().getString(Strings.cancel), (v) -> onCancelRequestCode(paymentDialog, v));
                paymentDialog.show(this, null);
                titleText.setText(response.getMessage());
            } else {
                if (!silent) {
                    PaymentDialog paymentDialog = new PaymentDialog(this, response.getTitle(), response.getMessage());
                    paymentDialog.addButton(PaymentDialog.DialogButton.Cancel, getResources().getString(Strings.cancel), (v) -> onCancelRequestDialog(paymentDialog, v));
                    paymentDialog.show(this, null);
                }
            }
        } else if (type == ApiRequestType.CustActivateActivateCode) {
            ActivationResponse response = new ActivationResponse(json);
            DialogUtils.hideProgress();
            if (success) {
                // The saved data is rebuilt from the current dial code and phone fields rather
                // than from the response, so those fields must still hold the values used to
                // request the code.
                Session.getInstance().saveActivationData(buildActivationRequest());
                setResult(RESULT_OK);
                finish();
            } else {
                if (!silent) {
                    PaymentDialog paymentDialog = new PaymentDialog(this, response.getTitle(), response.getMessage());
                    paymentDialog.addButton(PaymentDialog.DialogButton.Cancel, getResources().getString(Strings.cancel), (v) -> onCancelActivateDialog(paymentDialog, v));
                    paymentDialog.show(this, null);
                }
            }
        }
    }
    @Override
    public void onActivationError(JSONObject failureResponse, boolean error, boolean silent) {
        DialogUtils.hideProgress();
        // A silent call or a null body only hides the progress dialog.
        if (!silent && failureResponse != null) {
            ActivationResponse response = new ActivationResponse(failureResponse);
            PaymentDialog paymentDialog = new PaymentDialog(this, response.getTitle(), response.getMessage());
            paymentDialog.addButton(PaymentDialog.DialogButton.Cancel, getResources().getString(Strings.cancel), (v) -> onCancelRequestDialog(paymentDialog, v));
            paymentDialog.show(this, null);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "scanCardResult: "+requestCode);

        // Matches the request code passed in openCountryList; a cancelled pick leaves the current
        // country unchanged.
        if (requestCode == 44) {
            if (resultCode == RESULT_OK) {
                Country countryDetails = (Country) data.getSerializableExtra("countryDetails");
                setCountry(countryDetails);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("lode_country_list", "activation on crate");
        setContentView(Layouts.activityActivation);

        // Views are bound first because the listener setup and the prefill both dereference these
        // fields.
        bindViews();

        bindListeners();
        prefillFields();
    }

    private void onSupportClick(View v) {
       AppUtils.showSupport(this);
    }

    private void onCountryHintClick(View v) {
        resetPhoneInput();
    }

    private void onResendClick(View v) {
        requestActivation(true, null,
                buildActivationRequest());
    }

    /**
     * The displayed page picks the action: the phone page requests a code for the entered number,
     * and the code page sends the typed code with no activation data.
     */
    private void onSubmitClick(View v) {
        if (pageSwitcher.getDisplayedChild() == phoneEntryPage) {
            ActivationData data = buildActivationRequest();

            requestActivation(true, null,data);

        } else {
            // code entry page
            requestActivation(false, codeEditText.getText().toString(), null);
        }
    }

    private void onBackClick(View v) {
        showPage(phoneEntryPage);
        resetPhoneInput();
    }

    /**
     * Reads both fields at call time; for example, a dial code label "+1" and phone text "5551234"
     * give ActivationData("+1", "5551234").
     */
    private ActivationData buildActivationRequest() {
        String dialCode = dialCodeText.getText().toString();
        String phone = phoneEditText.getText().toString();

        ActivationData data = new ActivationData(dialCode, phone);
        return data;
    }

    private static void onCancelRequestCode(PaymentDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void onCancelRequestDialog(PaymentDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void onCancelActivateDialog(PaymentDialog dialog, View v) {
        dialog.dismiss();
    }

    private void openCountryList(View v) {
        Intent intent = new Intent(this, CountryListActivity.class);
        startActivityForResult(intent,44);
    }

    /**
     * true asks the server to send a code, and false submits one. This activity is both the
     * context and the callback, so replies arrive in onActivationResult or onActivationError,
     * which close the progress dialog opened here.
     */
    private void requestActivation(boolean requestCode, String code,
                                   ActivationData activationData) {


        DialogUtils.showProgress(this,getResources().getString(Strings.pleaseWait));

        ActivationRequest request = new ActivationRequest();
        request.setCode(code);
        request.setActivationData(activationData);

        if (requestCode) {
            ApiClient.client.requestActivationCode(this, request, this);
        } else {
            ApiClient.client.activateCode(this, request, this);
        }
    }

    /**
     * A null country falls back to the "+1" lookup and unlocks phone input; if that lookup also
     * returns null, the flag and dial code keep their previous values.
     */
    private void setCountry(Country country) {
        Log.d("lode_country_list", "set county " + country);

       selectedCountry = country;

        if (selectedCountry == null) {
            selectedCountry = AppUtils.findCountry("+1", null);

            resetPhoneInput();
        }

        if (selectedCountry != null) {
            Glide.with(this).load(selectedCountry.getFlagUrl()).into(flagImage);
            Log.d(TAG, "setCountryInfo: "+selectedCountry.getName());

            dialCodeText.setText(selectedCountry.getDialCode());
        }
    }

    private void bindViews() {
        titleText = findViewById(Ids.activationTitle);
        supportLink = findViewById(Ids.supportLink);
        dialCodeText = findViewById(Ids.dialCode);
        countryHint = findViewById(Ids.countryHint);

        backToPhoneButton = findViewById(Ids.backToPhone);
        resendButton = findViewById(Ids.resendCode);
        submitButton = findViewById(Ids.submit);
        flagImage = findViewById(Ids.countryFlag);
        pageSwitcher = findViewById(Ids.pageSwitcher);
        phoneEditText = findViewById(Ids.phoneInput);
        codeEditText = findViewById(Ids.codeInput);
        countryPicker = findViewById(Ids.countryPicker);

    }

    private void bindListeners() {
        supportLink.setOnClickListener((v) -> onSupportClick(v));
        countryHint.setOnClickListener((v) -> onCountryHintClick(v));
        resendButton.setOnClickListener((v) -> onResendClick(v));
        submitButton.setOnClickListener((v) -> onSubmitClick(v));
        backToPhoneButton.setOnClickListener((v) -> onBackClick(v));


    }

    /**
     * Prefill happens when the session user has a non-empty phone or a non-empty country code;
     * otherwise the support screen opens. With "auto_sent" set, a code request goes out at once
     * and carries no activation data.
     */
    private void prefillFields() {
        if ((Session.getInstance().getUser().getPhone()!=null&& !Session.getInstance().getUser().getPhone().isEmpty()) ||
                (Session.getInstance().getUser().getCountryCode()!=null&& !Session.getInstance().getUser().getCountryCode().isEmpty())) {
            phoneEditText.setText(Session.getInstance().getUser().getPhone());
            // A null result from findCountry makes setCountry fall back to "+1".
            setCountry(AppUtils.findCountry(Session.getInstance().getUser().getCountryCode(),null));
            if (getIntent().getBooleanExtra("auto_sent",false)) {
                requestActivation(true, null, null);
            }
        }
        else {
            AppUtils.showSupport(this);
        }

    }

    /**
     * Index codeEntryPage gets the activate label, and any other index gets the send-code label.
     */
    private void showPage(int page) {
        pageSwitcher.setDisplayedChild(page);
        submitButton.setText(page == codeEntryPage ?
                getResources().getString(Strings.activate) :
                getResources().getString(Strings.sendCode));
    }

    /**
     * This is the only place in the class that gives the country picker a click listener, enables
     * the phone field and hides the hint; it runs from the hint tap, from the back button and from
     * the null-country fallback.
     */
    private void resetPhoneInput() {
        countryHint.setVisibility(View.GONE);
        phoneEditText.setEnabled(true);
        countryPicker.setOnClickListener((v) -> openCountryList(v));
    }
}
