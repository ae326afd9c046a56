/*
 * Builds a registration form that either registers a customer directly from typed details, or
 * finishes a Facebook sign-up or account link from a FacebookLogin result passed in as arguments.
 * onCreate reads the arguments and onCreateView inflates the layout; initViews then finds the
 * views, embeds an AddPictureFragment, installs listeners and calls displayInformation, which sets
 * the default countries and reshapes the form for the Facebook case. A sign-up click builds a Cust
 * and sends it through ConnectionManager with this fragment as delegate.
 * connectionManagerDidReceiveResponse handles registration, Facebook and password-reset replies:
 * it fills the Cust and Credentials singletons and reports to the host activity through
 * SignUpInteractionListener, which the host must implement or onAttach throws.
 */
package com.norlazo.clientLibrary.Registration.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CountryListActivity;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.CustLoginJSONParser;
import com.norlazo.clientLibrary.JSONParsers.FacebookLoginJSONParser;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.CarmelDialog;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Menu.PDFViewActivity;
import com.norlazo.clientLibrary.Modules.CountryDetails;
import com.norlazo.clientLibrary.Modules.FacebookAuth;
import com.norlazo.clientLibrary.Modules.FacebookLogin;
import com.norlazo.clientLibrary.Modules.FacebookResultMsg;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.RequestModules.CustPassword;
import com.norlazo.clientLibrary.Modules.RequestModules.Phone;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.Registration.Activities.ConnectToAccount;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.SignUpEvent;

import org.json.JSONObject;

/**
 * @description SignUpFragment handles signing up with Facebook or by filling the client's details.
 */

public class SignUpFragment extends Fragment implements ConnectionManagerDelegate {
    static String TAG = "signUpCarmel";
    public EditText firstName;
    public EditText lastName;
    public EditText email;
    public EditText passwordRequired;
    public EditText passwordConfirmation;
    public EditText phoneNumber;
    public EditText icePhoneNumber;
    public TextView signUpBtn;
    boolean isGuest;
    /**
     * Popup built by showForgetPasswordDialog; its dismiss listener sets this back to null, and a
     * successful CustPassword reply dismisses it when it is still set.
     */
    Dialog forgetPasswordDialog;
    /**
     * A non-null value selects the Facebook flow, as checked by isFaceBookLoginProcess. It comes
     * from the arguments, is replaced by updateUiAfterFaceBookAction, and is rebuilt from server
     * data when a Facebook request fails.
     */
    public FacebookLogin facebookLogin;
    protected FacebookAuth facebookAuth;
    public boolean isLinkAccount;
    public boolean isNewUser;
    /**
     * Host activity, set in onAttach and cleared in onDetach; both submit paths do nothing while
     * it is null.
     */
    protected SignUpInteractionListener mListener;
    protected ConstraintLayout mainLayout;
    protected ScrollView mainScrollView;
    protected FrameLayout addPictureFragmentContainer;
    protected TextView countryCode;
    protected TextView toolBarText;
    protected LinearLayout countryCodeLayout;
    protected LinearLayout iceCountryCodeLayout;
    protected TextView termsAndCond;
    protected TextView ICEText;
    protected LinearLayout iceLayout;
    protected LinearLayout passwordLayout;
    protected LinearLayout phoneLinearLayout;
    protected TextView iceCountryCode;
    protected ImageView countryFlag;
    protected ImageView iceCountryFlag;
    /**
     * Country used for the main phone number: starts as US (or +1) in displayInformation and is
     * replaced by the country picker result in onActivityResult.
     */
    protected CountryDetails phoneCountryDetails;
    protected CountryDetails icePhoneCountryDetails;
    /**
     * Only the direct registration path stores its customer here; the Facebook path builds a local
     * Cust of the same name.
     */
    protected Cust tempCust;
    protected AddPictureFragment addPictureFragment;
    protected CustPassword custPass;
    protected InputFilter filter = (source, start, end, dest, dstart, dend) -> source.toString().replaceAll
            ("[^\\x00-\\x7F]", "");
    protected int mode;

