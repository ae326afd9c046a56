/*
 * Sets up process-wide state before any activity runs. attachBaseContext installs multidex and
 * crash reporting. onCreate then sets the base URL, registers the notification receiver, and fills
 * device, OS, version and push-token fields on the shared singletons. On devices below Lollipop it
 * also asks Play Services to update the security provider. In debug builds, shaking the device
 * opens a dialog that edits the saved debug args or turns off the custom URL; the dialog and
 * onCreate share state through the "debug_setting" preferences and Constatns.BASE_URL.
 */
package com.norlazo.clientLibrary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norlazo.clientLibrary.DebugArgs.DebugArgs;
import com.norlazo.clientLibrary.Managers.CarmelDialog;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.NotificationBroadcastReceiver;
import com.norlazo.clientLibrary.Modules.AppData;
import com.norlazo.clientLibrary.Modules.RequestModules.CoreCredentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Services.TraceCrashFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.security.ProviderInstaller;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * Crash reports carry only the listed fields, are sent as a JSON POST, and are built by the
 * senders that TraceCrashFactory supplies.
 */
@ReportsCrashes(
        customReportContent = {  ReportField.APP_VERSION_CODE
                            , ReportField.APP_VERSION_NAME
                            , ReportField.ANDROID_VERSION
                            , ReportField.PACKAGE_NAME
                            , ReportField.REPORT_ID
                            , ReportField.BUILD
                            , ReportField.STACK_TRACE
                            , ReportField.DEVICE_ID
                            , ReportField.CUSTOM_DATA
                            , ReportField.CRASH_CONFIGURATION
                            , ReportField.USER_APP_START_DATE
                            , ReportField.USER_COMMENT
                            , ReportField.USER_IP
                    }
        , reportSenderFactoryClasses = { TraceCrashFactory.class }
        , formUri = "https://api.ride-service.example/JobsWebServ/v2_00/Impl"
        , httpMethod = HttpSender.Method.POST
        , reportType = HttpSender.Type.JSON
)

public class MyApplication extends MultiDexApplication {

    // this debug link it used to define the debuger dialog
    public CarmelDialog deBugDialog;

    // Looked up only in debug builds, so it stays null otherwise.
    private Sensor mAccelerometer;

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs before any class from a secondary dex is needed, and ACRA is
        // initialised here so that crashes during onCreate are also reported.
        super.attachBaseContext(base);

        // add multidex support to the app
        MultiDex.install(this);

