/*
 * Builds the JSON body for each server operation and sends it through one shared ServerRequest,
 * passing the reply to a ConnectionCallback or ServerRequestCallback along with the caller's
 * delegate and a completion handler. Each public operation puts a Credentials or CoreCredentials
 * block and its own payload into a params object, then calls createServerRequest. That method
 * checks connectivity and tutorial mode, names and logs the request, cancels any earlier request
 * under the same key, and sends it. createSharedRequest does the same for a batch of calls under
 * shared credentials, while the Google geocoding, place-detail and route lookups skip the server
 * and parse their replies here, posting results to the delegate on the UI thread.
 */
package com.norlazo.clientLibrary.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.DebugArgs.DebugArgs;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.Interfaces.InvalidCredentialConnectioManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.CustRegisterJSONParser;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.JSONParsers.ServiceByAddrJSONParser;
import com.norlazo.clientLibrary.Modules.Account;
import com.norlazo.clientLibrary.Modules.Addr;
import com.norlazo.clientLibrary.Modules.AppReferral;
import com.norlazo.clientLibrary.Modules.CallJSONObject;
import com.norlazo.clientLibrary.Modules.CustArrived;
import com.norlazo.clientLibrary.Modules.CustCarCash;
import com.norlazo.clientLibrary.Modules.DriverRating;
import com.norlazo.clientLibrary.Modules.FacebookAuth;
import com.norlazo.clientLibrary.Modules.FacebookLogin;
import com.norlazo.clientLibrary.Modules.Feedback;
import com.norlazo.clientLibrary.Modules.RecentTrip;
import com.norlazo.clientLibrary.Modules.RequestModules.CoreCredentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.RequestModules.CustPassword;
import com.norlazo.clientLibrary.Modules.Trace;
import com.norlazo.clientLibrary.Modules.TripCharge;
import com.norlazo.clientLibrary.Modules.TripObjects.Fop;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.ServerRequest;
import com.norlazo.clientLibrary.Services.TraceCrashReporter;
import com.norlazo.clientLibrary.TripCreator.Activities.FavoriteAndRecentActivity;
import com.norlazo.clientLibrary.TripCreator.Activities.MapActivity;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.login.LoginManager;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach this class through the static instance. The shared ServerRequest, the retry
 * counters and the update pop-up flag all live on that object, so every caller going through
 * instance sees and changes the same state. Completion lambdas below also go back through instance
 * when they chain a follow-up request.
 */
public class ConnectionManager extends Activity {
    /**
     * Created once when the class loads; custAddrUpdate and recentTripUpdate chain their follow-up
     * list requests through this field rather than through this.
     */
    public static ConnectionManager instance = new ConnectionManager();
    /**
     * Set to true in checkForInvalidCredentialsInResponseData just before the update dialog is
     * built, so repeated UPDATE_REQUIRED replies do not stack dialogs while it stays true; nothing
     * in this class sets it back to false.
     */
    public boolean isUpdateRequiredPopUpIsOn = false;
    String TAG = "connectionManager";
    String SERVER_RESPONSE = "serverResponse";
    /**
     * The single HTTP client used for every send and cancel here; the name passed with each
     * jsonRequest is also the key that cancelRequest uses later to find it.
     */
    protected ServerRequest serverRequest = new ServerRequest();
    /**
     * Maps a request identifier to its retry count for controlRetryForIdentifier; Hashtable
     * synchronizes each single get, put and remove, but the read-then-write sequences in that
     * method are separate calls.
     */
    private Hashtable<String, Integer> counterDictionary = new Hashtable<>();

    /**
     * Keeps a per-identifier counter and returns it. Trace for "x": the first call with
     * shouldDeleteRequest false stores and returns 1. A later call with shouldKeepRequest true
     * returns 2, then 3. A call with both flags false returns the current count unchanged. A call
     * with shouldDeleteRequest true removes the entry and returns 0, even when no entry existed.
     */
    public int controlRetryForIdentifier(String identifier, boolean shouldKeepRequest, boolean shouldDeleteRequest) {
        Integer controlRetryForIdentifier = counterDictionary.get(identifier);
        // An unknown identifier is only created when not deleting; this branch runs before the
        // keep check, so the first call returns 1 whatever shouldKeepRequest says.
        if (controlRetryForIdentifier == null && !shouldDeleteRequest) {
            counterDictionary.put(identifier, 1);
            return counterDictionary.get(identifier);
        } else if (shouldDeleteRequest) {
            counterDictionary.remove(identifier);
            return 0;
        }
        // Reached only for an identifier that already has an entry, so the get inside the
        // increment finds a value to add 1 to.
        if (shouldKeepRequest) {
            counterDictionary.put(identifier, counterDictionary.get(identifier) + 1);
            return counterDictionary.get(identifier);
        }
        // With shouldKeepRequest false the count is reported without change, which lets a caller
        // read the current retry number.
        return counterDictionary.get(identifier);
    }

    //----------------------------------------------------- Server Request  Methods -----------------------------------------------------
    final void createServerRequest(final ConnectionType connectType, String sharedCallUniqueId, JSONObject params,
                                   final ConnectionManagerDelegate delegate, Boolean isSilent, Boolean shouldRetry,
                                   Integer timeoutDuration, Context ctx, ServerRequestCompletionHandler completionHandler) {
        // Central send path for every single-method server call in this class. It drops the
        // request when there is no context, when the device is offline (except for SendTrace), or
        // in tutorial mode. Otherwise it wraps params with the type string, names and logs the
        // request, derives a cancel key, cancels any in-flight request under that key and sends
        // it. In each early return neither the delegate nor completionHandler is called.
        if (ctx == null) {
            return;
        }
        // While offline only SendTrace goes through. Any other type shows the connection-missing
        // dialog with an empty close action unless isSilent is set, then stops.
        if (NetworkChangeListenerBroadcast.haveConnection == false && connectType != ConnectionType.SendTrace) {
            if (!isSilent)
                IndicatorManager.showConnectionErrorDialog(ctx, ctx.getResources().getString(R.string.connection_missing), ctx.getResources().getString(R.string.close), false, () -> {
                });
            return;
        }
        // Checked after the offline test, so in tutorial mode an offline non-silent call still
        // shows the connection dialog before being dropped.
        if (DataManager.getInstance().isTutorialMode) return;

        // AirlineList is always treated as silent whatever the caller passed; every other type
        // keeps the caller's isSilent value.
        boolean isSilentRequest = connectType == ConnectionType.AirlineList ? true : isSilent;
        final String requestName;
        CallJSONObject jsonObject;
        // The server method name comes from ConnectionType.toString, which returns the wire
        // string. For example, ServiceByAddr_pickUp goes out as ServiceByAddr and FutureTrips goes
        // out as TripList.
        jsonObject = new CallJSONObject(connectType.toString(), params);

        // A caller-supplied id, such as the UUID-based one from createTrip, is kept as the request
        // name. Otherwise the name is An_ followed by the current epoch millisecond count, so two
        // calls in the same millisecond get the same name.
        if (sharedCallUniqueId != null)
            requestName = sharedCallUniqueId;
        else
            requestName = "An_" + Calendar.getInstance().getTimeInMillis();

        // The name is set on the body before logging, so the logged call and the reply handled by
        // ConnectionCallback share the same id.
        jsonObject.setId(requestName);
        GlobalFunctionManager.writeToLogFile(ctx, requestName, jsonObject.toJson().toString(), GlobalFunctionManager.logFileType.call, connectType.toString());             //Log the request

        // The cancel key starts as the wire string. Types that share a wire string are split here
        // so that they do not cancel each other.
        String requestKey = "";
        String typeStr = connectType.toString();
        // Both ServiceByAddr types have the wire string ServiceByAddr. A pickup lookup gets the
        // key serviceByAddr_pickUp and a dropoff lookup gets serviceByAddr_dropOff, so the two can
        // be in flight together.
        if (connectType == ConnectionType.ServiceByAddr_pickUp || connectType == ConnectionType.ServiceByAddr_dropOff) {
            typeStr = connectType == ConnectionType.ServiceByAddr_pickUp ? "serviceByAddr_pickUp" : "serviceByAddr_dropOff";
        }
        requestKey = typeStr;
        // FutureTrips and PastTrips both send TripList, so they get the keys future_trip_list and
        // past_trip_list. Other pairs that share a wire string still share a key:
        // AddRecentTripToFavorite and UpdateRecentTrip use CustRecentTripUpdate, and
        // LocationByTrip and SafetyPing use CarLocationByTrip.
        if (connectType == ConnectionType.PastTrips || connectType == ConnectionType.FutureTrips) {
            requestKey = connectType == ConnectionType.PastTrips ? "past_trip_list" : "future_trip_list";
        }
        // Cancelling before sending means a repeated call of the same kind, such as two quick
        // address lookups, leaves only the newest request in flight under that key.
        cancelRequest(ctx, requestKey);
        // Everything ConnectionCallback needs to handle the reply travels with it: the type,
        // context, silence flag, request name, delegate, original params, retry flag, timeout and
        // completion handler.
        serverRequest.jsonRequest(requestKey, timeoutDuration, Constatns.BASE_URL, jsonObject.toJson(), new ConnectionCallback(this, connectType, ctx, isSilentRequest, requestName, delegate, params, shouldRetry, timeoutDuration, completionHandler));
    }

