/*
 * Shows the customer's future and past trips in two swipeable tabs, and carries out the actions
 * offered on each trip row and on the trip-details panel. refreshTrips asks ConnectionManager for
 * the lists. Every reply comes back through connectionManagerDidReceiveResponse, which dispatches
 * on ConnectionType. List replies are saved into the DataManager singleton, and then the matching
 * tab's adapter is notified. Each per-trip action first stores the trip in currentTrip and then
 * sends a request; the reply handlers read currentTrip back, and many failure paths re-fetch that
 * trip with makeGetSingleTripCall. A broadcast receiver, registered in onCreate and unregistered
 * in onDestroy, lets other screens ask for a list refresh, a detail re-fetch or the car screen.
 */
package com.norlazo.clientLibrary.MyTrips;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Booking.Fragments.TripDetailsFragment;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.CustArrivedJSONParser;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.JSONParsers.TripUpdateJSONParser;
import com.norlazo.clientLibrary.Managers.CarmelDialog;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Managers.NetworkChangeListenerBroadcast;
import com.norlazo.clientLibrary.Modules.CustArrived;
import com.norlazo.clientLibrary.Modules.RecentTrip;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.TripCancel;
import com.norlazo.clientLibrary.Modules.TripCharge;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.MyTrips.Adapters.BookedTripAdapter;
import com.norlazo.clientLibrary.MyTrips.Adapters.ViewPagerAdapter;
import com.norlazo.clientLibrary.MyTrips.Fragments.MyFutureTripsFragment;
import com.norlazo.clientLibrary.MyTrips.Fragments.MyPastTripsFragment;
import com.norlazo.clientLibrary.Payment.AddTipsAndTollsActivity;
import com.norlazo.clientLibrary.Payment.PayForRideActivity;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.Ratings.Activities.DriverRatingActivity;
import com.norlazo.clientLibrary.TripCreator.Activities.TerminalSelectionActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the network delegate for every request it sends and as the click listener for trip
 * rows. The handlers share currentTrip: each action overwrites it before its request goes out, and
 * the replies act on whichever trip was set last.
 */
