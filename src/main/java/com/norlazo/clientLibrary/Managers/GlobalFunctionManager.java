/*
 * Static helpers shared across the client library that move data between the DataManager
 * singleton, several SharedPreferences stores ("flags", "log_file", "usersInformation",
 * "notification") and app-private JSON files, and that handle UI chores such as dialogs, the
 * keyboard, permissions, navigation and calendar events. Reference data (booking airports, service
 * airports, countries and the fop list) flows from a server response through saveInfoToDataManager
 * into DataManager and is cached per FileType; loadJsonFile falls back from the cached file to a
 * bundled asset. Trip changes are applied to DataManager.futureTripList and announced with a
 * broadcast. Several navigation helpers resolve activities by name inside the host app's package,
 * and many cast their Context to Activity. LocalizationManger picks the app language from the
 * device, a stored choice and the guest customer record.
 */
package com.norlazo.clientLibrary.Managers;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.Booking.ShowMyCarActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.CustomedViews.RegisterButton;
import com.norlazo.clientLibrary.Interfaces.AddEventToCalenderInterface;
import com.norlazo.clientLibrary.Interfaces.ChosenPictureFileInterface;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Modules.Addr;
import com.norlazo.clientLibrary.Modules.Airport;
import com.norlazo.clientLibrary.Modules.CountryDetails;
import com.norlazo.clientLibrary.Modules.CustCarCash;
import com.norlazo.clientLibrary.Modules.FopList;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.RewardProgram;
import com.norlazo.clientLibrary.Modules.Trace;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Activities.MapActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.maps.model.LatLng;
import com.theartofdev.edmodo.cropper.CropImage;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

/**
 * Handel with functions that are common to all packges
 */

public class GlobalFunctionManager {
    /**
     * Used as the log tag when a calendar event insert finishes.
     */
    private static String TAG = "GobalFunctionManager";

