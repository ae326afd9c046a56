package com.belleto.limousine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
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
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.belleto.limousine.TripCreator.Activities.MapActivity;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.CustLocation;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the map and trip-creation job tests share: a signed-in customer on the map, the device, the stand-ins. */
public abstract class MapJobs {

    static final String PW = "secret77";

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
    static void deviceAt(double lat, double lng) {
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
    static MapActivity signedInMap(AppRun run, String email) throws Exception {
        AppRun.savedLogin(email, PW);
        run.launch();
        return run.reach(MapActivity.class);
    }

    /** The address shown on the pickup (or drop-off) picker. */
    static String shown(MapActivity map, int picker) {
        return ((TextView) map.findViewById(picker).findViewById(R.id.address_tv)).getText().toString();
    }

    /** The map the screen draws on, as the maps library hands it to its callers. */
    static GoogleMap mapOf(AppRun run, MapActivity map) {
        GoogleMap[] got = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> got[0] = m);
        run.until(() -> got[0] != null, 2000);
        return got[0];
    }

    /** The markers on the stand-in map (it draws nothing, so its own list is the only record). */
    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap m) throws Exception {
        Field f = GoogleMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        return (List<Marker>) f.get(m);
    }

    /** The polylines on the stand-in map (routes), read the same way. */
    @SuppressWarnings("unchecked")
    static List<Polyline> polylines(GoogleMap m) throws Exception {
        Field f = GoogleMap.class.getDeclaredField("polylines");
        f.setAccessible(true);
        return (List<Polyline>) f.get(m);
    }

    /** The text of a view on screen, null when it does not show. */
    static String text(android.app.Activity a, int id) {
        TextView t = a.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    static View picker(MapActivity map, int picker, int id) {
        return map.findViewById(picker).findViewById(id);
    }

    /** Lets the app work until the pickup picker shows an answer instead of its "finding" text. */
    static void awaitPickup(AppRun run, MapActivity map) {
        String retrieving = map.getString(R.string.retrieving_address_info);
        assertTrue(run.until(() -> !shown(map, R.id.pickup_fragment_layout).startsWith("Finding")
                && !shown(map, R.id.pickup_fragment_layout).contains(retrieving), 15000));
    }

    /** Taps the airport button once the pickup's service lookup has answered (while it is pending the button opens the full list). */
    static void tapAirportButton(AppRun run, MapActivity map) throws Exception {
        Field f = com.norlazo.clientLibrary.TripCreator.Activities.MapActivity.class.getDeclaredField("receiveServiceByAddressResponse");
        f.setAccessible(true);
        assertTrue(run.until(() -> {
            try {
                return f.getBoolean(map);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 10000));
        map.findViewById(R.id.air_plain_white_circle).performClick();
    }

    /** Markers the map shows for cars: no title (perks have one) and not on the pickup. */
    static int cars(GoogleMap g, LatLng pickup) throws Exception {
        int n = 0;
        for (Marker m : markers(g)) {
            if (m.getTitle() == null && !m.getPosition().equals(pickup)) n++;
        }
        return n;
    }

    /** Types a search on the open search screen and taps the result whose title is given. */
    static void search(AppRun run, MapActivity map, String query, String pick) {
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
    static boolean etaShown(AppRun run, MapActivity map) {
        for (int poll = 0; poll < 3; poll++) {
            if (run.until(() -> text(map, R.id.car_time_prediction_tv) != null, 4000)) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        }
        return false;
    }

    /** Taps as a user does: again when the app dropped the tap because a lookup was pending. */
    static boolean tapUntil(AppRun run, View button, BooleanSupplier done) {
        for (int i = 0; i < 30; i++) {
            button.performClick();
            if (run.until(done, 500)) return true;
        }
        return false;
    }

    /** Title and description of the dialog shown, if any. */
    static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d.findViewById(R.id.description_text_view) == null) return "no dialog";
        return ((TextView) d.findViewById(R.id.title)).getText() + ": " + ((TextView) d.findViewById(R.id.description_text_view)).getText();
    }

    /** Signs in at the device's position and confirms the pickup the app found there. */
    static MapActivity confirmedPickup(AppRun run, String email, double lat, double lng) throws Exception {
        deviceAt(lat, lng);
        MapActivity map = signedInMap(run, email);
        awaitPickup(run, map);
        assertTrue(etaShown(run, map));
        assertTrue(shown(map, R.id.pickup_fragment_layout) + "; " + dialogTexts(), tapUntil(run, picker(map, R.id.pickup_fragment_layout, R.id.pick_up_button),
                () -> picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha() < 1f));
        return map;
    }

    /** Polylines drawn on the map, waited for. */
    static List<Polyline> routeOn(AppRun run, GoogleMap g) throws Exception {
        run.until(() -> {
            try {
                return !polylines(g).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
        return polylines(g);
    }

    /** Calls the stand-in backend as the customer (state the app saved earlier, or to read it back). */
    static JSONObject backend(AppRun run, String email, String method, String params) throws Exception {
        return run.call(email, PW, method, params);
    }

    /** Rows of a list on screen, laid out as the screen would. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        List<View> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    static View rowWith(RecyclerView list, int textId, String text) {
        for (View r : rows(list)) {
            View t = r.findViewById(textId);
            if (t instanceof TextView && text.equals(((TextView) t).getText().toString())) return r;
        }
        return null;
    }

    /** The wheel's shown label (day, hour, minute, AM/PM wheels of the date picker). */
    static String wheel(MapActivity map, int index) {
        NumberPicker w = (NumberPicker) ((ViewGroup) map.findViewById(R.id.customed_date_picker)).getChildAt(index);
        return w.getDisplayedValues()[w.getValue() - w.getMinValue()];
    }

    /**
     * Taps a row of the field's drop-down as the platform's drop-down list hands it on (the popup
     * itself does not show without a focused window): the field takes the row's text, then the
     * field's item listener gets the tap.
     */
    static void pickFromDropDown(AutoCompleteTextView field, int position) {
        ListView dropDown = new ListView(field.getContext());
        dropDown.setAdapter(field.getAdapter());
        field.setText(field.getAdapter().getItem(position).toString());
        field.getOnItemClickListener().onItemClick(dropDown, null, position, field.getAdapter().getItemId(position));
    }

    /** Presses the button with the given text on the dialog shown. */
    static void press(Dialog d, String label) {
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

    /** Books a cash trip for tomorrow at noon (New York time) as another client of the account; answers its id. */
    static int bookTomorrow(AppRun run, String email, String pu, String dropOff) throws Exception {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MM/dd/yyyy", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("America/New_York"));
        String day = f.format(System.currentTimeMillis() + 24 * 3600000L);
        JSONObject d = null;
        for (String cls : new String[]{"SEDAN", "SUV", "VAN"}) {
            d = backend(run, email, "TripUpdate", "\"Trip\":{\"addrPu\":" + pu + ",\"addrDo\":" + dropOff + ",\"tripDate\":\"" + day
                    + "\",\"tripTime\":\"12:00\",\"passQty\":1,\"car\":{\"carClassID\":\"" + cls + "\"},\"fop\":{\"fopCode\":\"CA\"}}");
            if (!"NEXT_CAR".equals(d.getJSONObject("result").getString("code"))) break;
        }
        assertTrue(d.toString(), "OK".equals(d.getJSONObject("result").getString("code")));
        return d.getInt("tripId");
    }

    /** The screen shown has finished: the one under it comes back with its result, as the system returns to it. */
    static void backTo(AppRun run, android.app.Activity under) {
        android.app.Activity done = run.current;
        assertTrue(done + " finishes", run.until(done::isFinishing, 10000));
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnRestart(under);
        system.callActivityOnStart(under);
        shadowOf(under).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        system.callActivityOnResume(under);
        run.current = under;
    }

}
