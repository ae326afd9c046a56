/*
 * Lets the user pick an airport terminal for a trip, sends that choice to the server as a
 * customer-arrived update, and then navigates according to the screen that opened it. The trip and
 * the launching screen come from intent extras. The list adapter wraps DataManager's current
 * terminal list and calls updateTripTerminal on a tap, which sends a CustArrived request through
 * ConnectionManager with this activity as delegate. connectionManagerDidReceiveResponse then
 * decides where to go next. When opened from the map, the back button is hidden and back presses
 * are ignored, so the exits are cancel or a successful update.
 */
package com.norlazo.clientLibrary.TripCreator.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedViews.CustomBackButton;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.CustArrived;
import com.norlazo.clientLibrary.Modules.Terminal;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Adapters.TerminalRecyclerAdapter;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

/**
 * Acts as the ConnectionManager delegate, so the outcome of the terminal update arrives in
 * connectionManagerDidReceiveResponse.
 */
public class TerminalSelectionActivity extends BaseActivity implements ConnectionManagerDelegate {
    /**
     * Read from the "trip" extra; its pickup address supplies the airline and airport codes for
     * the request, and it is passed back to the confirmation screen.
     */
    Trip tripToUpdate;
    /**
     * Read from the "fromActivity" extra; cancel, back and the success response all branch on it,
     * and a null value matches none of the branches.
     */
    FromActivity fromActivity;
    RecyclerView terminalRecyclerView;
    TerminalRecyclerAdapter terminalAdapter;

    TextView toolBarTextView;
    TextView cancelTerminalSelectionBtn;
    CustomBackButton backButton;

    /**
     * Identifies the launching screen, which decides both how this activity exits and whether back
     * is allowed.
     */
    public enum FromActivity {
        mapActivity,
        bookingConfirmationActivity,
        appNotifyActivity,
        myTripsActivity,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_selecting);

        // Both extras must be read before initViews, because initViews checks fromActivity to hide
        // the back button.
        tripToUpdate = (Trip) getIntent().getSerializableExtra("trip");
        fromActivity = (FromActivity) getIntent().getSerializableExtra("fromActivity");

        initViews();