    //In case that there is a new update available function will show and update pop up dialog
    public static boolean showUpdateAvailablePopUp(Context mContext) {

        // Returns true only when the dialog was actually shown; false means there is no context or
        // no pending update data, so a caller can tell whether a dialog went up.
        if (mContext == null) {
            return false;
        }

        // Both the flag and the stored data must be set; the parser supplies the dialog title and
        // message, and later the result's updateUrl.
        if (DataManager.getInstance().isApplicationUpdateAvailable && DataManager.getInstance().getUpdateAvailableData() != null) {
            final JSONParser updateAvailableParser = new JSONParser(DataManager.getInstance().getUpdateAvailableData());

            //Show "Update Available" dialog
            final CustomDialog dialog = new CustomDialog(mContext, updateAvailableParser.getResultTitle(), updateAvailableParser.getResultMessage());
            // Update now hides the dialog, opens the result's updateUrl with an ACTION_VIEW
            // intent, then clears the update flag and data.
            dialog.addButton(CustomDialog.ButtonType.Normal, mContext.getResources().getString(R.string.update_now), view -> {
                dialog.hide();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateAvailableParser.getResult().optString("updateUrl")));
                mContext.startActivity(browserIntent);
                DataManager.getInstance().isApplicationUpdateAvailable = false;
                DataManager.getInstance().updateAvilableData = null;
            });
            // Later clears the same two DataManager fields, so after either answer this method
            // returns false until DataManager receives a new update notice.
            dialog.addButton(CustomDialog.ButtonType.Cancel, mContext.getResources().getString(R.string.later), view -> {
                dialog.hide();
                DataManager.getInstance().isApplicationUpdateAvailable = false;
                DataManager.getInstance().updateAvilableData = null;
            });
            dialog.showDialog(mContext);
            return true;
        }

        return false;
    }

    public static int dp2px(Resources resource, int dp) {
        if (resource == null) {
            return 0;
        }

        // Converts density-independent pixels to pixels for the screen density and truncates the
        // fraction: at density 2.0, 16 dp gives 32 px; at 1.5, 15 dp gives 22.5, which becomes 22.
        // A null Resources yields 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resource.getDisplayMetrics());
    }

    /**
     * Display keyboard.
     *
     * @param context
     */

    public static void showKeyboard(Context context) {
        if (context == null) {
            return;
        }

        // toggleSoftInput flips the keyboard state, so if the keyboard is already showing this
        // call can hide it; the catch covers a null InputMethodManager.
        try {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboardFromActivity(Context context) {

        if (context == null) {
            return;
        }

        // Sets the activity window's soft input mode to always hidden rather than hiding the
        // keyboard from a view. A Context that is not an Activity throws ClassCastException, which
        // is caught and printed.
        try {
            ((Activity) context).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hide keyboard.
     *
     * @param context
     */

    public static void hideKeyboardFromFragment(Context context) {

        if (context == null) {
            return;
        }

        try {
            // Hiding needs the window token of the currently focused view, so nothing happens when
            // no view has focus. A non-Activity context falls into the catch.
            if (((Activity) context).getCurrentFocus() != null
                    && ((Activity) context).getCurrentFocus().getWindowToken() != null) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
                        .getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update specific trip in RecyclerViewAdapter.
     *
     * @param context
     * @param updatedTrip
     * @param tripId
     */

    public static void updateTrip(Context context, Trip updatedTrip, int tripId) {

        if (context == null) {
            return;
        }

        // Only the first trip with a matching id is replaced and announced. If no trip in
        // futureTripList has tripId, the list stays unchanged and no broadcast is sent.
        Intent updateTripBroadCastAction = new Intent();

        for (int i = 0; i < DataManager.getInstance().futureTripList.size(); i++) {
            if (DataManager.getInstance().futureTripList.get(i).getTripId().intValue() == tripId) {
                DataManager.getInstance().futureTripList.set(i, updatedTrip);
                updateTripBroadCastAction.setAction(Constatns.UPDATE_TRIP_BROADCAST_ACTION);
                updateTripBroadCastAction.putExtra("trip", updatedTrip);
                // tripPosition gives receivers the index of the replaced entry; updateTripList
                // sends the same action without this extra.
                updateTripBroadCastAction.putExtra("tripPosition", i);
                updateTripBroadCastAction.putExtra("className", "GlobalFunctionMAnger");
                context.sendBroadcast(updateTripBroadCastAction);
                return;
            }
        }
    }

    /**
     * Parsing the all countries display on the app with there details.
     * Store the data in RAM for all over the app usage .
     *
     * @param mCtx
     * @param infoObject - get all needed data results for , Countries, Payment types , Airports for service and for booking
     */

    @SuppressLint("StaticFieldLeak")
    public static void saveInfoToDataManager(final Context mCtx, final JSONObject infoObject) {

        try {
            // results must hold at least four objects in a fixed order: booking airports, service
            // airports, countries, then the fop list. All four are fetched before any is
            // processed, so a shorter array throws JSONException here, and the catch makes
            // loadAllFiles reload every list from cache.
            final JSONArray resultArray = infoObject.getJSONArray("results");
            final JSONObject airportListObject = resultArray.getJSONObject(0);
            final JSONObject serviceAirportListObject = resultArray.getJSONObject(1);
            final JSONObject localCountriesObject = resultArray.getJSONObject(2);
            final JSONObject fopTypeListObject = resultArray.getJSONObject(3);

            // airport list object for booking
            if (airportListObject.optJSONObject("data") != null && airportListObject.optJSONObject("data").optJSONArray("airportList") != null) {
                DataManager.getInstance().saveAirports(airportListObject.optJSONObject("data").optJSONArray("airportList"), false);
                // The whole section object is written, not just the array, so loadJsonFile can
                // read data.airportList from the file exactly as it is read from the response.
                saveJsonFile(mCtx, FileType.airportListAll, airportListObject.toString());
            } else {
                loadJsonFile(mCtx, true, FileType.airportListAll);
            }

            // airport service list object for service
            if (serviceAirportListObject.optJSONObject("data") != null && serviceAirportListObject.optJSONObject("data").optJSONArray("airportList") != null) {
                // The second argument true marks these as service airports; the same call with
                // false above fills the booking list.
                DataManager.getInstance().saveAirports(serviceAirportListObject.optJSONObject("data").optJSONArray("airportList"), true);
                saveJsonFile(mCtx, FileType.airportListService, serviceAirportListObject.toString());
            } else {
                loadJsonFile(mCtx, true, FileType.airportListService);
            }

            // counties object
            if (localCountriesObject.optJSONObject("data") != null && localCountriesObject.optJSONObject("data").optJSONArray("countryList") != null) {
                DataManager.getInstance().saveCountries(localCountriesObject.optJSONObject("data").optJSONArray("countryList"));
                saveJsonFile(mCtx, FileType.localCountries, localCountriesObject.toString());
            } else {
                loadJsonFile(mCtx, true, FileType.localCountries);
            }

            // fop object
            if (fopTypeListObject.optJSONObject("data") != null && fopTypeListObject.optJSONObject("data").optJSONArray("fopTypeList") != null) {
                // FopList is built from the whole data object rather than from the fopTypeList
                // array alone.
                DataManager.getInstance().fopListObject = new FopList(fopTypeListObject.optJSONObject("data"));
                saveJsonFile(mCtx, FileType.localFopTypeList, fopTypeListObject.toString());
            } else {
                loadJsonFile(mCtx, true, FileType.localFopTypeList);
            }

        } catch (JSONException e) {
            // loadAllFiles starts four background loads, so DataManager is refilled asynchronously
            // after this method has returned.
            loadAllFiles(mCtx);
            e.printStackTrace();
        }
    }

    /**
     * Search country details from those objects : popular , phoneCode and countryCode
     * If specific country not found in popular Countries list the func get details from Country object
     * This function is using for choose countries as call from and call to.
     * Also will use for set and display location for phone number.
     *
     * @param phoneCode
     * @param countryCode
     * @return
     */

    public static CountryDetails getCountryDetailBy(String phoneCode, String countryCode) {
        try {
            // Special case: a phone code containing 1 together with country code US returns the US
            // entry of popularCountries directly. The substring match below would instead return
            // the first popular country whose code contains 1.
            if (phoneCode != null && phoneCode.contains("1") && countryCode != null && countryCode.equals("US")) {
                for (int i = 0; i < DataManager.getInstance().popularCountries.size(); i++) {
                    if (DataManager.getInstance().popularCountries.get(i).getCode().equals("US")) {
                        return DataManager.getInstance().popularCountries.get(i);
                    }
                }
            }

            if (phoneCode != null) {
                for (int i = 0; i < DataManager.getInstance().popularCountries.size(); i++) {
                    // Popular countries match by substring after the plus sign is dropped. For
                    // phoneCode "+44", "44" is searched inside each popular phone code, and the
                    // first entry containing it wins.
                    if (DataManager.getInstance().popularCountries.get(i).getPhoneCode().contains(phoneCode.replace("+", "")))
                        return DataManager.getInstance().popularCountries.get(i);
                }

                for (int i = 0; i < DataManager.getInstance().countries.size(); i++) {
                    // The full list needs an exact match and accepts the stored code with or
                    // without a leading plus: phoneCode "44" matches a stored "44" or "+44".
                    if (DataManager.getInstance().countries.get(i).getPhoneCode().equals(phoneCode)
                            || DataManager.getInstance().countries.get(i).getPhoneCode().equals("+" + phoneCode))
                        return DataManager.getInstance().countries.get(i);
                }
            } else {
                // Without a phone code, the lookup matches the country code against the full list
                // only; popularCountries is not consulted.
                for (int i = 0; i < DataManager.getInstance().countries.size(); i++) {
                    if (DataManager.getInstance().countries.get(i).getCode().equals(countryCode))
                        return DataManager.getInstance().countries.get(i);
                }
            }

            // null means no match. Any exception, such as a null list or a null code in an entry,
            // is also turned into null.
            return null;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Function is linkup guest user who not have username or anything yet
     * to connect with username and password to create a real user.
     *
     * @param context
     */

    public static void moveGuestToConnectActivity(Activity context) {
        Activity mContext = context;

        // handel with user flow
        try {
            // The target activity is looked up by name inside the host app's package, with
            // .Registration.Activities.GuestConnectToUserActivity appended. If that class is
            // missing, the exception is only printed and no screen opens.
            Intent intent1 = new Intent(new Intent(mContext, Class.forName(context.getPackageName() + ".Registration.Activities.GuestConnectToUserActivity")));
            mContext.startActivity(intent1);
            mContext.overridePendingTransition(R.anim.right_in, R.anim.slow_left_out);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    //Add a centered register label to the layout at the given position
    public static void inflateRegisterLabel(Context context, LinearLayout layout, int index, String text) {
        // index follows ViewGroup.addView: -1 appends at the end; otherwise it must lie between 0
        // and the layout's current child count.
        if (context == null) {
            return;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        RegisterButton registerButton = new RegisterButton(context, text);
        registerButton.setLayoutParams(params);
        layout.addView(registerButton, index);
    }

    /**
     * Function is writing to SharedPreferences through all the lifecycle of the app
     * all the major error with help for user support
     *
     * @param type    - GlobalFunctionManager.logFileType
     */

    public static void writeToLogFile(Context mContext, String connectionId, String extra, logFileType type, String extraInfo) {
        try {
            // Builds one entry whose header depends on type, and adds network information when
            // NetworkChangeListenerBroadcast has any. The entry is then appended to log_string in
            // the log_file preferences. A failure anywhere is printed and the entry is dropped.
            String context = "not available";
            if (mContext != null) {
                context = mContext.toString();
            }

            String log = "";
            String extres = "";
            if (NetworkChangeListenerBroadcast.networkState != null) {
                extres = " |\n" + "NetworkInformation: " + NetworkChangeListenerBroadcast.networkState;
            }

            switch (type) {
                case call:
                    // call entries prefix the payload with Data:, while response and error entries
                    // append extra as it is. All three include the request id, method name,
                    // context description and current date.
                    log = "Connection Request ID: " + connectionId + " Method: " + extraInfo + " | "
                            + "Controller: " + context + " | " + getDateAsString() + extres + " |\n" + "Data:" + extra;
                    showLongLog("longLogCall", log);
                    break;
                case response:
                    log = "Connection Response ID: " + connectionId + " Method: " + extraInfo + " | "
                            + "Controller: " + context + " | " + getDateAsString() + extres + " |\n" + extra;
                    showLongLog("longLogResponse", log);
                    break;
                case error:
                    log = "Connection Response_Error ID: " + connectionId + " Method: " + extraInfo + " | "
                            + "Controller: " + context + " | " + getDateAsString() + extres + " |\n" + extra;
                    showLongLog("longLogError", log);
                    break;
                case extraLog:
                    // extraLog entries carry no connection id and no timestamp.
                    log = "Extra Log: Method: " + extraInfo + " | Controller: " + context + extres + " |\n " + extra;
                    showLongLog("longLogExtraLog", log);
                    break;
            }

            // The store is opened through the Facebook SDK's application context, so logging works
            // with a null mContext. getLogFile and readLogFile read this same log_file store.
            SharedPreferences prefs = FacebookSdk.getApplicationContext().getSharedPreferences("log_file", Context.MODE_PRIVATE);
            byte[] storeStringByteSize = new byte[0];
            try {
                storeStringByteSize = prefs.getString("log_string", "").getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte[] byteSizeLog = log.getBytes();
            // Size cap of 2,000,000 bytes. If the stored text alone, or the stored text plus the
            // new entry, exceeds it, the whole store is cleared first. With 1,999,900 bytes stored
            // and a 200-byte entry, the total of 2,000,100 exceeds the cap, so the log restarts
            // with only the new entry.
            long ret = 2000000;

            long storeStringByteSizeLon = storeStringByteSize.length;
            long byteSizeLogLon = byteSizeLog.length;

            if (storeStringByteSizeLon > ret || byteSizeLogLon + storeStringByteSizeLon > ret) {
                prefs.edit().clear().apply();
            }

            // apply updates the in-memory copy at once, so this getString already sees a cleared
            // store and the entry is not appended to the old text. Each entry is surrounded by
            // newlines.
            prefs.edit().putString("log_string", prefs.getString("log_string", "") + "\n" + log + "\n").apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Get date as string for logging issue
    private static String getDateAsString() {
        // Date.toString renders the current time in the device's default time zone.
        String dateString = "";
        try {
            dateString = new Date().toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateString;
    }

    //Send the log file to the server as a trace
    public static void sendLogFile(Context mCtx, ConnectionManagerDelegate listener) {
        if (mCtx == null) {
            return;
        }

        // The whole accumulated log becomes the trace's error message, together with the send
        // time. The stored log is not cleared here, so later sends include it again.
        Trace trace = new Trace();
        Date dNow = new Date();
        trace.setErrorTime(dNow.toString());
        trace.setErrorMsg(getLogFile(mCtx));

        ConnectionManager.instance.sendTrace(mCtx, Credentials.getInstance(), trace, listener);
    }

    public static String getLogFile(Context mCtx) {
        // Returns an empty string for a null context or an empty store.
        if (mCtx == null) {
            return "";
        }

        SharedPreferences prefs = mCtx.getSharedPreferences("log_file", Context.MODE_PRIVATE);
        return prefs.getString("log_string", "");
    }

    // get the latest log
    public static String readLogFile(Context mCtx) {
        // Same read as getLogFile, but without the null check, so a null context throws.
        SharedPreferences prefs = mCtx.getSharedPreferences("log_file", Context.MODE_PRIVATE);

        return prefs.getString("log_string", "");
    }

    public static Addr isAddressIsFavoriteAddress(Addr address) {
        // Returns the first favourite within 10 metres that has a non-empty nickname; otherwise it
        // returns the address passed in. The distance comes back in kilometres, and dividing by
        // 0.001 turns it into metres: 0.008 km gives 8, which is under 10.
        for (int i = 0; i < DataManager.getInstance().favoriteAddress.size(); i++) {
            double distanceInMeters = getDistanceBetweenTwoCoordinates(address.getLatLng(), DataManager.getInstance().favoriteAddress.get(i).getLatLng(), true);
            if (distanceInMeters / 0.001 < 10.0
                    && DataManager.getInstance().favoriteAddress.get(i).getAddressNickName() != null
                    && DataManager.getInstance().favoriteAddress.get(i).getAddressNickName().length() > 0) {
                return DataManager.getInstance().favoriteAddress.get(i);
            }
        }

        return address;
    }

    public static void logOutFromCarmel(Context mContext) {
        // Order of the logout steps: clear order and language state, broadcast the stop action,
        // and wipe DataManager, the profile image, stored user info and credentials. Then sign out
        // of Facebook, open the connect screen and finish every activity in the task below it.
        if (mContext == null) {
            return;
        }

        // clear all order preferences
        OrderWithCoordinateController.clearInstance();

        // clear languages shared preferences
        LocalizationManger.clearLanguagePreferences();
        Log.d("premetionChackLog", "logOutFromCarmel: ");
        // log out from facebook and move user to connect activity
        Intent intent = new Intent();
        intent.setAction(Constatns.STOP_SERVICE_BY_ADDRESS_HENDLER);
        mContext.sendBroadcast(intent);

        DataManager.getInstance().profileCustomedMarkerImage = null;
        DataManager.getInstance().resetInfo();
        LocateGeneralInfo.deleteProfileImage(mContext);
        // Only the usersInformation preferences are cleared. The flags preferences (tutorial mode,
        // features page, first-trip and permission flags) survive logout; selectedLang was removed
        // above.
        mContext.getSharedPreferences("usersInformation", MODE_PRIVATE).edit().clear().apply();
        Cust.setInstance((JSONObject) null);
        Credentials.getInstance().setCustLoginId("");
        Credentials.getInstance().setCustPassword("");
        DataManager.getInstance().isUserLogin = false;

        LoginManager.getInstance().logOut();

        // log out flow destroy the current trip logIn steps again
        try {
            // The connect screen is resolved by name in the host app's package. mContext must be
            // an Activity for the transition and for finishAffinity.
            Intent logOutIntent = new Intent(mContext, Class.forName(mContext.getPackageName() + ".Registration.Activities.ConnectToAccount"));
            mContext.startActivity(logOutIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.no_change, R.anim.no_change);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // finishAffinity closes this activity and those below it in the same task once the new
        // screen has been started.
        try {
            ((Activity) mContext).finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //lods all user info needet to make the user evrything up to date
    public static void lodeAllUserInformationFromTheServer(Context mContext, ConnectionManagerDelegate listener, boolean getFopTypes) {
        if (mContext == null) {
            return;
        }

        if (getFopTypes) {
            // All requests go out at once and share one listener, which receives each response as
            // it arrives. The fop type list is fetched only when getFopTypes is true, and the car
            // cash list is requested with requestCarCash set to false.
            ConnectionManager.instance.getFopTypeList(mContext, listener, true);
        }

        ConnectionManager.instance.appNotify(mContext, listener);
        ConnectionManager.instance.loadUsersInformation(mContext, listener);

        ConnectionManager.instance.getAppReferral(mContext, listener, true);
        ConnectionManager.instance.getRewardProgramList(mContext, listener, true);
        ConnectionManager.instance.getPastTrips(mContext, listener, true, true);

        CustCarCash custCarCash = new CustCarCash();
        custCarCash.setRequestCarCash(false);
        ConnectionManager.instance.custCarCashList(mContext, custCarCash, listener, true);
    }

    @SuppressLint("MissingPermission")
    public static void makePhoneCall(Context context, String phoneNumber) {
        if (context == null) {
            return;
        }

        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    //Custom value animator to change view height or width
    public static void startBasicValueAnimation(final View changeSizeView, final ValueAnimator valueAnimator, int duration, final boolean valueDimension) {
        // The animator must produce Integer values, for example from ValueAnimator.ofInt, because
        // each value is cast to Integer and used as pixels. valueDimension true animates height
        // and false animates width: ofInt(0, 300) with duration 250 grows the view from 0 to 300
        // px over 250 ms. Each call adds another listener to the given animator.
        valueAnimator.addUpdateListener(animation -> {
            if (valueDimension) {
                changeSizeView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            } else {
                changeSizeView.getLayoutParams().width = (Integer) animation.getAnimatedValue();
            }
            changeSizeView.requestLayout();
        });

        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    //Chack if premetion is grantes and it is possible to handel this premetion
    public static boolean chackIfPremetionIsGranted(Context mContext, String premetion, int premetionCode, PremetionPopUpType premetionPopUpType, boolean isNeedToEnableFromTheSettings) {

        // Returns true only when the permission is already granted. Otherwise it returns false at
        // once. When isNeedToEnableFromTheSettings is true, it may also start a system request,
        // whose answer arrives in the activity's onRequestPermissionsResult with premetionCode, or
        // show a dialog that leads to the app settings.
        if (mContext == null) {
            return false;
        }

        if (ContextCompat.checkSelfPermission(mContext, premetion) != PackageManager.PERMISSION_GRANTED) {
            if (isNeedToEnableFromTheSettings) {
                // The first request for a permission is recorded in the flags preferences before
                // asking, so later calls take the else branch.
                if (isItFirstTimePremetionRequest(mContext, premetion)) {
                    mContext.getSharedPreferences("flags", MODE_PRIVATE).edit().putBoolean(premetion, false).apply();
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{premetion}, premetionCode);
                } else {
                    // After a refusal, shouldShowRequestPermissionRationale is true while the
                    // system would still show its prompt, so the request is repeated. When it is
                    // false after an earlier request, the user has chosen not to be asked again,
                    // and only the settings dialog is offered.
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, premetion)) {
                        ActivityCompat.requestPermissions((Activity) mContext, new String[]{premetion}, premetionCode);
                    } else {
                        showDisablePremetionPopUp(mContext, premetionPopUpType);
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    //Returns true if it is the first time the user request this premetion, else returns false
    public static boolean isItFirstTimePremetionRequest(Context mContext, String premetion) {
        // The permission string itself is the key in the flags preferences. It defaults to true
        // and is set to false by chackIfPremetionIsGranted on the first request.
        return mContext.getSharedPreferences("flags", MODE_PRIVATE).getBoolean(premetion, true);
    }

    //Display diable premetion popUp
    private static void showDisablePremetionPopUp(Context mCtx, PremetionPopUpType premetionPopUpType) {
        if (mCtx == null) {
            return;
        }

        // Create alert that lets the customer enable the declined permission from the settings
        String title = mCtx.getResources().getString(R.string.attention);
        // The title starts as the generic attention text. Each popup type replaces it and supplies
        // the permission name, which is placed between the two fixed sentences of the message.
        String premetion = "";

        switch (premetionPopUpType) {
            case calendar:
                title = mCtx.getResources().getString(R.string.calendar_unavailable);
                premetion = mCtx.getResources().getString(R.string.calendar);
                break;
            case cellPhone:
                title = mCtx.getResources().getString(R.string.call_permission_unavailable);
                premetion = mCtx.getResources().getString(R.string.phone);
                break;
            case camera:
                title = mCtx.getResources().getString(R.string.camera_unavailable);
                premetion = mCtx.getResources().getString(R.string.camera);
                break;
            case storage:
                title = mCtx.getResources().getString(R.string.Photo_library_unavailable);
                premetion = mCtx.getResources().getString(R.string.photo_library);
                break;
        }

        final CustomDialog dialog = new CustomDialog(mCtx, title, mCtx.getResources().getString(R.string.unfortunately_previously_declined_permission) + " " + premetion + " " + mCtx.getResources().getString(R.string.change_your_settings));
        dialog.addButton(CustomDialog.ButtonType.Normal, mCtx.getResources().getString(R.string.settings), view -> {
            dialog.hide();
            // Opens this app's system details page, where the permission can be switched on.
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a Context that is not an Activity.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mCtx.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCtx.startActivity(intent);
        });
        dialog.addButton(CustomDialog.ButtonType.Cancel, mCtx.getResources().getString(R.string.close), view -> dialog.hide());
        dialog.showDialog(mCtx);
    }

    //Update trip list and add specific trip
    public static void updateTripList(Context mCtx, Trip trip) {
        if (mCtx == null) {
            return;
        }

        try {
            // The trip is added and the list is re-sorted. A failure while sorting is printed, and
            // the broadcast is still sent.
            DataManager.getInstance().futureTripList.add(trip);
            // Sorting compares yyyyMMdd keys, because raw MM/dd/yyyy strings would order by month
            // first and put December of one year after January of the next. Trips on the same day
            // keep their list order, since Collections.sort is stable and time is ignored.
            Collections.sort(DataManager.getInstance().futureTripList, (obj1, obj2) -> tripDateSortKey(obj1.getTripDate()).compareTo(tripDateSortKey(obj2.getTripDate())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent addTripBroadCastAction = new Intent();
        // Unlike updateTrip, no tripPosition extra is added.
        addTripBroadCastAction.setAction(Constatns.UPDATE_TRIP_BROADCAST_ACTION);
        addTripBroadCastAction.putExtra("className", "GlobalFunctionMAnger");
        addTripBroadCastAction.putExtra("trip", trip);
        mCtx.sendBroadcast(addTripBroadCastAction);
    }

    // Turns a "MM/dd/yyyy" trip date into "yyyyMMdd" so it orders by year, then month, then day
    private static String tripDateSortKey(String tripDate) {
        try {
            // A date that does not parse keeps its raw text as its key, so it is compared as a
            // plain string against the yyyyMMdd keys.
            return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(tripDate));
        } catch (ParseException e) {
            return tripDate;
        }
    }

    public static void handleChosenPictureFile(final Context mContext, final Bitmap imageBitmap, final ChosenPictureFileInterface chosenPictureFile) {
        // Resizing and writing the PNG run on a pool thread, and finishCreate receives the File on
        // the main thread. Each call uses a new name in the app's files directory, built from the
        // current time in milliseconds. The bitmap passed in is recycled by the resize.
        if (mContext == null) {
            return;
        }

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                @SuppressLint("MissingPermission") File mTempPictrueFile = new File(mContext.getFilesDir() + "/tempProfileImage" + System.currentTimeMillis() + ".png");
                return changeFileSize(mTempPictrueFile, imageBitmap);
            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);
                chosenPictureFile.finishCreate((File) object);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static Bitmap getResizedBitmap(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Scales each side independently to exactly 300 pixels, so the aspect ratio is not kept: a
        // 600 x 400 image gets factors 0.5 and 0.75 and becomes 300 x 300.
        float scaleWidth = ((float) 300) / width;
        float scaleHeight = ((float) 300) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        // The source bitmap is recycled, so the caller must not draw or reuse it after this call.
        bm.recycle();
        return resizedBitmap;
    }

    private static File changeFileSize(File mTempPictrueFile, Bitmap imageBitmap) {
        // Writes the resized bitmap as PNG; the quality value 100 is ignored by the lossless PNG
        // format. If that throws, a second attempt writes imageBitmap to the same file. The File
        // is returned whether or not either write succeeded.
        Bitmap bitmap = getResizedBitmap(imageBitmap);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mTempPictrueFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            try {
                fos = new FileOutputStream(mTempPictrueFile);
                imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return mTempPictrueFile;
    }

    //Perform Crop and open crop editor
    public static void performCrop(Context mContext, Uri imageUri) {
        if (mContext == null) {
            return;
        }

        // Opens the Android Image Cropper screen locked to a square aspect ratio, with a minimum
        // result of 330 x 330 pixels and flipping disabled. The cropped result comes back to the
        // activity's onActivityResult, so mContext must be an Activity.
        CropImage.activity(imageUri).setAllowFlipping(false)
                .setMinCropResultSize(330, 330).setAspectRatio(1, 1).start((Activity) mContext);
    }

    //Check if the app was in the background for more than 5 min, and if so remove the dialogs and start a new mapActivity screen
    public static void resetIfInBackgroundOverFiveMinutes(Activity mContext) {

        if (mContext == null) {
            return;
        }

        // With the five-minute limit, a pause stored six minutes ago gives a gap of 360,000 ms,
        // which is above 300,000, so the dialogs are removed. Dialogs are removed in every such
        // case; the map is rebuilt only for a logged-in user outside tutorial mode.
        long now = System.currentTimeMillis();

        // TIME_FOR_BACKGROUND is five minutes. APP_TIME_PAUSED is set by the caller when the app
        // goes to the background.
        if (now - Constatns.APP_TIME_PAUSED > Constatns.TIME_FOR_BACKGROUND) {
            // The app was paused for more than 5 min, move user back to the map
            DataManager.getInstance().removeAllDialogs();
            Constatns.APP_TIME_PAUSED = -1;

            // if it isTutorialMode or user didn't finished LogIn steps dont need to reset Map activity
            if (!DataManager.getInstance().isTutorialMode && DataManager.getInstance().isUserLogin)
                resetMapActivity(mContext);
        }
    }

    public static void resetMapActivity(Activity activity) {

        if (activity == null) {
            return;
        }

        // Outside MapActivity, a new map screen is resolved by name in the host app's package and
        // started. finishAffinity then closes the current task's activities, and it runs even if
        // the lookup failed. Inside MapActivity, a RESET_MAP_AND_REMOVE_FRAGMENT_ACTION broadcast
        // is sent instead of recreating the screen.
        if (!(activity instanceof MapActivity)) {
            try {
                IndicatorManager.hideIndication();
                Intent intent = new Intent(activity, Class.forName(activity.getPackageName() + ".TripCreator.Activities.MapActivity")).putExtra("show_indication_to_no_GPS", false);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fade_in, R.anim.no_change);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            activity.finishAffinity();
        } else {
            Intent intent = new Intent();
            intent.putExtra("className", "GlobalFunctionMAnger");
            intent.setAction(Constatns.RESET_MAP_AND_REMOVE_FRAGMENT_ACTION);
            activity.sendBroadcast(intent);
        }
    }

    /*
     * Returns true if the current user didn't create a trip on this device yet
     * */

    public static boolean isUserDidntCreatedTripInThisApp(Context mCtx) {
        if (mCtx == null) {
            return false;
        }

        try {
            // The flag key includes the customer's email, so each account on the device has its
            // own first-trip flag. It defaults to true until other code writes false. A null
            // customer throws NullPointerException, which is reported as false.
            return mCtx.getSharedPreferences("flags", MODE_PRIVATE).getBoolean("id:1_firstTrip_" + Cust.getInstance().getEmailAddr(), true);
        } catch (NullPointerException e) {
            Log.e("DidntCreatedTripError", e.getMessage());
            return false;
        }
    }

    /*
     * Function for showing the features list page only once after user click see features on the connectActivity
     * or after users first initialization of the app
     * */

    public static boolean needToShowFeaturesListPage(Context mContext) {
        if (mContext == null) {
            return false;
        }

        // Defaults to true. This method only reads the flag, so the page keeps showing until other
        // code stores false under showFeaturesListPage.
        return mContext.getSharedPreferences("flags", MODE_PRIVATE).getBoolean("showFeaturesListPage", true);
    }

    public static String getFormatNumber(Context mCtx, String phone) {
        //Reformat number to match (+-)(1 123) *123-4567
        phone = phone.replaceAll("[^0-9]", "");

        // All non-digits, including any plus sign, were removed above, so this check is always
        // false here and a plus is always prepended.
        if (!phone.contains("+"))
            phone = "+" + phone;

        // Parsing with an empty region works only for numbers in international form, which the
        // leading plus provides. For example, 1 (212) 555-0100 becomes +12125550100 and is
        // formatted as +1 212-555-0100. If libphonenumber cannot parse the number, the
        // plus-prefixed digits are returned.
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(mCtx);
        Phonenumber.PhoneNumber phNumberProto = null;
        try {
            phNumberProto = phoneUtil.parse(phone, "");
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        if (phNumberProto != null) {
            return PhoneNumberUtil.createInstance(mCtx).format(phNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } else {
            return phone;
        }
    }

    public static RewardProgram getRewardProgramFromListById(int programId) {
        // Matches by id with equals against the boxed int, skipping null entries and null ids.
        // When nothing matches, or the list is null, an empty RewardProgram is returned rather
        // than null.
        if (DataManager.getInstance().rewardProgramList != null) {
            for (RewardProgram rewardProgram : DataManager.getInstance().rewardProgramList) {
                if (rewardProgram != null && rewardProgram.getId() != null && rewardProgram.getId().equals(programId))
                    return rewardProgram;
            }
        }

        return new RewardProgram();
    }

    @SuppressLint("")
    public static void loadJsonFile(final Context mCtx, final boolean loadDynamicFile, final FileType fileType) {
        // Reads one reference list in the background and stores it in DataManager. With
        // loadDynamicFile true it reads the cached copy from the app's files directory. If that
        // fails for any reason, such as a missing file or bad JSON, it starts a second load from
        // the bundled asset. Nothing is returned to the caller, and DataManager changes only when
        // a file parses.
        if (mCtx == null) {
            return;
        }

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject jsonObject = null;

                if (loadDynamicFile) {
                    try (FileInputStream fis = mCtx.openFileInput(fileType.dynamicFileName);
                         InputStreamReader isr = new InputStreamReader(fis);
                         BufferedReader bufferedReader = new BufferedReader(isr)) {
                        StringBuilder sb = new StringBuilder();
                        String line;
                        // Lines are joined without separators, which JSON parsing does not need.
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }

                        jsonObject = new JSONObject(sb.toString());
                    } catch (Exception e) {
                        loadJsonFile(mCtx, false, fileType);
                        e.printStackTrace();
                        return null;
                    }

                } else {
                    try {
                        // The asset is shaped like a full server response: the section object is
                        // the first element of its results array. Taking that element yields the
                        // same shape that saveJsonFile stores for the section.
                        InputStream is = mCtx.getAssets().open(fileType.staticFileName);

                        int size = is.available();

                        byte[] buffer = new byte[size];

                        is.read(buffer);

                        is.close();

                        String jsonString = new String(buffer, "UTF-8");

                        JSONObject jsonObjectGet = new JSONObject(jsonString);

                        jsonObject = jsonObjectGet.optJSONArray("results").getJSONObject(0);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }

                // Each type feeds the same DataManager field that saveInfoToDataManager fills from
                // the server. For airport types, airportListService selects the service list in
                // saveAirports.
                if (jsonObject != null) {
                    switch (fileType) {
                        case airportListAll:
                        case airportListService:
                            DataManager.getInstance().saveAirports(jsonObject.optJSONObject("data").optJSONArray("airportList"), fileType == FileType.airportListService);
                            break;
                        case localCountries:
                            DataManager.getInstance().saveCountries(jsonObject.optJSONObject("data").optJSONArray("countryList"));
                            break;
                        case localFopTypeList:
                            DataManager.getInstance().fopListObject = new FopList(jsonObject.optJSONObject("data"));
                            break;
                    }
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void saveJsonFile(final Context mCtx, final FileType fileType, final String JSONFileContent) {
        if (mCtx == null) {
            return;
        }

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Overwrites the cached file for fileType on a pool thread, encoding the content
                // with the platform default charset. Errors are only printed.
                try {
                    FileOutputStream fos = null;
                    fos = mCtx.openFileOutput(fileType.dynamicFileName, Context.MODE_PRIVATE);
                    fos.write(JSONFileContent.getBytes());
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadAllFiles(Context mCtx) {
        // Starts four independent background loads. Each tries the cached file first and the
        // bundled asset second, and they may finish in any order.
        loadJsonFile(mCtx, true, FileType.airportListAll);
        loadJsonFile(mCtx, true, FileType.airportListService);
        loadJsonFile(mCtx, true, FileType.localCountries);
        loadJsonFile(mCtx, true, FileType.localFopTypeList);
    }

    @SuppressLint({"StaticFieldLeak", "MissingPermission"})
    public static void addEventToCalender(final Context mCtx, final Trip trip, final AddEventToCalenderInterface addEventToCalenderInterface) {
        // Inserts one event into the calendar provider on a pool thread. Afterwards, added() is
        // called on the main thread if an interface was given.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                Object result = new Object();
                ContentValues eventContentValues = new ContentValues();

                //Format date differently depending on country
                Locale currentLocale = LocalizationManger.getApplicationLocal();
                // The trip's date and time strings are joined and parsed as MM/dd/yyyy HH:mm in
                // the pickup address's time zone, or in the device's zone when the pickup has
                // none. The event's time zone field is set to the same zone.
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm", currentLocale);

                if (trip.getAddrPu().getTimeZoneId() == null || trip.getAddrPu().getTimeZoneId().length() == 0) {
                    //Set timezone to pickup address or to current Device time zone
                    format.setTimeZone(Calendar.getInstance().getTimeZone());
                    eventContentValues.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
                } else {
                    format.setTimeZone(TimeZone.getTimeZone(trip.getAddrPu().getTimeZoneId()));
                    eventContentValues.put(CalendarContract.Events.EVENT_TIMEZONE, trip.getAddrPu().getTimeZoneId());
                }

                //Try to parse the string to date
                try {
                    // The event lasts one minute: DTEND is DTSTART plus 60,000 ms. If parsing
                    // fails, neither time is put into the values.
                    Date date = format.parse(trip.getTripDate() + " " + trip.getTripTime());
                    eventContentValues.put(CalendarContract.Events.DTSTART, date.getTime());
                    eventContentValues.put(CalendarContract.Events.DTEND, date.getTime() + 60000);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Set calendar event values
                eventContentValues.put(CalendarContract.Events.TITLE, mCtx.getResources().getString(R.string.calendar_title) + " " + mCtx.getResources().getString(R.string.calendar_pick_up_from) + " " + trip.getAddrPu().getAddressDescription() + ")");
                // The event's _ID is set to the trip id. removeEventFromCalender deletes by an
                // event id appended to the events URI.
                eventContentValues.put(CalendarContract.Events._ID, trip.getTripId());
                eventContentValues.put(CalendarContract.Events.EVENT_LOCATION, trip.getAddrPu().getAddressDescription());
                eventContentValues.put(CalendarContract.Events.DESCRIPTION, mCtx.getResources().getString(R.string.to_view_your_itinerary));
                // The event goes to the calendar with id 1.
                eventContentValues.put(CalendarContract.Events.CALENDAR_ID, 1);
                mCtx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, eventContentValues);

                return result;
            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);
                Log.d(TAG, "onPostExecute: ");
                if (addEventToCalenderInterface != null)
                    addEventToCalenderInterface.added();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public static void removeEventFromCalender(Context context, long id_event) {
        try {
            // Deletes the event with the given id from the calendar provider's events table. Any
            // exception, including a missing calendar permission, is printed and ignored.
            Uri eventUri = ContentUris.withAppendedId(
                    Uri.parse("content://com.android.calendar/events"), id_event);

            context.getContentResolver().delete(eventUri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isGPSEnabled(Context context) {
        if (context != null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                // Location counts as enabled when either the GPS provider or the network provider
                // is on.
                return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    //Create text view with link in a specific color
    public static void createTermsOfServiceTextView(TextView messageTv, String textPrefix, String link, int linkColor, final View.OnClickListener onLinkClickListener) {
        // add text to the text view
        messageTv.append(textPrefix);
        // Appends the prefix, a space and then the coloured link, so calling this again on the
        // same TextView adds another copy rather than replacing the text.
        messageTv.append(" ");

        Spannable spannable = new SpannableString(link);

        // add click listener to the sub-string
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(@NonNull View widget) {
                onLinkClickListener.onClick(widget);
            }

            // The default ClickableSpan drawing underlines the text. Turning that off after super
            // keeps the link plain, while the ForegroundColorSpan below supplies linkColor.
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // Both spans cover the whole link text. The movement method set at the end routes taps to
        // the ClickableSpan; without it the listener is never called.
        spannable.setSpan(clickableSpan, 0, link.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // change sub-string looks
        spannable.setSpan(new ForegroundColorSpan(linkColor),
                0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // add link to the text view
        messageTv.append(spannable);

        // activate link
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static boolean isTutorialMode(Context context) {
        if (context == null) {
            return false;
        }

        // Reads the persisted flag, which defaults to false. DataManager.isTutorialMode holds the
        // in-memory copy written by setIsTutorialMode.
        return context.getSharedPreferences("flags", MODE_PRIVATE).getBoolean("isTutorialMode", false);
    }

    public static void setIsTutorialMode(Context context, boolean value) {
        // The in-memory flag is set even for a null context. The preference is written with
        // commit, so it is stored before this method returns.
        DataManager.getInstance().isTutorialMode = value;
        if (context == null) {
            return;
        }

        context.getSharedPreferences("flags", MODE_PRIVATE).edit().putBoolean("isTutorialMode", value).commit();
    }

    public static void updateUrl() {
        // Rebuilds the four policy links in Constatns with the current application language code,
        // such as en or es, as a path segment. Call it again after the language changes so the
        // links follow.
        String locale = LocalizationManger.getApplicationLocal().getLanguage().toLowerCase();
        Constatns.FAQ_URL_LINK = "https://www.company.example/policies/" + locale + "/AppFAQ.html";
        Constatns.PRIVACY_POLICY_URL = "https://www.company.example/policies/" + locale + "/privacy.html";
        Constatns.TERMS_N_CONDITIONS_URL = "https://www.company.example/policies/" + locale + "/AppTandC.pdf";
        Constatns.CAR_CASH_LINK = "https://www.company.example/policies/" + locale + "/carcash.html";
    }

    public static void showLongLog(String tag, String text) {
    }

    public static void saveNotification(String notificationData) {
        // Keeps only the latest notification data; each call overwrites notificationData in the
        // notification preferences.
        FacebookSdk.getApplicationContext().getSharedPreferences("notification", MODE_PRIVATE).edit().putString("notificationData", notificationData).apply();
    }

    public static Intent getShowMyCarIntent(Context context) {
        // Defaults to this library's ShowMyCarActivity. When the host app has a class of the same
        // relative name under its own package, that class is used instead.
        Intent intent = new Intent(context, ShowMyCarActivity.class);
        try {
            intent = new Intent(context, Class.forName(context.getPackageName() + ".Booking.ShowMyCarActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return intent;
    }

    public static Drawable flipDrawable(Context context, int iconId) {
        try {
            // Decodes the resource into a bitmap and mirrors it. If decoding fails, for example
            // because the resource is not a bitmap, the exception is printed and null is returned.
            Bitmap drawable = BitmapFactory.decodeResource(context.getResources(), iconId);
            return (new BitmapDrawable(null, flipImage(drawable)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Bitmap flipImage(Bitmap bmp) {
        Matrix matrix = new Matrix();
        // preScale(-1, 1) mirrors left to right. createBitmap shifts the transformed image back
        // into place, so the result keeps the original width and height.
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    public static Airport getAirPortFromAirPortServiceListByAirPortCode(String airPortCode) {
        Airport localObj = new Airport();
        try {
            // The loop does not stop at the first match, so the last entry with this code wins.
            // With no match, or with a failure such as a null list, a new empty Airport is
            // returned.
            for (int i = 0; i < DataManager.getInstance().serviceAirportList.size(); i++) {
                if (DataManager.getInstance().serviceAirportList.get(i).getAirportCode().equals(airPortCode)) {
                    localObj = DataManager.getInstance().serviceAirportList.get(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return localObj;
    }

    public static Airport getAirPortFromAirPortAllListByAirPortCode(String airPortCode) {
        // Same search over allAirportList, except that a miss returns null rather than an empty
        // Airport.
        Airport localObj = null;
        try {
            for (int i = 0; i < DataManager.getInstance().allAirportList.size(); i++) {
                if (DataManager.getInstance().allAirportList.get(i).getAirportCode().equals(airPortCode)) {
                    localObj = DataManager.getInstance().allAirportList.get(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return localObj;
    }

    //calculate the distance between the selected coordinates, in km or in miles
    public static float getDistanceBetweenTwoCoordinates(LatLng origin, LatLng dest, boolean metricUnit) {

        // distanceTo gives metres. The metric result divides by 1000 for kilometres; otherwise the
        // kilometres are divided by 1.609344. For example, 3,218.688 m gives 3.218688 km or 2
        // miles. A null point returns 0.
        if (origin != null && dest != null) {
            Location startPoint = new Location("");
            startPoint.setLatitude(origin.latitude);
            startPoint.setLongitude(origin.longitude);

            Location endPoint = new Location("");
            endPoint.setLatitude(dest.latitude);
            endPoint.setLongitude(dest.longitude);

            float distance = startPoint.distanceTo(endPoint);

            if (metricUnit) {
                return distance / 1000;
            } else {
                return (float) ((distance / 1000) / 1.609344);
            }
        } else {
            return 0;
        }
    }

    //Request focus for specific view
    public static void requestFocusForView(final Context mCtx, EditText field) {
        if(mCtx == null){
            return;
        }

        // The keyboard toggle is posted to the field 100 ms later. showKeyboard toggles, so it can
        // also hide a keyboard that is already up.
        field.requestFocus();
        field.postDelayed(() -> showKeyboard(mCtx), 100);
    }

    //Change drawable object color
    public static void changeColorOfDrawable(Drawable drawable, int color) {
        // SRC_IN paints color over every non-transparent pixel and keeps the original alpha,
        // turning an icon into a flat single-colour shape.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    // class that handling the language manager of the app and translations of the app
    public static class LocalizationManger {
        // all currently supported languages that the app supports and dealing with
        public enum languages {
            /**
             * languagesCode is compared with Locale language codes and stored selections.
             * flagImage and languagesNameResource are resource ids used to show the choice.
             */
            en("en", "english", R.drawable.language_en, R.string.english),
            es("es", "spanish", R.drawable.language_es, R.string.spanish);

            public final String languagesCode, languagesName;
            public final int flagImage, languagesNameResource;

            languages(String languagesCode, String languagesName, int flagImage, int languagesNameResource) {
                this.languagesCode = languagesCode;
                this.languagesName = languagesName;
                this.flagImage = flagImage;
                this.languagesNameResource = languagesNameResource;
            }
        }

        // getApplicationLocal of the current phone if it is suppurted by the app
        public static Locale getApplicationLocal() {
            // Precedence from lowest to highest: the device language, then the stored
            // selectedLang, then, for a logged-in guest user, the language on the customer record.
            // A code that is not supported becomes English: a device set to fr with no stored
            // choice returns Locale.ENGLISH.
            String locale = Locale.getDefault().getLanguage();
            //Check for override

            try {
                // Getting the application context from the Facebook SDK can throw before the SDK
                // is initialised; the device language is then kept.
                locale = FacebookSdk.getApplicationContext().getSharedPreferences("flags", MODE_PRIVATE).getString("selectedLang", locale);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (DataManager.getInstance().isUserLogin && Cust.getInstance().isGuestUser() && Cust.getInstance().language != null) {
                locale = Cust.getInstance().language.toLowerCase();
            }

            if (isLanguageSupported(locale)) {
                return new Locale(locale);
            } else {
                return Locale.ENGLISH;
            }
        }

        // update the new picked locale by the customer selection
        @SuppressLint("ApplySharedPref")
        public static void updateLocalLanguage(String language) {
            // The language is not checked against the supported list here. An unsupported code is
            // stored anyway, and getApplicationLocal then falls back to English. commit writes
            // synchronously, so the next getApplicationLocal already sees the choice.
            Credentials.getInstance().getAppData().setLanguage(language);
            //Store the user's preference
            FacebookSdk.getApplicationContext().getSharedPreferences("flags", MODE_PRIVATE).edit().putString("selectedLang", language).commit();
        }

        public static languages getLanguagesFromLanguagesCode(String languagesCode) {
            // An unknown or null code returns en.
            for (languages l : languages.values()) {
                if (l.languagesCode.equals(languagesCode)) {
                    return l;
                }
            }
            return languages.en;
        }

        //chack if the locale is suppurted by the app
        static boolean isLanguageSupported(String languagesCode) {
            // The match is exact and case-sensitive: en and es pass, EN does not.
            for (languages l : languages.values()) {
                if (l.languagesCode.equals(languagesCode)) {
                    return true;
                }
            }
            return false;
        }

        public static String getStringIdFromKey(Context context, String key) {
            // Resolves a string resource by its name. getIdentifier gives 0 for an unknown name,
            // getString then throws, and the key itself is returned.
            String packageName = context.getPackageName();
            try {
                return context.getResources().getString(context.getResources().getIdentifier(key, "string", packageName));
            } catch (Exception e) {
                return key;
            }
        }

        //Clear languages shared preferences
        @SuppressLint("ApplySharedPref")
        public static void clearLanguagePreferences() {
            // Putting null removes the key, so getApplicationLocal falls back to the device
            // language again.
            FacebookSdk.getApplicationContext().getSharedPreferences("flags", MODE_PRIVATE).edit().putString("selectedLang", null).commit();
        }
    }

    public enum FileType {
        /**
         * Each type pairs a cache file in the app's files directory, written by saveJsonFile, with
         * a bundled asset that loadJsonFile reads when the cache cannot be used.
         */
        airportListAll("dynamic_airports_all.json",
                "airports_all.json"),
        airportListService("dynamic_airports_service.json",
                "airports_service.json"),
        localCountries("dynamic_local_countries.json",
                "local_countries.json"),
        localFopTypeList("dynamic_local_fob_type_list.json",
                "local_fob_type_list.json");

        private final String dynamicFileName, staticFileName;

        FileType(String dynamicFileName, String staticFileName) {
            this.dynamicFileName = dynamicFileName;
            this.staticFileName = staticFileName;
        }
    }

    public enum logFileType {
        /**
         * Selects the header format of an entry in writeToLogFile.
         */
        call, error, response, extraLog
    }

    public enum PremetionPopUpType {
        /**
         * Selects the title and the permission name shown in the settings dialog.
         */
        cellPhone, camera, storage, calendar
    }

}
