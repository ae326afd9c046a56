package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.lang.reflect.Field;
import java.util.List;

import com.belleto.limousine.TripCreator.Activities.MapActivity;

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

    private static MapActivity signedInMap(AppRun run, String email) throws Exception {
        run.register(email, PW);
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

    @SuppressWarnings("unchecked")
    private static List<Polyline> polylines(GoogleMap m) throws Exception {
        Field f = GoogleMap.class.getDeclaredField("polylines");
        f.setAccessible(true);
        return (List<Polyline>) f.get(m);
    }

    private static String text(android.app.Activity a, int id) {
        TextView t = a.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void pickupFromDeviceLocation() throws Exception {
        AppRun run = new AppRun();
        deviceAt(40.748440, -73.985664);
        MapActivity map = signedInMap(run, "pickup.device@example.com");
        run.until(() -> shown(map, R.id.pickup_fragment_layout).contains("5th"), 15000);
        run.until(() -> false, 1000);
        GoogleMap g = mapOf(run, map);
        System.out.println("PICKUP: " + shown(map, R.id.pickup_fragment_layout));
        System.out.println("ETA: " + text(map, R.id.car_time_prediction_tv) + " HEAD: " + text(map, R.id.picker_text_display));
        for (Marker mk : markers(g)) System.out.println("MARKER " + mk.getPosition() + " " + mk.getTitle());
        map.findViewById(R.id.pickup_fragment_layout).findViewById(R.id.pick_up_button).performClick();
        run.until(() -> false, 3000);
        System.out.println("STATUS " + MapActivity.currentStatus + " DO: " + shown(map, R.id.dropoff_fragment_layout));
        map.findViewById(R.id.dropoff_fragment_layout).findViewById(R.id.address_tv).performClick();
        run.until(() -> map.findViewById(R.id.search_address_et) != null, 3000);
        ((android.widget.EditText) map.findViewById(R.id.search_address_et)).setText("Times");
        run.until(() -> false, 3000);
        RecyclerView rv = map.findViewById(R.id.search_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1800);
        System.out.println("RESULTS " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        for (int i = 0; i < rv.getChildCount(); i++) System.out.println("ROW " + ((TextView) rv.getChildAt(i).findViewById(R.id.tv)).getText() + " | " + ((TextView) rv.getChildAt(i).findViewById(R.id.country_name)).getText());
        rv.getChildAt(0).performClick();
        run.until(() -> false, 5000);
        System.out.println("STATUS " + MapActivity.currentStatus + " DO: " + shown(map, R.id.dropoff_fragment_layout) + " HEAD " + text(map, R.id.picker_text_display));
        for (Polyline pl : polylines(g)) System.out.println("POLY " + pl.getPoints().size() + " " + pl.getPoints().get(0) + " " + pl.getPoints().get(pl.getPoints().size()-1));
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG: " + d + " " + (d == null ? null : d.isShowing()));
    }
}