        // Only the map launch broadcasts a request to remove a fragment from the screens listening
        // for that action.
        if (fromActivity == FromActivity.mapActivity) {

            //remove show my car fragment
            Intent i = new Intent();
            // The "className" extra tells receivers which fragment to drop.
            i.putExtra("className", "ShowMyCar");
            i.setAction(Constatns.REMOVE_FRAGMENTS_ACTIVITY_ACTION);
            sendBroadcast(i);
        }

    }


    private void initViews() {
        toolBarTextView = findViewById(R.id.tool_bar_text_view);
        // The toolbar view in this layout must be an AutofitTextView, or this cast throws
        // ClassCastException.
        AutofitTextView autofitTextView = (AutofitTextView) toolBarTextView;
        // Caps the auto-fitted toolbar text at 18dp, so it only shrinks below that size to fit.
        autofitTextView.setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        terminalRecyclerView = findViewById(R.id.terminal_recycler_view);
        // The method reference satisfies the adapter's FragmentCommunication callback, so tapping
        // a terminal calls updateTripTerminal directly.
        terminalAdapter = new TerminalRecyclerAdapter(this, DataManager.getInstance().currentAvailableTerminals, this::updateTripTerminal);
        terminalRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        terminalRecyclerView.setAdapter(terminalAdapter);

        //Action Buttons
        cancelTerminalSelectionBtn = findViewById(R.id.cancel_terminal_selection_btn);
        cancelTerminalSelectionBtn.setOnClickListener(view ->
                cancelTerminalSelection()
        );

        backButton = findViewById(R.id.back_button);
        // From the map there is no way back, so the back button is hidden here and onBackPressed
        // is a no-op.
        if (fromActivity == FromActivity.mapActivity) {
            backButton.setVisibility(View.GONE);
        }


    }

    /**
     * Returns to the booking confirmation for the map and booking-confirmation launches, and
     * simply finishes for the other launches.
     */
    private void cancelTerminalSelection() {
        if (fromActivity == FromActivity.mapActivity || fromActivity == FromActivity.bookingConfirmationActivity) {
            Intent confirmationIntent;
            try {
                // Looks for the confirmation activity under the host app's package name first, so
                // an app can supply its own class at that path. If none exists, it falls back to
                // this library's BookingConfirmationActivity.
                confirmationIntent = new Intent(this, Class.forName(getPackageName() + ".TripCreator.Activities.BookingConfirmationActivity"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                confirmationIntent = new Intent(this, BookingConfirmationActivity.class);
            }
            confirmationIntent.putExtra("trip", tripToUpdate);
            // A cancel never asks the confirmation screen to show the car.
            confirmationIntent.putExtra("start_show_my_car", false);

            if (fromActivity == FromActivity.bookingConfirmationActivity) {
                // The booking confirmation screen started this one for a result, so the intent
                // goes back as that result instead of starting a second copy.
                setResult(RESULT_OK, confirmationIntent);
            } else {
                startActivity(confirmationIntent);
            }
        }

        finish();
    }

    /**
     * Requires tripToUpdate and its pickup address to be non-null. All three flags are set, so a
     * single request verifies the terminal, updates it and marks the customer arrived. The result
     * comes back asynchronously in connectionManagerDidReceiveResponse.
     */
    public void updateTripTerminal(Terminal selectedTerminal) {

        CustArrived custArrived = new CustArrived();
        custArrived.setAirlineCode(tripToUpdate.getAddrPu().getAirlineCode());
        custArrived.setAirportCode(tripToUpdate.getAddrPu().getAirportCode());
        custArrived.setTripId(tripToUpdate.getTripId());
        custArrived.setTerminalId(selectedTerminal.getId());
        custArrived.setVerifyTerminal(true);
        custArrived.setMarkCustArrived(true);
        custArrived.setUpdateTerminal(true);

        ConnectionManager.instance.custArrived(this, custArrived, this);

    }


    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject jsonObject, boolean isError, boolean isSuccess) {

    }

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject jsonObject, boolean isSuccess, ConnectionManager.ConnectionType connectionType, boolean flag) {

        // Runs for every response, success or failure, so the loading indicator never stays up.
        IndicatorManager.hideIndication();

        // Rebinding resets each row to white, which clears the gray highlight the adapter set on
        // the tapped row.
        terminalAdapter.notifyDataSetChanged();

        // On failure, or for any other connection type, the user stays on the list and can tap
        // again.
        if (connectionType == ConnectionManager.ConnectionType.CustArrived && isSuccess) {

            if (fromActivity == FromActivity.mapActivity ||
                    fromActivity == FromActivity.bookingConfirmationActivity) {
                Intent confirmationIntent;
                try {
                    confirmationIntent = new Intent(this, Class.forName(getPackageName() + ".TripCreator.Activities.BookingConfirmationActivity"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    confirmationIntent = new Intent(this, BookingConfirmationActivity.class);
                }

                confirmationIntent.putExtra("trip", tripToUpdate);
                // Set false by default; only the booking-confirmation branch below overwrites it
                // with true.
                confirmationIntent.putExtra("start_show_my_car", false);

                if (fromActivity == FromActivity.bookingConfirmationActivity) {
                    // For example, a launch from the booking confirmation returns the trip with
                    // start_show_my_car true, while a launch from the map starts a new
                    // confirmation screen with it false.
                    confirmationIntent.putExtra("start_show_my_car", true);
                    setResult(RESULT_OK, confirmationIntent);
                } else {
                    startActivity(confirmationIntent);
                }

                finish();

            } else if (fromActivity == FromActivity.myTripsActivity) {
                // Finishes first, then broadcasts so a listener can start the show-my-car screen,
                // naming this class as the sender.
                finish();
                Intent intent = new Intent();
                intent.setAction(Constatns.START_SHOW_MY_CAR_FROM_TERMINAL_SELECTION);
                intent.putExtra("className", "TerminalSelectionActivity");
                sendBroadcast(intent);

            } else if (fromActivity == FromActivity.appNotifyActivity) {
                // The app-notify caller only needs RESULT_OK, so an empty intent is returned.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // From the map, back presses are swallowed, so the user must pick a terminal or cancel.
        if (fromActivity != FromActivity.mapActivity) {
            super.onBackPressed();
        }
    }
}
