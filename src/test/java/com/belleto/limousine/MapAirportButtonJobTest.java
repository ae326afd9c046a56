/*
 * Checks, in a fresh app process, that the map's airport button offers airports near the pickup,
 * and that picking one makes it the pickup and fills the airline list. Sign-in, device position,
 * pickup and arrival-time waits come from the MapJobs helpers this class extends.
 */
package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.widget.AutoCompleteTextView;
import com.belleto.limousine.TripCreator.Activities.MapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** A map job run in its own JVM, as a fresh app process (see MapJobsTest for the others). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapAirportButtonJobTest extends MapJobs {

    @Test
    public void airportButtonOffersTheNearbyAirports() throws Exception {
        AppRun run = new AppRun();
        run.register("airport.button@example.com", PW);
        // Set before the map opens, so the pickup starts from this position.
        deviceAt(40.758740, -73.978674);
        MapActivity map = signedInMap(run, "airport.button@example.com");
        awaitPickup(run, map);
        assertTrue(etaShown(run, map));

        // The airports ServiceByAddr named near the pickup; one picked becomes the pickup, then its airlines.
        tapAirportButton(run, map);
        assertTrue(run.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        press(ShadowDialog.getLatestDialog(), "LaGuardia Airport");
        assertTrue(run.until(() -> map.findViewById(R.id.pickup_airline_autocomplete) != null, 5000));
        assertEquals("LaGuardia Airport", shown(map, R.id.pickup_fragment_layout));
        AutoCompleteTextView airline = map.findViewById(R.id.pickup_airline_autocomplete);
        // Waits up to 10 s for the adapter to hold exactly four airlines before checking the first
        // one.
        assertTrue(run.until(() -> airline.getAdapter() != null && airline.getAdapter().getCount() == 4, 10000));
        assertEquals("Delta Air Lines DL", airline.getAdapter().getItem(0));
    }
}
