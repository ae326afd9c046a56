/*
 * Books an airport ride from the map through to the terminal choice, with Robolectric and a
 * registered customer. The pickup is an airport, the airline is picked from the filtered list and
 * the drop-off comes from search. Then come the order button, car selection, the pay button and
 * the terminal list. The booked trip is read back from the backend's TripList to check the
 * terminal, the airline code and the arrival flag. The private fragment helper finds the car
 * fragments among those attached to the map.
 */
package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;

import com.belleto.limousine.TripCreator.Activities.MapActivity;
import com.norlazo.clientLibrary.CarAndPaymentSelection.Fragments.CarSelectionAndPaymentFragment;
import com.norlazo.clientLibrary.CarAndPaymentSelection.Fragments.CarSelectionFragment;
import com.norlazo.clientLibrary.TripCreator.Activities.BookingConfirmationActivity;
import com.norlazo.clientLibrary.TripCreator.Activities.TerminalSelectionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The terminal asked for when an airport ride is booked from car selection; own JVM, as the map tests leak state to each other. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapTerminalBookingJobTest extends MapJobs {

    @Test
    public void airportRideBookedWithAnAirlineOfNoFixedTerminalAsksForTheTerminal() throws Exception {
        // The email is kept in a variable because the trip is read back from the backend under the
        // same account at the end.
        AppRun run = new AppRun();
        String email = "terminal.booking@example.com";
        run.register(email, PW);
        deviceAt(40.6895, -74.1745);
        MapActivity map = signedInMap(run, email);

        // At Newark: the airline (one that flies from more than one terminal there), then the drop-off.
        assertTrue(run.until(() -> shown(map, R.id.pickup_fragment_layout).contains("Newark"), 15000));
        awaitPickup(run, map);
        // The failure message carries the shown pickup and the dialog texts, so a failure shows
        // why the airline field did not appear.
        assertTrue(shown(map, R.id.pickup_fragment_layout) + "; " + dialogTexts(), tapUntil(run, picker(map, R.id.pickup_fragment_layout, R.id.pick_up_button),
                () -> map.findViewById(R.id.pickup_airline_autocomplete) != null));
        AutoCompleteTextView airline = map.findViewById(R.id.pickup_airline_autocomplete);
        assertTrue(run.until(() -> airline.getAdapter() != null && airline.getAdapter().getCount() > 0, 10000));
        airline.requestFocus();
        airline.setText("Alaska");
        // Filtering is asynchronous, so the test waits until the typed name leaves one airline
        // before picking it.
        assertTrue(run.until(() -> airline.getAdapter().getCount() == 1, 3000));
        pickFromDropDown(airline, 0);
        map.findViewById(R.id.proceed_btn).performClick();
        assertTrue(run.until(() -> picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha() < 1f, 5000));
        picker(map, R.id.dropoff_fragment_layout, R.id.address_tv).performClick();
        search(run, map, "Times", "Times Square");
        // MapActivity.currentStatus is static, and reaching SET_ORDER together with a shown order
        // button marks both points as set.
        assertTrue(run.until(() -> map.findViewById(R.id.order_button) != null && map.findViewById(R.id.order_button).isShown()
                && MapActivity.currentStatus == MapActivity.TripStatus.SET_ORDER, 20000));

        // Ordered now and paid in cash: the trip asks to verify the terminal (CustArrived), so its terminals show.
        map.findViewById(R.id.order_button).performClick();
        // The fragment must be attached and its priceListAdapter set before its car rows can be
        // tapped.
        assertTrue(run.until(() -> fragment(map, CarSelectionFragment.class) != null && fragment(map, CarSelectionFragment.class).priceListAdapter != null, 20000));
        RecyclerView cars = fragment(map, CarSelectionFragment.class).getView().findViewById(R.id.available_cars_recycler_view);
        // The row at index 1, the second listed car, is chosen.
        rows(cars).get(1).findViewById(R.id.car_select_btn).performClick();
        // A condition that never holds, used only to let the selection settle for 300 ms before
        // paying.
        run.until(() -> false, 300);
        fragment(map, CarSelectionAndPaymentFragment.class).payBtn.performClick();
        TerminalSelectionActivity terminals = run.reach(TerminalSelectionActivity.class);
        RecyclerView list = terminals.findViewById(R.id.terminal_recycler_view);
        // The terminal list is expected to hold three rows for this airport and airline.
        assertTrue(run.until(() -> rows(list).size() == 3, 5000));

        // The terminal chosen is recorded with the arrival; the booking's confirmation follows.
        rowWith(list, R.id.terminal_info, "Terminal B").findViewById(R.id.terminal_info).performClick();
        run.reach(BookingConfirmationActivity.class);
        // The first future trip is taken as the one just booked, since the account was registered
        // in this test.
        JSONObject trip = backend(run, email, "TripList", "\"tripListType\":\"Future\"").getJSONArray("tripList").getJSONObject(0);
        assertEquals("Terminal B", trip.getJSONObject("addrPu").getString("airportPuLocation"));
        assertEquals("AS", trip.getJSONObject("addrPu").getString("airlineCode"));
        assertTrue(trip.getBoolean("custArrived"));
    }

    /**
     * Walks the fragments attached to the map's support fragment manager and returns the first one
     * of the given type, or null when none is attached yet; the polls above treat null as "not
     * yet".
     */
    private static <T> T fragment(MapActivity map, Class<T> type) {
        for (Fragment f : map.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }
}