public class MyTripsActivity extends BaseActivity implements ConnectionManagerDelegate, BookedTripAdapter.OnTripClickListener {
    /**
     * Starts as a fresh Trip rather than null, so the null check in makeGetSingleTripCall passes
     * even before any trip has been clicked.
     */
    protected Trip currentTrip = new Trip();
    /**
     * Set only while the favorite-nickname dialog exists; the dismiss listener set in
     * addTripToFavorite puts it back to null.
     */
    CarmelDialog addTripToFavoriteDialog;
    MyFutureTripsFragment myFutureTripsFragment;
    /**
     * Built and registered in onCreate and unregistered in onDestroy, so it lives exactly as long
     * as the activity.
     */
    UpdateTripBroadCastReceiver updateTripBroadCastReceiver;
    IntentFilter intentFilter;
    /**
     * Tab 0 is future trips and tab 1 is past trips, in the order setupViewPager adds them; the
     * reply handlers reach each tab's list through getItem(0) and getItem(1).
     */
    ViewPagerAdapter adapter;
    MyPastTripsFragment myPastTripsFragment;
    /**
     * Hosts the TripDetailsFragment that onTripClicked adds over the tabs under the tag
     * "tripDetails".
     */
    protected LinearLayout fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_my_trips);
        // initViews must run before refreshTrips, because the list reply handlers dereference
        // adapter, and setupViewPager is what creates it.
        initViews();
        intentFilter = new IntentFilter();
        // The three actions match the three branches in UpdateTripBroadCastReceiver.onReceive; an
        // action added here without a branch there would be received and ignored.
        intentFilter.addAction(Constatns.UPDATE_TRIP_BROADCAST_ACTION);
        intentFilter.addAction(Constatns.UPDATE_TRIP_DETAILS_BROADCAST_ACTION);
        intentFilter.addAction(Constatns.START_SHOW_MY_CAR_FROM_TERMINAL_SELECTION);

        updateTripBroadCastReceiver = new UpdateTripBroadCastReceiver();
        registerReceiver(updateTripBroadCastReceiver, intentFilter);
        refreshTrips();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity and keep calling into a finished screen.
        unregisterReceiver(updateTripBroadCastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupViewPager(ViewPager viewPager) {
        // New fragment instances are created on every call; the order of the two addFragment calls
        // below fixes the tab indices used throughout the class.
        myFutureTripsFragment = new MyFutureTripsFragment();
        myPastTripsFragment = new MyPastTripsFragment();
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(myFutureTripsFragment, getResources().getString(R.string.future_trips));
        adapter.addFragment(myPastTripsFragment, getResources().getString(R.string.past_trips));
        viewPager.setAdapter(adapter);
    }

    /**
     * Refreshes only the future-trips tab. A position of -1, which is what the receiver passes
     * when the broadcast has no "tripPosition" extra, redraws the whole list; any other value
     * redraws that single row. Nothing happens while the tab's list adapter is null or the future
     * list is empty, and any exception is printed and swallowed.
     */
    public void updateSingleTrip(int singleTripPosition) {
        try {
            if (adapter.getItem(0).bookedTripAdapter != null && DataManager.getInstance().futureTripList.size() > 0) {
                if (singleTripPosition != -1)
                    adapter.getItem(0).bookedTripAdapter.notifyItemChanged(singleTripPosition);
                else
                    adapter.getItem(0).bookedTripAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // The pager is set up before the TabLayout is linked to it, since setupWithViewPager takes
        // its tab titles from the adapter installed there.
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        fragmentContainer = (LinearLayout) findViewById(R.id.fragmentContainer);
        setupViewPager(viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
        tabLayout.setTabTextColors(getResources().getColor(R.color.black_no_alpha), getResources().getColor(R.color.my_trips_tap_color));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.my_trips_tap_color));
        // The cast assumes that the TabLayout's first child is the LinearLayout that holds the tab
        // views; the dividers are drawn on that strip.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.lite_gray_app_background));
        // A 1×1 gray shape with no divider padding gives a one-pixel line that runs the full
        // height between neighboring tabs.
        drawable.setSize(1, 1);
        linearLayout.setDividerPadding(0);
        linearLayout.setDividerDrawable(drawable);
    }

    /**
     * Guest users trigger no requests at all. Future trips are fetched on every call, past trips
     * only once the throttle interval has passed; both replies arrive in
     * connectionManagerDidReceiveResponse.
     */
    public void refreshTrips() {
        if (!Cust.getInstance().isGuestUser()) {
            ConnectionManager.instance.getFutureTrips(this, this, false, false);
            if (needPastTripsRefreshed()) {
                // The timestamp is recorded before the request goes out, so even a failed
                // past-trips request holds off the next one for a full interval.
                DataManager.getInstance().pastTripListCallTime = System.currentTimeMillis();
                ConnectionManager.instance.getPastTrips(this, this, false, false);
            }
        }
    }

    /**
     * Compares elapsed milliseconds against the interval kept in DataManager. With an interval of
     * 60000 and a last call at 1000, a call at 50000 returns false (49000 elapsed), and a call at
     * 61000 returns true (60000 elapsed, which counts because of the >= comparison).
     */
    public boolean needPastTripsRefreshed() {
        return System.currentTimeMillis() - DataManager.getInstance().pastTripListCallTime >= DataManager.getInstance().pastTripListRefreshTime;
    }

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject response, boolean wasSuccess, ConnectionManager.ConnectionType connectionType, boolean isUserInteractionAllow) {
        // Single entry point for every reply to a request made by this activity; connection types
        // without a case are ignored.
        switch (connectionType) {
            case FutureTrips:
                if (wasSuccess) {
                    IndicatorManager.hideIndication();
                    JSONParser jsonParser = new JSONParser(response);
                    // Only the "tripList" array is passed to DataManager; optJSONArray gives null
                    // when the key is absent, and that null is handed on as is.
                    JSONArray tripArray = jsonParser.getData().optJSONArray("tripList");
                    // The callback runs after DataManager has stored the list. Both branches
                    // redraw the list; they differ only in showing the tab's empty-list status
                    // label when no trips remain.
                    DataManager.getInstance().saveFutureTrips(tripArray, () -> {
                        // The tab is touched only when its list adapter exists.
                        if (adapter.getItem(0).bookedTripAdapter != null) {
                            if (DataManager.getInstance().futureTripList.size() == 0) {
                                adapter.getItem(0).tripCountStatus.setVisibility(View.VISIBLE);
                                adapter.getItem(0).bookedTripAdapter.notifyDataSetChanged();
                            } else {
                                adapter.getItem(0).tripCountStatus.setVisibility(View.GONE);
                                adapter.getItem(0).bookedTripAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
                break;

            case PastTrips:
                if (wasSuccess) {
                    IndicatorManager.hideIndication();
                    // Unlike the future-trips case, the whole response goes to DataManager here,
                    // not an extracted array.
                    DataManager.getInstance().savePastTrips(response, () -> {
                        if (adapter.getItem(1).bookedTripAdapter != null) {
                            if (DataManager.getInstance().pastTripList.size() == 0) {
                                adapter.getItem(1).tripCountStatus.setVisibility(View.VISIBLE);
                                adapter.getItem(1).bookedTripAdapter.notifyDataSetChanged();
                            } else {
                                adapter.getItem(1).tripCountStatus.setVisibility(View.GONE);
                                adapter.getItem(1).bookedTripAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
                break;

            case CustArrived:
                respondToCustArrived(response, wasSuccess, isUserInteractionAllow);
                break;

            case Trip:
                // The indicator is hidden for every Trip reply; a failed reply does nothing more.
                IndicatorManager.hideIndication();
                if (wasSuccess) {
                    Trip trip = new Trip(new JSONParser(response).getData());
                    // The details panel is updated only while it is attached under its tag, that
                    // is, while the user has a trip open.
                    if (getSupportFragmentManager().findFragmentByTag("tripDetails") != null) {
                        ((TripDetailsFragment) getSupportFragmentManager().findFragmentByTag("tripDetails")).setTrip(trip);
                        ((TripDetailsFragment) getSupportFragmentManager().findFragmentByTag("tripDetails")).updateTripDetails();
                    }
                    // The refreshed trip is also handed to GlobalFunctionManager together with its
                    // id, whether or not the details panel is open.
                    GlobalFunctionManager.updateTrip(this, trip, trip.getTripId());
                }
                break;

            case AddRecentTripToFavorite:
                responseToAddTripToFavorites(response, wasSuccess, isUserInteractionAllow);
                break;

            case LocationByTrip:
                responseOfCarLocation(response, wasSuccess, isUserInteractionAllow);
                break;

            case TripCancel:
                responseOfTripCancel(response);
                break;

            case TripCharge:
                respondToTripCharge(response, wasSuccess, isUserInteractionAllow);
                break;
        }
    }

    /**
     * The third argument is the isUserInteractionAllow flag from the dispatcher. When it is true,
     * a failure shows nothing and skips the trip re-fetch. A null response is ignored completely.
     */
    private void responseToAddTripToFavorites(JSONObject response, boolean wasSuccess, boolean isInformativeText) {
        if (response != null) {
            // Built before the success check because only the failure branch reads the server's
            // result title and message from it.
            TripUpdateJSONParser tripUpdateJSONParser = new TripUpdateJSONParser(response);
            if (wasSuccess)
                IndicatorManager.showSimpleDialog(this, getResources().getString(R.string.save_as_favorite), getResources().getString(R.string.thank_you_2), false);
            else if (!isInformativeText) {
                IndicatorManager.showSimpleDialog(this, tripUpdateJSONParser.getResultTitle(), tripUpdateJSONParser.getResultMessage(), false);
                makeGetSingleTripCall();
            }
        }
    }

    /**
     * Handles the reply to readyToGoClick. If the server asks to verify the terminal, the user is
     * sent to terminal selection; otherwise the trip is re-fetched and the car location is
     * requested. On failure the indicator is hidden and, unless the flag is set, an error dialog
     * is shown.
     */
    private void respondToCustArrived(JSONObject response, boolean wasSuccess, boolean isInformativeText) {
        if (response != null) {
            CustArrivedJSONParser custArrivedJSONParser = new CustArrivedJSONParser(response);
            if (wasSuccess) {
                CustArrived custArrived = new CustArrived(custArrivedJSONParser.getData());
                if (custArrived.isVerifyTerminal()) {
                    IndicatorManager.hideIndication();
                    IndicatorManager.hideIndication();
                    // The returned terminal array is copied into a resizable ArrayList and stored
                    // in DataManager for the terminal selection screen.
                    DataManager.getInstance().currentAvailableTerminals = new ArrayList<>(Arrays.asList(custArrived.getTerminalList()));
                    Intent intent = new Intent(MyTripsActivity.this, TerminalSelectionActivity.class);
                    intent.putExtra("fromActivity", TerminalSelectionActivity.FromActivity.myTripsActivity);
                    // The trip passed on is currentTrip, the one set in readyToGoClick.
                    intent.putExtra("trip", currentTrip);
                    startActivity(intent);
                } else {
                    // The indicator is not hidden on this path; makeCarLocationByTripCall replaces
                    // its text, and responseOfCarLocation hides it when the location reply
                    // arrives.
                    makeGetSingleTripCall();
                    makeCarLocationByTripCall(currentTrip, false);
                }
            } else {
                IndicatorManager.hideIndication();
                if (!isInformativeText) {
                    makeGetSingleTripCall();
                    CustomDialog card_fail_dialog = new CustomDialog(this, custArrivedJSONParser.getResultTitle(), custArrivedJSONParser.getResultMessage());
                    card_fail_dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), view -> card_fail_dialog.hide());
                    card_fail_dialog.showDialog(this);
                }
            }
        }
    }

    /**
     * The indicator is hidden first, for every reply including a null one. On success, the
     * server's chargeType picks the screen: "PrepayRide" opens the payment screen and
     * "ExtraCharge" opens tips and tolls; a null or any other type opens nothing.
     */
    private void respondToTripCharge(JSONObject response, boolean wasSuccess, boolean isInformativeText) {
        IndicatorManager.hideIndication();
        if (response != null) {
            JSONParser jsonParser = new JSONParser(response);
            if (wasSuccess) {
                TripCharge tripCharge = new TripCharge(jsonParser.getData());
                if (tripCharge.getChargeType() != null) {
                    if (tripCharge.getChargeType().equals("PrepayRide")) {
                        Intent intent;
                        try {
                            // Looks for a class named after the running app's package plus
                            // ".Payment.PayForRideActivity", for example
                            // com.example.app.Payment.PayForRideActivity; when no such class
                            // exists, the library's own PayForRideActivity is used instead.
                            intent = new Intent(this, Class.forName(getPackageName() + ".Payment.PayForRideActivity"));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            intent = new Intent(this, PayForRideActivity.class);
                        }

                        // The charge travels as a JSON string under "tripCharge", not as an
                        // object.
                        intent.putExtra("tripCharge", tripCharge.toJson().toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else if (tripCharge.getChargeType().equals("ExtraCharge")) {
                        Intent intent;
                        try {
                            // Same lookup as above for the tips-and-tolls screen, with a fallback
                            // to the library's AddTipsAndTollsActivity.
                            intent = new Intent(this, Class.forName(getPackageName() + ".Payment.AddTipsAndTollsActivity"));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            intent = new Intent(this, AddTipsAndTollsActivity.class);
                        }

                        intent.putExtra("tripCharge", tripCharge.toJson().toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            } else if (!isInformativeText) {
                IndicatorManager.showSimpleDialog(this, getResources().getString(R.string.attention), jsonParser.getResultMessage(), false);
                makeGetSingleTripCall();
            }
        }
    }

    /**
     * Handles the reply to makeCarLocationByTripCall. The show-car intent receives the raw server
     * response, makeRequestCarLocation set to false and currentTrip's id, all inside one Bundle
     * under the "bundle" extra.
     */
    private void responseOfCarLocation(JSONObject response, boolean wasSuccess, boolean isInformativeText) {
        IndicatorManager.hideIndication();
        if (response != null) {
            if (wasSuccess) {
                Bundle bundle = new Bundle();
                bundle.putString("serverResponse", response.toString());
                bundle.putBoolean("makeRequestCarLocation", false);
                bundle.putInt("tripId", currentTrip.getTripId());
                Intent intent = GlobalFunctionManager.getShowMyCarIntent(this);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.slow_left_out);
            } else if (!isInformativeText) {
                JSONParser jsonParser = new JSONParser(response);
                IndicatorManager.showSimpleDialog(this, jsonParser.getResultTitle(), jsonParser.getResultMessage(), false);
                makeGetSingleTripCall();
            }
        }
    }

    /**
     * Reads three optional fields from the data object independently; a field that is missing is
     * logged and left null. Precedence is the first element of loginResult, then result.code, then
     * userActions alone. For example, data of {"result":{"code":"ERROR","title":"T"}} yields code
     * "ERROR" with the result object as source, so the dialog title is "T". If none of the fields
     * is present, nothing further happens.
     */
    public void responseOfTripCancel(JSONObject response) {
        IndicatorManager.hideIndication();
        JSONParser jsonParser = new JSONParser(response);
        JSONObject tripCancelObj = jsonParser.getData();
        JSONArray userActionArray = null;
        String loginResult = null;
        String code = null;
        try {
            loginResult = tripCancelObj.getJSONArray("loginResult").getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            code = tripCancelObj.getJSONObject("result").getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            userActionArray = tripCancelObj.getJSONArray("userActions");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (loginResult != null) {
            cancelTripResultProcess(loginResult, userActionArray, tripCancelObj);
        } else if (code != null) {
            cancelTripResultProcess(code, userActionArray, tripCancelObj.optJSONObject("result"));
        } else if (userActionArray != null) {
            // This status string is created locally, so a reply carrying only userActions still
            // reaches the prompt.
            cancelTripResultProcess("USER_ACTION_REQUIRED_MANUAL", userActionArray, tripCancelObj);
        }
    }

    /**
     * The first argument is a status string compared with three values; any other value does
     * nothing.
     */
    private void cancelTripResultProcess(String loginResult, JSONArray userActions, JSONObject usableObject) {
        switch (loginResult) {
            case "OK":
                // A first action that carries options is handled as a prompt, and break skips the
                // dialog, the calendar removal and the re-fetch below. More than one action means
                // a follow-up question is needed.
                if (userActions != null && userActions.optJSONObject(0).optJSONArray("options") != null) {
                    userActionRequired(userActions, userActions.length() > 1);
                    break;
                }
                // The informational dialog appears only when both title and message are non-empty.
                if (!usableObject.optString("message").isEmpty() && !usableObject.optString("title").isEmpty()) {
                    CustomDialog card_fail_dialog = new CustomDialog(MyTripsActivity.this, usableObject.optString("title"), usableObject.optString("message"));
                    card_fail_dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), view -> card_fail_dialog.hide());
                    card_fail_dialog.showDialog(MyTripsActivity.this);
                }
                // The calendar entry for currentTrip's id is removed only when the calendar write
                // permission check succeeds.
                if (GlobalFunctionManager.chackIfPremetionIsGranted(this, "android.permission.WRITE_CALENDAR", Constatns.CALENDER_PREMETION_REQUEST_CODE, GlobalFunctionManager.PremetionPopUpType.calendar, false))
                    GlobalFunctionManager.removeEventFromCalender(this, currentTrip.getTripId());

                makeGetSingleTripCall();
                break;

            case "ERROR":
                try {
                    // For errors the title falls back to "Attention" and the message to an empty
                    // string; a failure while building the dialog is logged, and the trip is still
                    // re-fetched.
                    CustomDialog card_fail_dialog = new CustomDialog(MyTripsActivity.this, usableObject.optString("title", "Attention"), usableObject.optString("message", ""));
                    card_fail_dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), view -> card_fail_dialog.hide());
                    card_fail_dialog.showDialog(MyTripsActivity.this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                makeGetSingleTripCall();
                break;

            case "USER_ACTION_REQUIRED_MANUAL":
                userActionRequired(userActions, userActions.length() > 1);
                break;
        }
    }

    /**
     * Shows the first action's message with two buttons: Destructive for option 0 and Normal for
     * option 1. An option whose "abort" flag is true only closes the dialog; otherwise the cancel
     * request is sent again with the chosen action and option ids, and its reply comes back to
     * responseOfTripCancel. Example: actions [{actionID:5,
     * options:[{optionID:1},{optionID:2}]},{actionID:7, options:[{optionID:3},{optionID:4}]}].
     * Tapping option 0 opens the second dialog, and tapping its Normal button sends
     * tripCancel(5,1,7,4). Tapping option 1 first sends tripCancel(5,2,null,null).
     */
    private void userActionRequired(final JSONArray userActions, boolean haveSecondAction) {
        CustomDialog card_fail_dialog = new CustomDialog(MyTripsActivity.this, getResources().getString(R.string.attention), userActions.optJSONObject(0).optString("actionMessage"));
        card_fail_dialog.addButton(CustomDialog.ButtonType.Destructive, userActions.optJSONObject(0).optJSONArray("options").optJSONObject(0).optString("optionText"), view -> {
            card_fail_dialog.hide();
            if (haveSecondAction) {
                // The first option was chosen; ask the second action before cancelling with both answers
                CustomDialog secondActionDialog = new CustomDialog(MyTripsActivity.this, getResources().getString(R.string.attention), userActions.optJSONObject(1).optString("actionMessage"));
                secondActionDialog.addButton(CustomDialog.ButtonType.Destructive, userActions.optJSONObject(1).optJSONArray("options").optJSONObject(0).optString("optionText"), view1 -> {
                    secondActionDialog.hide();
                    // Whether the two-action request is sent depends only on the abort flag of the
                    // option picked in the second dialog.
                    if (!userActions.optJSONObject(1).optJSONArray("options").optJSONObject(0).optBoolean("abort", false)) {
                        IndicatorManager.showIndication(MyTripsActivity.this, getResources().getString(R.string.canceling_trip));
                        ConnectionManager.instance.tripCancel(MyTripsActivity.this, currentTrip,
                                userActions.optJSONObject(0).optInt("actionID"),
                                userActions.optJSONObject(0).optJSONArray("options").optJSONObject(0).optInt("optionID"),
                                userActions.optJSONObject(1).optInt("actionID"),
                                userActions.optJSONObject(1).optJSONArray("options").optJSONObject(0).optInt("optionID"), MyTripsActivity.this);
                    }

                });
                secondActionDialog.addButton(CustomDialog.ButtonType.Normal, userActions.optJSONObject(1).optJSONArray("options").optJSONObject(1).optString("optionText"), view1 -> {
                    secondActionDialog.hide();
                    if (!userActions.optJSONObject(1).optJSONArray("options").optJSONObject(1).optBoolean("abort", false)) {
                        IndicatorManager.showIndication(MyTripsActivity.this, getResources().getString(R.string.canceling_trip));
                        ConnectionManager.instance.tripCancel(MyTripsActivity.this, currentTrip,
                                userActions.optJSONObject(0).optInt("actionID"),
                                userActions.optJSONObject(0).optJSONArray("options").optJSONObject(0).optInt("optionID"),
                                userActions.optJSONObject(1).optInt("actionID"),
                                userActions.optJSONObject(1).optJSONArray("options").optJSONObject(1).optInt("optionID"), MyTripsActivity.this);
                    }

                });
                secondActionDialog.showDialog(MyTripsActivity.this);
            } else {
                card_fail_dialog.hide();
                // With a single action, the request carries only the first pair of ids, and the
                // second pair is null.
                if (!userActions.optJSONObject(0).optJSONArray("options").optJSONObject(0).optBoolean("abort", false)) {
                    IndicatorManager.showIndication(MyTripsActivity.this, getResources().getString(R.string.canceling_trip));
                    ConnectionManager.instance.tripCancel(MyTripsActivity.this, currentTrip,
                            userActions.optJSONObject(0).optInt("actionID"),
                            userActions.optJSONObject(0).optJSONArray("options").optJSONObject(0).optInt("optionID"), null, null, MyTripsActivity.this);
                }
            }

        });
        // Option 1 of the first action always sends at once with just the first pair, even when a
        // second action exists.
        card_fail_dialog.addButton(CustomDialog.ButtonType.Normal, userActions.optJSONObject(0).optJSONArray("options").optJSONObject(1).optString("optionText"), view -> {
            card_fail_dialog.hide();
            if (!userActions.optJSONObject(0).optJSONArray("options").optJSONObject(1).optBoolean("abort", false)) {
                IndicatorManager.showIndication(MyTripsActivity.this, getResources().getString(R.string.canceling_trip));
                ConnectionManager.instance.tripCancel(MyTripsActivity.this, currentTrip,
                        userActions.optJSONObject(0).optInt("actionID"),
                        userActions.optJSONObject(0).optJSONArray("options").optJSONObject(1).optInt("optionID"), null, null, MyTripsActivity.this);
            }

        });
        card_fail_dialog.showDialog(MyTripsActivity.this);
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject response, boolean wasSuccess, boolean isInformativeText) {

    }

    @Override
    public void onTripClicked(Trip trip) {
        // Setting currentTrip here is what makes the details panel's buttons act on this trip
        // through tripDetailsButtonClick.
        currentTrip = trip;
        // The panel is added over the tabs rather than replacing them, and it goes on the back
        // stack so Back removes it. The "tripDetails" tag is the one the Trip reply looks up.
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.return_right_in, R.anim.return_left_out).
                add(fragmentContainer.getId(), TripDetailsFragment.newInstance(trip), "tripDetails").addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void showMyCarClick(Trip trip) {
        // Uses the same request as the car-location step after the customer-arrived check, with
        // the "looking for your car" indicator text.
        currentTrip = trip;
        makeCarLocationByTripCall(currentTrip, false);
    }

    @Override
    public void rateMyDriverClick(Trip trip) {
        currentTrip = trip;
        // Checks a static connectivity flag; without a connection, only the no-network dialog
        // appears.
        if (NetworkChangeListenerBroadcast.haveConnection) {
            Intent intent = new Intent(this, DriverRatingActivity.class);
            intent.putExtra("trip", trip);
            // The trip goes along as an extra together with makeTripCall set to false.
            intent.putExtra("makeTripCall", false);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
        }

    }

    /**
     * The network check comes before currentTrip is replaced. The trip goes out in the map's
     * BOOK_TRIP_AGAIN broadcast, and this screen then finishes.
     */
    @Override
    public void bookTripAgain(Trip trip) {
        if (!NetworkChangeListenerBroadcast.haveConnection) {
            NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
            return;
        }

        currentTrip = trip;
        Intent bookAgainTripBroadcatIntent = new Intent();
        // Identifies this screen as the sender to whatever handles BOOK_TRIP_AGAIN.
        bookAgainTripBroadcatIntent.putExtra("className", "MyTripsActivity");
        bookAgainTripBroadcatIntent.setAction(Constatns.BOOK_TRIP_AGAIN);
        bookAgainTripBroadcatIntent.putExtra("tripObject", trip);
        sendBroadcast(bookAgainTripBroadcatIntent);
        finish();
    }

    @Override
    public void showInstructionsClick(Trip trip) {
        currentTrip = trip;
        makeCarLocationByTripCall(currentTrip, true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void addTripToFavorite(Trip trip) {
        currentTrip = trip;
        // The keyboard is shown before the dialog is built, for typing the nickname.
        GlobalFunctionManager.showKeyboard(this);
        addTripToFavoriteDialog = new CarmelDialog(this, CarmelDialog.DialogType.popUp);
        if (addTripToFavoriteDialog.getWindow() != null) {
            // requestFeature has to come before setContentView below, because Android rejects
            // window feature requests once content has been added.
            addTripToFavoriteDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            addTripToFavoriteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        addTripToFavoriteDialog.setContentView(R.layout.update_trip_to_fav_dialog_layout);
        TextView saveBtn = (TextView) addTripToFavoriteDialog.findViewById(R.id.save_btn);
        TextView cancelBtn = (TextView) addTripToFavoriteDialog.findViewById(R.id.cancel_btn);
        TextView dialogTitle = (TextView) addTripToFavoriteDialog.findViewById(R.id.title_text);
        TextView firstAddress = (TextView) addTripToFavoriteDialog.findViewById(R.id.first_address_text);
        TextView secondAddress = (TextView) addTripToFavoriteDialog.findViewById(R.id.second_address_text);
        TextView dialogDescription = (TextView) addTripToFavoriteDialog.findViewById(R.id.dialog_description_text_view);
        EditText tripNickNameEt = (EditText) addTripToFavoriteDialog.findViewById(R.id.nick_name_et);

        dialogDescription.setText(getResources().getString(R.string.favorite_trip_nickname_dialog));
        firstAddress.setText(trip.getAddrPu().getAddressDescription());
        secondAddress.setText(trip.getAddrDo().getAddressDescription());
        dialogTitle.setText(getResources().getString(R.string.save_trip_to_favorite));

        // Without a connection the dialog stays open, so the user can try again. With one, a
        // RecentTrip in "Insert" mode is sent carrying the typed nickname, which may be empty; the
        // reply goes to responseToAddTripToFavorites.
        saveBtn.setOnClickListener(view -> {
            if (NetworkChangeListenerBroadcast.haveConnection) {
                Drawable goodEditTextDrawable = ContextCompat.getDrawable(MyTripsActivity.this, R.drawable.white_background_black_border);
                tripNickNameEt.setBackground(goodEditTextDrawable);
                RecentTrip recentTrip = new RecentTrip();
                recentTrip.setAddrDo(trip.getAddrDo());
                recentTrip.setAddrPu(trip.getAddrPu());
                recentTrip.setTripId(trip.getTripId());
                recentTrip.setUpdateMode("Insert");
                recentTrip.setTripNickName(tripNickNameEt.getText().toString());
                recentTrip.setFavorite(true);
                ConnectionManager.instance.addRecentTripToFavorite(MyTripsActivity.this, recentTrip, MyTripsActivity.this);
                addTripToFavoriteDialog.dismiss();
            } else {
                NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
            }
        });

        cancelBtn.setOnClickListener(view -> addTripToFavoriteDialog.dismiss());
        // Clears the field on every dismissal, whether it comes from save, cancel or the system.
        addTripToFavoriteDialog.setOnDismissListener(dialog -> addTripToFavoriteDialog = null);
        addTripToFavoriteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        addTripToFavoriteDialog.show();
    }

    @Override
    public void readyToGoClick(Trip trip) {
        currentTrip = trip;
        IndicatorManager.showIndication(MyTripsActivity.this, getResources().getString(R.string.updating_info));
        // The indicator stays up until respondToCustArrived handles the reply.
        CustArrived custArrived = new CustArrived();
        custArrived.setTripId(trip.getTripId());
        custArrived.setTerminalId(0);
        // "VerifyTerminal" takes precedence over "CustArrived". When neither option is present,
        // the request carries only the trip id. The terminal id is 0 in every case: a trip holds
        // no terminal id of its own.
        if (Arrays.asList(trip.getTripOptions()).contains("VerifyTerminal")) {
            custArrived.setVerifyTerminal(true);
            custArrived.setMarkCustArrived(false);
            custArrived.setUpdateTerminal(false);
            custArrived.setTerminalId(0);
        } else if (Arrays.asList(trip.getTripOptions()).contains("CustArrived")) {
            custArrived.setVerifyTerminal(false);
            custArrived.setMarkCustArrived(true);
            custArrived.setUpdateTerminal(true);
            custArrived.setTerminalId(0);
        }
        ConnectionManager.instance.custArrived(this, custArrived, this);
    }

    @Override
    public void addTipAndOtherClick(Trip trip) {
        currentTrip = trip;
        IndicatorManager.showIndication(MyTripsActivity.this, getResources().getString(R.string.loading_payment_info));
        // Differs from payForRideClick only in chargeType, which respondToTripCharge later reads
        // from the server reply to choose the screen to open.
        TripCharge tripCharge = new TripCharge();
        tripCharge.setCharge(false);
        tripCharge.setChargeType("ExtraCharge");
        tripCharge.setFare(trip.getFare());
        tripCharge.setFop(trip.getFop());
        tripCharge.setTipOptionDefaultSeq(1);
        tripCharge.setTripId(trip.getTripId());
        tripCharge.setUseCarCash(false);
        ConnectionManager.instance.tripCharge(this, tripCharge, this);
    }

    @Override
    public void payForRideClick(Trip trip) {
        currentTrip = trip;
        IndicatorManager.showIndication(MyTripsActivity.this, getResources().getString(R.string.loading_payment_info));
        // Built from the trip's fare, fop and id; "PrepayRide" leads to the payment screen when
        // the reply comes back.
        TripCharge tripCharge = new TripCharge();
        tripCharge.setCharge(false);
        tripCharge.setChargeType("PrepayRide");
        tripCharge.setFare(trip.getFare());
        tripCharge.setFop(trip.getFop());
        tripCharge.setTipOptionDefaultSeq(1);
        tripCharge.setTripId(trip.getTripId());
        tripCharge.setUseCarCash(false);
        ConnectionManager.instance.tripCharge(this, tripCharge, this);
    }

    @Override
    public void cancelTripClickListener(Trip trip) {
        currentTrip = trip;
        Log.d("buttonClick", "C");
        IndicatorManager.showIndication(MyTripsActivity.this, getResources().getString(R.string.checking_policy));
        Log.d("buttonClick", "D");
        TripCancel tripCancel = new TripCancel();
        tripCancel.setTripId(trip.getTripId());
        tripCancel.setTrip(trip);
        // The first cancel request carries four null ids, meaning no user-action answers yet; if
        // the server requires answers, responseOfTripCancel prompts for them and sends the request
        // again with the chosen ids.
        ConnectionManager.instance.tripCancel(this, currentTrip, null, null, null, null, this);
    }

    /**
     * The reply comes back as the Trip connection type, which refreshes the open details panel and
     * passes the trip to GlobalFunctionManager.
     */
    public void makeGetSingleTripCall() {
        if (currentTrip != null)
            ConnectionManager.instance.getSingleTrip(MyTripsActivity.this, currentTrip.getTripId(), this);
    }

    /**
     * Routes the details panel's buttons to the same handlers the list rows use, always with
     * currentTrip as set by onTripClicked; enum values without a case do nothing.
     */
    public void tripDetailsButtonClick(TripDetailsFragment.ButtonOptionType buttonOptionType) {
        switch (buttonOptionType) {
            case showMyCar:
                showMyCarClick(currentTrip);
                break;
            case readyToGo:
                readyToGoClick(currentTrip);
                break;
            case payForRide:
                payForRideClick(currentTrip);
                break;
            case tipAndToll:
                addTipAndOtherClick(currentTrip);
                break;
            case saveToFavorite:
                addTripToFavorite(currentTrip);
                break;
            case pickUpInstruction:
                showInstructionsClick(currentTrip);
                break;
            case bookAgain:
                bookTripAgain(currentTrip);
                break;
            case driverRating:
                rateMyDriverClick(currentTrip);
                break;
            case cancelTrip:
                cancelTripClickListener(currentTrip);
                break;
        }
    }

    /**
     * The flag only changes the indicator text; the request is the same either way, and its reply
     * is handled by responseOfCarLocation.
     */
    public void makeCarLocationByTripCall(Trip trip, boolean lookingForInstruction) {
        IndicatorManager.showIndication(MyTripsActivity.this, lookingForInstruction ? getResources().getString(R.string.getting_instruction) : getResources().getString(R.string.looking_for_your_car));
        ConnectionManager.instance.carLocationByTrip(MyTripsActivity.this, trip.getTripId(), MyTripsActivity.this, false);
    }

    /**
     * Declares a single no-argument callback, updateTripList.
     */
    public interface MyTripsFinishLoadInterface {
        void updateTripList();
    }

    /**
     * An inner, non-static class, so its branches call this activity's methods directly and act on
     * its currentTrip.
     */
    class UpdateTripBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(Constatns.UPDATE_TRIP_BROADCAST_ACTION)) {
                    // A missing "tripPosition" extra becomes -1, which updateSingleTrip treats as
                    // a redraw of the whole future list.
                    updateSingleTrip(intent.getIntExtra("tripPosition", -1));
                } else if (intent.getAction().equals(Constatns.UPDATE_TRIP_DETAILS_BROADCAST_ACTION)) {
                    makeGetSingleTripCall();
                } else if (intent.getAction().equals(Constatns.START_SHOW_MY_CAR_FROM_TERMINAL_SELECTION)) {
                    // Same two steps as the non-verify branch of respondToCustArrived: re-fetch
                    // currentTrip, then request its car location.
                    makeGetSingleTripCall();
                    makeCarLocationByTripCall(currentTrip, false);
                }
            }
        }
    }


}
