/*
 * Exercises a signed-in customer's trip screens: My Trips lists and details, favourites, booking
 * again, cancelling with and without a fee, show my car and pick-up instructions, the safety ping,
 * the driver rating, prepaying, tips and tolls, pushes and in-app notices. Each test first shapes
 * its own account with backend calls (register, add a card, book, ride, cancel) as another client
 * would, then saves the login, launches and drives the activities, waiting with reach and until.
 * Results are checked on screen and, where the app sends something, by reading the trip back with
 * the Trip call.
 */
package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belleto.limousine.Notifications.ReceiveMessageService;
import com.belleto.limousine.TripCreator.Activities.MapActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.norlazo.clientLibrary.AppNotifi.AppNotifyActivity;
import com.norlazo.clientLibrary.Booking.SafetyPingActivity;
import com.norlazo.clientLibrary.CustomedViews.CustomTypefaceSpan;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.MyTrips.Fragments.MyFutureTripsFragment;
import com.norlazo.clientLibrary.MyTrips.Fragments.MyPastTripsFragment;
import com.norlazo.clientLibrary.MyTrips.MyTripsActivity;
import com.norlazo.clientLibrary.Payment.AddTipsAndTollsActivity;
import com.norlazo.clientLibrary.Payment.PayForRideActivity;
import com.norlazo.clientLibrary.Ratings.Activities.DriverRatingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Trip jobs of a signed-in customer whose trips were booked at the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TripJobsTest {

    /**
     * Every account registered here uses this password, so call can sign in as any of them.
     */
    private static final String PW = "trips123";
    /**
     * Addresses in the JSON shape TripUpdate takes; rows are told apart by these address names.
     */
    private static final String TIMES_SQUARE = "{\"latitude\":40.758,\"longitude\":-73.9855,\"addressName\":\"Times Square\",\"addressDescription\":\"Times Square\"}";
    private static final String EMPIRE_STATE = "{\"latitude\":40.74844,\"longitude\":-73.985664,\"addressName\":\"Empire State Building\",\"addressDescription\":\"Empire State Building\"}";
    private static final String GRAND_CENTRAL = "{\"latitude\":40.752726,\"longitude\":-73.977229,\"addressName\":\"Grand Central Terminal\",\"addressDescription\":\"Grand Central Terminal\"}";

    // ------------------------------------------------------------ the customer's other client

    /** Sends one backend method for the customer, as another client of the account would; answers data. */
    private static JSONObject call(AppRun run, String email, String method, String params) throws Exception {
        return run.call(email, PW, method, params);
    }

    private static void addCard(AppRun run, String email) throws Exception {
        // Inserts card sequence 1 as an auto-charged card; card trips from book refer to it by
        // that sequence, so this must run before them.
        JSONObject d = call(run, email, "CustFopUpdate", "\"Fop\":{\"cardNumber\":\"4111111111111111\",\"cardHolder\":\"Dana Cole\","
                + "\"cardExpMonth\":\"06\",\"cardExpYear\":\"35\",\"cardCvvCode\":\"123\",\"billingAddr\":\"1 Main St\","
                + "\"billingCity\":\"New York\",\"billingState\":\"NY\",\"billingZip\":\"10001\",\"billingCountryCode\":\"US\","
                + "\"fopCode\":\"VI\",\"cardSeq\":1,\"autoCharge\":true,\"prepayType\":\"AI\",\"updateMode\":\"Insert\"}");
        assertEquals(d.toString(), "OK", d.getJSONObject("result").getString("code"));
    }

    /** Books a trip minutes from now (New York time), in the first car class with a free car. */
    private static int book(AppRun run, String email, long minutes, String pu, String dropOff, boolean card) throws Exception {
        // Date and time are formatted in New York time and split on the space, as TripUpdate takes
        // them separately.
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // minutes times 60000 as a long gives milliseconds; e.g. 3 * 24 * 60 puts the trip three
        // days ahead, while 2 makes it due almost at once so ride can finish it.
        String[] when = f.format(System.currentTimeMillis() + minutes * 60000L).split(" ");
        JSONObject d = null;
        // Car classes are tried in order; a NEXT_CAR answer moves on to the next class and any
        // other code ends the loop.
        for (String cls : new String[]{"SEDAN", "SUV", "VAN"}) {
            // A card trip names card sequence 1 with prepay type AI; a cash trip uses the fop code
            // CA.
            d = call(run, email, "TripUpdate", "\"Trip\":{\"addrPu\":" + pu + ",\"addrDo\":" + dropOff
                    + ",\"tripDate\":\"" + when[0] + "\",\"tripTime\":\"" + when[1] + "\",\"passQty\":1,"
                    + "\"car\":{\"carClassID\":\"" + cls + "\"},\"fop\":" + (card ? "{\"cardSeq\":1,\"prepayType\":\"AI\"}" : "{\"fopCode\":\"CA\"}") + "}");
            if (!"NEXT_CAR".equals(d.getJSONObject("result").getString("code"))) break;
        }
        // If every class answered NEXT_CAR, or another error came, the test fails with the last
        // answer as its message.
        assertEquals(d.toString(), "OK", d.getJSONObject("result").getString("code"));
        return d.getInt("tripId");
    }

    /** Lets the trip's car drive it to the end, as the poll of any client moves it. */
    private static void ride(AppRun run, String email, int tripId) throws Exception {
        // Each CarLocationByTrip poll moves the trip on; the status is read before each poll and
        // at most 60 polls are sent.
        for (int i = 0; i < 60 && !"Completed".equals(trip(run, email, tripId).getString("tripStatus")); i++) {
            call(run, email, "CarLocationByTrip", "\"tripId\":" + tripId);
        }
        // Fails when 60 polls did not bring the trip to Completed.
        assertEquals("Completed", trip(run, email, tripId).getString("tripStatus"));
    }

    private static JSONObject trip(AppRun run, String email, int tripId) throws Exception {
        return call(run, email, "Trip", "\"tripId\":" + tripId);
    }

    // ------------------------------------------------------------ the app's screens

    /** Signs in with the saved login and opens My Trips from the map's trips button. */
    private static MyTripsActivity openMyTrips(AppRun run, String email) throws Exception {
        // The saved login makes the launch go to the map, whose trips button opens My Trips.
        AppRun.savedLogin(email, PW);
        run.launch();
        MapActivity map = run.reach(MapActivity.class);
        map.findViewById(R.id.my_bookings_white_circle).performClick();
        return run.reach(MyTripsActivity.class);
    }

    private static <T extends Fragment> T fragment(MyTripsActivity trips, Class<T> type) {
        // Matches the exact class, so a subclass would not be found; a missing tab fails the test.
        for (Fragment f : trips.getSupportFragmentManager().getFragments()) if (f.getClass() == type) return type.cast(f);
        throw new AssertionError("No " + type.getSimpleName());
    }

    /** The rows a tab shows once the list came in. */
    private static List<View> rows(AppRun run, Fragment tab, int count) {
        RecyclerView list = tab.getView().findViewById(R.id.trips_recy_list);
        // Waits up to 15 seconds for exactly count rows; any other count fails with the count
        // shown in the message.
        boolean shown = run.until(() -> list.getChildCount() == count, 15000);
        assertTrue("Rows: " + list.getChildCount(), shown);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    private static View rowOf(List<View> rows, String from) {
        // Rows are told apart by their pick-up address text.
        for (View r : rows) if (from.equals(((TextView) r.findViewById(R.id.from_address)).getText().toString())) return r;
        throw new AssertionError("No row from " + from);
    }

    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        // Each child is cast to TextView; used for a row's option labels.
        for (int i = 0; i < group.getChildCount(); i++) out.add(((TextView) group.getChildAt(i)).getText().toString());
        return out;
    }

    private static List<Integer> ids(ViewGroup group) {
        List<Integer> out = new ArrayList<>();
        // Ids in child order, so a check pins both which buttons show and their order.
        for (int i = 0; i < group.getChildCount(); i++) out.add(group.getChildAt(i).getId());
        return out;
    }

    /** Opens the trip details of a row and answers its action buttons' layout. */
    private static ViewGroup details(AppRun run, View row) {
        // A click on the row opens the details, which shownDetails reports once the fragment is
        // added.
        row.performClick();
        assertTrue(run.until(() -> shownDetails(run) != null, 5000));
        return shownDetails(run).findViewById(R.id.trip_details_actions_layout);
    }

    /** Taps prepay in the details of the one future trip in My Trips; gives the pay screen. */
    private static PayForRideActivity prepay(AppRun run, MyTripsActivity trips) {
        // Expects exactly one future trip and presses prepay in its details.
        details(run, rows(run, fragment(trips, MyFutureTripsFragment.class), 1).get(0)).findViewById(R.id.prepay_trip_button).performClick();
        return run.reach(PayForRideActivity.class);
    }

    /** The trip details screen shown over the lists. */
    private static View shownDetails(AppRun run) {
        // Casts the current activity, so it works only while My Trips is on top.
        return shownDetailsOf((MyTripsActivity) run.current);
    }

    private static View shownDetailsOf(MyTripsActivity trips) {
        Fragment f = trips.getSupportFragmentManager().findFragmentByTag("tripDetails");
        // Details count as shown only while the fragment tagged tripDetails is added and not being
        // removed.
        return f == null || !f.isAdded() || f.isRemoving() ? null : f.getView();
    }

    private static TextView view(Dialog d, int id) {
        // Gives null when the dialog has no view with this id.
        return d.findViewById(id);
    }

    /** Waits for a shown dialog whose description is the given text. */
    private static Dialog dialogSaying(AppRun run, String description) {
        // Polls up to 15 seconds for the latest dialog to be showing with exactly this
        // description.
        boolean shown = run.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && view(d, R.id.description_text_view) != null
                    && description.equals(view(d, R.id.description_text_view).getText().toString());
        }, 15000);
        Dialog d = ShadowDialog.getLatestDialog();
        // On failure the message gives the latest dialog's description, or the dialog itself when
        // it has none.
        assertTrue("No dialog saying \"" + description + "\"; latest: "
                + (d == null || view(d, R.id.description_text_view) == null ? d : view(d, R.id.description_text_view).getText()), shown);
        return d;
    }

    // ------------------------------------------------------------ my trips

    @Test
    public void myTripsListsFutureAndPastTripsWithTheirDetails() throws Exception {
        AppRun run = new AppRun();
        String email = "trips.list@example.com";
        run.register(email, PW);
        addCard(run, email);
        // A card trip two minutes ahead is ridden to the end for the past tab; two more lie three
        // and four days ahead, the first by card, the second cash.
        int past = book(run, email, 2, TIMES_SQUARE, EMPIRE_STATE, true);
        ride(run, email, past);
        int first = book(run, email, 3 * 24 * 60, GRAND_CENTRAL, TIMES_SQUARE, true);
        book(run, email, 4 * 24 * 60, EMPIRE_STATE, GRAND_CENTRAL, false);

        MyTripsActivity trips = openMyTrips(run, email);
        // Future rows are in date order: the three-day trip comes first.
        List<View> future = rows(run, fragment(trips, MyFutureTripsFragment.class), 2);
        assertEquals("Grand Central Terminal", ((TextView) future.get(0).findViewById(R.id.from_address)).getText().toString());
        assertEquals("Times Square", ((TextView) future.get(0).findViewById(R.id.to_address)).getText().toString());
        assertEquals("Empire State Building", ((TextView) future.get(1).findViewById(R.id.from_address)).getText().toString());
        View done = rows(run, fragment(trips, MyPastTripsFragment.class), 1).get(0);
        // The completed trip's status label shows the upper-case completed string.
        assertEquals(run.current.getString(R.string.completed_caps), ((TextView) done.findViewById(R.id.canceled_icon)).getText().toString());

        ViewGroup actions = details(run, future.get(0));
        // The details show the trip's number and pick-up.
        assertEquals(String.valueOf(first), ((TextView) shownDetails(run).findViewById(R.id.trip_no_tv)).getText().toString());
        assertEquals("Grand Central Terminal", ((TextView) shownDetails(run).findViewById(R.id.pickup_tv)).getText().toString());
        // A future card trip has four actions, the ones the next test lists by id.
        assertEquals(4, actions.getChildCount());
    }

    @Test
    public void tripDetailsShowTheButtonsTheTripsOptionsAllow() throws Exception {
        AppRun run = new AppRun();
        String email = "trips.buttons@example.com";
        run.register(email, PW);
        addCard(run, email);
        int past = book(run, email, 2, TIMES_SQUARE, EMPIRE_STATE, true);
        ride(run, email, past);
        // Two future trips, by card and cash, and two past ones: the ridden trip and a cash trip
        // canceled through the backend.
        book(run, email, 5 * 24 * 60, GRAND_CENTRAL, TIMES_SQUARE, true);
        book(run, email, 6 * 24 * 60, EMPIRE_STATE, GRAND_CENTRAL, false);
        int canceled = book(run, email, 7 * 24 * 60, EMPIRE_STATE, TIMES_SQUARE, false);
        assertEquals("OK", call(run, email, "TripCancel", "\"TripCancel\":{\"tripId\":" + canceled + "}").getJSONObject("result").getString("code"));

        MyTripsActivity trips = openMyTrips(run, email);
        List<View> future = rows(run, fragment(trips, MyFutureTripsFragment.class), 2);
        // The past tab holds both the ridden and the canceled trip.
        List<View> history = rows(run, fragment(trips, MyPastTripsFragment.class), 2);

        // A card trip ahead can be prepaid; both can be canceled, booked again and saved.
        View card = rowOf(future, "Grand Central Terminal");
        assertEquals(Arrays.asList(run.current.getString(R.string.pay_for_ride), run.current.getString(R.string.cancel_caps)),
                texts(card.findViewById(R.id.trip_options_layout)));
        // The details add book again and save between prepay and cancel, in this order.
        assertEquals(Arrays.asList(R.id.prepay_trip_button, R.id.copy_trip_button, R.id.recent_trip_button, R.id.cancel_trip_button),
                ids(details(run, card)));
        // Back closes the details so the next row's can be opened.
        trips.onBackPressed();
        View cash = rowOf(future, "Empire State Building");
        // Without a card there is no prepay, in the row or the details.
        assertEquals(Arrays.asList(run.current.getString(R.string.cancel_caps)), texts(cash.findViewById(R.id.trip_options_layout)));
        assertEquals(Arrays.asList(R.id.copy_trip_button, R.id.recent_trip_button, R.id.cancel_trip_button), ids(details(run, cash)));
        trips.onBackPressed();

        // A ridden card trip takes tips and tolls and a rating; a canceled one can only be booked again.
        View ridden = rowOf(history, "Times Square");
        assertEquals(View.VISIBLE, ridden.findViewById(R.id.driver_rating_main_layout).getVisibility());
        assertEquals(Arrays.asList(run.current.getString(R.string.add_tip_others)), texts(ridden.findViewById(R.id.trip_options_layout)));
        // The completed card trip offers extra charges in place of cancel.
        assertEquals(Arrays.asList(R.id.extra_charge_button, R.id.copy_trip_button, R.id.recent_trip_button), ids(details(run, ridden)));
        assertEquals(View.VISIBLE, shownDetails(run).findViewById(R.id.driver_rating_main_layout).getVisibility());
        trips.onBackPressed();
        View gone = rowOf(history, "Empire State Building");
        assertEquals(run.current.getString(R.string.canceled_caps), ((TextView) gone.findViewById(R.id.canceled_icon)).getText().toString());
        // A canceled trip keeps only book again, and its details' status label reads the canceled
        // string.
        assertEquals(Arrays.asList(R.id.copy_trip_button), ids(details(run, gone)));
        assertEquals(run.current.getString(R.string.canceled_caps), ((TextView) shownDetails(run).findViewById(R.id.trip_status_label)).getText().toString());
    }

    @Test
    public void tripIsSavedAsFavouriteWithItsNickname() throws Exception {
        AppRun run = new AppRun();
        String email = "trips.favourite@example.com";
        run.register(email, PW);
        // A cash trip eight days ahead; recent_trip_button is the save action.
        int tripId = book(run, email, 8 * 24 * 60, GRAND_CENTRAL, EMPIRE_STATE, false);
        MyTripsActivity trips = openMyTrips(run, email);
        details(run, rows(run, fragment(trips, MyFutureTripsFragment.class), 1).get(0))
                .findViewById(R.id.recent_trip_button).performClick();

        // Pressing save opens a naming dialog that shows the pick-up address.
        Dialog named = ShadowDialog.getLatestDialog();
        assertEquals("Grand Central Terminal", view(named, R.id.first_address_text).getText().toString());
        ((EditText) named.findViewById(R.id.nick_name_et)).setText("Office run");
        named.findViewById(R.id.save_btn).performClick();
        // Saving is confirmed by a thank-you dialog titled with the save as favourite string.
        Dialog thanks = dialogSaying(run, run.current.getString(R.string.thank_you_2));
        assertEquals(run.current.getString(R.string.save_as_favorite), view(thanks, R.id.title).getText().toString());

        // CustRecentTripList with empty params lists the account's recent trips; the booked trip
        // must be in it, flagged favourite with the typed nickname.
        JSONArray saved = call(run, email, "CustRecentTripList", "").getJSONArray("tripList");
        JSONObject favourite = null;
        for (int i = 0; i < saved.length(); i++) if (saved.getJSONObject(i).getInt("tripId") == tripId) favourite = saved.getJSONObject(i);
        assertTrue(favourite.getBoolean("favorite"));
        assertEquals("Office run", favourite.getString("tripNickName"));
    }

    @Test
    public void bookAgainFillsTheMapWithTheTripsAddresses() throws Exception {
        AppRun run = new AppRun();
        String email = "trips.again@example.com";
        run.register(email, PW);
        book(run, email, 9 * 24 * 60, TIMES_SQUARE, GRAND_CENTRAL, false);
        AppRun.savedLogin(email, PW);
        run.launch();
        MapActivity map = run.reach(MapActivity.class);
        map.findViewById(R.id.my_bookings_white_circle).performClick();
        MyTripsActivity trips = run.reach(MyTripsActivity.class);
        // copy_trip_button is book again.
        details(run, rows(run, fragment(trips, MyFutureTripsFragment.class), 1).get(0))
                .findViewById(R.id.copy_trip_button).performClick();

        // Book again finishes My Trips, returning to the map object held above, whose controllers
        // can then be read.
        assertTrue(trips.isFinishing());
        // The drop-off is filled in after the map comes back, so it is polled; the pick-up is
        // checked once the drop-off shows.
        boolean filled = run.until(() -> "Grand Central Terminal".equals(
                ((TextView) map.dropoffController.getView().findViewById(R.id.address_tv)).getText().toString()), 5000);
        assertTrue(filled);
        assertEquals("Times Square", ((TextView) map.pickupController.getView().findViewById(R.id.address_tv)).getText().toString());
    }

    // ------------------------------------------------------------ cancel

    @Test
    public void tripCanceledElsewhereLeavesMyTripsEmpty() throws Exception {
        AppRun run = new AppRun();
        String email = "trips.gone@example.com";
        run.register(email, PW);
        int tripId = book(run, email, 10 * 24 * 60, GRAND_CENTRAL, TIMES_SQUARE, false);
        MyTripsActivity trips = openMyTrips(run, email);
        MyFutureTripsFragment future = fragment(trips, MyFutureTripsFragment.class);
        // The list must show the trip before it is canceled elsewhere.
        rows(run, future, 1);
        // Canceled through the backend, not the app, so the open list is out of date.
        call(run, email, "TripCancel", "\"TripCancel\":{\"tripId\":" + tripId + "}");

        trips.refreshTrips();
        // refreshTrips reloads the lists; the empty-trips status view turning visible marks the
        // reload, after which the list must have no rows.
        assertTrue(run.until(() -> future.tripCountStatus.getVisibility() == View.VISIBLE, 10000));
        rows(run, future, 0);
    }

    @Test
    public void tripAheadIsCanceledWithoutFee() throws Exception {
        AppRun run = new AppRun();
        String email = "trips.cancel@example.com";
        run.register(email, PW);
        // Ten and eleven days ahead; the cancel below is answered without a fee question.
        int tripId = book(run, email, 10 * 24 * 60, GRAND_CENTRAL, TIMES_SQUARE, false);
        book(run, email, 11 * 24 * 60, EMPIRE_STATE, TIMES_SQUARE, false);
        MyTripsActivity trips = openMyTrips(run, email);
        details(run, rowOf(rows(run, fragment(trips, MyFutureTripsFragment.class), 2), "Grand Central Terminal"))
                .findViewById(R.id.cancel_trip_button).performClick();

        // The cancel is confirmed by a dialog naming the trip id.
        Dialog done = dialogSaying(run, "Trip " + tripId + " was canceled.");
        assertEquals("Trip canceled", view(done, R.id.title).getText().toString());
        assertEquals("Canceled", trip(run, email, tripId).getString("tripStatus"));
        // The refreshed trip shows as canceled, with only "book again" left.
        assertTrue(run.until(() -> run.current.getString(R.string.canceled_caps).equals(
                ((TextView) shownDetails(run).findViewById(R.id.trip_status_label)).getText().toString()), 5000));
        // Only book again is left among the actions.
        assertEquals(Arrays.asList(R.id.copy_trip_button), ids(shownDetails(run).findViewById(R.id.trip_details_actions_layout)));
    }

    @Test
    public void lateCancelAsksAboutTheFeeAndKeepsTheTripWhenRefused() throws Exception {
        AppRun run = new AppRun();
        String email = "trips.latecancel@example.com";
        run.register(email, PW);
        // 40 and 50 minutes ahead, close enough that canceling brings a fee question.
        int kept = book(run, email, 40, GRAND_CENTRAL, TIMES_SQUARE, false);
        int paid = book(run, email, 50, EMPIRE_STATE, TIMES_SQUARE, false);
        MyTripsActivity trips = openMyTrips(run, email);
        List<View> future = rows(run, fragment(trips, MyFutureTripsFragment.class), 2);

        // Refused: the question's second answer keeps the trip and sends nothing more.
        details(run, rowOf(future, "Grand Central Terminal")).findViewById(R.id.cancel_trip_button).performClick();
        // Whatever dialog is latest right after the tap is remembered, so the wait is for a newer
        // one with a second button: the fee question.
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(run.until(() -> ShadowDialog.getLatestDialog() != question && view(ShadowDialog.getLatestDialog(), R.id.button_1) != null, 15000));
        Dialog keep = ShadowDialog.getLatestDialog();
        assertTrue(view(keep, R.id.description_text_view).getText().toString().startsWith("Your pick-up is at "));
        assertEquals("Keep my trip", view(keep, R.id.button_1).getText().toString());
        // button_1 is the refusing answer.
        keep.findViewById(R.id.button_1).performClick();
        run.until(() -> false, 1000);
        // A second later the question is closed and is still the latest dialog, so no further
        // answer was shown.
        assertTrue(!keep.isShowing() && ShadowDialog.getLatestDialog() == keep);
        // The refused trip is still booked at the backend.
        assertEquals("Booked", trip(run, email, kept).getString("tripStatus"));
        trips.onBackPressed();

        // Accepted: the first answer cancels with the fee the question named.
        details(run, rowOf(future, "Empire State Building")).findViewById(R.id.cancel_trip_button).performClick();
        // Waits for a dialog newer than the refused question.
        assertTrue(run.until(() -> ShadowDialog.getLatestDialog() != keep && view(ShadowDialog.getLatestDialog(), R.id.button_1) != null, 15000));
        Dialog pay = ShadowDialog.getLatestDialog();
        String accept = view(pay, R.id.button_0).getText().toString();
        assertTrue(accept, accept.startsWith("Cancel and pay $"));
        pay.findViewById(R.id.button_0).performClick();
        // The accept label carries the fee; e.g. "Cancel and pay $12.50" leaves "$12.50" after the
        // prefix.
        String fee = accept.substring("Cancel and pay ".length());
        Dialog done = dialogSaying(run, "Trip " + paid + " was canceled. A fee of " + fee + " applies.");
        assertEquals("Trip canceled", view(done, R.id.title).getText().toString());
        JSONObject canceled = trip(run, email, paid);
        assertEquals("Canceled", canceled.getString("tripStatus"));
        // The stored cancel fee, with a dollar sign and two decimals, must equal the fee the
        // question named.
        assertEquals(fee, String.format(Locale.US, "$%.2f", canceled.getJSONObject("fare").getDouble("cancelFee")));
        // Cancels the kept trip at the backend with the first option of the fee question chosen.
        call(run, email, "TripCancel", "\"TripCancel\":{\"tripId\":" + kept + ",\"userActions\":[{\"actionID\":1,\"selectedOptionID\":1}]}");
    }

    // ------------------------------------------------------------ show my car, safety ping

    /** Where the show-my-car map draws the car. */
    private static LatLng carOnMap(Activity showMyCar) throws Exception {
        // carMarker is declared on the library's ShowMyCarActivity, so it is read by reflection
        // from that class; null means no marker yet.
        Field f = com.norlazo.clientLibrary.Booking.ShowMyCarActivity.class.getDeclaredField("carMarker");
        f.setAccessible(true);
        Marker m = (Marker) f.get(showMyCar);
        return m == null ? null : m.getPosition();
    }

    private static double km(LatLng a, double lat, double lng) {
        // Flat approximation at about 111.2 km per degree, with longitude scaled by the cosine of
        // the latitude; e.g. 0.01 degrees of latitude is about 1.1 km.
        double dy = (a.latitude - lat) * 111.2, dx = (a.longitude - lng) * 111.2 * Math.cos(Math.toRadians(lat));
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** The user waits while the screen's timers (polls, animations) run. */
    private static void wait(AppRun run, long millis) {
        // Advances the main looper's clock by the given time, running the delayed tasks that fall
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Then lets 300 ms more pass through until, whose condition never holds.
        run.until(() -> false, 300);
    }

    private static String text(AppRun run, int id) {
        // Reads a text view of whichever activity is current.
        return ((TextView) run.current.findViewById(id)).getText().toString();
    }

    /** Signs in while a trip is near: the notice page opens over the map; its button shows the car. */
    private static com.belleto.limousine.Booking.ShowMyCarActivity showMyCarFromNotice(AppRun run, String email) throws Exception {
        AppRun.savedLogin(email, PW);
        run.launch();
        // A trip due soon makes the start open the notice page; its show me my car button opens
        // the car screen.
        run.reach(AppNotifyActivity.class).findViewById(R.id.show_me_my_car_btn).performClick();
        com.belleto.limousine.Booking.ShowMyCarActivity car = run.reach(com.belleto.limousine.Booking.ShowMyCarActivity.class);
        // The car screen is ready once its ETA text is filled.
        assertTrue(run.until(() -> text(run, R.id.car_time_desc).length() > 0, 10000));
        return car;
    }

    @Test
    public void showMyCarFollowsTheCarAndCallsTheDriver() throws Exception {
        AppRun run = new AppRun();
        String email = "trips.showcar@example.com";
        run.register(email, PW);
        // 25 minutes ahead: near enough for the notice page and the car screen.
        int tripId = book(run, email, 25, TIMES_SQUARE, EMPIRE_STATE, false);
        com.belleto.limousine.Booking.ShowMyCarActivity car = showMyCarFromNotice(run, email);

        JSONObject trip = trip(run, email, tripId);
        JSONObject driver = trip.getJSONObject("driver"), vehicle = trip.getJSONObject("car");
        // The ETA with its upper-case words in bold.
        String eta = text(run, R.id.car_time_desc);
        // The ETA ends with a space, and with a one-word first name its fifth word is the minute
        // count; e.g. "Your driver Sam is 7 MINUTES away " splits into seven words, the fifth
        // being 7.
        assertTrue(eta, eta.matches("Your driver " + driver.getString("firstName") + " is \\d+ MINUTES away "));
        // The bold words are the CustomTypefaceSpan ranges of the text.
        Spanned spanned = (Spanned) ((TextView) car.findViewById(R.id.car_time_desc)).getText();
        List<String> bold = new ArrayList<>();
        for (CustomTypefaceSpan span : spanned.getSpans(0, spanned.length(), CustomTypefaceSpan.class))
            bold.add(eta.substring(spanned.getSpanStart(span), spanned.getSpanEnd(span)));
        // The spans must cover exactly the minute count and MINUTES, in that order.
        assertEquals(Arrays.asList(eta.split(" ")[4], "MINUTES"), bold);
        assertEquals(driver.getString("nickName"), text(run, R.id.driver_name));
        assertEquals(vehicle.getString("carMake") + " " + vehicle.getString("carModel"), text(run, R.id.car_name));
        // The license line starts with the car's company base id.
        assertTrue(text(run, R.id.tlc_and_car_number).startsWith(vehicle.getString("companyBaseID")));

        // Call the driver: the dial dialog, then the dialer with the driver's number.
        car.findViewById(R.id.call_button).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call.isShowing());
        // The assertion message carries the dialog's title and description, so a wrong dialog is
        // named in the failure.
        assertEquals(view(call, R.id.title).getText() + " | " + (view(call, R.id.description_text_view) == null ? "" : view(call, R.id.description_text_view).getText()),
                run.current.getString(R.string.call), view(call, R.id.button_0).getText().toString());
        call.findViewById(R.id.button_0).performClick();
        // The dial intent is read from the application's record of started activities rather than
        // run.
        Intent dial = shadowOf(run.current.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only digits are compared, and only the ending, so formatting or a prefix in the number's
        // URI does not matter.
        assertTrue(dial.getData().toString(), dial.getData().toString().replaceAll("[^0-9]", "").endsWith(driver.getJSONObject("phoneDevice").getString("number")));

        // Each poll moves the car marker closer to the pick-up.
        double lat = 40.758, lng = -73.9855;
        // The distance is measured to the Times Square pick-up, whose coordinates these are.
        double before = km(carOnMap(car), lat, lng);
        wait(run, 6000);
        // Six seconds of timers let the screen poll; a changed ETA shows a poll came back.
        assertTrue(run.until(() -> !eta.equals(text(run, R.id.car_time_desc)), 10000));
        wait(run, 3000);
        double after = km(carOnMap(car), lat, lng);
        // Three more seconds let the marker move; it must be at least 0.4 km nearer the pick-up.
        assertTrue(before + " -> " + after, after < before - 0.4);

        ride(run, email, tripId);
    }

    @Test
    public void pickupInstructionsOfAnAirportTripShowTheirTextAndCall() throws Exception {
        AppRun run = new AppRun();
        String email = "trips.instructions@example.com";
        run.register(email, PW);
        String jfk = "{\"latitude\":40.6413,\"longitude\":-73.7781,\"addressName\":\"JFK\",\"addressDescription\":\"JFK\"}";
        // A JFK pick-up twelve days ahead: an airport trip, whose details start with the pick-up
        // instructions button.
        int tripId = book(run, email, 12 * 24 * 60, jfk, TIMES_SQUARE, false);
        MyTripsActivity trips = openMyTrips(run, email);
        ViewGroup actions = details(run, rows(run, fragment(trips, MyFutureTripsFragment.class), 1).get(0));
        assertEquals(R.id.pick_up_instructions_button, actions.getChildAt(0).getId());
        actions.getChildAt(0).performClick();

        run.reach(com.belleto.limousine.Booking.ShowMyCarActivity.class);
        // The car screen opens in its pick-up instructions mode, with the show-my-car layout gone.
        assertTrue(run.until(() -> run.current.findViewById(R.id.pick_up_main_layout).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, run.current.findViewById(R.id.show_my_car_layout).getVisibility());
        assertEquals(run.current.getString(R.string.pickup_instructions), text(run, R.id.toolbar_text));
        assertTrue(text(run, R.id.pick_up_text), text(run, R.id.pick_up_text).length() > 0);
        run.current.findViewById(R.id.pick_up_call_layout).performClick();
        // The call layout opens a dialog with a title.
        assertTrue(view(ShadowDialog.getLatestDialog(), R.id.title).getText().length() > 0);
        ride(run, email, tripId);
    }

    @Test
    public void safetyPingIsSentAndOpensTheSafetyPage() throws Exception {
        AppRun run = new AppRun();
        String email = "trips.safety@example.com";
        run.register(email, PW);
        int tripId = book(run, email, 20, TIMES_SQUARE, GRAND_CENTRAL, false);
        // The car drives to the pick-up; the ride starts with the app's next poll.
        for (int i = 0; i < 20 && !"OnLocation".equals(trip(run, email, tripId).getString("tripStatus")); i++)
            call(run, email, "CarLocationByTrip", "\"tripId\":" + tripId);
        showMyCarFromNotice(run, email);
        // The safety ping button shows once the ride has started.
        assertTrue(run.until(() -> run.current.findViewById(R.id.safety_ping_button).getVisibility() == View.VISIBLE, 5000));

        run.current.findViewById(R.id.safety_ping_button).performClick();
        // The button opens the safety page.
        run.reach(SafetyPingActivity.class);
        assertEquals("Tap to let us know you are safe.", text(run, R.id.safety_ping_message_text_view));
        JSONObject driver = trip(run, email, tripId).getJSONObject("driver");
        assertEquals(driver.getString("nickName"), text(run, R.id.driver_name));
        // The stand-in counted the app's ping: the next one is the second.
        run.until(() -> false, 1000);
        // A poll with safetyPing set counts a ping, and its message gives the count, so a second
        // one means the app's press was counted as the first.
        String next = call(run, email, "CarLocationByTrip", "\"tripId\":" + tripId + ",\"safetyPing\":true").getJSONObject("result").getString("message");
        assertTrue(next, next.startsWith("Safety ping 2 received"));
        ride(run, email, tripId);
    }

    // ------------------------------------------------------------ rate the driver

    @Test
    public void driverIsRatedFromTheTripDetails() throws Exception {
        AppRun run = new AppRun();
        String email = "trips.rating@example.com";
        run.register(email, PW);
        // A cash trip two minutes ahead, ridden to the end, lands in the past tab.
        int tripId = book(run, email, 2, GRAND_CENTRAL, TIMES_SQUARE, false);
        ride(run, email, tripId);
        String driver = trip(run, email, tripId).getJSONObject("driver").getString("nickName");
        MyTripsActivity trips = openMyTrips(run, email);
        details(run, rows(run, fragment(trips, MyPastTripsFragment.class), 1).get(0));
        View details = shownDetails(run);
        // small_faceIV is not selected while the trip has no rating.
        assertTrue(!details.findViewById(R.id.small_faceIV).isSelected());
        details.findViewById(R.id.driver_rating_main_layout).performClick();

        DriverRatingActivity rating = run.reach(DriverRatingActivity.class);
        assertEquals(driver, text(run, R.id.profile_nameTV));
        // The small face is stored as rating id 3, as the check below shows; sand_button sends the
        // rating.
        rating.findViewById(R.id.small_faceIV).performClick();
        ((EditText) rating.findViewById(R.id.commentsEV)).setText("Smooth ride");
        rating.findViewById(R.id.sand_button).performClick();
        // The saved rating is confirmed by a dialog naming the driver.
        Dialog thanks = dialogSaying(run, "Your rating for " + driver + " was saved.");
        assertEquals("Thank you", view(thanks, R.id.title).getText().toString());

        JSONObject saved = trip(run, email, tripId).getJSONObject("driverRating");
        assertEquals(3, saved.getInt("ratingId"));
        assertEquals("Smooth ride", saved.getString("ratingMessage"));
        // The details behind refresh and show the chosen face.
        assertTrue(run.until(() -> details.findViewById(R.id.small_faceIV).isSelected(), 5000));
        thanks.findViewById(R.id.button_0).performClick();
        // The thanks dialog's button closes the rating screen.
        assertTrue(rating.isFinishing());
    }

    // ------------------------------------------------------------ pay, tips and tolls

    @Test
    public void tripIsPrepaidWithTheCardOnFile() throws Exception {
        AppRun run = new AppRun();
        String email = "trips.prepay@example.com";
        run.register(email, PW);
        addCard(run, email);
        int tripId = book(run, email, 13 * 24 * 60, GRAND_CENTRAL, EMPIRE_STATE, true);
        MyTripsActivity trips = openMyTrips(run, email);
        PayForRideActivity pay = prepay(run, trips);
        assertEquals(String.valueOf(tripId), text(run, R.id.trip_id));
        // The pay button reads the pay string and then the amount; stripping the prefix leaves a
        // number such as 45.20.
        String amount = text(run, R.id.pay_ride_btn).substring(run.current.getString(R.string.pay).length());
        // The base fare is chosen first: fare plus congestion fee.
        JSONObject fare = trip(run, email, tripId).getJSONObject("fare");
        // The amount shown first is fare plus congestion fee in two decimals.
        assertEquals(String.format(Locale.US, "%.2f", fare.getDouble("fare") + fare.getDouble("congestionFee")), amount);
        pay.findViewById(R.id.pay_ride_btn).performClick();
        // The confirmation names the amount and the card as VI with its last four digits.
        Dialog paid = dialogSaying(run, "$" + amount + " was charged to VI ending 1111.");
        assertEquals(run.current.getString(R.string.trip_paid), view(paid, R.id.title).getText().toString());
        // The backend has the trip marked prepaid.
        assertTrue(trip(run, email, tripId).getBoolean("prepaid"));

        // Closing returns to the trip, refreshed: it can no longer be paid.
        paid.findViewById(R.id.button_0).performClick();
        // Closing the paid dialog finishes the pay screen.
        assertTrue(pay.isFinishing());
        // Details are read from trips directly rather than from the current activity; the prepay
        // button must drop out of them.
        assertTrue(run.until(() -> !ids(shownDetailsOf(trips).findViewById(R.id.trip_details_actions_layout)).contains(R.id.prepay_trip_button), 5000));
    }

    @Test
    public void tripIsPrepaidAllInclusiveWithATypedTipAndTheCarCash() throws Exception {
        AppRun run = new AppRun();
        String email = "trips.prepay.tip@example.com";
        // A second account's referral code is entered by the customer, which yields the $10.00 car
        // cash taken off the charge below.
        run.register("trips.friend@example.com", PW);
        run.register(email, PW);
        String code = call(run, "trips.friend@example.com", "AppReferral", "\"AppReferral\":{}").getString("referralCode");
        call(run, email, "AppReferral", "\"AppReferral\":{\"enterCode\":true,\"referralCode\":\"" + code + "\"}");
        addCard(run, email);
        int tripId = book(run, email, 14 * 24 * 60, GRAND_CENTRAL, EMPIRE_STATE, true);
        PayForRideActivity pay = prepay(run, openMyTrips(run, email));
        pay.findViewById(R.id.pay_all_inclusive).performClick();
        // The other tip option takes a typed amount; clearing focus makes the screen take the
        // 7.50.
        pay.findViewById(R.id.personal_other_tv).performClick();
        ((EditText) pay.findViewById(R.id.other_percent_et)).setText("7.50");
        pay.findViewById(R.id.other_percent_et).clearFocus();
        // All inclusive: fare, congestion fee, tolls, fees and the typed tip, less the $10.00 car cash.
        JSONObject fare = trip(run, email, tripId).getJSONObject("fare");
        // e.g. fare 40, congestion 2.75, tolls 6.12 and fees 3 give 40 + 2.75 + 6.12 + 3 + 7.5 -
        // 10 = 49.37.
        String amount = String.format(Locale.US, "%.2f", fare.getDouble("fare") + fare.getDouble("congestionFee")
                + fare.getDouble("tolls") + fare.getDouble("fees") + 7.5 - 10);
        // The button shows the pay string and the amount with no gap.
        assertEquals(run.current.getString(R.string.pay) + amount, text(run, R.id.pay_ride_btn));
        pay.findViewById(R.id.pay_ride_btn).performClick();
        // The confirmation names both the card charge and the car cash used.
        dialogSaying(run, "$" + amount + " was charged to VI ending 1111 and $10.00 car cash was used.");
    }

    @Test
    public void tipAndTollsAreChargedAfterTheRide() throws Exception {
        AppRun run = new AppRun();
        String email = "trips.tips@example.com";
        run.register(email, PW);
        addCard(run, email);
        int tripId = book(run, email, 2, EMPIRE_STATE, TIMES_SQUARE, true);
        ride(run, email, tripId);
        MyTripsActivity trips = openMyTrips(run, email);
        details(run, rows(run, fragment(trips, MyPastTripsFragment.class), 1).get(0))
                .findViewById(R.id.extra_charge_button).performClick();

        AddTipsAndTollsActivity tips = run.reach(AddTipsAndTollsActivity.class);
        assertEquals(String.valueOf(tripId), text(run, R.id.trip_id));
        String prefix = run.current.getString(R.string.pay);
        // Before anything is added, the button shows a positive default tip.
        double tip = Double.parseDouble(text(run, R.id.pay_tolls_btn).substring(prefix.length()));
        assertTrue(tip > 0);
        ((android.widget.CompoundButton) tips.findViewById(R.id.checkbox_add_tolls)).setChecked(true);
        ((EditText) tips.findViewById(R.id.toll_amount_et)).setText("12.50");
        // Clearing focus commits each typed amount, tolls of 12.50 and another 5.
        tips.findViewById(R.id.toll_amount_et).clearFocus();
        ((android.widget.CompoundButton) tips.findViewById(R.id.checkbox_add_amounts)).setChecked(true);
        ((EditText) tips.findViewById(R.id.otherEditText)).setText("5");
        tips.findViewById(R.id.otherEditText).clearFocus();
        // e.g. a default tip of 8.00 gives 8 + 12.5 + 5 = 25.50.
        String total = String.format(Locale.US, "%.2f", tip + 12.5 + 5);
        // The button total is polled for up to 3 seconds until it shows the sum.
        assertTrue(run.until(() -> (prefix + total).equals(text(run, R.id.pay_tolls_btn)), 3000));
        tips.findViewById(R.id.pay_tolls_btn).performClick();

        Dialog paid = dialogSaying(run, "$" + total + " was charged to VI ending 1111.");
        assertEquals(run.current.getString(R.string.tip_tolls_paid), view(paid, R.id.title).getText().toString());
    }

    // ------------------------------------------------------------ push

    /** The platform hands the messaging service an event: a push's data or a new token. */
    private static void deliver(Intent event) {
        // Targets the app's messaging service by class, then creates it and runs one start command
        // with start id 1.
        event.setClass(RuntimeEnvironment.getApplication(), ReceiveMessageService.class);
        Robolectric.buildService(ReceiveMessageService.class, event).create().startCommand(0, 1);
    }

    private static void push(String alertType, int tripId) {
        // The push data names the alert type and the trip as jobId, with empty title and message.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
                .putExtra("alertData", "{\"alertType\":\"" + alertType + "\",\"alertTitle\":\"\",\"alertMsg\":\"\",\"jobId\":" + tripId + "}"));
    }

    /** The app's process as the system ranks it: shown on screen, or left in the background. */
    private static void appIs(int importance) {
        Context app = RuntimeEnvironment.getApplication();
        // Reports a single running process for this package with the given importance; tests set
        // foreground before pushes that should open a popup and cached before one that should
        // become a notification.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[0]);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void newPushTokenIsStoredAndSentWithRequests() throws Exception {
        AppRun run = new AppRun();
        String email = "push.token@example.com";
        run.register(email, PW);
        AppRun.savedLogin(email, PW);
        run.launch();
        run.reach(MapActivity.class);

        // A new token event must end up in the notification_fcm preferences, in the app data of
        // Credentials and in the JSON Credentials produces.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-0042"));
        assertEquals("fcm-token-0042", run.current.getSharedPreferences("notification_fcm", Context.MODE_PRIVATE).getString("token", null));
        assertEquals("fcm-token-0042", Credentials.getInstance().getAppData().getDeviceAlertId());
        assertTrue(new JSONObject(Credentials.getInstance().toJson().toString()).getJSONObject("appData").getString("deviceAlertId").equals("fcm-token-0042"));
    }

    @Test
    public void pushInTheForegroundOffersToShowTheCar() throws Exception {
        AppRun run = new AppRun();
        String email = "push.foreground@example.com";
        run.register(email, PW);
        int tripId = book(run, email, 14 * 24 * 60, TIMES_SQUARE, GRAND_CENTRAL, false);
        AppRun.savedLogin(email, PW);
        run.launch();
        run.reach(MapActivity.class);
        // Half a second for the map to settle before the push comes.
        run.until(() -> false, 500);

        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        push("OnLocation", tripId);
        // In the foreground the push becomes a dialog offering show my car, and no system
        // notification is posted.
        Dialog popup = dialogSaying(run, run.current.getString(R.string.show_my_car));
        assertEquals(run.current.getString(R.string.message_from_carmel), view(popup, R.id.title).getText().toString());
        assertEquals(0, ((NotificationManager) run.current.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length);
        // The popup's button opens the car screen, whose ETA then fills.
        popup.findViewById(R.id.button_0).performClick();

        run.reach(com.belleto.limousine.Booking.ShowMyCarActivity.class);
        assertTrue(run.until(() -> text(run, R.id.car_time_desc).startsWith("Your driver "), 10000));
        ride(run, email, tripId);
    }

    @Test
    public void pushBeforeSignInIsKeptForLater() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        run.reach(com.belleto.limousine.Registration.Activities.ConnectToAccount.class);

        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // The trip id need not exist: before sign-in the push is only stored.
        push("OnLocation", 100123);
        run.until(() -> false, 300);
        // Saved through the Facebook SDK's application context: in one process the same app, here the
        // first Application this test JVM made.
        String kept = com.facebook.FacebookSdk.getApplicationContext().getSharedPreferences("notification", Context.MODE_PRIVATE).getString("notificationData", null);
        // The stored data is the push's alert JSON, with its type and job id.
        assertEquals("OnLocation", new JSONObject(kept).getString("alertType"));
        assertEquals(100123, new JSONObject(kept).getInt("jobId"));
        // No popup over the sign-in screen.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushInTheBackgroundIsANotificationWhoseTapOpensTheRating() throws Exception {
        AppRun run = new AppRun();
        String email = "push.background@example.com";
        run.register(email, PW);
        int tripId = book(run, email, 2, GRAND_CENTRAL, EMPIRE_STATE, false);
        // A cash trip two minutes ahead, ridden to the end, so it can be rated.
        ride(run, email, tripId);
        String driver = trip(run, email, tripId).getJSONObject("driver").getString("nickName");
        AppRun.savedLogin(email, PW);
        run.launch();
        run.reach(MapActivity.class);
        run.until(() -> false, 500);

        // With cached importance the push becomes a system notification with id 0 and no popup.
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        push("DriverRating", tripId);
        NotificationManager notifications = (NotificationManager) run.current.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals(run.current.getString(R.string.message_from_carmel), shadowOf(shown).getContentTitle().toString());
        assertEquals(run.current.getString(R.string.rate_driver_second_cap), shadowOf(shown).getContentText().toString());

        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Back in the foreground, sending the notification's content intent opens the rating
        // screen, which fills in the driver's name.
        shown.contentIntent.send();
        DriverRatingActivity rating = run.reach(DriverRatingActivity.class);
        boolean named = run.until(() -> driver.equals(((TextView) rating.findViewById(R.id.profile_nameTV)).getText().toString()), 10000);
        assertTrue("shows " + run.current, named);
    }

    // ------------------------------------------------------------ in-app notices

    @Test
    public void noticeOfATripNearPickupOpensOverTheMap() throws Exception {
        AppRun run = new AppRun();
        String email = "notice.city@example.com";
        run.register(email, PW);
        // A city pick-up 25 minutes ahead makes the map open the trip's notice page.
        int tripId = book(run, email, 25, EMPIRE_STATE, TIMES_SQUARE, false);
        AppRun.savedLogin(email, PW);
        run.launch();
        run.reach(MapActivity.class);
        AppNotifyActivity notice = run.reach(AppNotifyActivity.class);

        assertEquals("Trip " + tripId, text(run, R.id.toolbar_text));
        // The greeting is the hi string followed by the customer's names as the backend holds
        // them.
        assertEquals(run.current.getString(R.string.hi) + " Cole Dana,", text(run, R.id.name_text_view));
        assertEquals(run.current.getString(R.string.thank_you_for_using_carmel), text(run, R.id.message_text_view));
        assertEquals(View.VISIBLE, notice.findViewById(R.id.show_me_my_car_btn).getVisibility());
        // A near trip offers show me my car but not book again.
        assertEquals(View.GONE, notice.findViewById(R.id.book_again_btn).getVisibility());
        // Back is disabled; home closes the page.
        notice.onBackPressed();
        assertTrue(!notice.isFinishing());
        notice.findViewById(R.id.home_btn).performClick();
        assertTrue(notice.isFinishing());
        // The near trip is canceled at the backend with the fee question's first option chosen.
        call(run, email, "TripCancel", "\"TripCancel\":{\"tripId\":" + tripId + ",\"userActions\":[{\"actionID\":1,\"selectedOptionID\":1}]}");
    }

    @Test
    public void airportNoticeReadyToGoSendsTheCarAndShowsPickupInstructions() throws Exception {
        AppRun run = new AppRun();
        String email = "notice.airport@example.com";
        run.register(email, PW);
        String lga = "{\"latitude\":40.7769,\"longitude\":-73.874,\"addressName\":\"LGA\",\"addressDescription\":\"LGA\"}";
        // An LGA pick-up an hour ahead; the notice page welcomes the customer and offers ready to
        // go.
        int tripId = book(run, email, 60, lga, TIMES_SQUARE, false);
        AppRun.savedLogin(email, PW);
        run.launch();
        AppNotifyActivity notice = run.reach(AppNotifyActivity.class);
        assertTrue(text(run, R.id.message_text_view).startsWith(run.current.getString(R.string.welcome_to) + " "));
        assertEquals(View.VISIBLE, notice.findViewById(R.id.ready_to_go_btn).getVisibility());

        notice.findViewById(R.id.ready_to_go_btn).performClick();
        run.reach(com.belleto.limousine.Booking.ShowMyCarActivity.class);
        // Ready to go opens the car screen and marks the customer arrived at the backend.
        assertTrue(trip(run, email, tripId).getBoolean("custArrived"));
        // The car screen shows its pick-up instructions.
        assertTrue(run.until(() -> run.current.findViewById(R.id.pick_up_main_layout).getVisibility() == View.VISIBLE, 10000));
        ride(run, email, tripId);
    }
}