        //this reffer to the ACRA report
        ACRA.init(this);
    }

    @Override
    public void onCreate() {

        // This runs before the debug override further down, so a saved custom URL replaces
        // whatever updateUrl sets.
        initialize();
        super.onCreate();

        MapsInitializer.initialize(this);

        // Does nothing on API 21 and above.
        checkTls();

        // register the notification broadcast receiver ( live broadcast during the app working )
        NotificationBroadcastReceiver notificationBroadcastReceiver = new NotificationBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constatns.RECEIVE_NOTIFICATION);
        intentFilter.addAction(Constatns.SHOW_NOTIFICATION_POPUP);
        // Registered on the application context for the life of the process; one receiver handles
        // both notification actions.
        getApplicationContext().registerReceiver(notificationBroadcastReceiver, intentFilter);


        // this help to detect if the time format changed in the middle of the user session
        DataManager.getInstance().isTimeFormatHasBeenChanged = DateFormat.is24HourFormat(this);

        // this is  to get the device id
        String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The app data may be null, in which case the device id is not recorded.
        if (CoreCredentials.getInstance().getAppData() != null) {
            CoreCredentials.getInstance().getAppData().setDeviceUniqueId(device_id);
        }

        // use the custom debug url when the url switch is on
        if (getSharedPreferences("debug_setting", Context.MODE_PRIVATE).getBoolean("isUrlSwitchTrue", false)) {
            // The override applies only while the switch is on; if no custom URL was saved,
            // BASE_DEBUG_URL is used.
            Constatns.BASE_URL = getSharedPreferences("debug_setting", Context.MODE_PRIVATE).getString("customUrl", Constatns.BASE_DEBUG_URL);
        }


        AppData.getInstance().setOsVersion(Build.VERSION.RELEASE);


        // The token comes from the "notification_fcm" preferences and is an empty string when none
        // is stored.
        if (Credentials.getInstance().getAppData() != null)
            Credentials.getInstance().getAppData().setDeviceAlertId(getApplicationContext().getSharedPreferences("notification_fcm", Context.MODE_PRIVATE).getString("token", ""));

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            // Keeps the first four characters, so a versionName of "2.13.5" is stored as "2.13".
            AppData.getInstance().setVersion(version.substring(0,4));

        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package fails only in unusual cases; if it does, the
            // version is simply left unset.
            e.printStackTrace();
        }

        // Shake detection is wired only for debug builds.
        if (DebugArgs.IS_DEBUG) {

            SensorManager mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
            if (mSensorManager != null) {
                mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            ShakeDetector mShakeDetector = new ShakeDetector();
            mShakeDetector.setOnShakeListener(this::handleShakeEvent);

            // Readings arrive at the UI delay rate, and each detected shake calls
            // handleShakeEvent.
            mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);

        }
    }

    /**
     * this method will handle the shaking event
     */
    private void handleShakeEvent() {
        // the current debug text for the dialog

        String currentDebugText = "";
        // If no debug args were saved, the text stays empty.
        if (getSharedPreferences("debug_setting", Context.MODE_PRIVATE) != null) {
            currentDebugText = getSharedPreferences("debug_setting", Context.MODE_PRIVATE).getString("DebugArgsValue", "");
        }

        // A non-null deBugDialog means one is already showing, so repeated shakes do not stack
        // dialogs; LAST_CONTEXT supplies the activity context a dialog needs, which the
        // application itself cannot provide.
        if (deBugDialog == null && Constatns.LAST_CONTEXT != null) {

            deBugDialog = new CarmelDialog(Constatns.LAST_CONTEXT, CarmelDialog.DialogType.popUp);
            deBugDialog.setCanceledOnTouchOutside(false);
            deBugDialog.setContentView(R.layout.debug_args_dialog_layout);

            // this is the -> current debug world in the app debug_setting file
            EditText editText = deBugDialog.findViewById(R.id.debug_args);
            editText.setText(currentDebugText);

            // save button clicking
            Button saveButton = deBugDialog.findViewById(R.id.saveDebug);
            saveButton.setOnClickListener(v -> {
                // Save applies the args to Credentials at once and also stores them, so the next
                // dialog opens with the same text.
                Credentials.getInstance().setDebugArgs(editText.getText().toString());

                SharedPreferences.Editor editor = getSharedPreferences("debug_setting", Context.MODE_PRIVATE).edit();
                editor.putString("DebugArgsValue", editText.getText().toString());
                editor.apply();
                deBugDialog.dismiss();
            });

            // disable url button clicking
            Button disableUrl = deBugDialog.findViewById(R.id.disable_url);
            disableUrl.setOnClickListener((View.OnClickListener) v -> {

                // Restores the fixed URL and clears the switch, so the next launch does not
                // re-apply the custom URL; customUrl is reset to BASE_DEBUG_URL.
                Constatns.BASE_URL = "https://api.ride-service.example/JobsWebServ/v2_00/Impl";
                getSharedPreferences("debug_setting", Context.MODE_PRIVATE).edit().putBoolean("isUrlSwitchTrue", false).putString("customUrl", Constatns.BASE_DEBUG_URL).apply();

                deBugDialog.dismiss();
                deBugDialog = null;
            });


            // on dialog dismis work
            deBugDialog.setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {
                deBugDialog = null;
            });

            deBugDialog.show();

        }
    }

    public void initialize() {
        GlobalFunctionManager.updateUrl();
    }

    // Below Lollipop the provider install runs asynchronously, and both callbacks are empty, so
    // success or failure changes nothing.
    private void checkTls() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {
                        // "Google Play Services TLS 1.1 & 1.2"
                    }

                    @Override
                    public void onProviderInstallFailed(int i, Intent intent) {
                        // "Google Play Services TLS 1.1 & 1.2 failed"
                    }
                });
            } catch (Exception e) {
                // Any exception from starting the install is only printed.
                e.printStackTrace();
            }
        }
    }
}
