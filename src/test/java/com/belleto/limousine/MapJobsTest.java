package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import com.belleto.limousine.TripCreator.Activities.MapActivity;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.CustLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Map and trip-creation jobs (J9-J14, J2) of a signed-in customer, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapJobsTest {

    private static final String PW = "secret77";

    /**
     * Tests of this class share one JVM, so what a new app process starts without is cleared
     * first: the last customer location and the map's step (both static in the app).
     */
    @Before
    public void newProcess() {
        Credentials.getInstance().setCustLocation(new CustLocation(null));
        MapActivity.currentStatus = MapActivity.TripStatus.SET_PICKUP;
    }

    /** The device is at the given point: location permission granted, GPS on, a fresh fix. */
    private static void deviceAt(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Signs in with a saved login (the customer registered at the backend) and waits for the map. */
    private static MapActivity signedInMap(AppRun run, String email) throws Exception {
        AppRun.savedLogin(email, PW);
        run.launch();
        return run.reach(MapActivity.class);
    }

    /** The address shown on the pickup (or drop-off) picker. */
    private static String shown(MapActivity map, int picker) {
        return ((TextView) map.findViewById(picker).findViewById(R.id.address_tv)).getText().toString();
    }

    /** The map the screen draws on, as the maps library hands it to its callers. */
    private static GoogleMap mapOf(AppRun run, MapActivity map) {
        GoogleMap[] got = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> got[0] = m);
        run.until(() -> got[0] != null, 2000);
        return got[0];
    }

    /** The markers on the stand-in map (it draws nothing, so its own list is the only record). */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap m) throws Exception {
        Field f = GoogleMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        return (List<Marker>) f.get(m);
    }

    /** The polylines on the stand-in map (routes), read the same way. */
    @SuppressWarnings("unchecked")
    private static List<Polyline> polylines(GoogleMap m) throws Exception {
        Field f = GoogleMap.class.getDeclaredField("polylines");
        f.setAccessible(true);
        return (List<Polyline>) f.get(m);
    }

    /** The text of a view on screen, null when it does not show. */
    private static String text(android.app.Activity a, int id) {
        TextView t = a.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    private static View picker(MapActivity map, int picker, int id) {
        return map.findViewById(picker).findViewById(id);
    }

    /** Lets the app work until the pickup picker shows an answer instead of its "finding" text. */
    private static void awaitPickup(AppRun run, MapActivity map) {
        assertTrue(run.until(() -> !shown(map, R.id.pickup_fragment_layout).startsWith("Finding"), 15000));
    }

    /** Markers the map shows for cars: no title (perks have one) and not on the pickup. */
    private static int cars(GoogleMap g, LatLng pickup) throws Exception {
        int n = 0;
        for (Marker m : markers(g)) {
            if (m.getTitle() == null && !m.getPosition().equals(pickup)) n++;
        }
        return n;
    }

    /** Types a search on the open search screen and taps the result whose title is given. */
    private static void search(AppRun run, MapActivity map, String query, String pick) {
        assertTrue(run.until(() -> map.findViewById(R.id.search_address_et) != null, 5000));
        ((EditText) map.findViewById(R.id.search_address_et)).setText(query);
        RecyclerView list = map.findViewById(R.id.search_recycler_view);
        assertTrue("no result " + pick + " for " + query, run.until(() -> rowWith(list, R.id.tv, pick) != null, 10000));
        rowWith(list, R.id.tv, pick).performClick();
    }

    /**
     * Waits for the ETA bubble over the pickup. The pickup marker is drawn off the main thread, so
     * the first ServiceByAddr answer can come before it; the next poll (seconds later on the
     * device's clock) then shows the bubble.
     */
    private static boolean etaShown(AppRun run, MapActivity map) {
        for (int poll = 0; poll < 3; poll++) {
            if (run.until(() -> text(map, R.id.car_time_prediction_tv) != null, 4000)) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        }
        return false;
    }

    /** Taps as a user does: again when the app dropped the tap because a lookup was pending. */
    private static boolean tapUntil(AppRun run, View button, BooleanSupplier done) {
        for (int i = 0; i < 30; i++) {
            button.performClick();
            if (run.until(done, 500)) return true;
        }
        return false;
    }

    /** Title and description of the dialog shown, if any. */
    private static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d.findViewById(R.id.description_text_view) == null) return "no dialog";
        return ((TextView) d.findViewById(R.id.title)).getText() + ": " + ((TextView) d.findViewById(R.id.description_text_view)).getText();
    }

    /** Signs in at the device's position and confirms the pickup the app found there. */
    private static MapActivity confirmedPickup(AppRun run, String email, double lat, double lng) throws Exception {
        deviceAt(lat, lng);
        MapActivity map = signedInMap(run, email);
        awaitPickup(run, map);
        assertTrue(etaShown(run, map));
        assertTrue(shown(map, R.id.pickup_fragment_layout) + "; " + dialogTexts(), tapUntil(run, picker(map, R.id.pickup_fragment_layout, R.id.pick_up_button),
                () -> picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha() < 1f));
        return map;
    }

    @Test
    public void pickupFromTheDeviceLocationIsConfirmed() throws Exception {
        AppRun run = new AppRun();
        run.register("pickup.device@example.com", PW);
        deviceAt(40.748440, -73.985664);
        MapActivity map = signedInMap(run, "pickup.device@example.com");

        // Reverse geocoding names the device's position; ServiceByAddr puts cars and the ETA bubble on the map.
        awaitPickup(run, map);
        assertEquals("350 5th Avenue, Manhattan", shown(map, R.id.pickup_fragment_layout));
        assertTrue(etaShown(run, map));
        String eta = text(map, R.id.car_time_prediction_tv);
        assertTrue(eta, eta.matches("\\d+ MINUTES OR FOR LATER"));
        assertTrue(cars(mapOf(run, map), new LatLng(40.748440, -73.985664)) > 0);
        assertEquals(1f, picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha(), 0f);
        assertEquals(View.VISIBLE, map.findViewById(R.id.location_white_circle).getVisibility());

        // Confirming the pickup hands the turn to the drop-off picker.
        assertTrue(tapUntil(run, picker(map, R.id.pickup_fragment_layout, R.id.pick_up_button),
                () -> picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha() < 1f));
        assertEquals(1f, picker(map, R.id.dropoff_fragment_layout, R.id.address_tv).getAlpha(), 0f);
        assertEquals(View.GONE, map.findViewById(R.id.location_white_circle).getVisibility());
        assertEquals("350 5th Avenue, Manhattan", shown(map, R.id.pickup_fragment_layout));
    }

    @Test
    public void dropoffFromSearchDrawsTheRoute() throws Exception {
        AppRun run = new AppRun();
        run.register("dropoff.route@example.com", PW);
        MapActivity map = confirmedPickup(run, "dropoff.route@example.com", 40.752726, -73.977229);
        assertEquals("89 East 42nd Street, Manhattan", shown(map, R.id.pickup_fragment_layout));

        picker(map, R.id.dropoff_fragment_layout, R.id.address_tv).performClick();
        search(run, map, "Yankee", "Yankee Stadium");

        // Places details, then ServiceByAddr for the drop-off, confirm it; the directions answer is drawn.
        GoogleMap g = mapOf(run, map);
        assertTrue(run.until(() -> {
            try {
                return !polylines(g).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000));
        assertEquals("Yankee Stadium", shown(map, R.id.dropoff_fragment_layout));
        List<LatLng> route = polylines(g).get(0).getPoints();
        assertTrue(route.size() > 2);
        assertEquals(40.752726, route.get(0).latitude, 1e-4);
        assertEquals(-73.977229, route.get(0).longitude, 1e-4);
        assertEquals(40.829643, route.get(route.size() - 1).latitude, 1e-4);
        assertEquals(-73.926175, route.get(route.size() - 1).longitude, 1e-4);
    }

    /** Polylines drawn on the map, waited for. */
    private static List<Polyline> routeOn(AppRun run, GoogleMap g) throws Exception {
        run.until(() -> {
            try {
                return !polylines(g).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
        return polylines(g);
    }

    @Test
    public void orderLinkFillsBothPointsAfterSignIn() throws Exception {
        AppRun run = new AppRun();
        run.register("order.link@example.com", PW);
        AppRun.savedLogin("order.link@example.com", PW);
        run.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("belleto://order?pickup=40.758000,-73.985500&dropoff=40.671206,-73.963631")));
        MapActivity map = run.reach(MapActivity.class);

        assertTrue(run.until(() -> shown(map, R.id.dropoff_fragment_layout).contains("Eastern"), 15000));
        assertEquals("1560 Broadway, Manhattan", shown(map, R.id.pickup_fragment_layout));
        assertEquals("200 Eastern Parkway, Brooklyn", shown(map, R.id.dropoff_fragment_layout));
        // The order state: both pickers dimmed, the route between the two points drawn.
        assertEquals(0.35f, picker(map, R.id.dropoff_fragment_layout, R.id.address_tv).getAlpha(), 0.001f);
        List<LatLng> route = routeOn(run, mapOf(run, map)).get(0).getPoints();
        assertEquals(40.758000, route.get(0).latitude, 1e-4);
        assertEquals(40.671206, route.get(route.size() - 1).latitude, 1e-4);
    }

    @Test
    public void orderLinkWithoutAValidDropoffLeavesThePickupToTheUser() throws Exception {
        AppRun run = new AppRun();
        deviceAt(40.757088, -73.845821);
        run.register("order.bad@example.com", PW);
        AppRun.savedLogin("order.bad@example.com", PW);
        run.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("belleto://order?pickup=40.758000,-73.985500&dropoff=40.67x")));
        MapActivity map = run.reach(MapActivity.class);

        // No order is made: the map locates the device and waits for the pickup as usual.
        awaitPickup(run, map);
        assertEquals("41 Seaver Way, Queens", shown(map, R.id.pickup_fragment_layout));
        assertEquals(1f, picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha(), 0f);
        assertTrue(polylines(mapOf(run, map)).isEmpty());
    }

    /** Calls the stand-in backend as the customer (state the app saved earlier, or to read it back). */
    private static JSONObject backend(AppRun run, String email, String method, String params) throws Exception {
        String call = "{\"calls\":[{\"method\":\"" + method + "\",\"id\":\"An_t\",\"params\":{"
                + "\"Credentials\":{\"custAuthType\":\"C\",\"custLoginId\":\"" + email + "\",\"custPassword\":\"" + PW + "\"}"
                + (params.isEmpty() ? "" : "," + params) + "}}]}";
        HttpURLConnection c = (HttpURLConnection) new URL(run.server.backendUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(call.getBytes(StandardCharsets.UTF_8));
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new JSONObject(reply).getJSONArray("results").getJSONObject(0).getJSONObject("data");
    }

    /** Rows of a list on screen, laid out as the screen would. */
    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        List<View> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    private static View rowWith(RecyclerView list, int textId, String text) {
        for (View r : rows(list)) {
            View t = r.findViewById(textId);
            if (t instanceof TextView && text.equals(((TextView) t).getText().toString())) return r;
        }
        return null;
    }

    @Test
    public void addressSearchShowsFavouritesAirportsAndPlaces() throws Exception {
        AppRun run = new AppRun();
        run.register("search.places@example.com", PW);
        backend(run, "search.places@example.com", "CustAddrUpdate", "\"Addr\":{\"latitude\":40.779437,\"longitude\":-73.963244,"
                + "\"addressDescription\":\"1000 5th Avenue, Manhattan\",\"addressNickName\":\"Museum\",\"favorite\":true,\"updateMode\":\"Insert\"}");
        deviceAt(40.748440, -73.985664);
        MapActivity map = signedInMap(run, "search.places@example.com");
        awaitPickup(run, map);

        // The search opens on the customer's favourites (CustAddrList).
        picker(map, R.id.pickup_fragment_layout, R.id.address_tv).performClick();
        assertTrue(run.until(() -> map.findViewById(R.id.favorites_recycler_view) != null, 5000));
        RecyclerView favourites = map.findViewById(R.id.favorites_recycler_view);
        assertTrue(run.until(() -> rowWith(favourites, R.id.nick_name_tv, "Museum") != null, 10000));

        // Removing it there deletes it at the backend (CustAddrDelete) and from the list.
        rowWith(favourites, R.id.nick_name_tv, "Museum").findViewById(R.id.remove_text).performClick();
        assertTrue(run.until(() -> rowWith(favourites, R.id.nick_name_tv, "Museum") == null, 10000));
        assertEquals(0, backend(run, "search.places@example.com", "CustAddrList", "").getJSONArray("addrList").length());

        // Service airports match the text before the places do.
        EditText field = map.findViewById(R.id.search_address_et);
        RecyclerView results = map.findViewById(R.id.search_recycler_view);
        field.setText("LaG");
        assertTrue(run.until(() -> rowWith(results, R.id.tv, "LaGuardia Airport") != null, 10000));

        // A search nothing matches says so.
        field.setText("Qwzx");
        assertTrue(run.until(() -> map.getString(R.string.no_match_search).equals(text(map, R.id.range_text))
                && map.findViewById(R.id.range_img_layout).getVisibility() == View.VISIBLE, 10000));

        // A place: its details and ServiceByAddr set the pickup and confirm it.
        search(run, map, "Barclays", "Barclays Center");
        assertTrue(run.until(() -> picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha() < 1f, 10000));
        assertEquals("Barclays Center", shown(map, R.id.pickup_fragment_layout));
    }

    @Test
    public void favouriteIsPickedAsTheDropoff() throws Exception {
        AppRun run = new AppRun();
        run.register("search.fav@example.com", PW);
        backend(run, "search.fav@example.com", "CustAddrUpdate", "\"Addr\":{\"latitude\":40.682650,\"longitude\":-73.975260,"
                + "\"addressDescription\":\"620 Atlantic Avenue, Brooklyn\",\"addressNickName\":\"Arena\",\"favorite\":true,\"updateMode\":\"Insert\"}");
        MapActivity map = confirmedPickup(run, "search.fav@example.com", 40.758740, -73.978674);

        // The favourite as drop-off: picked from the list, the order state follows.
        picker(map, R.id.dropoff_fragment_layout, R.id.address_tv).performClick();
        assertTrue(run.until(() -> map.findViewById(R.id.favorites_recycler_view) != null, 5000));
        RecyclerView favourites = map.findViewById(R.id.favorites_recycler_view);
        assertTrue(run.until(() -> rowWith(favourites, R.id.nick_name_tv, "Arena") != null, 10000));
        rowWith(favourites, R.id.nick_name_tv, "Arena").findViewById(R.id.address_layout).performClick();
        assertTrue(run.until(() -> "Arena".equals(shown(map, R.id.dropoff_fragment_layout)), 10000));
        List<LatLng> route = routeOn(run, mapOf(run, map)).get(0).getPoints();
        assertEquals(40.682650, route.get(route.size() - 1).latitude, 1e-4);
        assertEquals(0.35f, picker(map, R.id.dropoff_fragment_layout, R.id.address_tv).getAlpha(), 0.001f);
    }

    /** The wheel's shown label (day, hour, minute, AM/PM wheels of the date picker). */
    private static String wheel(MapActivity map, int index) {
        NumberPicker w = (NumberPicker) ((ViewGroup) map.findViewById(R.id.customed_date_picker)).getChildAt(index);
        return w.getDisplayedValues()[w.getValue() - w.getMinValue()];
    }

    @Test
    public void dateAndTimeAreInThePickupsTimeZone() throws Exception {
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            AppRun run = new AppRun();
            run.register("date.time@example.com", PW);
            MapActivity map = confirmedPickup(run, "date.time@example.com", 40.829643, -73.926175);
            picker(map, R.id.dropoff_fragment_layout, R.id.address_tv).performClick();
            search(run, map, "Citi", "Citi Field");
            routeOn(run, mapOf(run, map));

            // The heading gives the wait for the closest car; the wheels show that moment in New York time.
            String heading = text(map, R.id.picker_text_display);
            assertTrue(heading, heading.matches("\\d+ MINUTES OR FOR LATER"));
            int minutes = Integer.parseInt(heading.split(" ")[0]);
            Calendar ny = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
            ny.add(Calendar.MINUTE, minutes);
            SimpleDateFormat day = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
            day.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            boolean amPm = map.findViewById(R.id.customed_date_picker) != null
                    && ((ViewGroup) map.findViewById(R.id.customed_date_picker)).getChildAt(3).getVisibility() == View.VISIBLE;
            int hour = ny.get(Calendar.HOUR_OF_DAY);
            assertEquals(day.format(ny.getTime()), wheel(map, 0));
            assertEquals(amPm ? String.valueOf(hour % 12 == 0 ? 12 : hour % 12) : String.format(Locale.US, "%02d", hour), wheel(map, 1));
            assertEquals(ny.get(Calendar.MINUTE), Integer.parseInt(wheel(map, 2)), 1);
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void pickupWhereNoServiceIsShowsNoCars() throws Exception {
        AppRun run = new AppRun();
        run.register("no.service@example.com", PW);
        deviceAt(42.3550, -71.0650);
        MapActivity map = signedInMap(run, "no.service@example.com");
        awaitPickup(run, map);
        run.until(() -> false, 1500);

        // No cars and no ETA bubble on the map; once confirmed, the date picker says no cars.
        assertEquals(0, cars(mapOf(run, map), new LatLng(42.3550, -71.0650)));
        assertEquals(null, text(map, R.id.car_time_prediction_tv));
        assertTrue(tapUntil(run, picker(map, R.id.pickup_fragment_layout, R.id.pick_up_button),
                () -> picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha() < 1f));
        assertEquals(map.getString(R.string.no_available_cars), text(map, R.id.picker_text_display));
    }

    /**
     * Taps a row of the field's drop-down as the platform's drop-down list hands it on (the popup
     * itself does not show without a focused window): the field takes the row's text, then the
     * field's item listener gets the tap.
     */
    private static void pickFromDropDown(AutoCompleteTextView field, int position) {
        ListView dropDown = new ListView(field.getContext());
        dropDown.setAdapter(field.getAdapter());
        field.setText(field.getAdapter().getItem(position).toString());
        field.getOnItemClickListener().onItemClick(dropDown, null, position, field.getAdapter().getItemId(position));
    }

    /** Presses the button with the given text on the dialog shown. */
    private static void press(Dialog d, String label) {
        for (int id : new int[]{R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4}) {
            View b = d.findViewById(id);
            if (b instanceof TextView && label.equalsIgnoreCase(((TextView) b).getText().toString())) {
                // A tap on a label that takes no clicks goes to the bar around it.
                (b.hasOnClickListeners() ? b : (View) b.getParent()).performClick();
                return;
            }
        }
        throw new AssertionError("No button " + label);
    }

    @Test
    public void dropoffChecksSamePointAndHalfMile() throws Exception {
        AppRun run = new AppRun();
        run.register("dropoff.checks@example.com", PW);
        MapActivity map = confirmedPickup(run, "dropoff.checks@example.com", 40.748440, -73.985664);

        // The drop-off starts on the pickup: confirming it as it is asks for an address.
        picker(map, R.id.dropoff_fragment_layout, R.id.pick_up_button).performClick();
        String required = map.getString(R.string.drop_off) + " " + map.getString(R.string.address_required)
                + ": " + map.getString(R.string.no_address_found_text);
        assertTrue(dialogTexts(), run.until(() -> required.equals(dialogTexts()), 5000));
        press(ShadowDialog.getLatestDialog(), map.getString(R.string.close));

        // A drop-off within half a mile asks whether it is meant; yes goes on to the order.
        picker(map, R.id.dropoff_fragment_layout, R.id.address_tv).performClick();
        search(run, map, "Madison", "Madison Square Garden");
        String halfMile = map.getString(R.string.drop_off) + " " + map.getString(R.string.location)
                + ": " + map.getString(R.string.half_mils_popup_description);
        assertTrue(dialogTexts(), run.until(() -> halfMile.equals(dialogTexts()), 10000));
        assertTrue(polylines(mapOf(run, map)).isEmpty());
        press(ShadowDialog.getLatestDialog(), map.getString(R.string.yes_set) + " " + map.getString(R.string.drop_off));
        List<LatLng> route = routeOn(run, mapOf(run, map)).get(0).getPoints();
        assertEquals(40.750504, route.get(route.size() - 1).latitude, 1e-4);
        assertEquals("Madison Square Garden", shown(map, R.id.dropoff_fragment_layout));
    }

    @Test
    public void airportPickupAsksForTheAirline() throws Exception {
        AppRun run = new AppRun();
        run.register("airport.pickup@example.com", PW);
        deviceAt(40.6413, -73.7781);
        MapActivity map = signedInMap(run, "airport.pickup@example.com");

        // ServiceByAddr snaps the pin to the airport; confirming it opens the airline details.
        assertTrue(run.until(() -> shown(map, R.id.pickup_fragment_layout).contains("Kennedy"), 15000));
        assertTrue(tapUntil(run, picker(map, R.id.pickup_fragment_layout, R.id.pick_up_button),
                () -> map.findViewById(R.id.pickup_airline_autocomplete) != null));
        AutoCompleteTextView airline = map.findViewById(R.id.pickup_airline_autocomplete);
        assertTrue(run.until(() -> airline.getAdapter() != null && airline.getAdapter().getCount() > 0, 10000));
        assertEquals(5, airline.getAdapter().getCount());
        assertEquals("Delta Air Lines DL", airline.getAdapter().getItem(0));

        // Going on without an airline marks the airline row.
        map.findViewById(R.id.proceed_btn).performClick();
        assertTrue(map.findViewById(R.id.arline_layout).isSelected());

        // The airline picked from the list (AirlineList for JFK); then the drop-off's turn.
        airline.requestFocus();
        airline.setText("Jet");
        assertTrue(run.until(() -> airline.getAdapter().getCount() == 1, 3000));
        pickFromDropDown(airline, 0);
        assertEquals("JetBlue Airways B6", airline.getText().toString());
        map.findViewById(R.id.proceed_btn).performClick();
        assertTrue(run.until(() -> picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha() < 1f, 5000));
        assertEquals("John F. Kennedy International Airport", shown(map, R.id.pickup_fragment_layout));
    }

    @Test
    public void aTownIsNotAPickupAddress() throws Exception {
        AppRun run = new AppRun();
        run.register("town.pickup@example.com", PW);
        deviceAt(40.712743, -74.013379);
        MapActivity map = signedInMap(run, "town.pickup@example.com");
        awaitPickup(run, map);

        // A place that is a whole town (no street) is refused when the pickup is confirmed.
        picker(map, R.id.pickup_fragment_layout, R.id.address_tv).performClick();
        search(run, map, "Brook", "Brooklyn");
        String refused = map.getString(R.string.pick_up) + " " + map.getString(R.string.address_required)
                + ": " + map.getString(R.string.range_search);
        assertTrue(dialogTexts(), run.until(() -> refused.equals(dialogTexts()), 10000));
        press(ShadowDialog.getLatestDialog(), map.getString(R.string.close));
        run.until(() -> false, 300);
        assertEquals(map.getString(R.string.no_address_found_text), shown(map, R.id.pickup_fragment_layout));
        assertEquals(1f, picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha(), 0f);
    }

    @Test
    public void airportButtonOffersTheNearbyAirports() throws Exception {
        AppRun run = new AppRun();
        run.register("airport.button@example.com", PW);
        deviceAt(40.758740, -73.978674);
        MapActivity map = signedInMap(run, "airport.button@example.com");
        awaitPickup(run, map);
        assertTrue(etaShown(run, map));

        // The airports ServiceByAddr named near the pickup; one picked becomes the pickup, then its airlines.
        map.findViewById(R.id.air_plain_white_circle).performClick();
        assertTrue(run.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        press(ShadowDialog.getLatestDialog(), "LaGuardia Airport");
        assertTrue(run.until(() -> map.findViewById(R.id.pickup_airline_autocomplete) != null, 5000));
        assertEquals("LaGuardia Airport", shown(map, R.id.pickup_fragment_layout));
        AutoCompleteTextView airline = map.findViewById(R.id.pickup_airline_autocomplete);
        assertTrue(run.until(() -> airline.getAdapter() != null && airline.getAdapter().getCount() == 4, 10000));
        assertEquals("Delta Air Lines DL", airline.getAdapter().getItem(0));
    }
}
