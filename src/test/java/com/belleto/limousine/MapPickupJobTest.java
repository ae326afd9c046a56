package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.view.View;
import com.google.android.gms.maps.model.LatLng;
import com.belleto.limousine.TripCreator.Activities.MapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A map job run in its own JVM, as a fresh app process (see MapJobsTest for the others). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapPickupJobTest extends MapJobs {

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
}