    /**
     * Called with the request identifier, a success flag and the parsed result; many operations
     * below pass an empty lambda, and only some use it to update DataManager or chain another
     * request.
     */
    public interface ServerRequestCompletionHandler {
        void handle(String identifier, Boolean success, JSONObject result);
    }

    /**
     * Sends a batch of server calls in one body of the form {sharedParams:{Credentials},
     * calls:[{method, params}]}, with a fixed timeout of 20000 ms. The in-flight request is keyed
     * by sharedRequestName, so a new loadBasicSharedCall replaces an older one. requestName only
     * names the log entry and the callback.
     */
    final void createSharedRequest(String sharedRequestName, JSONArray calls, String sharedCallUniqueId, Boolean shouldKeepRequest, final ConnectionManagerDelegate delegate, Boolean isSilent, Context ctx, ServerRequestCompletionHandler completion) {
        if (ctx == null) {
            return;
        }
        // Unlike createServerRequest there is no SendTrace exception here; every batch is dropped
        // while offline.
        if (NetworkChangeListenerBroadcast.haveConnection == false) {
            if (!isSilent)
                IndicatorManager.showConnectionErrorDialog(ctx, ctx.getResources().getString(R.string.connection_missing), ctx.getResources().getString(R.string.close), false, () -> {
                });
            return;
        }
        // Tutorial mode drops the batch after the offline check, without calling the delegate or
        // completion.
        if (DataManager.getInstance().isTutorialMode) return;
        final String requestName;
        // Same naming rule as single requests: the caller's id if given, otherwise An_ plus the
        // current epoch millisecond count.
        if (sharedCallUniqueId != null)
            requestName = sharedCallUniqueId;
        else
            requestName = "An_" + Calendar.getInstance().getTimeInMillis();

        JSONObject requestBody = new JSONObject();
        JSONObject sharedParams = new JSONObject();
        try {
            // shouldKeepRequest picks the credential block. loadUsersInformation passes true and
            // sends the full customer Credentials. loadBasicInfo passes false and sends only
            // CoreCredentials.
            if (shouldKeepRequest) sharedParams.put("Credentials", Credentials.getInstance().toJson());
            else sharedParams.put("Credentials", CoreCredentials.getInstance().toJson());

            requestBody.put("sharedParams", sharedParams);

            requestBody.put("calls", calls);

            GlobalFunctionManager.writeToLogFile(ctx, requestName, requestBody.toString(), GlobalFunctionManager.logFileType.call, "SharedCall");
            // Cancels through serverRequest directly instead of cancelRequest; the context was
            // already checked at the top, so the extra null check is not needed.
            serverRequest.cancelRequest(sharedRequestName);
            // ServerRequestCallback receives the batch, the credential choice, the delegate and
            // the completion, so it can process the per-call results; requestName is passed in two
            // argument positions.
            serverRequest.jsonRequest(sharedRequestName, 20000, Constatns.BASE_URL, requestBody, new ServerRequestCallback(this, ctx, requestName, isSilent, sharedRequestName, calls, shouldKeepRequest, delegate, completion, requestName));
        } catch (Exception ex) {
            GlobalFunctionManager.writeToLogFile(ctx, "shardParamsException", ex.toString(), GlobalFunctionManager.logFileType.error, "shardParams");
            Trace trace = new Trace();
            trace.setErrorMsg(ex.toString());
            sendTrace(ctx, Credentials.getInstance(), trace, delegate);
        }
    }

