/*
 * Books a LaGuardia pick-up an hour ahead through backend calls, then in the app opens My Trips,
 * presses the trip's ready to go and works the terminal selection screen that opens. Picking a
 * terminal must store it as the pick-up's location, mark the customer arrived and open the
 * show-my-car screen; cancel must finish the screen and leave the stored trip unchanged. The
 * stored trip is read back through AppRun.call with the password every account here shares.
 */
package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belleto.limousine.TripCreator.Activities.MapActivity;
import com.norlazo.clientLibrary.AppNotifi.AppNotifyActivity;
import com.norlazo.clientLibrary.MyTrips.Fragments.MyFutureTripsFragment;
import com.norlazo.clientLibrary.MyTrips.MyTripsActivity;
import com.norlazo.clientLibrary.TripCreator.Activities.TerminalSelectionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Terminal selection for an airport pick-up whose terminal is not chosen yet, from My Trips. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TerminalJobTest {

    /**
     * Every account these tests register uses this password, so call can sign in as any of them.
     */
    private static final String PW = "terminal123";
    /**
     * Addresses in the JSON shape TripUpdate takes; the LGA one is the airport pick-up.
     */
    private static final String LGA = "{\"latitude\":40.7769,\"longitude\":-73.874,\"addressName\":\"LGA\",\"addressDescription\":\"LGA\"}";
    private static final String TIMES_SQUARE = "{\"latitude\":40.758,\"longitude\":-73.9855,\"addressName\":\"Times Square\",\"addressDescription\":\"Times Square\"}";

    /** Sends one backend method for the customer, as another client of the account would; answers data. */
    private static JSONObject call(AppRun run, String email, String method, String params) throws Exception {
        return run.call(email, PW, method, params);
    }

    /** Books a cash trip from LaGuardia an hour from now (New York time), in the first class with a free car. */
    private static int bookAirportTrip(AppRun run, String email) throws Exception {
        // The time is formatted in New York time and split on the space into the date and the time
        // TripUpdate takes separately; e.g. 13:20 now gives a tripTime of 14:20.
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        String[] when = f.format(System.currentTimeMillis() + 60 * 60000L).split(" ");
        JSONObject d = null;
        // Car classes are tried in order; a NEXT_CAR answer moves on to the next class and any
        // other code ends the loop.
        for (String cls : new String[]{"SEDAN", "SUV", "VAN"}) {
            d = call(run, email, "TripUpdate", "\"Trip\":{\"addrPu\":" + LGA + ",\"addrDo\":" + TIMES_SQUARE
                    + ",\"tripDate\":\"" + when[0] + "\",\"tripTime\":\"" + when[1] + "\",\"passQty\":1,"
                    + "\"car\":{\"carClassID\":\"" + cls + "\"},\"fop\":{\"fopCode\":\"CA\"}}");
            if (!"NEXT_CAR".equals(d.getJSONObject("result").getString("code"))) break;
        }
        // If every class answered NEXT_CAR, or another error came, the test fails with the last
        // answer as its message.
        assertEquals(d.toString(), "OK", d.getJSONObject("result").getString("code"));
        // The new trip's id is read from the top level of the answer.
        return d.getInt("tripId");
    }

    private static JSONObject trip(AppRun run, String email, int tripId) throws Exception {
        return call(run, email, "Trip", "\"tripId\":" + tripId);
    }

    /**
     * Signs in with the saved login, closes the airport notice the map opens, opens My Trips and
     * presses the trip's "ready to go"; answers the terminal screen that opens.
     */
    private static TerminalSelectionActivity readyToGoFromMyTrips(AppRun run, String email) throws Exception {
        // Saving the login before launch takes the app past sign-in to the map.
        AppRun.savedLogin(email, PW);
        run.launch();
        MapActivity map = run.reach(MapActivity.class);
        // The map first opens a notice page for the near airport trip; its home button closes it
        // so the map's trips button can be pressed.
        run.reach(AppNotifyActivity.class).findViewById(R.id.home_btn).performClick();
        map.findViewById(R.id.my_bookings_white_circle).performClick();
        MyTripsActivity trips = run.reach(MyTripsActivity.class);
        Fragment future = null;
        // The future trips tab is found among My Trips' fragments by its exact class.
        for (Fragment f : trips.getSupportFragmentManager().getFragments()) if (f.getClass() == MyFutureTripsFragment.class) future = f;
        RecyclerView list = future.getView().findViewById(R.id.trips_recy_list);
        // The account has one trip, so the list must settle at exactly one row.
        assertTrue(run.until(() -> list.getChildCount() == 1, 15000));
        ViewGroup options = list.getChildAt(0).findViewById(R.id.trip_options_layout);
        // The ready to go option is found by its text among the row's option views, since which
        // options show depends on the trip.
        String ready = trips.getString(R.string.ready_to_go);
        View readyToGo = null;
        for (int i = 0; i < options.getChildCount(); i++)
            if (ready.equals(((TextView) options.getChildAt(i)).getText().toString())) readyToGo = options.getChildAt(i);
        readyToGo.performClick();
        return run.reach(TerminalSelectionActivity.class);
    }

    /**
     * Waits up to 5 seconds for the terminal list to lay out, then gives each row's terminal_info
     * view in child order.
     */
    private static List<TextView> terminals(AppRun run, TerminalSelectionActivity screen) {
        RecyclerView list = screen.findViewById(R.id.terminal_recycler_view);
        assertTrue(run.until(() -> list.getChildCount() > 0, 5000));
        List<TextView> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i).findViewById(R.id.terminal_info));
        return out;
    }

    @Test
    public void chosenTerminalIsRecordedAndTheCarIsShown() throws Exception {
        AppRun run = new AppRun();
        String email = "terminal.choose@example.com";
        run.register(email, PW);
        int tripId = bookAirportTrip(run, email);

        TerminalSelectionActivity screen = readyToGoFromMyTrips(run, email);
        List<TextView> rows = terminals(run, screen);
        List<String> names = new ArrayList<>();
        for (TextView r : rows) names.add(r.getText().toString());
        // The terminals the backend lists for this pick-up, in that order.
        assertEquals(Arrays.asList("Terminal B", "Terminal C"), names);

        // The second row picks Terminal C.
        rows.get(1).performClick();
        run.reach(com.belleto.limousine.Booking.ShowMyCarActivity.class);
        // Choosing a terminal finishes the terminal screen.
        assertTrue(screen.isFinishing());
        JSONObject saved = trip(run, email, tripId);
        // The choice is stored as the pick-up address's airportPuLocation, and the customer is
        // marked arrived.
        assertEquals("Terminal C", saved.getJSONObject("addrPu").getString("airportPuLocation"));
        assertTrue(saved.getBoolean("custArrived"));
    }

    @Test
    public void cancelOnTheTerminalScreenLeavesTheTripAsItWas() throws Exception {
        AppRun run = new AppRun();
        String email = "terminal.cancel@example.com";
        run.register(email, PW);
        int tripId = bookAirportTrip(run, email);

        TerminalSelectionActivity screen = readyToGoFromMyTrips(run, email);
        terminals(run, screen);
        // Cancel finishes the screen at once.
        screen.findViewById(R.id.cancel_terminal_selection_btn).performClick();
        assertTrue(screen.isFinishing());
        // After a second the finishing screen is still the current activity, so cancel opened no
        // other screen.
        run.until(() -> false, 1000);
        assertTrue(run.current == screen);
        JSONObject saved = trip(run, email, tripId);
        // No terminal is written to the pick-up and the arrived flag stays false.
        assertFalse(saved.getJSONObject("addrPu").has("airportPuLocation"));
        assertFalse(saved.getBoolean("custArrived"));
    }
}