    /**
     * Factory for the direct sign-up form; the flag is stored under "isGuest" and read back in
     * onCreate.
     */
    public static SignUpFragment newInstance(boolean isGuest) {

        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        args.putBoolean("isGuest", isGuest);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for the Facebook flow; the Boolean flags are unboxed by putBoolean, so they must not
     * be null, and both Facebook objects travel as Serializable arguments.
     */
    public static SignUpFragment newInstance(FacebookAuth facebookAuth,
                                             FacebookLogin facebookLogin, Boolean isLinkAccount, Boolean
                                                     isNewUser) {
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        args.putBoolean("linkAccount", isLinkAccount);
        args.putBoolean("isNewUser", isNewUser);
        args.putSerializable("facebookLogin", facebookLogin);
        args.putSerializable("facebookAuth", facebookAuth);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default (false or null), which gives the direct
        // sign-up flow.
        if (getArguments() != null) {
            isGuest = getArguments().getBoolean("isGuest", false);
            isLinkAccount = getArguments().getBoolean("linkAccount", false);
            isNewUser = getArguments().getBoolean("isNewUser", false);
            facebookLogin = (FacebookLogin) getArguments().getSerializable("facebookLogin");
            facebookAuth = (FacebookAuth) getArguments().getSerializable("facebookAuth");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_sign_up_carmel_account, container, false);
        initViews(view);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void initViews(View view) {
        mainLayout = view.findViewById(R.id.main_layout);
        // Putting focus on the container keeps any EditText from taking it first; the click
        // handlers do the same to pull focus out of the fields before reading them.
        mainLayout.requestFocus();
        mainScrollView = view.findViewById(R.id.main_scroll_view);
        iceLayout = view.findViewById(R.id.ice_layout);
        ICEText = view.findViewById(R.id.ICE_text);
        signUpBtn = view.findViewById(R.id.btn_sign_up);
        termsAndCond = view.findViewById(R.id.terms_n_con);


        if (getContext() != null) {
            // Passes the full sentence, the linked phrase, its colour and a handler that opens the
            // terms PDF.
            GlobalFunctionManager.createTermsOfServiceTextView(termsAndCond, getContext()
                    .getResources().getString(R.string.agree_to_terms_sign_up),
                    getContext().getResources().getString(R.string.term_of_service),
                    getContext().getResources().getColor(R.color.terms_of_service_color), v -> showTermsAndConditions());
        }
        firstName = view.findViewById(R.id.first_name);
        lastName = view.findViewById(R.id.last_name);
        email = view.findViewById(R.id.email_et);
        countryCodeLayout = view.findViewById(R.id.country_code_layout);
        countryFlag = view.findViewById(R.id.country_flag);
        countryCode = view.findViewById(R.id.country_code);
        phoneNumber = view.findViewById(R.id.phone_number);

        iceCountryCodeLayout = view.findViewById(R.id.ice_country_code_layout);
        iceCountryCode = view.findViewById(R.id.ice_country_code);
        iceCountryFlag = view.findViewById(R.id.ice_country_flag);
        icePhoneNumber = view.findViewById(R.id.ice_phone_number);

        passwordRequired = view.findViewById(R.id.password_required);
        // Both password fields get the ASCII-only filter; a new array replaces any filters set in
        // the layout.
        passwordRequired.setFilters(new InputFilter[]{filter});

        passwordConfirmation = view.findViewById(R.id.password_confirmation);
        passwordConfirmation.setFilters(new InputFilter[]{filter});
        toolBarText = view.findViewById(R.id.toolbar_text);
        passwordLayout = view.findViewById(R.id.password_layout);
        phoneLinearLayout = view.findViewById(R.id.phone_Linear_layoutt);

        // A new picture fragment is made on each view creation; in the Facebook flow the profile
        // picture URL is given both as the "imageUrl" argument and through updateImage before the
        // fragment is attached.
        addPictureFragment = new AddPictureFragment();

        if (facebookLogin != null) {
            Bundle bundle = new Bundle();

            if (facebookLogin.getCust() != null) {
                bundle.putString("imageUrl", facebookLogin.getCust().getPictureUrl());
                addPictureFragment.updateImage(facebookLogin.getCust().getPictureUrl());
            }

            addPictureFragment.setArguments(bundle);
        }

        addPictureFragmentContainer = view.findViewById(R.id.add_picture_fragment_container);


        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // Uses the parent fragment manager and the container's id, and commitAllowingStateLoss
            // keeps the commit from throwing if the host has already saved its state.
            transaction.replace(addPictureFragmentContainer.getId(), addPictureFragment);
            transaction.commitAllowingStateLoss();
        }
        // Listeners are installed before displayInformation because the Facebook branch in it
        // replaces the sign-up button's click listener.
        setListeners();
        displayInformation();
    }

    protected void setListeners() {
        signUpBtn.setOnClickListener(view -> {
            // The flow is chosen at click time, so a facebookLogin set later by
            // updateUiAfterFaceBookAction takes effect on the next click.
            if (isFaceBookLoginProcess()) {
                signUpWithFacebookClickFunction();
            } else {
                signUpWithCarmelClickFunction();
            }
        });
        // Both country rows share one handler, which picks the request code by the clicked view's
        // id.
        countryCodeLayout.setOnClickListener(this::selectCountryCodeListener);
        iceCountryCodeLayout.setOnClickListener(this::selectCountryCodeListener);
    }

    @SuppressLint("SetTextI18n")
    protected void displayInformation() {

        // The default country is looked up by ISO code "US", with a fallback to phone code "+1".
        // The ICE country uses the same fallback.
        phoneCountryDetails = GlobalFunctionManager.getCountryDetailBy(null, "US");
        // When the country list has no ISO "US" entry, the lookup by phone code "+1" is used
        // instead; both may still yield null.
        if (phoneCountryDetails == null) {
            phoneCountryDetails = GlobalFunctionManager.getCountryDetailBy("+1", null);
        }
        icePhoneCountryDetails = GlobalFunctionManager.getCountryDetailBy(null, "US");
        if (icePhoneCountryDetails == null) {
            icePhoneCountryDetails = GlobalFunctionManager.getCountryDetailBy("+1", null);
        }

        setCountryInfo(phoneCountryDetails, countryFlag, countryCode);
        setCountryInfo(icePhoneCountryDetails, iceCountryFlag, iceCountryCode);

        // Facebook flow: the form is trimmed to what the result needs and, for linking, the title
        // and button are relabelled; without a Context the labels stay unchanged.
        if (isFaceBookLoginProcess()) {
            handleFacebookLoginResults();
            if (isLinkAccount) {
                if (getContext() != null) {
                    toolBarText.setText(getContext().getResources().getString(R.string.linking_account));
                    signUpBtn.setText(getContext().getResources().getString(R.string.link_account));
                }
            }
        } else {
            // Direct flow: the keyboard's Next key on the phone field moves on to the ICE phone
            // field.
            phoneNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            phoneNumber.setNextFocusForwardId(R.id.ice_phone_number);
        }
    }

    protected boolean isFaceBookLoginProcess() {
        return facebookLogin != null;
    }

    /**
     * Prefills and locks the fields Facebook supplied, hides phone, password and ICE rows and
     * clears their text, then shows rows again from isLinkAccount, isNewUser and each login
     * result. Example: results [PHONE_REQUIRED] with both flags false leave only the phone row
     * visible again, with names locked.
     */
    private void handleFacebookLoginResults() {

        signUpBtn.setOnClickListener(v -> signUpWithFacebookClickFunction());
        if (facebookLogin.getCust() != null) {
            firstName.setText(facebookLogin.getCust().getFirstName());
            lastName.setText(facebookLogin.getCust().getLastName());
            firstName.setEnabled(false);
            lastName.setEnabled(false);

            // Email is locked only when Facebook returned one; otherwise it stays editable and the
            // focus order after last name is unchanged.
            if (facebookLogin.getCust().getEmailAddr() != null) {
                lastName.setNextFocusForwardId(phoneNumber.getId());
                email.setText(facebookLogin.getCust().getEmailAddr());
                email.setEnabled(false);
            }
        }

        // Phone becomes the last visible field in this flow, so its key shows Done instead of
        // Next.
        phoneNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phoneLinearLayout.setVisibility(View.GONE);
        phoneNumber.setText("");
        passwordLayout.setVisibility(View.GONE);
        passwordConfirmation.setVisibility(View.GONE);
        passwordRequired.setText("");
        iceLayout.setVisibility(View.GONE);
        ICEText.setVisibility(View.GONE);

        if (isLinkAccount) {
            showPasswordLayout();
        }

        if (isNewUser) {
            phoneLinearLayout.setVisibility(View.VISIBLE);
        }

        // Expects getLoginResult() to be non-null; each result's name is mapped through
        // facebookResultMessageFromString, and unrecognised values fall to the default case and
        // change nothing.
        for (int i = 0; i < facebookLogin.getLoginResult().length; i++) {
            switch (FacebookResultMsg.facebookResultMessageFromString(facebookLogin.getLoginResult()[i].name())) {
                // A missing email unlocks the field and also brings back the phone and password
                // rows.
                case EMAIL_REQUIRED:
                    email.setEnabled(true);
                    phoneLinearLayout.setVisibility(View.VISIBLE);
                    showPasswordLayout();
                    break;

                case PHONE_REQUIRED:
                    phoneLinearLayout.setVisibility(View.VISIBLE);
                    break;

                case INCORRECT_PASSWORD:
                    showPasswordLayout();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Adds a 24dp top margin before showing the row; the cast assumes the row sits in a
     * LinearLayout, and nothing happens without a Context.
     */
    protected void showPasswordLayout() {
        if (getContext() != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) passwordLayout.getLayoutParams();
            params.setMargins(0, GlobalFunctionManager.dp2px(getContext().getResources(), 24), 0, 0);
            passwordLayout.setLayoutParams(params);
            passwordLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Submits the Facebook sign-up or link: builds a Cust from the visible fields, attaches it to
     * facebookLogin with its result and login result cleared, and sends it with facebookAuth.
     * Nothing is sent while the host listener or Context is missing.
     */
    protected void signUpWithFacebookClickFunction() {
        mainLayout.requestFocus();
        Log.d(TAG, "signUpWithFacebookClickFunction: ");
        if (mListener != null && getContext() != null) {
            Answers.getInstance().logSignUp(new SignUpEvent().putMethod("regular"));
            facebookLogin.setResult(null);
            IndicatorManager.showIndication(getActivity(), getContext()
                    .getResources().getString(R.string.just_a_moment));
            Cust tempCust = new Cust();
            tempCust.setEmailAddr(email.getText().toString());
            tempCust.setFirstName(firstName.getText().toString());
            tempCust.setLastName(lastName.getText().toString());

            tempCust.setGuestUser(false);

            tempCust.setLoginId(email.getText().toString());
            tempCust.setPassword(passwordRequired.getText().toString());
            Phone tempPhone = new Phone();

            if (phoneCountryDetails != null && phoneCountryDetails.getPhoneCode() != null) {
                // Drops the first character of the phone code, so "+44" is sent as "44"; the
                // direct path sends the code with its sign.
                tempPhone.setCountryCode(phoneCountryDetails.getPhoneCode().substring(1));
            }

            tempPhone.setNumber(phoneNumber.getText().toString());

            tempCust.setPhone(tempPhone);
            facebookLogin.setCust(tempCust);
            if (isLinkAccount) {
                custPass = new CustPassword();
                custPass.setNewPassword1(passwordRequired.getText().toString());
            }
            facebookLogin.setLoginResult(null);

            // This fragment is the delegate, so the reply arrives in
            // connectionManagerDidReceiveResponse.
            ConnectionManager.instance.customerRegisterWithFacebook(getContext(), facebookAuth,
                    facebookLogin,  this);
        }
    }

    /**
     * Called from onDestroyView and open to the host; focus ends on the first password field.
     */
    public void removePasswordFieldContents() {
        passwordRequired.getText().clear();
        passwordRequired.requestFocus();
        passwordConfirmation.getText().clear();
    }

    public void removePhoneFieldContents() {
        phoneNumber.getText().clear();
        phoneNumber.requestFocus();
    }

    /**
     * A null country falls back to the "+1" entry only when more than one country is loaded; if it
     * is still null the flag and code views are left unchanged. The flag image is loaded with
     * Glide only when there is a Context.
     */
    protected void setCountryInfo(CountryDetails countryDetails, ImageView countryFlag, TextView w) {
        if (countryDetails == null && DataManager.getInstance().countries.size() > 1) {
            countryDetails = GlobalFunctionManager.getCountryDetailBy("+1", null);
        }

        if (countryDetails != null) {
            String imagePath = countryDetails.getFlagUrl();
            if (getContext() != null) {
                // The length check also skips one-character paths, so "x" shows no flag while the
                // code text is still set.
                if (imagePath != null && !imagePath.isEmpty() && imagePath.length() > 1) {
                    Glide.with(getContext()).load(countryDetails.getFlagUrl()).into(countryFlag);
                }
            }

            w.setText(countryDetails.getPhoneCode());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity itself must implement the listener; any other Context fails fast with
        // a RuntimeException.
        if (context instanceof SignUpInteractionListener) {
            mListener = (SignUpInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Routes results by request code. Picker results update the matching country only on RESULT_OK
     * with data; a missing "countryDetails" extra gives null, which setCountryInfo turns into the
     * "+1" entry when more than one country is loaded. Gallery and crop results are forwarded to
     * the embedded picture fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constatns.SELECT_COUNTRY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    phoneCountryDetails = (CountryDetails) data.getSerializableExtra("countryDetails");
                    setCountryInfo(phoneCountryDetails, countryFlag, countryCode);
                }
            }
        } else if (requestCode == Constatns.SELECT_ICE_COUNTRY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    icePhoneCountryDetails = (CountryDetails) data.getSerializableExtra("countryDetails");
                    setCountryInfo(icePhoneCountryDetails, iceCountryFlag, iceCountryCode);
                }
            }
        } else if (requestCode == Constatns.GALLERY_CHOOSE || requestCode == Constatns.CROP_IMAGE) {
            addPictureFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Camera permission results are forwarded to the picture fragment; other request codes
        // only reach the superclass.
        if (requestCode == Constatns.CAMERA_PREMETION_REQUEST_CODE) {
            addPictureFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView: ");
        super.onDestroyView();
        // The view fields are still set here, so the phone and password fields can be cleared
        // after the superclass call.
        removePhoneFieldContents();
        removePasswordFieldContents();
    }

    /**
     * Opens the country list from the host activity, so its result goes to the activity's
     * onActivityResult; any view other than the main country row is treated as the ICE row.
     */
    public void selectCountryCodeListener(View view) {
        mainLayout.requestFocus();
        Intent intent =
                new Intent(getActivity(), CountryListActivity.class);
        if (getActivity() != null) {
            if (view.getId() == R.id.country_code_layout) {
                getActivity().startActivityForResult(intent, Constatns.SELECT_COUNTRY_CODE);
            } else {
                getActivity().startActivityForResult(intent, Constatns.SELECT_ICE_COUNTRY_CODE);
            }
        }
    }

    /**
     * Direct registration. The analytics event is logged before the listener check and uses the
     * static USER_WAS_GUEST flag, so it is sent even when nothing is submitted. Both password
     * entries go to the server in CustPassword; no local match check is made.
     */
    public void signUpWithCarmelClickFunction() {
        mainLayout.requestFocus();
        Answers.getInstance().logSignUp(new SignUpEvent().putMethod(ConnectToAccount.USER_WAS_GUEST == true ? "guest" : "regular"));
        if (mListener != null && getContext() != null) {
            IndicatorManager.showIndication(getContext(), getContext().getResources()
                    .getString(R.string.just_a_moment));
            tempCust = new Cust();
            tempCust.setEmailAddr(email.getText().toString());
            tempCust.setFirstName(firstName.getText().toString());
            tempCust.setLastName(lastName.getText().toString());

            tempCust.setGuestUser(false);
            tempCust.setLastName(lastName.getText().toString());
            tempCust.setLoginId(email.getText().toString());
            tempCust.setPassword(passwordRequired.getText().toString());
            Phone tempPhone = new Phone();
            // The main phone number is set only when a country is known; otherwise an empty Phone
            // is attached.
            if (phoneCountryDetails != null) {
                tempPhone.setCountryCode(phoneCountryDetails.getPhoneCode());
                tempPhone.setNumber(phoneNumber.getText().toString());
            }
            tempCust.setPhone(tempPhone);
            Phone tempIcePhone = new Phone();
            // The ICE phone is filled only when text was typed; an empty Phone object is attached
            // either way.
            if (icePhoneNumber.getText() != null && icePhoneNumber.getText().length() != 0) {
                tempIcePhone.setCountryCode(icePhoneCountryDetails.getPhoneCode());
                tempIcePhone.setNumber(icePhoneNumber.getText().toString());
            }
            tempCust.setPhoneIce(tempIcePhone);
            custPass = new CustPassword();
            custPass.setNewPassword1(passwordRequired.getText().toString());
            custPass.setNewPassword2(passwordConfirmation.getText().toString());
            // Sends the app locale's language upper-cased, for example "en" becomes "EN".
            tempCust.setLanguage(GlobalFunctionManager.LocalizationManger.getApplicationLocal()
                    .getLanguage().toUpperCase());
            ConnectionManager.instance.customerRegister(getContext(), custPass, tempCust,  this);
        }
    }

    /**
     * Logs the event and opens the terms PDF screen with a slide transition; nothing opens when
     * the fragment is detached.
     */
    protected void showTermsAndConditions(){
        Answers.getInstance().logCustom(new CustomEvent("terms - signup"));

        if (getActivity() != null) {
            getActivity().startActivity(new Intent(getActivity(),
                    PDFViewActivity.class));
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Dispatches on the request type: customer registration, Facebook sign-up or link, and
     * password reset each have their own branch, and other types are ignored.
     */
    @Override
    public void connectionManagerDidReceiveResponse(JSONObject response, boolean success,
                                                    ConnectionManager.ConnectionType type, boolean isSilent) {
        if (type == ConnectionManager.ConnectionType.CustRegister) {
            JSONParser parser = new JSONParser(response);

            Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(success == true ? true : false));
            // On success the registered customer becomes the Cust singleton, and Credentials store
            // auth type "C" with its login id and password before the host is told; a success
            // without data does nothing.
            if (success) {
                if (parser.getData() != null) {
                    ConnectToAccount.thankYouTitel = parser.getResultTitle();
                    ConnectToAccount.thankYouMessage = parser.getResultMessage();
                    Cust.setInstance(parser.getData());
                    Credentials.getInstance().setCustAuthType("C");
                    Credentials.getInstance().setCustLoginId(Cust.getInstance().getLoginId());
                    Credentials.getInstance().setCustPassword(Cust.getInstance().getPassword());

                    mListener.successfulResponseFromRegister();
                }
            } else {

                // Silent failures are ignored; otherwise the code and message are logged and shown
                // in a dialog whose Close button moves focus to the field the server named.
                if (!isSilent) {
                    Answers.getInstance().logSignUp(new SignUpEvent().putCustomAttribute("result",parser.getResultCode()));
                    Answers.getInstance().logSignUp(new SignUpEvent().putCustomAttribute("error",parser.getResultMessage()));

                    IndicatorManager.hideIndication();
                    if (getContext() != null) {

                        CustomDialog dialog = new CustomDialog(getContext(), parser.getResultTitle(),
                                parser.getResultMessage());

                        dialog.addButton(CustomDialog.ButtonType.Cancel, getContext()
                                .getResources().getString(R.string.close), view -> {
                            // Maps the server's field name to its input; for example "emailAddr"
                            // focuses the email field, and unknown names only close the dialog.
                            switch (parser.getResulfild()) {
                                case "firstName":
                                    GlobalFunctionManager.requestFocusForView(getContext(), firstName);
                                    break;
                                case "lastName":
                                    GlobalFunctionManager.requestFocusForView(getContext(), lastName);
                                    break;
                                case "emailAddr":
                                    GlobalFunctionManager.requestFocusForView(getContext(), email);
                                    break;
                                case "phone":
                                    GlobalFunctionManager.requestFocusForView(getContext(), phoneNumber);
                                    break;
                                case "newPassword1":
                                    GlobalFunctionManager.requestFocusForView(getContext(), passwordRequired);
                                    break;
                                case "newPassword2":
                                    GlobalFunctionManager.requestFocusForView(getContext(), passwordConfirmation);
                                    break;
                                default:
                                    break;
                            }
                            dialog.hide();
                        });

                        dialog.showDialog(getContext());
                    }
                }
            }
        } else if (type == ConnectionManager.ConnectionType.FacebookLogin) {

            FacebookLoginJSONParser parser = new FacebookLoginJSONParser(response);

            Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(success == true ? true : false));
            // On success with a "cust" object, Credentials store auth type "F" with the login id
            // and facebookAuth, the thank-you texts come from resources, and the static link flag
            // is set only when linking.
            if (success) {
                if (parser.getData().optJSONObject("cust") != null) {
                    Cust.setInstance(parser.getData().optJSONObject("cust"));
                    Credentials.getInstance().setCustLoginId(Cust.getInstance().getLoginId());
                    Credentials.getInstance().setCustAuthType("F");
                    Credentials.getInstance().setFacebookAuth(facebookAuth);

                    if (getContext() != null) {
                        ConnectToAccount.thankYouTitel = getContext().getResources().getString(R.string.thank_you);
                        ConnectToAccount.thankYouMessage = getContext().getResources()
                                .getString(R.string.account_create_thank_you_message);
                    }
                    if (isLinkAccount) {
                        ConnectToAccount.isLinkAccount = true;
                    }
                    mListener.successfulResponseFromFaceBookLogin();
                }
            } else {
                IndicatorManager.hideIndication();
                ConnectToAccount.isLinkAccount = false;
                if (!isSilent) {
                    if (parser.getData() != null) {
                        facebookLogin = new FacebookLogin(parser.getData());
                        Answers.getInstance().logSignUp(new SignUpEvent().putCustomAttribute("result",facebookLogin.getResult().optString("code","")));
                        Answers.getInstance().logSignUp(new SignUpEvent().putCustomAttribute("error",facebookLogin.getResult().optString("message","")));

                        mListener.handleErrorFromFaceBook(response, true);
                    }
                }
            }
        } else if (type == ConnectionManager.ConnectionType.CustPassword) {
            IndicatorManager.hideIndication();

            CustLoginJSONParser parser = new CustLoginJSONParser(response);
            if (getContext() != null) {
                CustomDialog dialog = new CustomDialog(getContext(), parser.getResultTitle(),
                        parser.getResultMessage());
                dialog.addButton(CustomDialog.ButtonType.Cancel, getContext()
                        .getResources().getString(R.string.close), view -> {
                    // The popup is dismissed only on success, so after a failure it stays open for
                    // another try.
                    if (success && forgetPasswordDialog != null) {
                        forgetPasswordDialog.dismiss();
                    }
                    dialog.hide();
                });
                dialog.showDialog(getActivity());
            }

        }
    }

    /**
     * Nothing is done for multiple-call replies.
     */
    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject response, boolean success,
                                                        boolean isSilent) {

    }

    /**
     * Builds the forgot-password popup. The no-title feature is requested before setContentView,
     * which Android requires. Recover checks that an email was typed and sends a reset request
     * whose reply is handled in the CustPassword branch above.
     */
    public void showForgetPasswordDialog() {
        if (getContext() == null) {
            return;
        }
        forgetPasswordDialog = new CarmelDialog(getContext(), CarmelDialog.DialogType.popUp);
        if (forgetPasswordDialog.getWindow() != null) {
            forgetPasswordDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        forgetPasswordDialog.setContentView(R.layout.forgot_password_dialog_layout);
        if (forgetPasswordDialog.getWindow() != null) {
            forgetPasswordDialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
        }

        EditText emailEt = (EditText) forgetPasswordDialog.findViewById(R.id.email_et);
        TextView recoverBtn = (TextView) forgetPasswordDialog.findViewById(R.id.recover_btn);
        TextView cancelBtn = (TextView) forgetPasswordDialog.findViewById(R.id.cancel_btn);

        recoverBtn.setOnClickListener(v -> {
            Answers.getInstance().logCustom(new CustomEvent("recover password - signup"));
            // Any edit restores the black border, clearing the red empty-field mark set below.
            emailEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    emailEt.setBackground(getResources().getDrawable(R.drawable.white_background_black_border));
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // An empty email only turns the border red; no request is sent.
            if (emailEt.getText().length() == 0) {
                emailEt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_background_red_borders));
            } else {
                emailEt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_background_black_border));
                CustPassword custPassword = new CustPassword();

                custPassword.setCustLoginId(emailEt.getText().toString());
                custPassword.setResetPassword(true);
                IndicatorManager.showIndication(getContext(), getContext().getResources().getString(R.string.just_a_moment));
                ConnectionManager.instance.custPassword(getContext(), custPassword,  SignUpFragment.this);
            }
        });
        cancelBtn.setOnClickListener(v -> {
            forgetPasswordDialog.dismiss();
        });
        forgetPasswordDialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        // Clearing the field on dismiss keeps the CustPassword reply from dismissing a popup that
        // is already closed.
        forgetPasswordDialog.setOnDismissListener(dialog -> {
            forgetPasswordDialog = null;
        });
        forgetPasswordDialog.show();

        // Email gets focus once the popup is on screen.
        GlobalFunctionManager.requestFocusForView(getContext(), emailEt);
    }

    /**
     * Callbacks the host activity must provide; handleErrorFromFaceBook receives the raw server
     * response.
     */
    public interface SignUpInteractionListener {
        void successfulResponseFromRegister();

        void successfulResponseFromFaceBookLogin();

        void handleErrorFromFaceBook(JSONObject facebookLogin, boolean b);
    }

    /**
     * Lets the host push new Facebook state: the fields are always replaced, but the form is
     * rebuilt only when isNewData is true. A rebuild also resets both countries to the US default,
     * replacing any picker choice.
     */
    public void updateUiAfterFaceBookAction(FacebookLogin facebookLogin, Boolean isLinkAccount,
                                            Boolean isNewUser, boolean isNewData) {
        this.isLinkAccount = isLinkAccount;
        this.facebookLogin = facebookLogin;
        this.isNewUser = isNewUser;
        if (isNewData) {
            displayInformation();
        }
    }
}