    /**
     * Handles a rejected login when the delegate did not take the event itself. A logged-in user
     * goes through the app-wide logout in GlobalFunctionManager. Otherwise the Facebook session is
     * ended and the fragment back stack is unwound, which requires ctx to be a BaseActivity
     * because of the cast.
     */
    private void respondToInvalidCredentials(Context ctx) {
        IndicatorManager.hideIndication();
        if (DataManager.getInstance().isUserLogin) {
            GlobalFunctionManager.logOutFromCarmel(ctx);
        } else {
            FragmentManager fm = ((BaseActivity) ctx).getSupportFragmentManager();
            LoginManager.getInstance().logOut();
            // popBackStack queues its pop asynchronously, so the entry count in the loop condition
            // does not drop while the loop runs, and one pop is queued per entry present at the
            // start.
            for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
                try {
                    fm.popBackStack();
                } catch (IllegalStateException e) {
                    // A pop refused with IllegalStateException is reported with the context and
                    // the current fragment list, and the loop goes on to queue the rest.
                    TraceCrashReporter.sendManually(ctx, "respondToInvalidCredentials IllegalStateException, Controller: " + ctx.toString() + ", Fragments:" + fm.getFragments().toString());
                }
            }
        }
    }

    //-----------------------------------------------------  Server Request Functions -----------------------------------------------------

    public void airlineList(Context ctx, String airportCode, JSONArray airportList, final boolean calledNearMe, final ConnectionManagerDelegate delegate) {
        // The requested airport code is appended to the caller's own array before it is
        // serialized, so the caller's JSONArray is changed by this call.
        airportList.put(airportCode);
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", CoreCredentials.getInstance().toJson());
            // calledNearMe is sent as topAirlines; the request goes out silent both because true
            // is passed here and because createServerRequest forces AirlineList to silent.
            params.put("topAirlines", calledNearMe);
            params.put("airportList", airportList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.AirlineList, null, params, delegate, true, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void appReferral(Context ctx, AppReferral appReferral, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            // Referral submission uses the full customer Credentials and shows the connection
            // dialog when offline, since it is sent non-silent.
            params.put("Credentials", Credentials.getInstance().toJson());
            params.put("AppReferral", appReferral.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.AppReferral, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void appSettings(Context ctx, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        // The flag is set before any send checks, so it reads true even when the request is then
        // dropped for being offline or in tutorial mode.
        NetworkChangeListenerBroadcast.HAS_CHECKED_APP_VERSION = true;
        try {
            // Only CoreCredentials are sent, so this works before a customer has logged in.
            params.put("Credentials", CoreCredentials.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.AppSettings, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void custArrived(Context ctx, final CustArrived custArrived, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            // Sent non-silent with the customer Credentials and the arrival payload; the result is
            // left entirely to the delegate.
            params.put("Credentials", Credentials.getInstance().toJson());
            params.put("CustArrived", custArrived.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.CustArrived, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void appNotify(Context ctx, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            // Carries nothing but the customer Credentials; the server method name alone
            // identifies the call.
            params.put("Credentials", Credentials.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.AppNotify, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void customerRegisterWithFacebook(Context ctx, FacebookAuth facebookAuth, FacebookLogin facebookLogin, final ConnectionManagerDelegate delegate) {

        // In debug builds the stored DebugArgsValue (default empty) is written into the shared
        // Credentials singleton before cloning. It therefore appears in this request and in every
        // later request built from that singleton.
        if (DebugArgs.IS_DEBUG && ctx.getSharedPreferences("debug_setting", Context.MODE_PRIVATE) != null) {
            SharedPreferences prefs = ctx.getSharedPreferences("debug_setting", Context.MODE_PRIVATE);
            Credentials.getInstance().setDebugArgs(prefs.getString("DebugArgsValue", ""));
        }

        Credentials credentials = null;
        try {
            // The singleton is cloned so that auth type F and the Facebook token apply only to
            // this login request and do not change the Credentials used by other calls.
            credentials = (Credentials) Credentials.getInstance().clone();
            credentials.setCustAuthType("F");
            credentials.setFacebookAuth(facebookAuth);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        JSONObject params = new JSONObject();
        try {
            params.put("FacebookLogin", facebookLogin.toJson());
            // If cloning failed, credentials is still null and the singleton is sent instead,
            // without the Facebook auth fields.
            params.put("Credentials", credentials != null ? credentials.toJson() : Credentials.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.FacebookLogin, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void custLogin(Context ctx, String phone, String password, final ConnectionManagerDelegate delegate) {

        // Same debug override as the Facebook path: DebugArgsValue is copied into the shared
        // singleton, not just into the clone below.
        if (DebugArgs.IS_DEBUG && ctx.getSharedPreferences("debug_setting", Context.MODE_PRIVATE) != null) {
            SharedPreferences prefs = ctx.getSharedPreferences("debug_setting", Context.MODE_PRIVATE);
            Credentials.getInstance().setDebugArgs(prefs.getString("DebugArgsValue", ""));
        }

        Credentials credentials = null;
        try {
            // The phone number and password are set on a clone with auth type C, so the
            // singleton's own login fields stay unchanged until a later call such as priceList or
            // custAddrList sets them.
            credentials = (Credentials) Credentials.getInstance().clone();
            credentials.setCustAuthType("C");
            credentials.setCustLoginId(phone);
            credentials.setCustPassword(password);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", credentials != null ? credentials.toJson() : Credentials.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        createServerRequest(ConnectionType.CustLogin, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void createTrip(Context ctx, Trip trip, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            // The app client id is added to a clone only when both pickup and dropoff coordinates
            // are available and the id is non-empty. The same three-part test appears in
            // serviceByAddr and priceList. Here a custom analytics event is also logged with that
            // id.
            Credentials credentials = (Credentials) Credentials.getInstance().clone();

            if (OrderWithCoordinateController.getInstance().isPickUpAndDropOffCoordinateAreAvailable() &&
                    OrderWithCoordinateController.getInstance().getAppClientId() != null &&
                    !OrderWithCoordinateController.getInstance().getAppClientId().isEmpty()) {
                credentials.setAppClientId(OrderWithCoordinateController.getInstance().getAppClientId());
                Answers.getInstance().logCustom(new CustomEvent("Order From AppClient")
                        .putCustomAttribute("status", "Order AppClientId: " + OrderWithCoordinateController.getInstance().getAppClientId()));
            }
            params.put("Credentials", credentials.toJson());
            params.put("Trip", trip.toJson());
        } catch (JSONException e) {
            // If cloning fails, neither Credentials nor Trip has been added, and the request still
            // goes out with an empty params object.
            e.printStackTrace();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // A random UUID-based id replaces the millisecond name. This is the only request in the
        // class sent with shouldRetry true, so the retry id stays unique per trip attempt.
        String groupId = "An_" + UUID.randomUUID();
        createServerRequest(ConnectionType.TripUpdate, groupId, params, delegate, false, true, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void customerRegister(Context ctx, CustPassword custPassword, Cust cust, final ConnectionManagerDelegate delegate) {
        Log.d("MyMethod", "customerRegister: ");
        JSONObject params = new JSONObject();
        try {
            // Registration uses CoreCredentials because the customer has no account yet; Cust and
            // CustPassword carry the new account data.
            params.put("Cust", cust.toJson());
            params.put("CustPassword", custPassword.toJson());
            params.put("Credentials", CoreCredentials.getInstance().toJson());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        createServerRequest(ConnectionType.CustRegister, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
            // On success the parsed customer becomes the Cust singleton. Its email and password
            // are then stored in the usersInformation preferences as customer_name and
            // customer_pref, which custAddrList later reads back into Credentials.
            if (success) {

                CustRegisterJSONParser json = new CustRegisterJSONParser(result);

                Cust.setInstance(json.getData());

                SharedPreferences settings = ctx.getSharedPreferences("usersInformation", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("customer_name", Cust.getInstance().getEmailAddr());
                editor.putString("customer_pref", Cust.getInstance().getPassword()).apply();
            }
        });
    }

    public void serviceByAddr(Context ctx, Addr addr, MapActivity.TripStatus tripStatus, final ConnectionManagerDelegate delegate, boolean isNearService) {
        JSONObject params = new JSONObject();
        try {
            // Uses a clone so that adding the app client id for an ordered-with-coordinates trip
            // does not change the shared Credentials.
            Credentials credentials = (Credentials) Credentials.getInstance().clone();
            if (OrderWithCoordinateController.getInstance().isPickUpAndDropOffCoordinateAreAvailable() &&
                    OrderWithCoordinateController.getInstance().getAppClientId() != null &&
                    !OrderWithCoordinateController.getInstance().getAppClientId().isEmpty()) {
                credentials.setAppClientId(OrderWithCoordinateController.getInstance().getAppClientId());
            }
            params.put("Credentials", credentials.toJson());
            params.put("Addr", addr.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // SET_PICKUP selects the pickup type and any other status selects dropoff, which gives
        // each its own cancel key. isNearService is forwarded as the isSilent flag.
        createServerRequest(tripStatus == MapActivity.TripStatus.SET_PICKUP ? ConnectionType.ServiceByAddr_pickUp : ConnectionType.ServiceByAddr_dropOff, null, params, delegate, isNearService, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                ServiceByAddrJSONParser json = new ServiceByAddrJSONParser(result);
                // Only successful lookups replace DataManager.nearbyAirports; a failed lookup
                // leaves the previous list as it was.
                DataManager.getInstance().nearbyAirports = json.getNearbyAirports();
            }
        });
    }

    public void custAddrDelete(Context ctx, int addrSeq, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
            params.put("addrSeq", addrSeq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server removes the address by addrSeq. On success the cached copies with the same
        // sequence are taken out of the recent and favorite lists locally instead of reloading
        // them.
        createServerRequest(ConnectionType.CustDeleteAddr, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                // The catch keeps an exception from the cached lists, such as a null list or null
                // sequence, from escaping the completion handler; it is only printed.
                try {
                    for (int i = 0; i < DataManager.getInstance().recentAddresses.size(); i++) {
                        if (DataManager.getInstance().recentAddresses.get(i).getAddrSeq() == addrSeq) {
                            DataManager.getInstance().recentAddresses.remove(i);
                        }
                    }
                    for (int i = 0; i < DataManager.getInstance().favoriteAddress.size(); i++) {
                        if (DataManager.getInstance().favoriteAddress.get(i).getAddrSeq() == addrSeq) {
                            DataManager.getInstance().favoriteAddress.remove(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void custTripDelete(Context ctx, int recentTripSeq, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
            params.put("recentTripSeq", recentTripSeq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the deleted sequence is matched with equals against each cached trip's boxed
        // sequence, in both the recent and favorite trip lists.
        createServerRequest(ConnectionType.CustRecentTripDelete, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                Log.d(TAG, "custAddrDeleteResponse: ");
                new JSONParser(result);

                try {
                    for (int i = 0; i < DataManager.getInstance().recentTrips.size(); i++) {
                        if (DataManager.getInstance().recentTrips.get(i).getRecentTripSeq().equals(recentTripSeq)) {
                            DataManager.getInstance().recentTrips.remove(i);
                        }
                    }
                    for (int i = 0; i < DataManager.getInstance().favoriteTrips.size(); i++) {
                        if (DataManager.getInstance().favoriteTrips.get(i).getRecentTripSeq().equals(recentTripSeq)) {
                            DataManager.getInstance().favoriteTrips.remove(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void custAddrUpdate(FavoriteAndRecentActivity.UsersAction action, Context ctx, Addr addr, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
            params.put("Addr", addr.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the cached address list is not patched in place except for one case; the
        // whole list is then fetched again with custAddrList.
        createServerRequest(ConnectionType.CustAddrUpdate, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                JSONParser json = new JSONParser(result);
                Addr newAddr = new Addr(json.getData());
                newAddr.setFavorite(true);

                try {
                    // When the user favorited an address that is first in the recent list, that
                    // entry is removed so it does not appear as both recent and favorite until the
                    // reload arrives.
                    if (action == FavoriteAndRecentActivity.UsersAction.addFavoriteAddress &&
                            DataManager.getInstance().recentAddresses.size() > 0 &&
                            DataManager.getInstance().recentAddresses.get(0).getAddrSeq().equals(addr.getAddrSeq())) {
                        DataManager.getInstance().recentAddresses.remove(0);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Chains a second request through the static instance with the same context and
                // delegate, so the delegate also receives the CustAddrList reply.
                instance.custAddrList(ctx, delegate);
            }
        });
    }

    public void addRecentTripToFavorite(Context ctx, RecentTrip recentTrip, final ConnectionManagerDelegate delegate) {
        // Insert mode with a null sequence makes the server create a new favorite record; both
        // fields are set on the caller's RecentTrip object itself.
        recentTrip.setUpdateMode("Insert");
        recentTrip.setRecentTripSeq(null);
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
            params.put("RecentTrip", recentTrip.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.AddRecentTripToFavorite, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                JSONParser json = new JSONParser(result);
                RecentTrip newRecentTrip = new RecentTrip(json.getData());
                newRecentTrip.setFavorite(true);
                if (newRecentTrip.isFavorite()) {
                    // The favorite is cached locally, and recent entries with the same trip id are
                    // removed so the trip is not listed twice.
                    DataManager.getInstance().favoriteTrips.add(newRecentTrip);
                    for (int i = 0; (DataManager.getInstance().recentTrips != null && i < DataManager.getInstance().recentTrips.size()); i++) {
                        if (DataManager.getInstance().recentTrips.get(i).getTripId() == newRecentTrip.getTripId()) {
                            DataManager.getInstance().recentTrips.remove(i);
                        }
                    }
                    // Broadcasts ON_USERS_INFO_COMPLETED_DOWNLOAD with className ConnectionManager
                    // so that registered receivers can refresh their lists after the local change.
                    Intent userInfoCompletedIntent = new Intent();
                    userInfoCompletedIntent.setAction(Constatns.ON_USERS_INFO_COMPLETED_DOWNLOAD);
                    userInfoCompletedIntent.putExtra("className", "ConnectionManager");
                    ctx.sendBroadcast(userInfoCompletedIntent);
                }
            }
        });
    }

    public void recentTripUpdate(FavoriteAndRecentActivity.UsersAction action, Context ctx, RecentTrip recentTrip, final ConnectionManagerDelegate delegate) {
        // Update mode edits the existing record identified by the trip's current sequence, unlike
        // addRecentTripToFavorite, which clears it.
        recentTrip.setUpdateMode("Update");
        JSONObject para = new JSONObject();
        try {
            para.put("Credentials", Credentials.getInstance().toJson());
            para.put("RecentTrip", recentTrip.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.UpdateRecentTrip, null, para, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                JSONParser json = new JSONParser(result);
                RecentTrip newRecentTrip = new RecentTrip(json.getData());
                newRecentTrip.setFavorite(true);

                try {
                    // When the trip just favorited is first in the recent list, that entry is
                    // dropped before CustRecentTripList reloads both lists.
                    if (action == FavoriteAndRecentActivity.UsersAction.addRecentTripToFav &&
                            DataManager.getInstance().recentTrips.size() > 0 &&
                            DataManager.getInstance().recentTrips.get(0).getTripId() == newRecentTrip.getTripId()) {
                        DataManager.getInstance().recentTrips.remove(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reload goes through the static instance and reports to the same delegate, which
                // will also receive the CustRecentTripList reply.
                instance.CustRecentTripList(ctx, delegate);
            }
        });
    }

    public void sendFeedback(Context ctx, Feedback feedback, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            // Feedback, driver rating and payment-method updates below share the same pattern:
            // customer Credentials plus one payload object, sent non-silent, with the result left
            // to the delegate.
            params.put("Credentials", Credentials.getInstance().toJson());
            params.put("Feedback", feedback.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        createServerRequest(ConnectionType.SendFeedback, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void driverRating(Context ctx, DriverRating driverRating, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
            params.put("DriverRating", driverRating.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.DriverRating, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void custFopUpdate(Context ctx, Fop fopObj, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
            params.put("Fop", fopObj.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.CustFopUpdate, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void getFutureTrips(Context ctx, final ConnectionManagerDelegate delegate, boolean isSetData, boolean isNotSilent) {
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
            // Future is the list type for this request, and FutureTrips gets its own cancel key,
            // future_trip_list, so it does not cancel a past-trip request.
            params.put("tripListType", "Future");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // isNotSilent is forwarded unchanged into the isSilent parameter, so passing true
        // suppresses the offline dialog.
        createServerRequest(ConnectionType.FutureTrips, null, params, delegate, isNotSilent, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                if (result != null) {
                    // Only when isSetData is set is the tripList array taken from the data block
                    // and saved; otherwise the reply reaches the delegate alone.
                    if (isSetData) {
                        JSONParser json = new JSONParser(result);
                        JSONArray tripArray = json.getData().optJSONArray("tripList");
                        DataManager.getInstance().saveFutureTrips(tripArray, null);
                    }
                }
            }
        });
    }

    public void getPastTrips(Context ctx, final ConnectionManagerDelegate delegate, boolean isSetData, boolean isNotSilent) {
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
            // History is the list type; PastTrips uses the cancel key past_trip_list.
            params.put("tripListType", "History");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.PastTrips, null, params, delegate, isNotSilent, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                if (isSetData) {
                    // Unlike getFutureTrips, the whole result object is passed to savePastTrips,
                    // and the tripList array is not extracted here.
                    DataManager.getInstance().savePastTrips(result, null);
                }
            }
        });
    }

    public void custRewardUpdate(Context ctx, int rewardProgramId, String rewardProgramMember, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
            // A new Cust is built from the current one and the reward fields are set on it, so
            // Cust.getInstance() is not given the new reward values by this method.
            Cust cust = new Cust(Cust.getInstance());
            cust.setRewardProgramId(rewardProgramId);
            cust.setRewardProgramMember(rewardProgramMember);
            params.put("Cust", cust.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.CustRewardUpdate, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {

                }
        );
    }

    public void custCarCashList(Context ctx, CustCarCash custCarCash, final ConnectionManagerDelegate delegate, boolean isNearService) {
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
            params.put("CustCarCash", custCarCash.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // isNearService is forwarded as the isSilent flag; on success the full result goes to
        // saveCarCash.
        createServerRequest(ConnectionType.CustCarCashList, null, params, delegate, isNearService, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                DataManager.getInstance().saveCarCash(result);
            }
        });
    }

    public void validateAccount(Context ctx, Account account, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            // Account validation uses only CoreCredentials, like registration and password
            // requests.
            params.put("Credentials", CoreCredentials.getInstance().toJson());
            params.put("Account", account.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.ValidateAccount, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void custUpdate(Context ctx, Cust cust, final ConnectionManagerDelegate delegate, Cust.UpdateGroup updateGroup, boolean isNearService) {
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
            // The update group is written onto the caller's Cust before it is serialized, telling
            // the server which group of fields the update covers.
            cust.setUpdateGroup(updateGroup.getUpdateGroupValue());
            params.put("Cust", cust.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.CustUpdate, null, params, delegate, isNearService, false, 10000, ctx, (identifier, success, result) -> {

                }
        );
    }

    public void priceList(Context ctx, Trip trip, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            // The current customer's login id and password are written into the shared Credentials
            // singleton, so later requests carry them too. The clone below then takes the app
            // client id only for this request.
            Credentials.getInstance().setCustLoginId(Cust.getInstance().getLoginId());
            Credentials.getInstance().setCustPassword(Cust.getInstance().getPassword());
            Credentials credentials = (Credentials) Credentials.getInstance().clone();

            if (OrderWithCoordinateController.getInstance().isPickUpAndDropOffCoordinateAreAvailable() &&
                    OrderWithCoordinateController.getInstance().getAppClientId() != null &&
                    !OrderWithCoordinateController.getInstance().getAppClientId().isEmpty()) {
                credentials.setAppClientId(OrderWithCoordinateController.getInstance().getAppClientId());
            }

            params.put("Credentials", credentials.toJson());
            params.put("Trip", trip.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.PriceList, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void tripCancel(Context ctx, Trip trip, Integer actionId1, Integer optionId1,
                           Integer actionId2, Integer optionId2, final ConnectionManagerDelegate delegate) {

        JSONObject params = new JSONObject();
        JSONObject tempParams = new JSONObject();
        try {
            // TripCancel holds the trip and its id. When actionId1 is present it also holds
            // userActionRequired and a userActions array of {actionID, selectedOptionID} pairs.
            tempParams.put("trip", trip.toJson());
            tempParams.put("tripId", trip.getTripId());

            // Example: actionId1 3 with optionId1 7 and actionId2 null gives userActions
            // [{actionID:3, selectedOptionID:7}]. When actionId1 is null, no actions are sent even
            // if actionId2 is given. A null option id makes org.json omit selectedOptionID for
            // that action.
            if (actionId1 != null) {

                tempParams.put("userActionRequired", true);

                JSONArray userActions = new JSONArray();

                JSONObject actionObj1 = new JSONObject();
                actionObj1.put("actionID", actionId1);
                actionObj1.put("selectedOptionID", optionId1);
                userActions.put(actionObj1);

                if (actionId2 != null) {
                    JSONObject actionObj2 = new JSONObject();
                    actionObj2.put("actionID", actionId2);
                    actionObj2.put("selectedOptionID", optionId2);
                    userActions.put(actionObj2);
                }
                tempParams.put("userActions", userActions);
            }
            params.put("TripCancel", tempParams);
            params.put("Credentials", Credentials.getInstance().toJson());

        } catch (Exception e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.TripCancel, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {

                }
        );
    }

    public void custFopDelete(Context ctx, int fobSeq, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            // The fobSeq argument is sent under the key cardSeq.
            params.put("cardSeq", fobSeq);
            params.put("Credentials", Credentials.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.CustDeleteFop, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void custPassword(Context ctx, CustPassword custPassword, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            params.put("CustPassword", custPassword.toJson());
            // Password requests use CoreCredentials, so they can be made without a logged-in
            // session.
            params.put("Credentials", CoreCredentials.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.CustPassword, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void getSingleTrip(Context ctx, int tripId, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            params.put("tripId", tripId);
            params.put("Credentials", Credentials.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the returned trip is built from the data block and handed to
        // GlobalFunctionManager.updateTrip together with the requested id.
        createServerRequest(ConnectionType.Trip, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                JSONParser json = new JSONParser(result);
                Trip trip = new Trip(json.getData());
                GlobalFunctionManager.updateTrip(ctx, trip, tripId);
            }
        });
    }

    public void tripCharge(Context ctx, TripCharge tripCharge, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            // The charge payload is sent with the customer Credentials, non-silent; the reply goes
            // only to the delegate.
            params.put("TripCharge", tripCharge.toJson());
            params.put("Credentials", Credentials.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.TripCharge, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void carLocationByTrip(Context ctx, int tripId, final ConnectionManagerDelegate delegate, boolean isSilent) {
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
            params.put("tripId", tripId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shares the wire string CarLocationByTrip and the cancel key with safetyPing, so a
        // location poll and a safety ping cancel each other when they overlap.
        createServerRequest(ConnectionType.LocationByTrip, null, params, delegate, isSilent, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void safetyPing(Context ctx, int tripId, final ConnectionManagerDelegate delegate, boolean isSilent) {
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
            params.put("tripId", tripId);
            // The same server method as carLocationByTrip, told apart only by safetyPing true in
            // the params.
            params.put("safetyPing", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.SafetyPing, null, params, delegate, isSilent, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void sendTrace(Context ctx, Credentials credentials, Trace trace, final ConnectionManagerDelegate delegate) {
        JSONObject params = new JSONObject();
        try {
            // The credentials are given by the caller instead of read here. SendTrace is the one
            // type createServerRequest still sends while offline.
            params.put("Credentials", credentials.toJson());
            params.put("Trace", trace.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.SendTrace, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
                }
        );
    }

    public void getAppReferral(Context ctx, final ConnectionManagerDelegate delegate, boolean isSilent) {
        JSONObject params = new JSONObject();
        try {
            AppReferral appReferral = new AppReferral();
            // setSendCode(true) on an empty AppReferral asks for the user's referral data. On
            // success the data block is saved through DataManager.
            appReferral.setSendCode(true);
            params.put("AppReferral", appReferral.toJson());
            params.put("Credentials", Credentials.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        createServerRequest(ConnectionType.AppReferral, null, params, delegate, isSilent, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                JSONParser json = new JSONParser(result);
                DataManager.getInstance().saveUsersAppReferral(json.getData());
            }
        });
    }

    public void getRewardProgramList(Context ctx, final ConnectionManagerDelegate delegate, boolean isSilent) {
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.RewardProgramList, null, params, delegate, isSilent, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                JSONParser json = new JSONParser(result);
                // optString yields an empty string when disclaimer is missing, and optJSONArray
                // yields null when rewardList is missing, so a partial reply does not throw here.
                DataManager.getInstance().rewordProgramDisclaimer = json.getData().optString("disclaimer");
                DataManager.getInstance().saveRewardProgramList(json.getData().optJSONArray("rewardList"));
            }
        });
    }

    public void custAddrList(Context ctx, final ConnectionManagerDelegate delegate) {
        // Marks the address list as not ready until a reply arrives; the failure branch sets it
        // back to true so that waiters are not left pending.
        DataManager.getInstance().isAddressListReady = false;
        // The login id and password stored by customerRegister are read from usersInformation into
        // the shared Credentials. If either is missing, an empty string is written.
        Credentials.getInstance().setCustLoginId(ctx.getSharedPreferences("usersInformation", Context.MODE_PRIVATE).getString("customer_name", ""));
        Credentials.getInstance().setCustPassword(ctx.getSharedPreferences("usersInformation", Context.MODE_PRIVATE).getString("customer_pref", ""));
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createServerRequest(ConnectionType.CustAddrList, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                JSONParser json = new JSONParser(result);
                DataManager.getInstance().saveRecentAndFavouriteAddress(ctx, json.getData().optJSONArray("addrList"));
            } else DataManager.getInstance().isAddressListReady = true;
        });
    }

    public void CustRecentTripList(Context ctx, final ConnectionManagerDelegate delegate) {
        // Same readiness pattern as custAddrList: false while loading and back to true on failure,
        // while the success path hands the tripList array to DataManager.
        DataManager.getInstance().isTripListReady = false;
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", Credentials.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        createServerRequest(ConnectionType.CustRecentTripList, null, params, delegate, false, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                JSONParser json = new JSONParser(result);
                DataManager.getInstance().saveRecentAndFavoriteTrips(ctx, json.getData().optJSONArray("tripList"));
            } else {
                DataManager.getInstance().isTripListReady = true;
            }
        });
    }

    public void getPerkList(Context ctx, final ConnectionManagerDelegate delegate, boolean isSave, boolean isNotSilent) {
        Log.d("MyMethod", "getPerkList: ");
        JSONObject params = new JSONObject();
        // Starts from CoreCredentials and adds custLocation only when a location exists and both
        // coordinates are non-zero. For example, latitude 0.0 with longitude 10.0 is treated as no
        // location and left out.
        JSONObject credentialsForPerkList = CoreCredentials.getInstance().toJson();
        if (Credentials.getInstance().getCustLocation() != null &&
                Credentials.getInstance().getCustLocation().getLatitude() != 0 &&
                Credentials.getInstance().getCustLocation().getLongitude() != 0) {
            try {
                credentialsForPerkList.put("custLocation", Credentials.getInstance().getCustLocation().toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            params.put("Credentials", credentialsForPerkList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // isNotSilent goes into isSilent as passed; isSave decides whether the result is stored
        // through savePerkList with an empty callback.
        createServerRequest(ConnectionType.PerkList, null, params, delegate, isNotSilent, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                if (isSave) {
                    DataManager.getInstance().savePerkList(result, () -> {
                    });
                }
            }
        });
    }

    public void loadBasicInfo(Context ctx, final ConnectionManagerDelegate delegate) {
        try {
            JSONArray calls = new JSONArray();

            // Four calls in one batch: AirportList for All and for Service airports, then
            // CountryList and FopTypeList with no params. They are sent silently with
            // CoreCredentials under the key loadBasicSharedCall.
            JSONObject call = new JSONObject();
            call.put("method", "AirportList");
            JSONObject callParams = new JSONObject();
            callParams.put("airportListType", "All");
            call.put("params", callParams);
            calls.put(call);

            call = new JSONObject();
            call.put("method", "AirportList");
            callParams = new JSONObject();
            callParams.put("airportListType", "Service");
            call.put("params", callParams);
            calls.put(call);

            call = new JSONObject();
            call.put("method", "CountryList");
            calls.put(call);

            call = new JSONObject();
            call.put("method", "FopTypeList");
            calls.put(call);

            createSharedRequest("loadBasicSharedCall", calls, null, false, delegate, true, ctx, (identifier, success, result) -> {
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getFopTypeList(Context ctx, final ConnectionManagerDelegate delegate, boolean isSilent) {
        Log.d("MyMethod", "getFopTypeList: ");
        JSONObject params = new JSONObject();
        try {
            params.put("Credentials", CoreCredentials.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Single-call way to load form-of-payment types, also used as the fallback when the user
        // batch fails; on success the result goes to handleFobListResult.
        createServerRequest(ConnectionType.FopTypeList, null, params, delegate, isSilent, false, 10000, ctx, (identifier, success, result) -> {
            if (success) {
                DataManager.getInstance().handleFobListResult(result);
            }
        });
    }

    public void loadUsersInformation(Context ctx, final ConnectionManagerDelegate delegate) {
        try {
            JSONArray calls = new JSONArray();

            // Batches the future TripList, CustFopList, CustAddrList and CustRecentTripList calls.
            // They are sent silently with the full customer Credentials under loadUsersSharedCall.
            JSONObject call = new JSONObject();
            call.put("method", "TripList");
            JSONObject callParams = new JSONObject();
            callParams.put("tripListType", "Future");
            call.put("params", callParams);
            calls.put(call);

            call = new JSONObject();
            call.put("method", "CustFopList");
            calls.put(call);

            call = new JSONObject();
            call.put("method", "CustAddrList");
            calls.put(call);

            call = new JSONObject();
            call.put("method", "CustRecentTripList");
            calls.put(call);

            createSharedRequest("loadUsersSharedCall", calls, null, true, delegate, true, ctx, (identifier, success, result) -> {
                // On success the combined result is saved in one step. On failure only the
                // payment-type list is fetched again, silently.
                if (success) {
                    DataManager.getInstance().saveUserInformation(ctx, result);
                } else {
                    getFopTypeList(ctx, delegate, true);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getGoogleApiAddress(final Context ctx, LatLng latLng, boolean isPickup, final ConnectionManagerDelegate delegate) {

        // Calls Google's geocoding service directly instead of the server. No tutorial-mode check
        // is made here, and the offline dialog is always shown because there is no silent flag.
        if (ctx == null) {
            return;
        }

        if (NetworkChangeListenerBroadcast.haveConnection == false) {
            IndicatorManager.showConnectionErrorDialog(ctx, ctx.getResources().getString(R.string.connection_missing), ctx.getResources().getString(R.string.close), false, () -> {
            });
            return;
        }

        final String requestName;
        // One fixed name per direction, so a new pickup lookup cancels only an earlier pickup
        // lookup and dropoff works the same way.
        if (isPickup)
            requestName = "getGoogleApiAddress_pickUp";
        else
            requestName = "getGoogleApiAddress_dropOff";

        final String groupId = "An_" + String.valueOf(Calendar.getInstance().getTimeInMillis());
        // Coordinates go in as plain decimal text, for example latlng=40.5,-73.9, and language=en
        // asks for English results.
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLng.latitude + "," + latLng.longitude + "&key=" + ctx.getResources().getString(R.string.google_places_server_key) + "&language=en";

        // Log the request without the API key
        GlobalFunctionManager.writeToLogFile(ctx, groupId, url.substring(0, url.indexOf("&key=")), GlobalFunctionManager.logFileType.call, "getAddressFromGoogleApi");

        // The delegate receives GoogleApi_pickup or GoogleApi_dropoff, so one delegate can tell
        // the two directions apart.
        final ConnectionType connectType = isPickup ? ConnectionType.GoogleApi_pickup : ConnectionType.GoogleApi_dropoff;
        cancelRequest(ctx, requestName);
        serverRequest.jsonRequest(requestName, 10000, url, new JSONObject(),
                new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                        GlobalFunctionManager.writeToLogFile(ctx, groupId, e.toString(), GlobalFunctionManager.logFileType.error, "googleApi");
                        ((Activity) ctx).runOnUiThread(() -> delegate.connectionManagerDidReceiveResponse(null, false, connectType, false));
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // A non-2xx status closes the response so its connection is released, then
                        // reports failure with the last flag false.
                        if (!response.isSuccessful()) {
                            response.close();
                            ((Activity) ctx).runOnUiThread(() -> {
                                if (delegate != null)
                                    delegate.connectionManagerDidReceiveResponse(null, false, connectType, false);
                            });
                            return;
                        }

                        String responseDataCopy = "";
                        JSONObject googleApiObject = null;
                        // The body stream can be read only once, so it is copied to a string for
                        // both the log and the parse.
                        if (response.body() != null) responseDataCopy = response.body().string();
                        GlobalFunctionManager.writeToLogFile(ctx, groupId, responseDataCopy, GlobalFunctionManager.logFileType.response, "getAddressFromGoogleApi");         //Log the response

                        try {
                            googleApiObject = new JSONObject(responseDataCopy);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Success here means only that the body parsed as JSON. The whole
                        // geocoding object goes to the delegate, and its own status field is not
                        // checked.
                        if (googleApiObject == null) {
                            ((Activity) ctx).runOnUiThread(() -> {
                                if (delegate != null)
                                    delegate.connectionManagerDidReceiveResponse(null, false, connectType, false);
                            });
                        } else {
                            JSONObject finalGoogleApiObject = googleApiObject;
                            ((Activity) ctx).runOnUiThread(() -> {
                                if (delegate != null)
                                    delegate.connectionManagerDidReceiveResponse(finalGoogleApiObject, true, connectType, false);
                            });
                        }
                    }
                }
        );
    }

    /**
     * Fetches Google place details for placeId. The caller's groupId ties the log entries to the
     * caller's flow, and the fixed request name lets each new lookup cancel the previous one.
     */
    public void getGooglePlacesAddressById(final Context ctx, String placeId, String groupId, final ConnectionManagerDelegate delegate) {

        if (ctx == null) {
            return;
        }

        if (NetworkChangeListenerBroadcast.haveConnection == false) {
            IndicatorManager.showConnectionErrorDialog(ctx, ctx.getResources().getString(R.string.connection_missing), ctx.getResources().getString(R.string.close), false, () -> {
            });
            return;
        }

        String requestName = "getGooglePlacesAddressById";
        // The requested field list comes from the google_places_by_id_fields resource, so it can
        // be changed without code edits.
        String url = "https://maps.googleapis.com/maps/api/place/details/json?placeid=" + placeId + "&fields=" + ctx.getResources().getString(R.string.google_places_by_id_fields) + "&key=" + ctx.getResources().getString(R.string.google_places_server_key);
        cancelRequest(ctx, requestName);
        // Log the request without the API key
        GlobalFunctionManager.writeToLogFile(ctx, groupId, url.substring(0, url.indexOf("&key=")), GlobalFunctionManager.logFileType.call, requestName);
        final ConnectionType connectType = ConnectionType.GooglePlacesByIdApi;
        serverRequest.jsonRequest(requestName, 10000, url, new JSONObject(),
                new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                        GlobalFunctionManager.writeToLogFile(ctx, groupId, e.toString(), GlobalFunctionManager.logFileType.error, requestName);
                        ((Activity) ctx).runOnUiThread(() -> {
                            IndicatorManager.showConnectionErrorDialog(ctx, ctx.getResources().getString(R.string.connection_error_message), ctx.getResources().getString(R.string.close), false, () -> {
                            });
                            if (delegate != null)
                                delegate.connectionManagerDidReceiveResponse(null, false, connectType, true);
                        });
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            response.close();
                            ((Activity) ctx).runOnUiThread(() -> {
                                IndicatorManager.showConnectionErrorDialog(ctx, ctx.getResources().getString(R.string.connection_error_message), ctx.getResources().getString(R.string.close), false, () -> {
                                });
                                if (delegate != null)
                                    delegate.connectionManagerDidReceiveResponse(null, false, connectType, true);
                            });
                            return;
                        }

                        String responseDataCopy = "";
                        JSONObject googleByIdObject = null;
                        if (response.body() != null) responseDataCopy = response.body().string();
                        GlobalFunctionManager.writeToLogFile(ctx, groupId, responseDataCopy, GlobalFunctionManager.logFileType.response, requestName);         //Log the response

                        try {
                            // A body that is not valid JSON leaves the object null, and the branch
                            // below then reports failure.
                            googleByIdObject = new JSONObject(responseDataCopy);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (googleByIdObject == null) {
                            ((Activity) ctx).runOnUiThread(() -> {
                                if (delegate != null)
                                    delegate.connectionManagerDidReceiveResponse(null, false, connectType, false);
                            });
                        } else {
                            JSONObject finalGoogleApiObject = googleByIdObject;
                            ((Activity) ctx).runOnUiThread(() -> {
                                if (delegate != null)
                                    delegate.connectionManagerDidReceiveResponse(finalGoogleApiObject, true, connectType, false);
                            });
                        }
                    }
                }
        );
    }

    /**
     * Requests a route from a URL built by the caller. While offline it returns without any dialog
     * or delegate call, and no earlier getRoute request is cancelled before this one is sent.
     */
    public void getRoute(final Context ctx, String url, final ConnectionManagerDelegate delegate) {

        if (ctx == null) {
            return;
        }
        if (NetworkChangeListenerBroadcast.haveConnection == false) return;

        final String requestUniqueId = "An_" + String.valueOf(Calendar.getInstance().getTimeInMillis());
        serverRequest.jsonRequest("getRoute", 10000, url, new JSONObject(),
                new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                        // Failures are logged under the response log type with the GetRoute wire
                        // string, and reported with the last flag true.
                        GlobalFunctionManager.writeToLogFile(ctx, requestUniqueId, e.toString(), GlobalFunctionManager.logFileType.response, ConnectionType.GetRoute.toString());
                        ((Activity) ctx).runOnUiThread(() -> {
                            if (delegate != null)
                                delegate.connectionManagerDidReceiveResponse(null, false, ConnectionType.GetRoute, true);
                        });
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            response.close();
                            ((Activity) ctx).runOnUiThread(() -> {
                                if (delegate != null)
                                    delegate.connectionManagerDidReceiveResponse(null, false, ConnectionType.GetRoute, true);
                            });
                        } else {
                            String responseDataCopy = "";
                            if (response.body() != null)
                                responseDataCopy = response.body().string();
                            // The raw route body goes to the long-log helper rather than to the
                            // log file used by the other requests.
                            GlobalFunctionManager.showLongLog("getRouteResponse", responseDataCopy);

                            String finalResponseDataCopy = responseDataCopy;
                            ((Activity) ctx).runOnUiThread(() -> {

                                // Parsing runs on the UI thread. Only routes[0].overview_polyline
                                // is passed on. A missing routes array or an empty one gives
                                // failure, and a first route without overview_polyline throws
                                // JSONException, which also gives failure.
                                try {
                                    JSONObject jsonObject = null;
                                    JSONObject routesObj = new JSONObject(finalResponseDataCopy);
                                    JSONArray jsonArray = routesObj.optJSONArray("routes");
                                    if (jsonArray != null) {
                                        JSONObject firstObject = jsonArray.optJSONObject(0);
                                        if (firstObject != null) {
                                            jsonObject = firstObject.getJSONObject("overview_polyline");
                                            delegate.connectionManagerDidReceiveResponse(jsonObject, jsonObject != null, ConnectionType.GetRoute, false);
                                            return;
                                        }
                                    }
                                    delegate.connectionManagerDidReceiveResponse(null, false, ConnectionType.GetRoute, false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    delegate.connectionManagerDidReceiveResponse(null, false, ConnectionType.GetRoute, false);
                                }
                            });
                        }
                    }
                }
        );
    }

    //-----------------------------------------------------  Methods -----------------------------------------------------
    final boolean checkForInvalidCredentialsInResponseData(Context ctx, JSONObject data, ConnectionManagerDelegate delegate) {
        // Returns true when the reply was handled here and normal processing should stop: no
        // context, a rejected credential, or a required update. It returns false for every other
        // result code. The decision depends only on the result code read through JSONParser.
        if (ctx == null) {
            return true;
        }
        JSONParser json = new JSONParser(data);

        switch (json.getResultCode()) {
            case "FB_INVALID_ACCESS_TOKEN":
            // Both the Facebook token and the credential rejection codes are handled the same way:
            // the delegate may take the event itself, and otherwise the app-wide handling in
            // respondToInvalidCredentials runs.
            case "INVALID_CREDENTIALS": {
                if (!chackForInvalidCardenasDelegate(delegate)) {
                    respondToInvalidCredentials(ctx);
                }
                return true;
            }

            // Hides any progress indicator and shows the server's title and message with an update
            // button. The method returns true even when the dialog is already showing.
            case "UPDATE_REQUIRED":
                IndicatorManager.hideIndication();
                if (!isUpdateRequiredPopUpIsOn) {

                    isUpdateRequiredPopUpIsOn = true;
                    CustomDialog customDialog = new CustomDialog(ctx, json.getResultTitle(), json.getResultMessage());
                    customDialog.addButton(CustomDialog.ButtonType.Normal, ctx.getResources().getString(R.string.update_now), v -> {
                        // The update link is taken from updateUrl in the result. After starting
                        // the viewer, finishAffinity closes this task's activities; an
                        // IllegalStateException there is only printed.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.getResult().optString("updateUrl")));
                        ctx.startActivity(intent);
                        try {
                            ((Activity) ctx).finishAffinity();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    });
                    customDialog.showDialog(ctx);
                }
                return true;
        }
        return false;
    }

    /**
     * True only for the result code TIMEOUT; ctx and requestName do not affect the answer.
     */
    final boolean checkForTimeoutReponseData(Context ctx, JSONObject data, String requestName) {
        JSONParser json = new JSONParser(data);
        String resultCode = json.getResultCode();
        switch (resultCode) {
            case "TIMEOUT": {

                return true;
            }
        }
        return false;
    }

    public void cancelRequest(Context ctx, String requestName) {
        // With no context nothing is cancelled, which matches the early return in the send
        // methods.
        if (ctx == null) {
            return;
        }
        serverRequest.cancelRequest(requestName);
    }

    public boolean chackForInvalidCardenasDelegate(ConnectionManagerDelegate delegate) {
        // A delegate that implements the invalid-credentials interface is notified and the method
        // returns true, so the caller skips the default logout. A plain or null delegate gives
        // false.
        if (delegate instanceof InvalidCredentialConnectioManagerDelegate) {
            ((InvalidCredentialConnectioManagerDelegate) delegate).connectionManagerDidReceiveInvalidCardenas();
            return true;
        }
        return false;
    }

    /**
     * Each constant carries the server method name it is sent as, and several constants share one
     * name. TripList, FutureTrips and PastTrips all send TripList; ServiceByAddr_pickUp and
     * ServiceByAddr_dropOff send ServiceByAddr; AddRecentTripToFavorite and UpdateRecentTrip send
     * CustRecentTripUpdate; LocationByTrip and SafetyPing send CarLocationByTrip.
     */
    public enum ConnectionType {
        AppSettings("AppSettings"), TripUpdate("TripUpdate"), CustRegister("CustRegister"), CustAddrUpdate("CustAddrUpdate"), CustLogin("CustLogin"), FacebookLogin("FacebookLogin"), DriverRating("DriverRating"), ServiceByAddr_pickUp("ServiceByAddr"), ServiceByAddr_dropOff("ServiceByAddr"), SendFeedback("SendFeedback"), AirlineList("AirlineList"),
        SendTrace("SendTrace"), RewardProgramList("RewardProgramList"), CustFopList("CustFopList"), CustRecentTripDelete("CustRecentTripDelete"),
        AddRecentTripToFavorite("CustRecentTripUpdate"), UpdateRecentTrip("CustRecentTripUpdate"),
        CustRecentTripList("CustRecentTripList"), CustAddrList("CustAddrList"), PerkList("PerkList"), FopTypeList("FopTypeList"),
        CustRewardUpdate("CustRewardUpdate"), CustRewardDelete("CustRewardDelete"),
        AppReferral("AppReferral"), CustFopUpdate("CustFopUpdate"), TripList("TripList"), ValidateAccount("ValidateAccount"),
        CustUpdate("CustUpdate"), CustUpdateProfile("CustUpdateProfile"), PriceList("PriceList"), TripCancel("TripCancel"),
        CustDeleteFop("CustFopDelete"), CustPassword("CustPassword"), RewardDelete("RewardDelete"), TripCharge("TripCharge"),
        LocationByTrip("CarLocationByTrip"), SafetyPing("CarLocationByTrip"), RefreshTripList("RefreshTripList"), GetRoute("GetRoute"),
        GetCompleteAddress("GetCompleteAddress"), Trip("Trip"), CustArrived("CustArrived"), PuInstructions("PuInstructions"), FutureTrips("TripList"),
        PastTrips("TripList"), CustCarCashList("CustCarCashList"), LocationType("LocationType"), CustDeleteAddr("CustAddrDelete"),
        GetFavoriteAddress("GetFavoriteAddress"), AppNotify("AppNotify"), LoadUsersInformation(""), LocationCurrentTime(""), TimeZone(""),
        GoogleApi_pickup("googleapi_pickup"), GoogleApi_dropoff("googleapi_dropoff"), GooglePlacesByIdApi("");

        /**
         * The wire name used for the request body and, unless createServerRequest overrides it, as
         * the cancel key.
         */
        private final String typeString;

        ConnectionType(String typeString) {
            this.typeString = typeString;
        }

        /**
         * Compares with the wire name, so TripList matches three constants; a null argument gives
         * false.
         */
        public boolean equalsName(String otherName) {
            return typeString.equals(otherName);
        }

        /**
         * Returns the wire name instead of the constant name, which the send paths rely on; name()
         * still gives the constant's own name.
         */
        public String toString() {
            return this.typeString;
        }
    }
}
