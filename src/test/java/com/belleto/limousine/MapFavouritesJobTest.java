/*
 * Drives the map's address search and the favourites screen through taps, then checks each change
 * both on screen and by reading the account back with MapJobs.backend. Each test registers a new
 * customer, seeds trips or favourite addresses through backend calls before signing in, places the
 * device with deviceAt, and waits for the pickup picker to show the address found there. Rows are
 * found with rowWith, which lays the list out again at 1080 by 1800 pixels on every poll, so
 * run.until can wait for lists filled asynchronously. Screens started from the map are reached
 * with run.reach and left with backTo, which resumes the screen beneath and hands it the result.
 */
package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.belleto.limousine.TripCreator.Activities.MapActivity;
import com.norlazo.clientLibrary.TripCreator.Activities.AirportListActivity;
import com.norlazo.clientLibrary.TripCreator.Activities.FavoriteAndRecentActivity;
import com.norlazo.clientLibrary.TripCreator.AddToFavFromMapDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Recent trips in the search, favourites kept from the map and their own screen, the full airport
 * list.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapFavouritesJobTest extends MapJobs {

    /**
     * These JSON objects go unquoted into TripUpdate as addrPu and addrDo through bookTomorrow;
     * their addressDescription values are the texts the list rows are matched against.
     */
    private static final String TIMES_SQUARE = "{\"latitude\":40.758,\"longitude\":-73.9855,\"addressName\":\"Times Square\",\"addressDescription\":\"1560 Broadway, Manhattan\"}";
    private static final String BROOKLYN_MUSEUM = "{\"latitude\":40.671206,\"longitude\":-73.963631,\"addressName\":\"Brooklyn Museum\",\"addressDescription\":\"200 Eastern Parkway, Brooklyn\"}";
    private static final String EMPIRE = "{\"latitude\":40.74844,\"longitude\":-73.985664,\"addressName\":\"Empire State Building\",\"addressDescription\":\"350 5th Avenue, Manhattan\"}";
    private static final String YANKEE = "{\"latitude\":40.829643,\"longitude\":-73.926175,\"addressName\":\"Yankee Stadium\",\"addressDescription\":\"1 East 161st Street, Bronx\"}";

    @Test
    public void recentTripsInTheSearchAreKeptRemovedAndBookedAgain() throws Exception {
        AppRun run = new AppRun();
        String email = "recent.trips@example.com";
        run.register(email, PW);
        // Each booked trip becomes a recent trip, and its two ends become recent addresses of the
        // account.
        bookTomorrow(run, email, TIMES_SQUARE, BROOKLYN_MUSEUM);
        bookTomorrow(run, email, EMPIRE, YANKEE);
        deviceAt(40.758740, -73.978674);
        MapActivity map = signedInMap(run, email);
        // Waiting for the device's address on the pickup picker makes sure the map has finished
        // starting before the search is opened.
        assertTrue(run.until(() -> "45 Rockefeller Plaza, Manhattan".equals(shown(map, R.id.pickup_fragment_layout)), 15000));

        // The search lists the trips the stand-in remembered (CustRecentTripList).
        picker(map, R.id.pickup_fragment_layout, R.id.address_tv).performClick();
        assertTrue(run.until(() -> map.findViewById(R.id.favorites_recycler_view) != null, 5000));
        RecyclerView list = map.findViewById(R.id.favorites_recycler_view);
        // Trips are matched by their pickup description, so both bookings must be listed before
        // anything is removed.
        assertTrue(run.until(() -> rowWith(list, R.id.trip_pu_desc, "350 5th Avenue, Manhattan") != null
                && rowWith(list, R.id.trip_pu_desc, "1560 Broadway, Manhattan") != null, 10000));
        // Section headings are rows too, found by their R.id.tv text, so this checks the
        // recent-trips heading is on screen.
        assertNotNull(rowWith(list, R.id.tv, map.getString(R.string.recent_trips)));

        // Removed there: CustRecentTripDelete, and the row goes.
        rowWith(list, R.id.trip_pu_desc, "350 5th Avenue, Manhattan").findViewById(R.id.remove_text).performClick();
        // The row only goes once the delete has been answered, hence the wait instead of an
        // immediate check.
        assertTrue(run.until(() -> rowWith(list, R.id.trip_pu_desc, "350 5th Avenue, Manhattan") == null, 10000));
        JSONArray kept = backend(run, email, "CustRecentTripList", "").getJSONArray("tripList");
        // Two trips booked minus the Empire State one removed leaves one, the Times Square trip.
        assertEquals(1, kept.length());

        // Kept as a favourite trip under a name: CustRecentTripUpdate, then listed under it. The
        // heart takes no tap for 500 ms after its row is bound.
        Dialog named = tapHeart(run, rowWith(list, R.id.trip_pu_desc, "1560 Broadway, Manhattan").findViewById(R.id.fav_icon));
        ((EditText) named.findViewById(R.id.nick_name_et)).setText("Museum run");
        // Saving sends the name with the trip; the list then moves it under the favourite-trips
        // heading with its nickname in R.id.trip_nick_name instead of its pickup description.
        named.findViewById(R.id.save_btn).performClick();
        assertTrue(run.until(() -> rowWith(list, R.id.trip_nick_name, "Museum run") != null, 10000));
        assertNotNull(rowWith(list, R.id.tv, map.getString(R.string.favorite_trips)));
        // Index 0 is safe because only one trip is left after the delete above.
        JSONObject saved = backend(run, email, "CustRecentTripList", "").getJSONArray("tripList").getJSONObject(0);
        assertTrue(saved.getBoolean("favorite"));
        assertEquals("Museum run", saved.getString("tripNickName"));

        // Chosen: both points of the trip are set and the order is ready.
        rowWith(list, R.id.trip_nick_name, "Museum run").findViewById(R.id.recent_trip_layout_wrapper).performClick();
        // Choosing a trip sets both ends: its drop-off is the Brooklyn Museum, whose description
        // contains "Eastern Parkway".
        assertTrue(run.until(() -> shown(map, R.id.dropoff_fragment_layout).contains("Eastern Parkway"), 15000));
        assertEquals("1560 Broadway, Manhattan", shown(map, R.id.pickup_fragment_layout));
        // The drop-off picker's alpha drops to 0.35 only when the order is ready, and that happens
        // asynchronously, so it is polled.
        assertTrue(run.until(() -> Math.abs(picker(map, R.id.dropoff_fragment_layout, R.id.address_tv).getAlpha() - 0.35f) < 0.001f, 5000));
    }

    @Test
    public void recentAddressInTheSearchIsKeptAsAFavouriteAndPicked() throws Exception {
        AppRun run = new AppRun();
        String email = "recent.addresses@example.com";
        run.register(email, PW);
        bookTomorrow(run, email, TIMES_SQUARE, BROOKLYN_MUSEUM);
        deviceAt(40.758740, -73.978674);
        MapActivity map = signedInMap(run, email);
        assertTrue(run.until(() -> "45 Rockefeller Plaza, Manhattan".equals(shown(map, R.id.pickup_fragment_layout)), 15000));

        // The trip's ends are the recent addresses (CustAddrList).
        picker(map, R.id.pickup_fragment_layout, R.id.address_tv).performClick();
        assertTrue(run.until(() -> map.findViewById(R.id.favorites_recycler_view) != null, 5000));
        RecyclerView list = map.findViewById(R.id.favorites_recycler_view);
        // The museum appears here only as the drop-off of the trip booked above, so its presence
        // proves the trip's ends were listed.
        assertTrue(run.until(() -> rowWith(list, R.id.address_desc_tv, "200 Eastern Parkway, Brooklyn") != null, 10000));
        assertNotNull(rowWith(list, R.id.tv, map.getString(R.string.recent_addresses)));

        // The heart keeps one as a named favourite (CustAddrUpdate); it is listed under its name.
        // It takes no tap for 500 ms after its row is bound.
        Dialog named = tapHeart(run, rowWith(list, R.id.address_desc_tv, "200 Eastern Parkway, Brooklyn").findViewById(R.id.fav_icon_frame_layout));
        ((EditText) named.findViewById(R.id.nick_name_et)).setText("Museum");
        named.findViewById(R.id.save_btn).performClick();
        // Recent addresses show their description; once named, the row carries the nickname in
        // R.id.nick_name_tv.
        assertTrue(run.until(() -> rowWith(list, R.id.nick_name_tv, "Museum") != null, 10000));
        JSONArray addrs = backend(run, email, "CustAddrList", "").getJSONArray("addrList");
        JSONObject museum = null;
        // CustAddrList holds both trip ends, so the saved favourite is picked out by its nickname
        // rather than by position.
        for (int i = 0; i < addrs.length(); i++) if ("Museum".equals(addrs.getJSONObject(i).optString("addressNickName"))) museum = addrs.getJSONObject(i);
        assertTrue(museum.getBoolean("favorite"));
        // 40.671206 is the museum's latitude, so the favourite kept the address's own point and
        // not the device's.
        assertEquals(40.671206, museum.getDouble("latitude"), 1e-4);

        // The other one chosen becomes the pickup and is confirmed.
        rowWith(list, R.id.address_desc_tv, "1560 Broadway, Manhattan").findViewById(R.id.address_layout).performClick();
        // An alpha below 1 on the pickup picker is the same confirmed sign that confirmedPickup
        // waits for.
        assertTrue(run.until(() -> picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha() < 1f, 15000));
        assertEquals("1560 Broadway, Manhattan", shown(map, R.id.pickup_fragment_layout));
    }

    @Test
    public void pickupIsAddedAsAFavouriteFromTheMap() throws Exception {
        AppRun run = new AppRun();
        String email = "fav.frommap@example.com";
        run.register(email, PW);
        deviceAt(40.758740, -73.978674);
        MapActivity map = signedInMap(run, email);
        assertTrue(run.until(() -> "45 Rockefeller Plaza, Manhattan".equals(shown(map, R.id.pickup_fragment_layout)), 15000));

        // The picker's heart opens the favourites; "add from the map" shows the pickup to name.
        picker(map, R.id.pickup_fragment_layout, R.id.fav_btn).performClick();
        // The heart on the map picker starts the favourites screen; run.reach waits until it is
        // the current activity.
        FavoriteAndRecentActivity favourites = run.reach(FavoriteAndRecentActivity.class);
        RecyclerView list = favourites.findViewById(R.id.list_recycler_view);
        // The add row is matched by its literal English text, so this depends on the default
        // locale's wording.
        rowWith(list, R.id.tv, "Add a favorite from the map").findViewById(R.id.tv).performClick();
        AddToFavFromMapDialog add = run.reach(AddToFavFromMapDialog.class);
        // The dialog offers the pickup the map found at the device, 45 Rockefeller Plaza.
        assertEquals("45 Rockefeller Plaza, Manhattan", text(add, R.id.address_text));
        ((EditText) add.findViewById(R.id.nick_name_et)).setText("Office");
        add.findViewById(R.id.save_fav_addr_btn).performClick();
        // Saving finishes the dialog's activity; backTo resumes the favourites screen and hands it
        // the result, as the system would.
        backTo(run, favourites);

        // CustAddrUpdate kept it at the stand-in; the favourites list shows it.
        assertTrue(run.until(() -> rowWith(list, R.id.nick_name_tv, "Office") != null, 10000));
        // A new account has no other address, so the only entry is the one just saved.
        JSONObject fav = backend(run, email, "CustAddrList", "").getJSONArray("addrList").getJSONObject(0);
        assertTrue(fav.getBoolean("favorite"));
        assertEquals("Office", fav.getString("addressNickName"));
        // 40.758740 is the device position given to deviceAt, so the favourite took the pickup's
        // point.
        assertEquals(40.758740, fav.getDouble("latitude"), 1e-4);
    }

    @Test
    public void favouritesScreenRenamesRemovesAndPicks() throws Exception {
        AppRun run = new AppRun();
        String email = "fav.screen@example.com";
        run.register(email, PW);
        // Two favourites are seeded so one can be renamed and the other removed, leaving exactly
        // one to check.
        backend(run, email, "CustAddrUpdate", "\"Addr\":{\"latitude\":40.779437,\"longitude\":-73.963244,"
                + "\"addressDescription\":\"1000 5th Avenue, Manhattan\",\"addressNickName\":\"Museum\",\"favorite\":true,\"updateMode\":\"Insert\"}");
        backend(run, email, "CustAddrUpdate", "\"Addr\":{\"latitude\":40.682650,\"longitude\":-73.975260,"
                + "\"addressDescription\":\"620 Atlantic Avenue, Brooklyn\",\"addressNickName\":\"Arena\",\"favorite\":true,\"updateMode\":\"Insert\"}");
        deviceAt(40.748440, -73.985664);
        MapActivity map = signedInMap(run, email);
        assertTrue(run.until(() -> "350 5th Avenue, Manhattan".equals(shown(map, R.id.pickup_fragment_layout)), 15000));

        picker(map, R.id.pickup_fragment_layout, R.id.fav_btn).performClick();
        FavoriteAndRecentActivity favourites = run.reach(FavoriteAndRecentActivity.class);
        RecyclerView list = favourites.findViewById(R.id.list_recycler_view);
        assertTrue(run.until(() -> rowWith(list, R.id.nick_name_tv, "Museum") != null && rowWith(list, R.id.nick_name_tv, "Arena") != null, 10000));

        // Renamed: the heart opens the name dialog; CustAddrUpdate, then the list shows the new name.
        rowWith(list, R.id.nick_name_tv, "Museum").findViewById(R.id.fav_icon_frame_layout).performClick();
        // On this screen a plain performClick on the heart opens the name dialog; only the search
        // list's heart needs tapHeart's delay.
        Dialog named = ShadowDialog.getLatestDialog();
        // The dialog opens filled with the current nickname, which is what a rename starts from.
        assertEquals("Museum", ((EditText) named.findViewById(R.id.nick_name_et)).getText().toString());
        ((EditText) named.findViewById(R.id.nick_name_et)).setText("The Met");
        named.findViewById(R.id.save_btn).performClick();
        assertTrue(run.until(() -> rowWith(list, R.id.nick_name_tv, "The Met") != null, 10000));

        // Removed: CustAddrDelete, and the row goes.
        rowWith(list, R.id.nick_name_tv, "Arena").findViewById(R.id.remove_text).performClick();
        assertTrue(run.until(() -> rowWith(list, R.id.nick_name_tv, "Arena") == null, 10000));
        JSONArray left = backend(run, email, "CustAddrList", "").getJSONArray("addrList");
        // After the rename and the delete, a single address is left, and it must carry the new
        // name.
        assertEquals(1, left.length());
        assertEquals("The Met", left.getJSONObject(0).getString("addressNickName"));

        // Picked: the map takes it as the pickup and confirms it.
        rowWith(list, R.id.nick_name_tv, "The Met").findViewById(R.id.address_layout).performClick();
        // Picking finishes the favourites screen, and the map gets the chosen address through the
        // result backTo delivers.
        backTo(run, map);
        assertTrue(run.until(() -> picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha() < 1f, 15000));
        // The pickup picker shows the favourite's nickname, not its street description.
        assertEquals("The Met", shown(map, R.id.pickup_fragment_layout));
    }

    @Test
    public void manyFavouritesShowTheFloatingAddButton() throws Exception {
        AppRun run = new AppRun();
        String email = "fav.many@example.com";
        run.register(email, PW);
        // Ten favourites are inserted, latitudes stepping by 0.01 from 40.70, each named "Stop"
        // plus its index.
        for (int i = 0; i < 10; i++) {
            backend(run, email, "CustAddrUpdate", "\"Addr\":{\"latitude\":" + (40.70 + i * 0.01) + ",\"longitude\":-73.98,"
                    + "\"addressDescription\":\"Stop " + i + "\",\"addressNickName\":\"Stop " + i + "\",\"favorite\":true,\"updateMode\":\"Insert\"}");
        }
        deviceAt(40.748440, -73.985664);
        MapActivity map = signedInMap(run, email);
        assertTrue(run.until(() -> "350 5th Avenue, Manhattan".equals(shown(map, R.id.pickup_fragment_layout)), 15000));

        // Ten favourites are taller than the screen is wide, and the list's own add row is out of
        // sight, so the floating add button shows.
        picker(map, R.id.pickup_fragment_layout, R.id.fav_btn).performClick();
        FavoriteAndRecentActivity favourites = run.reach(FavoriteAndRecentActivity.class);
        RecyclerView list = favourites.findViewById(R.id.list_recycler_view);
        assertTrue(run.until(() -> rowWith(list, R.id.nick_name_tv, "Stop 0") != null, 10000));
        // The floating button is shown by the screen once its layout passes, so it is polled
        // rather than read right away.
        assertTrue(run.until(() -> favourites.findViewById(R.id.add_to_favorite).getVisibility() == View.VISIBLE, 5000));
    }

    /**
     * Taps a row's heart with a finger, as the touch screen gives it: as the row is bound, when it
     * opens nothing, then 500 ms later, when it opens its name dialog, which is returned.
     */
    private static Dialog tapHeart(AppRun run, View heart) {
        // Taken before the taps so a new dialog can be told apart by identity; it is null if no
        // dialog has shown yet.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(run, heart);
        // The first tap comes too soon after binding, so no dialog may appear.
        assertSame(before, ShadowDialog.getLatestDialog());
        // Advances the main looper's clock by 500 ms and runs what falls due, so the heart's dead
        // time ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(run, heart);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sends a down and an up event at (5, 5) inside the view, 50 ms apart, so it is read as a
     * short tap.
     */
    private static void tap(AppRun run, View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The condition never holds, so this only lets the app run for 200 ms; its result is
        // ignored.
        run.until(() -> false, 200);
    }

    @Test
    public void othersOpensTheFullAirportList() throws Exception {
        AppRun run = new AppRun();
        String email = "airport.others@example.com";
        run.register(email, PW);
        deviceAt(40.758740, -73.978674);
        MapActivity map = signedInMap(run, email);
        awaitPickup(run, map);
        // Waiting for the ETA bubble also means the map has drawn the pickup marker before the
        // airport button is used.
        assertTrue(etaShown(run, map));

        // "Others" on the nearby-airports dialog: every service airport, Newark among them.
        tapAirportButton(run, map);
        assertTrue(run.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        press(ShadowDialog.getLatestDialog(), map.getString(R.string.others));
        AirportListActivity airports = run.reach(AirportListActivity.class);
        RecyclerView list = airports.findViewById(R.id.airportRecyclerList);
        // The full list holds three service airports, and rows reads all of them after laying the
        // list out.
        assertTrue(run.until(() -> rows(list).size() == 3, 5000));
        assertNotNull(rowWith(list, R.id.airport_name, "Newark Liberty International Airport (EWR)"));

        // Typed code filters the list; the airport picked becomes the pickup, then its airlines.
        ((EditText) airports.findViewById(R.id.search_airport_et)).setText("ewr");
        assertTrue(run.until(() -> rows(list).size() == 1, 5000));
        rowWith(list, R.id.airport_name, "Newark Liberty International Airport (EWR)").performClick();
        backTo(run, map);
        assertTrue(run.until(() -> map.findViewById(R.id.pickup_airline_autocomplete) != null, 5000));
        // Once taken as the pickup, the airport is shown without its code in brackets.
        assertEquals("Newark Liberty International Airport", shown(map, R.id.pickup_fragment_layout));
        AutoCompleteTextView airline = map.findViewById(R.id.pickup_airline_autocomplete);
        // The airline field's adapter is filled asynchronously; a count above zero means the
        // airport's airlines have arrived.
        assertTrue(run.until(() -> airline.getAdapter() != null && airline.getAdapter().getCount() > 0, 10000));
    }

}
