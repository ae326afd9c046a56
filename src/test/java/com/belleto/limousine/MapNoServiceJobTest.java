package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import com.google.android.gms.maps.model.LatLng;
import com.belleto.limousine.TripCreator.Activities.MapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A map job run in its own JVM, as a fresh app process (see MapJobsTest for the others). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapNoServiceJobTest extends MapJobs {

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
}
