/*
 * Shows the screen that confirms a booked trip, built from the Trip passed in the "trip" intent
 * extra, and lets the rider see the car, get pickup instructions, report arrival, add the trip to
 * the calendar or leave. The trip's option strings decide which buttons appear, and button
 * handlers send requests through the ConnectionManager singleton with this activity as delegate.
 * Each reply comes back through connectionManagerDidReceiveResponse, which routes by connection
 * type to refresh the trip, open the show-my-car screen, open terminal selection for a result, or
 * store the updated customer. Calendar saving passes through a permission check whose result
 * returns in onRequestPermissionsResult, with didAlwaysPostClicked recording which control started
 * it.
 */
package com.norlazo.clientLibrary.TripCreator.Activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.CustArrivedJSONParser;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.CustArrived;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.MyTrips.MyTripsActivity;
import com.norlazo.clientLibrary.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class BookingConfirmationActivity extends BaseActivity implements ConnectionManagerDelegate {

    ImageView homeBtn;
    protected TextView tripId, bookAnotherRide, checkRides, showMyCarBtn, showCarIsText, puInstructions, gotLaggageBtn, onlyThisTripToAddToCalender;
    protected ConstraintLayout saveToCalendartLayout;
    protected ViewSwitcher viewSwitcher;
    /**
     * Request code for TerminalSelectionActivity; onActivityResult matches results against it.
     */
    public static int TERMINAL_SELECTION = 70;
    protected CheckBox saveToCalInd;
    /**
     * Replaced by server data in Trip responses and by the "trip" extra returned from terminal
     * selection.
     */
    public Trip confirmedTrip;
    /**
     * Set from confirmedTrip in onCreate and onActivityResult; car-location requests send this id,
     * not confirmedTrip directly.
     */
    public int currentTripId;
    /**
     * Arrival request state; the click listener fills it before sending and each CustArrived
     * response replaces it with the server's copy.
     */
    CustArrived currentCustArrived = new CustArrived();
    /**
     * Guards against adding the same trip to the calendar twice; it becomes false only in the
     * success callback of addEventToCalender.
     */
    boolean notAddedToCalender = true;
    //Rate us pop up
    //--------------------------------------------------------------------------------------------------
    public void showRateUsPopUp(boolean isFirstTrip) {
        // The dialog is built only for a first trip; otherwise nothing is shown.
        if (isFirstTrip) {
            BookingConfirmationActivity activity = this;
            CustomDialog dialog = new CustomDialog(activity, getResources().getString(R.string.rate_our_app), getResources().getString(R.string.rate_app_description));
            // Feedback is not opened here: a broadcast with the GO_TO_FEEDBACK action and this
            // class name is sent for a receiver elsewhere to handle.
            dialog.addButton(CustomDialog.ButtonType.Normal, getResources().getString(R.string.send_feedback), view -> {
                dialog.hide();
                Intent intent = new Intent();
                intent.setAction(Constatns.GO_TO_FEEDBACK);
                intent.putExtra("className", "BookingConfirmationActivity");
                activity.sendBroadcast(intent);
            });

            dialog.addButton(CustomDialog.ButtonType.Normal, getResources().getString(R.string.rate), view -> {
                Uri uri = Uri.parse(Constatns.APP_STORE_LINK);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The dialog is hidden only after the store page starts; if no app can handle the
                // link, the exception is printed and the dialog stays open.
                try {
                    activity.startActivity(intent);
                    dialog.hide();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            });
            dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), view -> dialog.hide());
            dialog.showDialog(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_confirmed);
        // Static flag on MapActivity, set as this screen opens so the map side sees it when the
        // rider returns.
        MapActivity.startPickUpAnimation = true;
        // The activity requires the "trip" extra; the tripId read on the next line uses it at
        // once.
        confirmedTrip = (Trip) getIntent().getSerializableExtra("trip");
        currentTripId = confirmedTrip.getTripId();

        boolean startShowMyCar = getIntent().getBooleanExtra("start_show_my_car", false);
        // When asked to show the car at start, the trip is refetched and the car location
        // requested before the views exist; both replies arrive later through the delegate
        // methods.
        if (startShowMyCar) {
            ConnectionManager.instance.getSingleTrip(this, confirmedTrip.getTripId(), this);
            makeCarLocationByTripServerCall(false);
        }
        initViews();
        // Runs after initViews, so the broadcast goes out once the screen's views and listeners
        // are set.
        resetMapActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the calendar permission request; other request codes are left to the base
        // class.
        if (requestCode == Constatns.CALENDER_PREMETION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // didAlwaysPostClicked tells whether the checkbox or the one-trip button asked.
                // Re-checking the box re-runs its change listener when it was unchecked, which
                // then adds the event and sends the preference; the one-trip path calls
                // saveToCalender directly.
                if (didAlwaysPostClicked) {
                    saveToCalInd.setChecked(true);
                } else {
                    saveToCalender(false);
                }
            }else{
                // A denied or cancelled request leaves the auto-post box unchecked.
                saveToCalInd.setChecked(false);
            }
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
    }

    protected void initViews() {
        tripId = (TextView) findViewById(R.id.trip_id);
        bookAnotherRide = (TextView) findViewById(R.id.book_another_ride);
        checkRides = (TextView) findViewById(R.id.check_rides);
        saveToCalInd = (CheckBox) findViewById(R.id.save_to_calendar);
        showMyCarBtn = (TextView) findViewById(R.id.show_me_my_car_btn);
        showCarIsText = (TextView) findViewById(R.id.show_car_is_text);
        puInstructions = (TextView) findViewById(R.id.pu_instructions_btn);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        gotLaggageBtn = (TextView) findViewById(R.id.got_my_luggage_btn);
        homeBtn = (ImageView) findViewById(R.id.home_btn);
        saveToCalendartLayout = (ConstraintLayout) findViewById(R.id.save_to_calendar_layout);
        onlyThisTripToAddToCalender = (TextView) findViewById(R.id.only_this_trip_to_add_to_calender);
        //set visibility
        gotLaggageBtn.setVisibility(confirmedTrip.getAddrPu().isAirport() ? View.VISIBLE : View.GONE);
        //set data
        tripId.setText(confirmedTrip.getTripId() + "");
        // The popup flag is true only when the options array exists and contains "FirstTrip"; a
        // null array counts as false.
        showRateUsPopUp(confirmedTrip.getTripOptions() == null ? false :
                Arrays.asList(confirmedTrip.getTripOptions()).contains("FirstTrip") ? true : false);
        if (confirmedTrip.getTripOptions() != null) {
            updateVisibleButtons(confirmedTrip.getTripOptions());
        }
        // Listeners are attached before the auto-post block, so checking the box there runs the
        // checked-change listener when the box was unchecked.
        setListeners();
        // With auto-post already on for the customer the controls are hidden and the box is
        // checked, which asks to save this trip to the calendar too.
        if (Cust.getInstance().isAutoPostToCalendar()) {
            saveToCalInd.setVisibility(View.GONE);
            saveToCalendartLayout.setVisibility(View.GONE);
            saveToCalInd.setChecked(true);
        }
    }


    /**
     * Both "book another ride" and the home icon just close this screen, going back to whatever
     * started it.
     */
    protected View.OnClickListener anotherRideBookingClickListener = view -> {
        finish();
    };

    protected View.OnClickListener seeRidesClickListener = view -> {
        Intent intent;
        try {
            // Looks first for a MyTripsActivity inside the running app's own package, so a host
            // app can supply its own screen; if that class is missing, the library's
            // MyTripsActivity is used.
            intent = new Intent(BookingConfirmationActivity.this, Class.forName(getPackageName() + ".MyTrips.MyTripsActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            intent = new Intent(BookingConfirmationActivity.this, MyTripsActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // This screen is finished after opening the trips list, so back from there does not return
        // here.
        finish();
    };

    protected View.OnClickListener custArrivedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            currentCustArrived.setTripId(confirmedTrip.getTripId());
            // Each tap resets the terminal to 0 before the mode flags are chosen from the trip
            // options.
            currentCustArrived.setTerminalId(0);
            if (Arrays.asList(confirmedTrip.getTripOptions()).contains("VerifyTerminal")) {
                currentCustArrived.setVerifyTerminal(true);
                currentCustArrived.setMarkCustArrived(false);
                currentCustArrived.setUpdateTerminal(false);
            }
            // Checked after "VerifyTerminal", so when both options are present the request marks
            // arrival rather than verifying the terminal.
            if (Arrays.asList(confirmedTrip.getTripOptions()).contains("CustArrived")) {
                currentCustArrived.setVerifyTerminal(false);
                currentCustArrived.setMarkCustArrived(true);
                currentCustArrived.setUpdateTerminal(false);
            }

            // Both option branches clear updateTerminal, so the request is sent; with neither
            // option present the flag keeps whatever the last response set.
            if (!currentCustArrived.isUpdateTerminal()) {
                IndicatorManager.showIndication(BookingConfirmationActivity.this, BookingConfirmationActivity.this.getResources().getString(R.string.updating_info));
                ConnectionManager.instance.custArrived(BookingConfirmationActivity.this, currentCustArrived, BookingConfirmationActivity.this);
            }
        }
    };

    protected View.OnClickListener pickUpInstructionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            IndicatorManager.showIndication(BookingConfirmationActivity.this, BookingConfirmationActivity.this.getResources().getString(R.string.getting_instruction));
            // Sends the same car-location-by-trip request as the show-my-car button, so the reply
            // is handled by responseOfCarLocation and opens the same screen.
            ConnectionManager.instance.carLocationByTrip(BookingConfirmationActivity.this, currentTripId, BookingConfirmationActivity.this, false);
        }
    };

    /**
     * Records whether the latest calendar save came from the auto-post checkbox (true) or the
     * one-trip button (false), for the permission callback.
     */
    boolean didAlwaysPostClicked = false;
    protected void setListeners() {
        bookAnotherRide.setOnClickListener(anotherRideBookingClickListener);
        checkRides.setOnClickListener(seeRidesClickListener);
        // Adds only this trip to the calendar, without changing the customer's auto-post setting.
        onlyThisTripToAddToCalender.setOnClickListener(view -> saveToCalender(false));
        BookingConfirmationActivity activity = this;
        showMyCarBtn.setOnClickListener(view -> activity.makeCarLocationByTripServerCall(false));
        homeBtn.setOnClickListener(anotherRideBookingClickListener);
        gotLaggageBtn.setOnClickListener(custArrivedClickListener);
        puInstructions.setOnClickListener(pickUpInstructionsClickListener);
        saveToCalInd.setOnCheckedChangeListener((compoundButton, b) -> {
            // Only checking the box adds this trip; unchecking removes nothing from the calendar
            // and only changes the stored preference below.
            if (b) {
                saveToCalender(true);
            }
            // The customer preference is updated on the server only when calendar permission is
            // already granted; the reply is handled in responseOfCustUpdate.
            if(GlobalFunctionManager.chackIfPremetionIsGranted(activity, Manifest.permission.WRITE_CALENDAR,
                    Constatns.CALENDER_PREMETION_REQUEST_CODE, GlobalFunctionManager.PremetionPopUpType.calendar, false)){
                Cust.getInstance().setAutoPostToCalendar(b);
                ConnectionManager.instance.custUpdate(activity, Cust.getInstance(), activity,
                        Cust.UpdateGroup.profile, true);
            }
        });
    }
    //trip queries
    //-----------------------------------------------------------------------------------------------------------
    public void makeCarLocationByTripServerCall(boolean isUpdate) {
        // isUpdate only chooses the progress message; the request is the same in both cases.
        if (isUpdate) {
            IndicatorManager.showIndication(this, getResources().getString(R.string.updating_info));
        } else {
            IndicatorManager.showIndication(this, getResources().getString(R.string.looking_for_your_car));
        }
        ConnectionManager.instance.carLocationByTrip(this, currentTripId, this, false);
    }

    //calendar stuff
    //-----------------------------------------------------------------------------------------------------------

    protected void saveToCalender(boolean didAlwaysPostClicked) {
        // Stored before the guard so onRequestPermissionsResult knows which control started this
        // save even when permission must be asked for.
        this.didAlwaysPostClicked = didAlwaysPostClicked;
        // Once the trip has been added, later calls do nothing, so checking the box and pressing
        // the one-trip button cannot add it twice.
        if (!notAddedToCalender)
            return;
        if(GlobalFunctionManager.chackIfPremetionIsGranted(this, Manifest.permission.WRITE_CALENDAR,
                Constatns.CALENDER_PREMETION_REQUEST_CODE, GlobalFunctionManager.PremetionPopUpType.calendar, true)){
            BookingConfirmationActivity activity = this;
            // The callback runs after the event is written: it blocks further adds, shows a toast
            // and hides the one-trip button.
            GlobalFunctionManager.addEventToCalender(this, confirmedTrip, () -> {
                activity.notAddedToCalender = false;
                Toast.makeText(activity, activity.getResources().getString(R.string.trip_added_to_calendar), Toast.LENGTH_LONG).show();
                onlyThisTripToAddToCalender.setVisibility(View.INVISIBLE);
            });
        } else{
            // Without permission a checkbox-started save unchecks the box again; the grant handler
            // re-checks it if the user allows access.
            if(didAlwaysPostClicked){
                saveToCalInd.setChecked(false);
            }
        }
    }

    //UI
    //-----------------------------------------------------------------------------------------------------------
    //determines what button should be shown / active
    protected void updateVisibleButtons(String[] tripOptionsStringArray) {
        // For options ["CarLocation","CustArrived"]: switcher shows child 0, pickup instructions
        // are hidden, the luggage button is shown, and the calendar button is hidden.
        if (Arrays.asList(tripOptionsStringArray).contains("CarLocation")) {
            viewSwitcher.setDisplayedChild(0);
            viewSwitcher.setVisibility(View.VISIBLE);
        } else {
            // Without "CarLocation", a non-empty car location message shows switcher child 1 with
            // that text; with no message the switcher is removed from the layout.
            if (confirmedTrip.getCarLocationMessage() != null && !confirmedTrip.getCarLocationMessage().isEmpty()) {
                viewSwitcher.setVisibility(View.VISIBLE);
                showCarIsText.setText(confirmedTrip.getCarLocationMessage());
                viewSwitcher.setDisplayedChild(1);
            } else {
                viewSwitcher.setVisibility(View.GONE);
            }
        }
        if (Arrays.asList(tripOptionsStringArray).contains("PickUpInstructions")) {
            puInstructions.setVisibility(View.VISIBLE);
        } else {
            puInstructions.setVisibility(View.GONE);
        }

        if (Arrays.asList(tripOptionsStringArray).contains("CustArrived")) {
            gotLaggageBtn.setVisibility(View.VISIBLE);
        } else {
            gotLaggageBtn.setVisibility(View.GONE);
        }

        if (Arrays.asList(tripOptionsStringArray).contains("PostTripCalendar")) {
            onlyThisTripToAddToCalender.setVisibility(View.VISIBLE);
        } else {
            onlyThisTripToAddToCalender.setVisibility(View.GONE);
        }
    }

    //==================================================================================
    //    Override Methods
    //==================================================================================

    @Override
    public void onBackPressed() {
        //DISABLED
    }

    //==================================================================================
    //    Response
    //==================================================================================

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject jsonObject, boolean success, ConnectionManager.ConnectionType type, boolean isAuto) {
        // Dispatches each reply by its connection type; types not listed here are ignored.
        if (type == ConnectionManager.ConnectionType.CustArrived) {
            IndicatorManager.hideIndication();
            // A null body only hides the progress indicator and leaves the arrival state
            // unchanged.
            if (jsonObject != null) {
                gotLaggageBtn.setClickable(true);
                CustArrivedJSONParser cp = new CustArrivedJSONParser(jsonObject);
                // The server's copy replaces the local request, so its flags decide the next step
                // and the next tap starts from them.
                currentCustArrived = new CustArrived(cp.getData());
                if (success) {
                    if (currentCustArrived.isVerifyTerminal()) {
                        //show terminal selection page
                        IndicatorManager.hideIndication();
                        // The terminal list is handed to the selection screen through the
                        // DataManager singleton, not the intent; the result comes back in
                        // onActivityResult under TERMINAL_SELECTION.
                        DataManager.getInstance().currentAvailableTerminals = new ArrayList<>(Arrays.asList(currentCustArrived.getTerminalList()));
                        Intent intent = new Intent(BookingConfirmationActivity.this, TerminalSelectionActivity.class);
                        intent.putExtra("trip", confirmedTrip);
                        intent.putExtra("fromActivity", TerminalSelectionActivity.FromActivity.bookingConfirmationActivity);
                        startActivityForResult(intent, TERMINAL_SELECTION);
                    } else {
                        // Replies that were not user-started do not trigger the follow-up car
                        // location and trip refresh.
                        if(!isAuto){
                            // After a successful arrival mark the car location and the trip are
                            // requested again to reflect the new state.
                            makeCarLocationByTripServerCall(true);
                            ConnectionManager.instance.getSingleTrip(BookingConfirmationActivity.this, confirmedTrip.getTripId(), BookingConfirmationActivity.this);
                        }
                    }
                } else {
                    //show error
                    JSONParser errorParser = new JSONParser(jsonObject);
                    IndicatorManager.showSimpleDialog(this, errorParser.getResultTitle(), errorParser.getResultMessage(), false);
                }
            }
        } else if (type == ConnectionManager.ConnectionType.Trip) {
            IndicatorManager.hideIndication();
            if (success && jsonObject != null) {
                JSONParser parser = new JSONParser(jsonObject);
                if (parser.getData() != null) {
                    // The refreshed trip replaces confirmedTrip and is passed to updateTrip;
                    // currentTripId is not changed here.
                    confirmedTrip = new Trip(parser.getData());
                    GlobalFunctionManager.updateTrip(this, confirmedTrip, confirmedTrip.getTripId());
                }
            }
        } else if (type == ConnectionManager.ConnectionType.LocationByTrip) {
            responseOfCarLocation(jsonObject, success);
        }else if (type == ConnectionManager.ConnectionType.CustUpdate){
            responseOfCustUpdate(jsonObject, success);
        }
    }

    /**
     * Required by ConnectionManagerDelegate; this screen takes no action on multiple-call replies.
     */
    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject jsonObject, boolean success, boolean isAuto){

    }

    private void responseOfCustUpdate(JSONObject jsonObject, boolean success) {
        JSONParser parser = new JSONParser(jsonObject);
        // On success the customer singleton is replaced with the server's data, so the auto-post
        // setting matches what the server stored.
        if(success){
            Cust.setInstance(parser.getData());
        }
    }

    protected void responseOfCarLocation(JSONObject jsonObject, boolean success) {
        IndicatorManager.hideIndication();
        if (jsonObject != null) {
            if (success) {
                Bundle bundle = new Bundle();
                // The next screen gets the raw reply as a JSON string with makeRequestCarLocation
                // set to false, plus the trip id.
                bundle.putString("serverResponse", jsonObject.toString());
                bundle.putBoolean("makeRequestCarLocation", false);
                bundle.putInt("tripId", confirmedTrip.getTripId());
                Intent i = GlobalFunctionManager.getShowMyCarIntent(this);
                i.putExtra("bundle", bundle);
                // The no_change animations make the move to the car screen show no visible
                // transition.
                i.putExtra("resetMapActivity", true);
                startActivity(i);
                overridePendingTransition(R.anim.no_change, R.anim.no_change);
            } else {
                //show error
                JSONParser parser = new JSONParser(jsonObject);
                IndicatorManager.showSimpleDialog(this, parser.getResultTitle(), parser.getResultMessage(), false);
            }
        }
    }

    //==================================================================================
    //    Helpers
    //==================================================================================
    public void resetMapActivity() {
        Intent intent = new Intent();
        intent.setAction(Constatns.REMOVE_FRAGMENTS_ACTIVITY_ACTION);
        // The broadcast carries this class name so the receiver knows which screen sent it.
        intent.putExtra("className", "BookingConfirmationActivity");
        sendBroadcast(intent);
    }

    //==================================================================================
    //    activity for result
    //==================================================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only terminal-selection results are handled; a cancelled selection leaves the current
        // trip as it was.
        if (requestCode == TERMINAL_SELECTION) {
            if (resultCode == RESULT_OK) {
                // The selection screen returns the updated trip, which replaces the local copy and
                // its id before any follow-up request uses them.
                confirmedTrip = (Trip) data.getSerializableExtra("trip");
                currentTripId = confirmedTrip.getTripId();
                boolean startShowMyCar = data.getBooleanExtra("start_show_my_car", false);
                // Matches the start-up flow in onCreate, but with the "updating" progress message.
                if (startShowMyCar) {
                    makeCarLocationByTripServerCall(true);
                    ConnectionManager.instance.getSingleTrip(BookingConfirmationActivity.this, confirmedTrip.getTripId(), BookingConfirmationActivity.this);
                }
            }
        }
    }
}
