/*
 * Lets the signed-in customer view and edit their profile: name, email, mobile and ICE phone
 * numbers with country codes, calendar auto-posting, plus links to password change, logout and
 * debug settings. onCreate copies the Cust singleton into tempCust and picks country details for
 * both phones, then initViews fills the widgets from the singleton and wires listeners. Country
 * pickers return through onActivityResult, which refreshes the flag and code. Saving either lets
 * ProfileImageFragment upload the image or calls updateUsersInfo, which writes the form into
 * tempCust and sends a CustUpdate whose reply, handled here as delegate, replaces the singleton on
 * success.
 */
package com.norlazo.clientLibrary.PersonalInformation.Activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CountryListActivity;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.DebugSettings;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Managers.NetworkChangeListenerBroadcast;
import com.norlazo.clientLibrary.Modules.CountryDetails;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.PersonalInformation.ChangePasswordActivity;
import com.norlazo.clientLibrary.PersonalInformation.Fragments.ProfileImageFragment;
import com.norlazo.clientLibrary.R;

import org.json.JSONObject;

public class PersonalInformation extends BaseActivity implements
        ProfileImageFragment.ProfileImageInteractionListener, ConnectionManagerDelegate {
    /**
     * Request codes that tell onActivityResult which picker answered, mobile or ICE; they must
     * stay distinct from the gallery and crop codes forwarded to the fragment in the default
     * branch.
     */
    private static final int AREA_CODE_ID = 5;

    private static final int ICE_AREA_CODE_ID = 6;
    private final String TAG = "PersonalInformation";

    protected ProfileImageFragment profileImageFragment;

    protected LinearLayout mainLayout, logoutLayout;

    protected EditText firstName, lastName, email, mobileNumber;

    private EditText iceMobileNumber;

    protected LinearLayout countryCodeLayout, debugUserLayout;
    private LinearLayout iceCountryCodeLayout;
    protected TextView countryCode, updateProfileBtn;
    private TextView iceCountryCode;
    /**
     * Public flags read here but never set in this class: UPLOAD_PROFILE sends saving through the
     * fragment's image upload, and REMOVED_IMAGE clears the picture URL after a successful update.
     */
    public boolean UPLOAD_PROFILE = false;
    public boolean REMOVED_IMAGE = false;
    protected ImageView mobileAreaFlag;

    private ImageView iceMobileAreaFlag;

    protected CountryDetails mobileCountryDetails;

    private CountryDetails iceMobileCountryDetails;

    protected LinearLayout changePasswordLayout;

    /**
     * Working copy that collects the edits, so the Cust singleton is replaced only when the server
     * confirms the update.
     */
    public Cust tempCust;

    protected CheckBox alwaysSaveToCalendarCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);

        if(getIntent().getBooleanExtra("showError", false)){
            final CustomDialog customDialog = new CustomDialog(PersonalInformation.this,
                    "", getIntent().getStringExtra("resultMessage"));
            customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close),
                    (v) -> customDialog.hide());
            customDialog.showDialog(this);
        }

        tempCust = new Cust(Cust.getInstance());
        // Without a stored phone, the mobile picker starts on the "+1" US entry.
        if (Cust.getInstance().getPhone() != null) {
            mobileCountryDetails = GlobalFunctionManager.getCountryDetailBy(
                    Cust.getInstance().getPhone().getCountryCode(), null);
        } else {
            mobileCountryDetails = GlobalFunctionManager.getCountryDetailBy("+1", "US");
        }

        // The ICE details follow the stored ICE country code only when an ICE number is present; a
        // null phone, a null number or an empty string all fall back to "+1" US.
        if (Cust.getInstance().getPhoneIce() != null
                && (Cust.getInstance().getPhoneIce().getNumber() != null
                && !Cust.getInstance().getPhoneIce().getNumber().isEmpty())) {
            iceMobileCountryDetails = GlobalFunctionManager.getCountryDetailBy(
                    Cust.getInstance().getPhoneIce().getCountryCode(), null);
        } else {
            iceMobileCountryDetails = GlobalFunctionManager.getCountryDetailBy("+1", "US");
        }


        // initViews needs both CountryDetails set first, because it passes them to setCountryInfo.
        initViews();
    }

    protected void initViews() {
        profileImageFragment = (ProfileImageFragment) getSupportFragmentManager().findFragmentById(R.id.profile_image_fragment);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mainLayout.requestFocus();
        firstName = (EditText) findViewById(R.id.first_name);
        firstName.setText(Cust.getInstance().getFirstName());
        lastName = (EditText) findViewById(R.id.last_name);
        lastName.setText(Cust.getInstance().getLastName());
        email = (EditText) findViewById(R.id.email_et);
        email.setText(Cust.getInstance().getEmailAddr());

        changePasswordLayout = (LinearLayout) findViewById(R.id.change_password_layout);
        // Hides password change when the auth type is "F".
        if (Credentials.getInstance().getCustAuthType().equals("F")) {
            changePasswordLayout.setVisibility(View.GONE);
        }

        countryCode = (TextView) findViewById(R.id.country_code);
        // These texts are provisional; setCountryInfo below replaces the code with the phone code
        // from the chosen details whenever those details are non-null.
        countryCode.setText(Cust.getInstance().getPhone().getCountryCode());
        mobileNumber = (EditText) findViewById(R.id.mobile_number);
        mobileNumber.setText(Cust.getInstance().getPhone().getNumber());

        iceCountryCode = (TextView) findViewById(R.id.ice_country_code);
        if (Cust.getInstance().getPhoneIce() != null) {
            iceCountryCode.setText(Cust.getInstance().getPhoneIce().getCountryCode());
        }
        iceMobileNumber = (EditText) findViewById(R.id.ice_mobile_number);
        if (Cust.getInstance().getPhoneIce() != null) {
            iceMobileNumber.setText(Cust.getInstance().getPhoneIce().getNumber());
        }


        mobileAreaFlag = (ImageView) findViewById(R.id.country_flag);

        iceMobileAreaFlag = (ImageView) findViewById(R.id.ice_country_flag);

        countryCodeLayout = (LinearLayout) findViewById(R.id.area_code_layout);

        iceCountryCodeLayout = (LinearLayout) findViewById(R.id.ice_area_code_layout);

        // Must come after iceMobileNumber is found and filled, since setCountryInfo reads its text
        // length for the ICE row.
        setCountryInfo(mobileCountryDetails, mobileAreaFlag, countryCode, false);

        setCountryInfo(iceMobileCountryDetails, iceMobileAreaFlag, iceCountryCode, true);

        updateProfileBtn = (TextView) findViewById(R.id.update_profile_btn);

        logoutLayout = (LinearLayout) findViewById(R.id.logout_layout);

        alwaysSaveToCalendarCheckBox = (CheckBox) findViewById(R.id.save_to_calendar);
        alwaysSaveToCalendarCheckBox.setChecked(Cust.getInstance().isAutoPostToCalendar());
        // Only checking the box asks for the calendar write permission; unchecking it just changes
        // the box state, which updateUsersInfo reads when saving.
        alwaysSaveToCalendarCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked)
                GlobalFunctionManager.chackIfPremetionIsGranted(PersonalInformation.this,
                        Manifest.permission.WRITE_CALENDAR, Constatns.CALENDER_PREMETION_REQUEST_CODE,
                        GlobalFunctionManager.PremetionPopUpType.calendar, true );
        });

        debugUserLayout = (LinearLayout) findViewById(R.id.debug_user_layout);
        debugUserLayout.setVisibility(Cust.getInstance().isDebugUser() ? View.VISIBLE : View.GONE);
        debugUserLayout.setOnClickListener((v) -> {
            startActivity(new Intent(this, DebugSettings.class));
        });
        setListeners();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera result is passed to the profile image fragment; other codes, including
        // the calendar one, go to super alone.
        if(requestCode == Constatns.CAMERA_PREMETION_REQUEST_CODE && profileImageFragment != null){
            profileImageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void setListeners() {
        countryCodeLayout.setOnClickListener(v -> areaCodeClickListener());
        iceCountryCodeLayout.setOnClickListener(v -> iceAreaCodeClickListener());

        updateProfileBtn.setOnClickListener(v -> updateProfileClickListener());

        logoutLayout.setOnClickListener(v -> logoutClickListener());

        changePasswordLayout.setOnClickListener(changePasswordLayoutClickListener);

    }

    /**
     * Does nothing when countryDetails is null, leaving the flag and code text as they were. An
     * ICE row with an empty number always loads the flag URL through Glide; otherwise a "+1" code
     * shows the bundled combined drawable and any other code loads its flag URL. Example: default
     * "+1" US details on an empty ICE row load the flag URL, while the same details on the mobile
     * row show the drawable.
     */
    protected void setCountryInfo(CountryDetails countryDetails, ImageView areaImage, TextView countryCode, boolean isIce) {
        if (countryDetails != null) {
            // Set the flag image by loading country's flag url with Glide library.
            if (isIce && iceMobileNumber.getText().length() == 0) {
                Glide.with(this)
                        .load(countryDetails.getFlagUrl())
                        .into(areaImage);
            } else if (countryDetails.getPhoneCode() != null
                    && countryDetails.getPhoneCode().equals("+1")) {
                areaImage.setImageDrawable(getResources().getDrawable(R.drawable.americanada));
            } else {
                Glide.with(this)
                        .load(countryDetails.getFlagUrl())
                        .into(areaImage);
            }
            countryCode.setText(countryDetails.getPhoneCode());
        }
    }

    protected final View.OnClickListener changePasswordLayoutClickListener = (v) -> {
        startActivity(new Intent(PersonalInformation.this, ChangePasswordActivity.class));
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    };

    protected void logoutClickListener() {
        IndicatorManager.showLogoutDialog(PersonalInformation.this);
    }

    protected void areaCodeClickListener() {
        Intent countryListIntent = new Intent(this, CountryListActivity.class);
        startActivityForResult(countryListIntent, AREA_CODE_ID);
    }

    private void iceAreaCodeClickListener() {
        Intent countryListIntent = new Intent(this, CountryListActivity.class);
        startActivityForResult(countryListIntent, ICE_AREA_CODE_ID);
    }

    /**
     * With no connection nothing is sent and the network dialog is shown. Otherwise the progress
     * indicator is shown, and it is hidden in connectionManagerDidReceiveResponse.
     */
    protected void updateProfileClickListener() {
        if (NetworkChangeListenerBroadcast.haveConnection) {
            IndicatorManager.showIndication(PersonalInformation.this, getResources().getString(R.string.just_a_moment));
            // When an image upload is pending, the fragment's upload runs in place of
            // updateUsersInfo here.
            if (UPLOAD_PROFILE) {
                profileImageFragment.uploadImage();
            } else {
                updateUsersInfo();
            }
        } else {
            NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
        }
    }

    /**
     * Copies the form into tempCust. The mobile country code changes only if details were chosen,
     * and the ICE number is written only when tempCust already has an ICE phone object, so ICE
     * input is ignored otherwise. The request names this activity as delegate, so the reply
     * arrives in connectionManagerDidReceiveResponse.
     */
    public void updateUsersInfo() {
        tempCust.setFirstName(firstName.getText().toString());
        tempCust.setLastName(lastName.getText().toString());
        tempCust.setAutoPostToCalendar(alwaysSaveToCalendarCheckBox.isChecked());
        // Keep the updated mobile number
        tempCust.getPhone().setNumber(mobileNumber.getText().toString());
        if (mobileCountryDetails != null) {
            // Set the selected area code
            tempCust.getPhone().setCountryCode(mobileCountryDetails.getPhoneCode());
        }

        if (tempCust.getPhoneIce() != null) {
            tempCust.getPhoneIce().setNumber(iceMobileNumber.getText().toString());
            if (iceMobileCountryDetails != null) {
                tempCust.getPhoneIce().setCountryCode(iceMobileCountryDetails.getPhoneCode());
            }
        }

        ConnectionManager.instance.custUpdate(this, tempCust, this, Cust.UpdateGroup.profile, false);
    }

    @Override
    public void onBackPressed() {
        // The return transition is applied after super so that it replaces the default exit
        // animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.return_right_in, R.anim.return_left_out);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void profileImageFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The mobile picker is accepted only with RESULT_OK and data. The ICE picker needs only
        // non-null data. Any other code is forwarded to the fragment when it is the gallery or
        // crop request.
        switch (requestCode) {
            case AREA_CODE_ID: {
                if (resultCode == RESULT_OK && data != null) {
                    mobileCountryDetails = (CountryDetails) data.getSerializableExtra("countryDetails");
                    setCountryInfo(mobileCountryDetails, mobileAreaFlag, countryCode, false);
                } else {
                    Log.d(TAG, "onActivityResult: " + resultCode);
                }
                break;
            }
            case ICE_AREA_CODE_ID: {
                if (data != null) {
                    Log.d(TAG, "onActivityResult: " + data.getSerializableExtra("countryDetails"));
                    iceMobileCountryDetails = (CountryDetails) data.getSerializableExtra("countryDetails");
                    setCountryInfo(iceMobileCountryDetails, iceMobileAreaFlag, iceCountryCode, true);
                }
                break;
            }
            default:
                if (requestCode == Constatns.GALLERY_CHOOSE || requestCode == Constatns.CROP_IMAGE) {
                    profileImageFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject jsonData, boolean success,
                                                    ConnectionManager.ConnectionType connectionType, boolean suppressError) {
        // Hides the indicator for every reply type before checking whether the reply is a
        // CustUpdate.
        IndicatorManager.hideIndication();
        if (connectionType == ConnectionManager.ConnectionType.CustUpdate) {
            final JSONParser jsonParser = new JSONParser(jsonData);
            if (success) {
                IndicatorManager.hideIndication();
                // The parsed response becomes the new singleton. The picture URL is then cleared
                // after a removal so that the new singleton does not keep it.
                Cust.setInstance(jsonParser.getData());
                if (REMOVED_IMAGE) {
                    Cust.getInstance().setPictureUrl(null);
                }
                IndicatorManager.showSimpleDialog(this,
                        getResources().getString(R.string.thank_you), jsonParser.getResultMessage(), false);
            } else {
                if (!suppressError) {
                    IndicatorManager.hideIndication();
                    final CustomDialog customDialog = new CustomDialog(PersonalInformation.this,
                            jsonParser.getResultTitle(), jsonParser.getResultMessage());
                    customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close),
                            (v) -> {
                                // On close, focus moves to the field the server named:
                                // "firstName", "lastName" or "phone". Any other value just closes
                                // the dialog.
                                switch (jsonParser.getResulfild()) {
                                    case "firstName":
                                        GlobalFunctionManager.requestFocusForView(
                                                PersonalInformation.this, firstName);
                                        break;
                                    case "lastName":
                                        GlobalFunctionManager.requestFocusForView(
                                                PersonalInformation.this, lastName);
                                        break;
                                    case "phone":
                                        GlobalFunctionManager.requestFocusForView(
                                                PersonalInformation.this, mobileNumber);
                                        break;
                                }
                                customDialog.hide();
                            });
                    customDialog.showDialog(this);
                }
            }
        }
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject jsonData, boolean success,
                                                        boolean suppressError) {

    }

}
