package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import com.google.android.gms.maps.model.LatLng;
import java.util.List;
import com.belleto.limousine.TripCreator.Activities.MapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** A map job run in its own JVM, as a fresh app process (see MapJobsTest for the others). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapDropoffChecksJobTest extends MapJobs {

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

        // A whole town (no street) is refused as the drop-off too.
        picker(map, R.id.dropoff_fragment_layout, R.id.address_tv).performClick();
        search(run, map, "Hobo", "Hoboken");
        String town = map.getString(R.string.drop_off) + " " + map.getString(R.string.address_required) + ": " + map.getString(R.string.range_search);
        assertTrue(dialogTexts(), run.until(() -> town.equals(dialogTexts()), 10000));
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
}
