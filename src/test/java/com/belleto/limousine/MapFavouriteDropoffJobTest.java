/*
 * Checks that a favourite address saved at the backend before sign-in can be chosen as the
 * drop-off from the map's search list. The customer is registered and a favourite named "Arena" is
 * inserted. confirmedPickup then signs in and confirms a pickup at the device's position. Tapping
 * the drop-off picker opens the list, and choosing the row sets the drop-off, draws a route and
 * dims the picker.
 */
package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.support.v7.widget.RecyclerView;
import com.google.android.gms.maps.model.LatLng;
import java.util.List;
import com.belleto.limousine.TripCreator.Activities.MapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A map job run in its own JVM, as a fresh app process (see MapJobsTest for the others). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapFavouriteDropoffJobTest extends MapJobs {

    @Test
    public void favouriteIsPickedAsTheDropoff() throws Exception {
        AppRun run = new AppRun();
        run.register("search.fav@example.com", PW);
        // Inserted before sign-in so the list already holds it when the search opens; its latitude
        // 40.682650 is what the route's last point is checked against below.
        backend(run, "search.fav@example.com", "CustAddrUpdate", "\"Addr\":{\"latitude\":40.682650,\"longitude\":-73.975260,"
                + "\"addressDescription\":\"620 Atlantic Avenue, Brooklyn\",\"addressNickName\":\"Arena\",\"favorite\":true,\"updateMode\":\"Insert\"}");
        MapActivity map = confirmedPickup(run, "search.fav@example.com", 40.758740, -73.978674);

        // The favourite as drop-off: picked from the list, the order state follows.
        picker(map, R.id.dropoff_fragment_layout, R.id.address_tv).performClick();
        assertTrue(run.until(() -> map.findViewById(R.id.favorites_recycler_view) != null, 5000));
        RecyclerView favourites = map.findViewById(R.id.favorites_recycler_view);
        assertTrue(run.until(() -> rowWith(favourites, R.id.nick_name_tv, "Arena") != null, 10000));
        rowWith(favourites, R.id.nick_name_tv, "Arena").findViewById(R.id.address_layout).performClick();
        // The picker shows the nickname, not the street description, once the favourite is taken.
        assertTrue(run.until(() -> "Arena".equals(shown(map, R.id.dropoff_fragment_layout)), 10000));
        List<LatLng> route = routeOn(run, mapOf(run, map)).get(0).getPoints();
        assertEquals(40.682650, route.get(route.size() - 1).latitude, 1e-4);
        // 0.35 alpha on the drop-off picker marks the confirmed step, the same sign the other
        // tests use for a ready order.
        assertEquals(0.35f, picker(map, R.id.dropoff_fragment_layout, R.id.address_tv).getAlpha(), 0.001f);
    }
}
