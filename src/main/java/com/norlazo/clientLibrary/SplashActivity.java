package com.norlazo.clientLibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.InvalidCredentialConnectioManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.CustLoginJSONParser;
import com.norlazo.clientLibrary.JSONParsers.FacebookLoginJSONParser;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Managers.NetworkChangeListenerBroadcast;
import com.norlazo.clientLibrary.Managers.OrderWithCoordinateController;
import com.norlazo.clientLibrary.Modules.AppNotify;
import com.norlazo.clientLibrary.Modules.FacebookAuth;
import com.norlazo.clientLibrary.Modules.FacebookLogin;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Services.GPSTracker;
import com.norlazo.clientLibrary.Services.TraceCrashReporter;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements InvalidCredentialConnectioManagerDelegate {
    String TAG = "SplashClass";
    FacebookAuth facebookAuth;
    public static final String APP_VERSION_TIMEOUT = "app_version_timeout";

    // this broadcast starts the splash process when the network state is received
    SplashActivityBroadcastReceiver splashActivityBroadcastReceiver;

    // the app wide network receiver, kept so only one stays registered
    private static NetworkChangeListenerBroadcast connectivityReceiver;

    // attach base context to set the local name
    @Override
    protected void attachBaseContext(Context newBase) {

        // set the Local Language

        GlobalFunctionManager.LocalizationManger.clearLanguagePreferences();

        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OrderWithCoordinateController.clearInstance();
        OrderWithCoordinateController.getInstance().saveOrderCoordinate(getIntent());

        // register the networkCheker broad cast ( live broadcast during the app working )
        if (connectivityReceiver != null) {
            getApplicationContext().unregisterReceiver(connectivityReceiver);
        }
        connectivityReceiver = new NetworkChangeListenerBroadcast();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getApplicationContext().registerReceiver(connectivityReceiver, intentFilter);

        // retuuest windo feature
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        setContentView(R.layout.activity_splash);

        // rebuild the provider classes
        DataManager.setInstance(new DataManager());
        Cust.setInstance(new Cust());

        // this method will initiave the default marker image in the core
        DataManager.getInstance().createDefaultCustomedMarker();


    }

    // this will register the broad cast reciver for the splash activity
    @Override
    protected void onResume() {

        super.onResume();
        buildBroadcastReceiver();

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(splashActivityBroadcastReceiver);
    }


    // this method will start the splash process
    private void beginSplashProcess() {

        // this is to star the gps service
        startGPSService();

        // check the internet conncition
        if (NetworkChangeListenerBroadcast.haveConnection) {
            // this method will connect to the app setting class
            ConnectionManager.instance.appSettings(SplashActivity.this, SplashActivity.this);
        }

        // we don't have internet
        else {

            // load the stored files
            GlobalFunctionManager.loadAllFiles(SplashActivity.this);

            // move to the conect to account
            try {
                moveToConnectToAccount(new Intent(this, Class.forName(getPackageName() + ".Registration.Activities.ConnectToAccount")));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * this method will create the broad cast reciver for the splash activity
     */
    private void buildBroadcastReceiver()
    {
        Log.d(TAG, "buildBroadcastReceiver: ");
        // create the broadcast in Splash Activity

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constatns.RECEIVE_NETWORK_BROADCAST);

        splashActivityBroadcastReceiver = new SplashActivityBroadcastReceiver();

        registerReceiver(splashActivityBroadcastReceiver, intentFilter);
    }

    /**
     * this class will control the splash work in the splash activiy
     */
    public class SplashActivityBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: ");
            if (intent.getAction() != null && context != null && !SplashActivity.this.isDestroyed()) {

                // start the splash process once the network broadcast is received
                if (intent.getAction().equals(Constatns.RECEIVE_NETWORK_BROADCAST)) {
                    SplashActivity.this.beginSplashProcess();
                }

            } else {
                GlobalFunctionManager.writeToLogFile(SplashActivity.this, "", "splash receiver = null", GlobalFunctionManager.logFileType.extraLog, "SplashActivityBroadcastReceiver, onReceive");
            }
        }
    }

    @Override
    public void onBackPressed() {

        this.moveTaskToBack(true);
    }



    /**
     * this method will check the user credentilas if it available on the device
     */
    public void checkIfUserCredentialsAvailable() {

        // this is the facebook token
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {

            // get the email id
            String credintialId = getSharedPreferences("usersInformation", MODE_PRIVATE).getString("customer_name", "");

            // create the facebook model obect and add the toke to it so we can us it again in the request
            facebookAuth = new FacebookAuth(accessToken, getString(R.string.facebook_app_id));

            // create the model for the login css
            FacebookLogin data = new FacebookLogin();
            Cust cust = new Cust();
            // set the current user email
            cust.setEmailAddr(credintialId);
            data.setCust(cust);

            data.setEmailUnavailable(false);
            data.setUserActionRequired(false);

            ConnectionManager.instance.customerRegisterWithFacebook(SplashActivity.this, facebookAuth, data, SplashActivity.this);

        } else {
            // the stored credentials decide whether we can log in


            if (!getSharedPreferences("usersInformation", MODE_PRIVATE).getString("customer_pref", "").equals("")) {
                String credintialId = getSharedPreferences("usersInformation", MODE_PRIVATE).getString("customer_name", "");
                String credintialPassword = getSharedPreferences("usersInformation", MODE_PRIVATE).getString("customer_pref", "");

                //Newtork Login
                ConnectionManager.instance.custLogin(SplashActivity.this, credintialId, credintialPassword, SplashActivity.this);
            } else {
                // this will pass data from the splash activity to connect to the account
                try {
                    moveToConnectToAccount(new Intent(this, Class.forName(getPackageName() + ".Registration.Activities.ConnectToAccount")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void startGPSService()
    {
        // start the gps service only when both location permissions are granted

        if (ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && GlobalFunctionManager.isGPSEnabled(this) && !isPaused()) {
            try {

                startService(new Intent(SplashActivity.this, GPSTracker.class));

            } catch (Exception e) {
                TraceCrashReporter.sendManually(this, "Error: Controller: " + this.toString() + ", Error:" + e.getMessage());
            }
        }
    }

    public void moveToMapActivity() {
        // we need to move to the map activity

        // this to let any other activity whitch ckech this value to know that
        // the user current state is logedin
        DataManager.getInstance().isUserLogin = true;


        try {
            startActivity(new Intent(this, Class.forName(getPackageName() + ".TripCreator.Activities.MapActivity")));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        overridePendingTransition(R.anim.no_change, R.anim.no_change);
        IndicatorManager.hideIndication();
        finish();
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject response, boolean isSuccess, boolean isBecauseVersionIsNotSupported) {
        Log.d(TAG, "connectionManagerDidReceiveMultipleCall: ");
        if (!DataManager.getInstance().HAS_DOWNLOADED_INFO) {
            // this varible will permit only one callback from this class
            DataManager.getInstance().HAS_DOWNLOADED_INFO = true;



            if (isSuccess && response != null) {
                GlobalFunctionManager.saveInfoToDataManager(this, response);
            }
        }


    }

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject response, boolean isSuccess, ConnectionManager.ConnectionType connectionType, boolean isBecauseVersionIsNotSupported) {
        if (connectionType == ConnectionManager.ConnectionType.AppSettings) {
            if (response != null) {
                JSONParser jsonParser = new JSONParser(response);
                if (isSuccess || jsonParser.getResultCode().equals("UPDATE_AVAILABLE")) {

                    // we can get the data
                    DataManager.getInstance().setAppSettings(jsonParser.getData());
                    // now we should ckeck if the current vesion require an update or not

                    if (jsonParser.getResultCode().equals("UPDATE_AVAILABLE")) {
                        DataManager.getInstance().isApplicationUpdateAvailable = true;
                        DataManager.getInstance().updateAvilableData = response.toString();
                    }


                    if (DataManager.getInstance().getAppSettings().getUpdateRequired() != null && DataManager.getInstance().getAppSettings().getUpdateRequired()) {

                        // this mean that we should reneder a messege to the user to operate an apdate by his own
                        CustomDialog dialog = new CustomDialog(this, jsonParser.getResultTitle(), jsonParser.getResultMessage());

                        dialog.addButton(CustomDialog.ButtonType.Normal, getResources().getString(R.string.update_now), v -> {
                            dialog.hide();

                            // open the update url
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.optJSONObject("result").optString("updateUrl"))));

                        });

                        // show the dialog
                        dialog.showDialog(this);
                    }

                    // well lode all info that asucated with the user
                    // and it will go to the map Activity
                    else {
                        ConnectionManager.instance.loadBasicInfo(SplashActivity.this, SplashActivity.this);

                        // now we can check if the nes to move to the main button or we can move directly to the map activity
                        checkIfUserCredentialsAvailable();
                    }

                }

                // otherwise we move to the connect to account

                else {

                    try {
                        Intent intent = new Intent(SplashActivity.this, Class.forName(getPackageName() + ".Registration.Activities.ConnectToAccount"));

                        if(isBecauseVersionIsNotSupported)
                        {
                            intent.putExtra(SplashActivity.APP_VERSION_TIMEOUT, true);
                            // this is for report,
                            ConnectionManager.instance.loadBasicInfo(SplashActivity.this, SplashActivity.this);
                        }

                     moveToConnectToAccount(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    // load all the order that store in the user defult
                    GlobalFunctionManager.loadAllFiles(SplashActivity.this);
                }

            } else {
                // if there network error or server side error

                // move to the conect to account
                try {
                    Intent intent = new Intent(this, Class.forName(getPackageName() + ".Registration.Activities.ConnectToAccount"));

                    if (isBecauseVersionIsNotSupported) {
                        intent.putExtra(SplashActivity.APP_VERSION_TIMEOUT, true);
                        ConnectionManager.instance.loadBasicInfo(SplashActivity.this, SplashActivity.this);
                    }

                    moveToConnectToAccount(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }


                // load all the order that store in the user defult
                GlobalFunctionManager.loadAllFiles(SplashActivity.this);
            }
        }

        // this is to let the app move to map activity and the user is Loding
        else if (connectionType == ConnectionManager.ConnectionType.CustLogin) {

            if (isSuccess && response != null) {
                Cust.setInstance(new CustLoginJSONParser(response).getData());

                if (Cust.getInstance() != null) {
                    // save the cutomer information
                    Credentials.getInstance().setCustAuthType("C");
                    Credentials.getInstance().setCustLoginId(Cust.getInstance().getEmailAddr());
                    Credentials.getInstance().setCustPassword(Cust.getInstance().getPassword());

                    if (Cust.getInstance().getLanguage() == null) {
                        Cust data = new Cust(Cust.getInstance());
                        data.setLanguage(GlobalFunctionManager.LocalizationManger.getApplicationLocal().getLanguage().toUpperCase());
                        ConnectionManager.instance.custUpdate(SplashActivity.this, data, SplashActivity.this, Cust.UpdateGroup.language, false);
                    } else {

                        // to check if the local is the same as before
                        Boolean isLanguageChanged = !GlobalFunctionManager.LocalizationManger.getApplicationLocal().getLanguage().toLowerCase().equals(Cust.getInstance().getLanguage().toLowerCase());

                        if (isLanguageChanged) {
                            // update the local lanuage
                            GlobalFunctionManager.LocalizationManger.updateLocalLanguage(Cust.getInstance().getLanguage().toLowerCase());
                        }


                        // this is to load all order related information from te server to the app
                        GlobalFunctionManager.lodeAllUserInformationFromTheServer(this, SplashActivity.this, isLanguageChanged);
                    }

                } else {
                    // move to the conect to account
                    try {
                        moveToConnectToAccount(new Intent(this, Class.forName(getPackageName() + ".Registration.Activities.ConnectToAccount")));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                }

            } else {
                // move to the conect to account
                try {
                    moveToConnectToAccount(new Intent(this, Class.forName(getPackageName() + ".Registration.Activities.ConnectToAccount")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
        else if (connectionType == ConnectionManager.ConnectionType.AppNotify)
        {
            if (isSuccess && response != null) {
                JSONParser jsonParser = new JSONParser(response);

                DataManager.getInstance().appNotifyObject = new AppNotify(jsonParser.getData());
                // when the response is a success we move to the map
                moveToMapActivity();
            } else {
                // if there network error or server side error

                // move to the conect to account
                try {
                    moveToConnectToAccount(new Intent(this, Class.forName(getPackageName() + ".Registration.Activities.ConnectToAccount")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (connectionType == ConnectionManager.ConnectionType.FacebookLogin) {

            if (isSuccess && response != null) {
                FacebookLoginJSONParser facebookLoginJSONParser = new FacebookLoginJSONParser(response);

                // this is to show a msg in the app to say facebook is logging in

                IndicatorManager.showIndication(this, getResources().getString(R.string.face_book_already_logged));

                // we can get the data
                Cust.setInstance(facebookLoginJSONParser.getData().optJSONObject("cust"));
                Credentials.getInstance().setCustAuthType("F");
                Credentials.getInstance().setFacebookAuth(facebookAuth);

                GlobalFunctionManager.lodeAllUserInformationFromTheServer(this, SplashActivity.this, false);

            } else {
                // delete the facebook login
                LoginManager.getInstance().logOut();


                // move to the conect to account
                try {
                    moveToConnectToAccount(new Intent(this, Class.forName(getPackageName() + ".Registration.Activities.ConnectToAccount")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

        } else if (connectionType == ConnectionManager.ConnectionType.CustUpdate) {

            JSONParser jsonParser = new JSONParser(response);

            if (isSuccess) {
                Cust.setInstance(jsonParser.getData());
                // lode all user related information with this eveliabal
                GlobalFunctionManager.lodeAllUserInformationFromTheServer(this, SplashActivity.this, true);
            } else {
                // move to the conect to account
                try {
                    moveToConnectToAccount(new Intent(this, Class.forName(getPackageName() + ".Registration.Activities.ConnectToAccount")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void connectionManagerDidReceiveInvalidCardenas() {
        try {
            moveToConnectToAccount(new Intent(this, Class.forName(getPackageName() + ".Registration.Activities.ConnectToAccount")));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void moveToConnectToAccount(Intent intent) {
        startActivity(intent);

        overridePendingTransition(R.anim.no_change, R.anim.no_change);
        IndicatorManager.hideIndication();
        finish();
    }


}
