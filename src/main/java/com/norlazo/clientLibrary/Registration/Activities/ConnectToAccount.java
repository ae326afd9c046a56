/*
 * Runs the sign-in screen: the sign-in, sign-up and one-time features-list fragments take turns in
 * one container, and Facebook login goes through the SDK button, then a Graph request, then a
 * server registration call. Every server reply comes back to connectionManagerDidReceiveResponse,
 * which branches on the connection type and chains the next step. A successful CustLogin leads to
 * a language update or a full data load, CustUpdate leads to the load, AppNotify moves on to the
 * map, and a failed Facebook login goes to handleErrorFromFaceBook. Static flags (guest,
 * link-account, thank-you text, Facebook picture) and the instance fields facebookLogin,
 * tempFaceBookAute and fromSignUp carry state between these asynchronous steps, so the callbacks
 * depend on them being set in that order.
 */
package com.norlazo.clientLibrary.Registration.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.FacebookLoginJSONParser;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Managers.NetworkChangeListenerBroadcast;
import com.norlazo.clientLibrary.Modules.AppNotify;
import com.norlazo.clientLibrary.Modules.FacebookAuth;
import com.norlazo.clientLibrary.Modules.FacebookLogin;
import com.norlazo.clientLibrary.Modules.FacebookResultMsg;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.RequestModules.Phone;
import com.norlazo.clientLibrary.Modules.RequestModules.UserAction;
import com.norlazo.clientLibrary.Modules.RequestModules.UserActionOption;
import com.norlazo.clientLibrary.PersonalInformation.MultipartUtility;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.Registration.Fragments.AddPictureFragment;
import com.norlazo.clientLibrary.Registration.Fragments.FeaturesListFragment;
import com.norlazo.clientLibrary.Registration.Fragments.SignInFragment;
import com.norlazo.clientLibrary.Registration.Fragments.SignUpFragment;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectToAccount extends BaseActivity implements ConnectionManagerDelegate, SignInFragment.SignInInteractionListener, SignUpFragment.SignUpInteractionListener, FeaturesListFragment.OnFragmentInteractionListener {
    /**
     * Read from the launching intent in onCreate. When true, the back button closes the activity,
     * and an AppNotify reply sends broadcasts and finishes instead of opening the map.
     */
    public static boolean USER_WAS_GUEST = false;
    String TAG = "connectToAccountActivity";
    protected LinearLayout fragmentContainer;
    View btnSignInTv;
    TextView btnSignUpTv;
    TextView guestConnectionIv;
    /**
     * Obtained when the instance is constructed and used for every fragment transaction and tag
     * lookup here.
     */
    protected FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Allows at most one extra request for the Facebook e-mail permission:
     * logOutFromFaceBook(true) turns it back on, and it is set to false just before the retry
     * dialog is shown.
     */
    boolean firstTimeTryToLogInWitheFacebook = true;
    /**
     * Filled by a CustLogin success that did not come from sign-up, or with fixed strings on
     * Facebook success, and read later when the AppNotify reply arrives.
     */
    public static String thankYouTitel;
    public static String thankYouMessage;
    /**
     * Read and reset in the AppNotify sign-up path: when true, the thank-you dialog is skipped and
     * the map opens at once.
     */
    public static boolean isLinkAccount;
    View loginWithFacebookBt;
    LoginButton loginButton;
    CallbackManager callbackManager;
    public FacebookLogin facebookLogin;
    /**
     * Collects the token, expiry, refresh time and app id from the SDK result, then the user id
     * from the Graph reply. It is sent with the server registration and stored in Credentials when
     * that registration succeeds.
     */
    protected FacebookAuth tempFaceBookAute;
    /**
     * These five fields are filled only from the Graph reply in getUserInfo; email stays null when
     * Facebook gave none, and handleErrorFromFaceBook checks for that.
     */
    String firstName;
    String lastName;
    String email;
    String usersFbId;
    String userImgUrl;
    /**
     * Endpoint that uploadImage posts the profile picture to as multipart form data.
     */
    private final String CUST_IMAGE_SERVER_URL = "https://www.jobs-service.example/JobsWebServ/v2_00/CustImage";
    String charset = "UTF-8";
    /**
     * Set by the two successful-registration callbacks. It suppresses the login analytics event
     * and the thank-you overwrite in the CustLogin branch, and makes the AppNotify branch show the
     * thank-you dialog before it clears the flag again.
     */
    boolean fromSignUp = false;
    /**
     * When true the picture URL already comes from Facebook, so uploadImage sends no file.
     */
    public static boolean imageFromFaceBook = false;

    /**
     * Set by startTutorial so that onResume, on coming back from the tutorial map, closes the
     * features page and tries a Facebook auto-login exactly once.
     */
    boolean tutorialStart = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_to_account_view);

        // Only warns when there is no network; the screen is still built so the user can retry.
        if (!NetworkChangeListenerBroadcast.haveConnection) {
            NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
        }
        // The timeout dialog is shown once, and the extra is removed so later reads of the same
        // intent no longer trigger it.
        if (getIntent().getBooleanExtra("app_version_timeout", false)) {
            IndicatorManager.showConnectionErrorDialog(this, getResources().getString(R.string.connection_error_message),
                    getResources().getString(R.string.close), false, () -> {
                    });
            if (getIntent()!=null&&getIntent().getExtras()!=null){
                getIntent().removeExtra("app_version_timeout");
            }
        }
        // Drops any Facebook session left from earlier and turns the e-mail retry back on, so each
        // visit starts without a cached token.
        logOutFromFaceBook(true);
        initViews();
        // Must be read before initItems, which branches on it.
        USER_WAS_GUEST = getIntent().getBooleanExtra("isGuest", false);
        initItems();
        GlobalFunctionManager.showUpdateAvailablePopUp(this);
    }

    /**
     * For guests, the intent extras open the sign-in or sign-up page directly and without
     * animation; if both are set, sign-up replaces sign-in. The callback manager and empty
     * Facebook objects are created here so that onActivityResult and the error handlers never meet
     * null objects before the first login.
     */
    private void initItems() {
        if (USER_WAS_GUEST) {
            if (getIntent().getBooleanExtra("isGuestToSignIn", false))
                displaySignIn(false);
            if (getIntent().getBooleanExtra("isGuestToRegister", false))
                displaySignUp(false);
        }
        callbackManager = CallbackManager.Factory.create();
        facebookLogin = new FacebookLogin();
        tempFaceBookAute = new FacebookAuth();
    }

    /**
     * Binds the views and wires their listeners. The features list is shown only while the shared
     * flag asks for it, and it is stored under the tag "SignIn", so lookups for "SignUp" never
     * return it.
     */
    protected void initViews() {
        Log.d(TAG, "initViews: ");
        fragmentContainer = (LinearLayout) findViewById(R.id.fragmentContainer);
        btnSignUpTv = (TextView) findViewById(R.id.un_plugged_btn_sign_up);
        btnSignInTv = findViewById(R.id.un_plugged_btn_sign_in);
        guestConnectionIv = (TextView) findViewById(R.id.guest_connection);
        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginWithFacebookBt = findViewById(R.id.login_with_facebook_ll);
        if (GlobalFunctionManager.needToShowFeaturesListPage(this)) {
            // The flag is cleared before the page is committed, so the next launch skips it even
            // if this one is cut short.
            this.getSharedPreferences("flags", MODE_PRIVATE).edit().putBoolean("showFeaturesListPage", false).apply();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(fragmentContainer.getId(), new FeaturesListFragment(), "SignIn");
            transaction.addToBackStack("SignIn").commitAllowingStateLoss();
        }

        setListeners();
    }


    /**
     * Runs on each click of the Facebook button and registers a new callback on a fresh callback
     * manager; onActivityResult must forward to this latest manager for onSuccess, onCancel or
     * onError to fire.
     */
    private void clickOnFaceBookLogin() {
        Log.d(TAG, "clickOnFaceBookLogin: ");
        loginButton.setPermissions("email", "public_profile");
        callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A new FacebookLogin discards any result flags kept from an earlier server
                // attempt.
                facebookLogin = new FacebookLogin();
                Log.d(TAG, "onSuccess: " + facebookLogin.toJson());
                tempFaceBookAute.setAccessToken(loginResult.getAccessToken().getToken());
                tempFaceBookAute.setAccessTokenExpires(loginResult.getAccessToken().getExpires().getTime());
                tempFaceBookAute.setAccessTokenLastRefresh(loginResult.getAccessToken().getLastRefresh().getTime());
                tempFaceBookAute.setApplicationId(getResources().getString(R.string.facebook_app_id));
                // Token and expiry are saved in "usersInformation"; the expiry is written only
                // when the SDK supplied one.
                SharedPreferences usersInformation = getSharedPreferences("usersInformation", MODE_PRIVATE);
                SharedPreferences.Editor editor = usersInformation.edit();
                editor.putString("access_token", tempFaceBookAute.getAccessToken());
                if (tempFaceBookAute.getAccessTokenExpires() != null) {
                    editor.putLong("access_token_expires", tempFaceBookAute.getAccessTokenExpires());
                }
                editor.apply();
                // Marks the e-mail as unavailable only when e-mail is the single declined
                // permission: a declined set {email} prints as "[email]" and matches, while
                // {email, public_profile} does not.
                if (AccessToken.getCurrentAccessToken().getDeclinedPermissions().toString().equals("[email]")) {
                    facebookLogin.setEmailUnavailable(true);
                } else {
                    facebookLogin.setEmailUnavailable(false);
                }
                // The Graph reply arrives asynchronously and is passed to getUserInfo, which
                // starts the server registration.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        (object, response) -> getUserInfo(object));
                Bundle parameters = new Bundle();
                // Asks for the large picture so that getUserInfo can read picture.data.url.
                parameters.putString("fields", "first_name, last_name, email, id,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel: ");
                // Cancel and error both clear the session and turn the e-mail retry back on.
                logOutFromFaceBook(true);
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "onError: " + exception.getLocalizedMessage());
                logOutFromFaceBook(true);
            }
        });
    }

    /**
     * Offers three ways out after Facebook withheld the e-mail: try again, fill the form by hand
     * with the details already gathered, or cancel.
     */
    public void loginAgainToFacebookDialog() {
        Log.d(TAG, "loginAgainToFacebookDialog: ");
        CustomDialog dialog = new CustomDialog(this, getResources().getString(R.string.permission_denied), getResources().getString(R.string.permission_denied_description));
        dialog.addButton(CustomDialog.ButtonType.Normal, getResources().getString(R.string.try_again), v -> {
            // Passing false keeps the retry off, so a second EMAIL_REQUIRED opens the form instead
            // of showing this dialog again.
            logOutFromFaceBook(false);
            dialog.hide();
            loginButton.performClick();
        });
        dialog.addButton(CustomDialog.ButtonType.Normal, getResources().getString(R.string.enter_manually), v -> {
            dialog.hide();
            displaySignUpForFacebook(facebookLogin);
        });
        dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.cancel), v -> {
            logOutFromFaceBook(true);
            dialog.hide();
        });

        dialog.showDialog(this);
    }

    /**
     * Stores the retry flag and then ends the SDK session; every logout here goes through this
     * method so the two stay in step.
     */
    final void logOutFromFaceBook(boolean firstTimeTryToLogInWitheFacebook) {
        this.firstTimeTryToLogInWitheFacebook = firstTimeTryToLogInWitheFacebook;
        LoginManager.getInstance().logOut();
    }

    /**
     * Option 1 opens or updates the form as a link to an existing account, and option 2 as a new
     * account, both flagged as an unknown-result flow. Any other id leaves the dialog open, with
     * facebookLogin already marked action-required and its result cleared.
     */
    private void selectAction(CustomDialog dialog, int optionID) {
        Log.d(TAG, "selectAction: " + optionID);
        UserAction userAction = new UserAction();
        facebookLogin.setUserActionRequired(true);
        facebookLogin.setResult(null);
        switch (optionID) {
            case 1:
                dialog.hide();
                userAction.setSelectedOptionID(optionID);
                facebookLogin.setUserAction(userAction);
                facebookLogin.setUserActionRequired(true);
                displaySignUpForFacebook(facebookLogin, true, false, true);
                break;
            case 2:
                dialog.hide();
                userAction.setSelectedOptionID(optionID);
                facebookLogin.setUserAction(userAction);
                facebookLogin.setUserActionRequired(true);
                displaySignUpForFacebook(facebookLogin, false, true, true);
                break;
        }
    }

    /**
     * Builds one button per option from the server; null options show nothing. Close logs out only
     * outside the unknown-result flow, so the session stays for a form that is already open.
     */
    public void actionRequiredDialog(String message, UserActionOption[] options, boolean isUnknownResult) {
        if (options == null) return;
        CustomDialog dialog = new CustomDialog(this, getResources().getString(R.string.attention), message);
        for (UserActionOption element :
                options) {
            dialog.addButton(CustomDialog.ButtonType.Normal, element.getOptionText(), v -> {
                selectAction(dialog, element.getOptionID());
            });
        }
        dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), v -> {
            if (!isUnknownResult) {
                logOutFromFaceBook(true);
            }
            dialog.hide();
        });
        dialog.showDialog(this);
    }

    /**
     * The custom Facebook view checks the network and then clicks the SDK button, so both routes
     * end in clickOnFaceBookLogin.
     */
    private void setListeners() {
        Log.d(TAG, "setListeners: ");
        btnSignUpTv.setOnClickListener(signUpClickListener);
        btnSignInTv.setOnClickListener(signInBtnClickListener);
        guestConnectionIv.setOnClickListener(v -> guestUserClick());
        loginButton.setOnClickListener(v -> clickOnFaceBookLogin());
        loginWithFacebookBt.setOnClickListener(v -> performClickOnFaceBookLogin());
    }

    /**
     * Guest entry makes no server call: the auth type becomes "G", the login id, password and
     * Facebook auth are cleared, and the map opens.
     */
    public void guestUserClick() {
        Answers.getInstance().logLogin(new LoginEvent().putMethod("guest"));
        Credentials.getInstance().setCustAuthType("G");
        Credentials.getInstance().setCustLoginId(null);
        Credentials.getInstance().setCustPassword(null);
        Credentials.getInstance().setFacebookAuth(null);
        Cust.getInstance().setGuestUser(true);
        moveToMapActivity();
    }

    View.OnClickListener signInBtnClickListener = v -> {
        Log.d(TAG, "onClick: " + Cust.getInstance().toJson());
        displaySignIn(true);
    };
    /**
     * Manual sign-up drops any Facebook picture, so that uploadImage sends the picture chosen in
     * the form.
     */
    View.OnClickListener signUpClickListener = v -> {
        imageFromFaceBook = false;
        Cust.getInstance().setPictureUrl(null);
        displaySignUp(true);
    };

    /**
     * Committed with state loss allowed, so it does not throw when it runs after the state has
     * been saved; the change may then be lost when the activity is restored.
     */
    public void displaySignIn(boolean isAnimationAllowed) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isAnimationAllowed)
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.return_right_in, R.anim.return_left_out);
        transaction.replace(fragmentContainer.getId(), new SignInFragment(), "SignIn");
        transaction.addToBackStack("");
        transaction.addToBackStack("SignIn").commitAllowingStateLoss();
    }

    public void displaySignUp(boolean isAnimationAllowed) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isAnimationAllowed)
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.return_right_in, R.anim.return_left_out);
        transaction.replace(fragmentContainer.getId(), SignUpFragment.newInstance(USER_WAS_GUEST), "SignUp");
        transaction.addToBackStack("");
        transaction.addToBackStack("SignUp").commitAllowingStateLoss();
    }

    /**
     * If a sign-up form is already attached, it is updated in place, and a false flag falls back
     * to the form's own value. For example, (false, true) keeps the form's link flag and forces it
     * to a new user. Otherwise a new form is pushed with the Facebook auth and details, always
     * animated; isUnknownResult reaches only an existing form.
     */
    protected void displaySignUpForFacebook(FacebookLogin importedFaceBookDetails, Boolean isLinkAccount, Boolean isNewAccount, boolean isUnknownResult) {
        if (isSignUpFragmentAvailable()) {
            isLinkAccount = isLinkAccount ? isLinkAccount : ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).isLinkAccount;
            isNewAccount = isNewAccount ? isNewAccount : ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).isNewUser;
            ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).updateUiAfterFaceBookAction(importedFaceBookDetails, isLinkAccount, isNewAccount, isUnknownResult);
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.return_right_in, R.anim.return_left_out);
            transaction.replace(fragmentContainer.getId(), SignUpFragment.newInstance(tempFaceBookAute, importedFaceBookDetails, isLinkAccount, isNewAccount), "SignUp");
            transaction.addToBackStack("");
            transaction.addToBackStack("SignIn").commitAllowingStateLoss();
        }
    }

    /**
     * All flags false, so an existing form keeps its own link and new-user state.
     */
    public void displaySignUpForFacebook(FacebookLogin importedFaceBookDetails) {
        displaySignUpForFacebook(importedFaceBookDetails, false, false, false);
    }

    /**
     * A fragment replaced onto the back stack can still be found by its tag while detached, so
     * isAdded keeps callers from writing to a form that is not shown.
     */
    protected boolean isSignUpFragmentAvailable() {
        return fragmentManager.findFragmentByTag("SignUp") != null && fragmentManager.findFragmentByTag("SignUp").isAdded();
    }

    private void performClickOnFaceBookLogin() {
        Log.d(TAG, "performClickOnFaceBookLogin: ");
        if (NetworkChangeListenerBroadcast.haveConnection) {
            loginButton.performClick();
        } else {
            NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
        }
    }

    /**
     * A null Graph reply does nothing further. Missing name and id fields become empty strings,
     * but a missing e-mail stays null for the retry check. The details go into a new Cust, the
     * picture flags mark the image as Facebook's so no upload follows, and the registration is
     * sent with this activity as its delegate while the indicator is shown.
     */
    final void getUserInfo(JSONObject json_object) {
        if (json_object != null) {
            Log.d(TAG, "getUserInfo: " + json_object.toString());
            firstName = json_object.optString("first_name");
            lastName = json_object.optString("last_name");
            email = json_object.optString("email", null);
            usersFbId = json_object.optString("id");
            userImgUrl = json_object.optJSONObject("picture").optJSONObject("data").optString("url");
            facebookLogin = new FacebookLogin();
            tempFaceBookAute.setUserId(usersFbId);
            Cust cust = new Cust();
            cust.setEmailAddr(email);
            cust.setFirstName(firstName);
            cust.setLastName(lastName);
            cust.setPictureUrl(userImgUrl);
            facebookLogin.setCust(cust);
            imageFromFaceBook = true;
            AddPictureFragment.HAVE_PICTURE = true;
            ConnectionManager.instance.customerRegisterWithFacebook(this, tempFaceBookAute, facebookLogin, this);
            IndicatorManager.showIndication(this, getResources().getString(R.string.authenticating));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "ProfileImageFileProviderA: " + requestCode + "__" + resultCode);
        // Country code and picture results belong to the sign-up fragment; everything else goes to Facebook
        if (requestCode != Constatns.SELECT_COUNTRY_CODE && requestCode != Constatns.SELECT_ICE_COUNTRY_CODE && requestCode != Constatns.GALLERY_CHOOSE && requestCode != Constatns.CROP_IMAGE) {
            // The SDK login result reaches the callback registered in clickOnFaceBookLogin only
            // through this forwarding.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            // These request codes assume the sign-up form is present under its tag.
            fragmentManager.findFragmentByTag("SignUp").onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera permission was asked for by the sign-up form, so its result is passed back to
        // that form.
        if (requestCode == Constatns.CAMERA_PREMETION_REQUEST_CODE) {
            fragmentManager.findFragmentByTag("SignUp").onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject object, boolean isSucceed, boolean isCanceled) {
    }

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject json, boolean isSucceed, ConnectionManager.ConnectionType connectionType, boolean isCanceled) {
        // Plain sign-in replies and the login that follows a registration both arrive here.
        if (connectionType == ConnectionManager.ConnectionType.CustLogin) {
            if (json != null) {
                JSONParser jsonParser = new JSONParser(json);
                if (!fromSignUp) {
                    // The login event is logged only for a plain sign-in; after a registration it
                    // belongs to sign-up.
                    Answers.getInstance().logLogin(new LoginEvent().putSuccess(isSucceed));
                }
                if (isSucceed) {
                    if (Cust.getInstance() != null) {
                        // The server's customer replaces the singleton, and credentials switch to
                        // type "C" with the returned login id and password, which are also saved
                        // to preferences.
                        Cust.setInstance(jsonParser.getData());
                        Credentials.getInstance().setCustAuthType("C");
                        Credentials.getInstance().setCustLoginId(Cust.getInstance().getLoginId());
                        Credentials.getInstance().setCustPassword(Cust.getInstance().getPassword());
                        getSharedPreferences("usersInformation", MODE_PRIVATE).edit()
                                .putString("customer_name", Cust.getInstance().getLoginId())
                                .putString("customer_pref", Cust.getInstance().getPassword()).apply();
                        // A one-time broadcast: the flag is cleared so the map is refreshed only
                        // once.
                        if (DataManager.getInstance().refreshMapActivity) {
                            DataManager.getInstance().refreshMapActivity = false;
                            Intent intent = new Intent();
                            intent.setAction(Constatns.REFRESH_MAP_ACTIVITY_ACTION);
                            intent.putExtra("className", "ConnectToAccount");
                            sendBroadcast(intent);
                        }
                        if (!fromSignUp) {
                            thankYouTitel = jsonParser.getResultTitle();
                            thankYouMessage = jsonParser.getResultMessage();
                        }
                        // With no language stored, the app locale is sent upper-cased (for example
                        // "en" becomes "EN") and the CustUpdate reply continues the chain.
                        // Otherwise both are compared in lower case: an app in "en" with a
                        // customer in "HE" switches the locale and asks the full load to
                        // reconnect.
                        if (Cust.getInstance().getLanguage() == null) {
                            Cust userLanguageCust = new Cust(Cust.getInstance());
                            userLanguageCust.setLanguage(GlobalFunctionManager.LocalizationManger.getApplicationLocal().getLanguage().toUpperCase());
                            ConnectionManager.instance.custUpdate(this, userLanguageCust, this, Cust.UpdateGroup.language, false);
                        } else {
                            boolean connectionNeeded = !GlobalFunctionManager.LocalizationManger.getApplicationLocal().getLanguage().toLowerCase().equals(Cust.getInstance().getLanguage().toLowerCase());
                            if (connectionNeeded) {
                                GlobalFunctionManager.LocalizationManger.updateLocalLanguage(Cust.getInstance().getLanguage().toLowerCase());
                            }
                            GlobalFunctionManager.lodeAllUserInformationFromTheServer(this, this, connectionNeeded);
                        }
                    }
                } else {
                    // A cancelled request hides the indicator and shows nothing. Otherwise,
                    // closing the dialog moves focus to the field the server named, but only when
                    // the sign-up form is shown.
                    IndicatorManager.hideIndication();
                    if(!isCanceled){
                        CustomDialog dialog = new CustomDialog(this, jsonParser.getResultTitle(), jsonParser.getResultMessage());
                        dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), v -> {
                            if (isSignUpFragmentAvailable()) {
                                switch (jsonParser.getResulfild()) {
                                    case "firstName":
                                        GlobalFunctionManager.requestFocusForView(this, ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).firstName);
                                        break;
                                    case "lastName":
                                        GlobalFunctionManager.requestFocusForView(this, ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).lastName);
                                        break;
                                    case "emailAddr":
                                        GlobalFunctionManager.requestFocusForView(this, ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).email);
                                        break;
                                    case "phone":
                                        // Focus moves to the phone field only when it is empty, so
                                        // a filled-in number is left as it is.
                                        if (((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).phoneNumber.getText() != null &&
                                                ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).phoneNumber.getText().length() == 0) {
                                            GlobalFunctionManager.requestFocusForView(this, ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).phoneNumber);
                                        }
                                        break;
                                    case "newPassword1":
                                        GlobalFunctionManager.requestFocusForView(this, ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).passwordRequired);
                                        break;
                                    case "newPassword2":
                                        GlobalFunctionManager.requestFocusForView(this, ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).passwordConfirmation);
                                        break;
                                }
                            }
                            dialog.hide();
                        });
                        dialog.showDialog(this);
                    }
                }
            }
        } else if (connectionType == ConnectionManager.ConnectionType.AppNotify) {
            if (json != null) {
                JSONParser jsonParser = new JSONParser(json);
                // The notification data is kept in DataManager for the screens that follow.
                DataManager.getInstance().appNotifyObject = new AppNotify(jsonParser.getData());
                if (USER_WAS_GUEST) {
                    // The guest screen closes first: its finish removes all dialogs, so the map's comes after.
                    Intent intent2 = new Intent();
                    intent2.setAction(Constatns.GUEST_SIGN_UP);
                    intent2.putExtra("className", "ConnectToAccount");
                    sendBroadcast(intent2);
                    Intent intent = new Intent();
                    intent.setAction(Constatns.GUST_CONNECTION);
                    intent.putExtra("title", thankYouTitel);
                    intent.putExtra("message", thankYouMessage);
                    intent.putExtra("className", "ConnectToAccount");
                    sendBroadcast(intent);
                    finish();
                } else {
                    // The sign-up flag is cleared so a later AppNotify takes the plain path.
                    // Linked accounts go straight to the map; new accounts first see the thank-you
                    // dialog, whose close button pops the form and then opens the map.
                    if (fromSignUp) {
                        fromSignUp = false;
                        if (isLinkAccount) {
                            isLinkAccount = false;
                            moveToMapActivity();
                        } else {
                            CustomDialog dialog = new CustomDialog(this, thankYouTitel, thankYouMessage);
                            dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), v -> {
                                dialog.hide();
                                try {
                                    // popBackStack throws IllegalStateException once the state is
                                    // saved; the exception is logged and navigation still goes
                                    // ahead.
                                    fragmentManager.popBackStack();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }

                                moveToMapActivity();
                            });
                            dialog.showDialog(this);
                        }
                    } else {
                        moveToMapActivity();
                    }
                }
            }
        } else if (connectionType == ConnectionManager.ConnectionType.FacebookLogin) {
            if (json != null) {
                // On success with data, fixed thank-you strings are set, the customer is taken
                // from the "cust" object, and credentials switch to type "F" carrying the Facebook
                // auth before the full load starts without a language check.
                if (isSucceed) {
                    FacebookLoginJSONParser jsonParser = new FacebookLoginJSONParser(json);
                    if (jsonParser.getData() != null) {
                        thankYouTitel = getResources().getString(R.string.thank_you);
                        thankYouMessage = getResources().getString(R.string.account_create_thank_you_message);
                        Cust.setInstance(jsonParser.getData().optJSONObject("cust"));

                        Credentials.getInstance().setCustAuthType("F");
                        Credentials.getInstance().setFacebookAuth(tempFaceBookAute);
                        GlobalFunctionManager.lodeAllUserInformationFromTheServer(this, this, false);
                    }
                } else {
                    IndicatorManager.hideIndication();
                    if (!isCanceled) {
                        // Passes false because this is the first server answer and not a retry
                        // from the form.
                        handleErrorFromFaceBook(json, false);
                    }
                }
            }
        } else if (connectionType == ConnectionManager.ConnectionType.CustUpdate) {
            // The only request made here that produces this type is the language update from the
            // CustLogin branch; on success the stored customer is refreshed and the full load runs
            // with reconnection.
            JSONParser jsonParser = new JSONParser(json);
            if (isSucceed) {
                Cust.setInstance(jsonParser.getData());
                GlobalFunctionManager.lodeAllUserInformationFromTheServer(this, this, true);
            } else {
                if(!isCanceled){
                    IndicatorManager.hideIndication();
                    IndicatorManager.showSimpleCancelDialog(this, jsonParser.getResultTitle(),
                            jsonParser.getResultMessage(), false);
                }
            }
        }
    }

    @Override
    public void handleErrorFromFaceBook(JSONObject json, boolean isUnknownResult) {
        if (json != null) {
            FacebookLoginJSONParser jsonParser = new FacebookLoginJSONParser(json);
            facebookLogin = new FacebookLogin(jsonParser.getData());
            if (facebookLogin.getLoginResult() != null && facebookLogin.getLoginResult().length > 0) {
                ArrayList<FacebookResultMsg> errorList = new ArrayList(Arrays.asList(facebookLogin.getLoginResult()));
                // The options dialog appears only when the reply includes a user action.
                if (errorList.contains(FacebookResultMsg.USER_ACTION_REQUIRED)) {
                    if (facebookLogin.getUserAction() != null) {
                        actionRequiredDialog(facebookLogin.getUserAction().getActionMessage(), facebookLogin.getUserAction().getOptions(), isUnknownResult);
                    }
                } else {
                    if (errorList.contains(FacebookResultMsg.PHONE_REQUIRED) || errorList.contains(FacebookResultMsg.NAME_REQUIRED)) {
                        // Focus is chosen from the first result entry only: for [NAME_REQUIRED,
                        // PHONE_REQUIRED] the name fields are used, and the message text decides
                        // between first and last name.
                        CustomDialog dialog = new CustomDialog(this, getResources().getString(R.string.attention), jsonParser.getResultMessage());
                        dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), v -> {
                            if (isSignUpFragmentAvailable()) {
                                if (facebookLogin.getLoginResult()[0] == FacebookResultMsg.PHONE_REQUIRED) {
                                    GlobalFunctionManager.requestFocusForView(this, ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).phoneNumber);
                                } else if (facebookLogin.getLoginResult()[0] == FacebookResultMsg.NAME_REQUIRED) {
                                    if (facebookLogin.getResult().optString("message").contains("first name")) {
                                        GlobalFunctionManager.requestFocusForView(this, ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).firstName);
                                    } else {
                                        if (facebookLogin.getResult().optString("message").contains("last name")) {
                                            GlobalFunctionManager.requestFocusForView(this, ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).lastName);
                                        }
                                    }
                                }
                            }
                            dialog.hide();
                        });
                        dialog.showDialog(this);
                        // The form is opened or updated as the dialog appears, so by the time its
                        // close button is pressed the form can be found by its tag.
                        displaySignUpForFacebook(facebookLogin);
                    } else {
                        if (errorList.contains(FacebookResultMsg.EMAIL_REQUIRED)) {
                            // Facebook's e-mail permission is asked again only when Facebook gave none; a server
                            // asking for another e-mail gets the form redrawn with the e-mail open.
                            if (firstTimeTryToLogInWitheFacebook && email == null) {
                                firstTimeTryToLogInWitheFacebook = false;
                                loginAgainToFacebookDialog();
                            } else {
                                // The form is flagged as an unknown-result flow, so a later close
                                // or unknown result there keeps the Facebook session.
                                displaySignUpForFacebook(facebookLogin, false, false, true);
                                CustomDialog dialog = new CustomDialog(this, getResources().getString(R.string.attention), jsonParser.getResultMessage());
                                dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), v -> {
                                    if (isSignUpFragmentAvailable()) {
                                        GlobalFunctionManager.requestFocusForView(this, ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).email);
                                    }
                                    dialog.hide();
                                });
                                dialog.showDialog(this);
                            }
                        } else {
                            if (errorList.contains(FacebookResultMsg.INCORRECT_PASSWORD)) {
                                // The form is opened as well, since the forgot-password button in
                                // the dialog reaches into it.
                                showIncorrectPasswordDialog();
                                displaySignUpForFacebook(facebookLogin);
                            } else {
                                if (errorList.contains(FacebookResultMsg.UNKNOWN_RESULT)) {
                                    // On a retry from the form (isUnknownResult true) the session
                                    // is kept; on a first attempt it is ended.
                                    if (!isUnknownResult) {
                                        logOutFromFaceBook(true);
                                    }
                                    CustomDialog dialog = new CustomDialog(this, jsonParser.getResultTitle(), jsonParser.getResultMessage());
                                    dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), v -> {
                                        dialog.hide();
                                    });
                                    dialog.showDialog(this);
                                }
                            }
                        }
                    }
                }
            } else {
                logOutFromFaceBook(true);
                CustomDialog dialog = new CustomDialog(this, jsonParser.getResultTitle(), jsonParser.getResultMessage());
                dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), v -> {
                    dialog.hide();
                });
                dialog.showDialog(this);
            }
        }
    }

    /**
     * Abort logs out, resets facebookLogin and pops the form. Forgot password clears the form's
     * password fields and opens its reset dialog, which requires the form to be attached under
     * "SignUp" when the button is pressed.
     */
    public void showIncorrectPasswordDialog() {
        CustomDialog dialog = new CustomDialog(this, getResources().getString(R.string.attention), facebookLogin.getResult().optString("message"));
        dialog.addButton(CustomDialog.ButtonType.Destructive, getResources().getString(R.string.abort), v -> {
            logOutFromFaceBook(true);
            dialog.hide();
            facebookLogin = new FacebookLogin();
            try {
                getSupportFragmentManager().popBackStack();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        });

        dialog.addButton(CustomDialog.ButtonType.Normal, getResources().getString(R.string.forgot_password_1), v -> {
            dialog.hide();
            ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).removePasswordFieldContents();
            ((SignUpFragment) fragmentManager.findFragmentByTag("SignUp")).showForgetPasswordDialog();
        });
        dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), v -> {
            dialog.hide();
        });
        dialog.showDialog(this);
    }

    @Override
    public void signInFragmentInteraction(String phone, String password) {
        Answers.getInstance().logLogin(new LoginEvent().putMethod("regular"));
        Credentials.getInstance().setFacebookAuth(null);
        IndicatorManager.showIndication(this, this.getResources().getString(R.string.just_a_moment));
        ConnectionManager.instance.custLogin(this, phone, password, this);
    }


    /**
     * The map class is found by name under the app package: for package "a.b" it is
     * "a.b.TripCreator.Activities.MapActivity". If the lookup fails, the error is logged, no
     * activity starts and the indicator stays up. The transition is overridden either way, and
     * this activity is not finished.
     */
    public void moveToMapActivity() {
        try {
            AddPictureFragment.HAVE_PICTURE = false;
            DataManager.getInstance().isUserLogin = true;
            Intent intent = new Intent(ConnectToAccount.this, Class.forName(getPackageName() + ".TripCreator.Activities.MapActivity"));
            startActivity(intent);
            IndicatorManager.hideIndication();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // closeFragment still sees tutorialStart as true and skips its own auto-login, so after
        // the flag is cleared the login runs once, from here.
        if (tutorialStart) {
            closeFragment();
            tutorialStart = false;
            autoLoginWithFacebook();
        }
    }

    @Override
    public void onBackPressed() {
        GlobalFunctionManager.hideKeyboardFromFragment(this);
        if (USER_WAS_GUEST) {
            finish();
            this.overridePendingTransition(R.anim.return_right_in, R.anim.return_left_out);
        } else {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                logOutFromFaceBook(true);
                super.onBackPressed();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void uploadImage(boolean isFacebook) {
        new AsyncTask<String, String, String>() {
            String uploadedFile = null;

            @Override
            protected String doInBackground(String... strings) {
                if (!imageFromFaceBook) {
                    if (AddPictureFragment.HAVE_PICTURE) {
                        // Cleared before the upload, so the same picture is not sent a second
                        // time.
                        AddPictureFragment.HAVE_PICTURE = false;
                        if (AddPictureFragment.tempProfileImageFile != null) {
                            MultipartUtility multipart = new MultipartUtility(CUST_IMAGE_SERVER_URL, charset, "POST");
                            // The server identifies the customer from the credentials JSON in this
                            // header.
                            multipart.addHeaderField("Credentials", Credentials.getInstance().toJson().toString());

                            try {
                                multipart.addFilePart(AddPictureFragment.tempProfileImageFile);
                                List<String> response = multipart.finish();
                                String resultResponse = "";
                                for (String str :
                                        response) {
                                    resultResponse = resultResponse + str;
                                }
                                uploadedFile = new JSONObject(resultResponse).getString("pictureUrl");
                                Cust.getInstance().setPictureUrl(uploadedFile);

                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            // After an I/O, JSON or null-pointer failure uploadedFile is still
                            // null, so this clears the customer's picture URL.
                            Cust.getInstance().setPictureUrl(uploadedFile);
                        }


                    }
                } else {
                    AddPictureFragment.HAVE_PICTURE = false;
                }
                AddPictureFragment.tempProfileImageFile = null;
                return uploadedFile;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (isFacebook) {
                    GlobalFunctionManager.lodeAllUserInformationFromTheServer(ConnectToAccount.this, ConnectToAccount.this, false);
                } else {
                    ConnectionManager.instance.custLogin(ConnectToAccount.this, Cust.getInstance().getLoginId(), Cust.getInstance().getPassword(), ConnectToAccount.this);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void closeFragment() {
        try {
            fragmentManager.popBackStack();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (!tutorialStart) {
            autoLoginWithFacebook();
        }
    }

    @Override
    public void startTutorial() {
        tutorialStart = true;
        GlobalFunctionManager.setIsTutorialMode(this,true);
        Cust.getInstance().setLoginId("tutorial.user@mail.example");
        Cust.getInstance().setEmailAddr("tutorial.contact@mail.example");
        Cust.getInstance().setFirstName("Alex");
        Cust.getInstance().setLastName("Sample");
        Cust.getInstance().setPassword("Aa123456!");
        Phone phone = new Phone();
        phone.setCountryCode("1");
        phone.setNumber("1234567");
        Cust.getInstance().setPhone(phone);
        Cust.getInstance().setRewardProgramId(11);
        Cust.getInstance().setRewardProgramMember("1097931");
        DataManager.getInstance().finishMapActivity = true;
        moveToMapActivity();
    }

    @Override
    public void successfulResponseFromFaceBookLogin() {
        fromSignUp = true;
        uploadImage(true);
    }

    @Override
    public void successfulResponseFromRegister() {
        fromSignUp = true;
        if (DataManager.getInstance().refreshMapActivity) {
            DataManager.getInstance().refreshMapActivity = false;
            Intent intent = new Intent();
            intent.setAction(Constatns.REFRESH_MAP_ACTIVITY_ACTION);
            intent.putExtra("className", "ConnectToAccount");
            sendBroadcast(intent);
        }
        uploadImage(false);
    }

    /**
     * Runs only when the SDK still holds a token. The saved login name (empty if none) becomes the
     * e-mail on the singleton customer itself, and a Facebook registration is sent whose reply
     * arrives in the FacebookLogin branch.
     */
    public void autoLoginWithFacebook() {
        if (AccessToken.getCurrentAccessToken() != null) {
            String userEmail = getSharedPreferences("usersInformation", MODE_PRIVATE).getString("customer_name", "");
            tempFaceBookAute = new FacebookAuth(AccessToken.getCurrentAccessToken(),getString(R.string.facebook_app_id));
            FacebookLogin importedFaceBookDetails = new FacebookLogin();
            Cust cust = Cust.getInstance();
            cust.setEmailAddr(userEmail);
            importedFaceBookDetails.setCust(cust);
            importedFaceBookDetails.setEmailUnavailable(false);
            importedFaceBookDetails.setUserActionRequired(false);
            IndicatorManager.showIndication(this, getResources().getString(R.string.authenticating));
            ConnectionManager.instance.customerRegisterWithFacebook(this, tempFaceBookAute, importedFaceBookDetails, this);
        }
    }
}
