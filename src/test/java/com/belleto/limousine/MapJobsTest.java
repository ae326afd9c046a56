/*
 * Drives the map screen through the steps of building a trip for a registered customer, using
 * Robolectric. The steps covered are a drop-off found by search with its route drawn, a deep link
 * carrying both points, a deep link with a bad drop-off, address search over favourites, airports
 * and places, an airport pickup that needs an airline, and a town refused as a pickup. Each test
 * makes its own AppRun, registers an account and places the device or signs in through inherited
 * MapJobs helpers. It then polls the screen with run.until under a time limit before asserting.
 * The pickup picker's address alpha falling below 1 is read throughout as the sign that the pickup
 * was confirmed and the drop-off now has its turn.
 */
package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import java.util.List;
import com.belleto.limousine.TripCreator.Activities.MapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Map and trip-creation jobs of a signed-in customer, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapJobsTest extends MapJobs {

    @Test
    public void dropoffFromSearchDrawsTheRoute() throws Exception {
        // The pickup is confirmed before the drop-off is searched, so the route's first point must
        // equal these pickup coordinates and its last point the searched place's coordinates.
        AppRun run = new AppRun();
        run.register("dropoff.route@example.com", PW);
        MapActivity map = confirmedPickup(run, "dropoff.route@example.com", 40.752726, -73.977229);
        assertEquals("89 East 42nd Street, Manhattan", shown(map, R.id.pickup_fragment_layout));

        picker(map, R.id.dropoff_fragment_layout, R.id.address_tv).performClick();
        search(run, map, "Yankee", "Yankee Stadium");

        // Places details, then ServiceByAddr for the drop-off, confirm it; the directions answer is drawn.
        GoogleMap g = mapOf(run, map);
        // The condition cannot throw checked exceptions, so a failure inside polylines is rethrown
        // unchecked as an AssertionError instead of being treated as "not yet drawn".
        assertTrue(run.until(() -> {
            try {
                return !polylines(g).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000));
        assertEquals("Yankee Stadium", shown(map, R.id.dropoff_fragment_layout));
        List<LatLng> route = polylines(g).get(0).getPoints();
        // More than two points means the line follows a computed path rather than a bare segment
        // between the two ends.
        assertTrue(route.size() > 2);
        // A tolerance of 1e-4 degrees allows about eleven metres of latitude between the drawn end
        // and the expected coordinate.
        assertEquals(40.752726, route.get(0).latitude, 1e-4);
        assertEquals(-73.977229, route.get(0).longitude, 1e-4);
        assertEquals(40.829643, route.get(route.size() - 1).latitude, 1e-4);
        assertEquals(-73.926175, route.get(route.size() - 1).longitude, 1e-4);
    }

    @Test
    public void orderLinkFillsBothPointsAfterSignIn() throws Exception {
        // Registers the account and stores a saved login, so launching with the link leads
        // straight to the map without the connect screen.
        AppRun run = new AppRun();
        run.register("order.link@example.com", PW);
        AppRun.savedLogin("order.link@example.com", PW);
        // The link carries pickup and drop-off as "latitude,longitude" pairs in the query string
        // of the app's own scheme.
        run.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("belleto://order?pickup=40.758000,-73.985500&dropoff=40.671206,-73.963631")));
        MapActivity map = run.reach(MapActivity.class);

        // The test waits on the drop-off name, giving up to 15 s for the addresses to be resolved
        // after the map opens.
        assertTrue(run.until(() -> shown(map, R.id.dropoff_fragment_layout).contains("Eastern"), 15000));
        assertEquals("1560 Broadway, Manhattan", shown(map, R.id.pickup_fragment_layout));
        assertEquals("200 Eastern Parkway, Brooklyn", shown(map, R.id.dropoff_fragment_layout));
        // The order state: both pickers dimmed, the route between the two points drawn.
        assertEquals(0.35f, picker(map, R.id.dropoff_fragment_layout, R.id.address_tv).getAlpha(), 0.001f);
        // The drawn route must start at the link's pickup latitude and end at its drop-off
        // latitude.
        List<LatLng> route = routeOn(run, mapOf(run, map)).get(0).getPoints();
        assertEquals(40.758000, route.get(0).latitude, 1e-4);
        assertEquals(40.671206, route.get(route.size() - 1).latitude, 1e-4);
    }

    @Test
    public void orderLinkWithoutAValidDropoffLeavesThePickupToTheUser() throws Exception {
        AppRun run = new AppRun();
        // The device position is set before launch so that, once the link is rejected, this
        // position becomes the pickup.
        deviceAt(40.757088, -73.845821);
        run.register("order.bad@example.com", PW);
        AppRun.savedLogin("order.bad@example.com", PW);
        // The drop-off value "40.67x" cannot be read as a coordinate pair, so no order is built
        // from this link.
        run.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("belleto://order?pickup=40.758000,-73.985500&dropoff=40.67x")));
        MapActivity map = run.reach(MapActivity.class);

        // No order is made: the map locates the device and waits for the pickup as usual.
        awaitPickup(run, map);
        assertEquals("41 Seaver Way, Queens", shown(map, R.id.pickup_fragment_layout));
        // A delta of 0 demands alpha exactly 1, meaning the pickup is still waiting for
        // confirmation; an empty polyline list means no route was drawn.
        assertEquals(1f, picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha(), 0f);
        assertTrue(polylines(mapOf(run, map)).isEmpty());
    }

    @Test
    public void addressSearchShowsFavouritesAirportsAndPlaces() throws Exception {
        AppRun run = new AppRun();
        run.register("search.places@example.com", PW);
        // The favourite is inserted at the backend before the map opens, so the list the search
        // screen loads already holds it.
        backend(run, "search.places@example.com", "CustAddrUpdate", "\"Addr\":{\"latitude\":40.779437,\"longitude\":-73.963244,"
                + "\"addressDescription\":\"1000 5th Avenue, Manhattan\",\"addressNickName\":\"Museum\",\"favorite\":true,\"updateMode\":\"Insert\"}");
        deviceAt(40.748440, -73.985664);
        MapActivity map = signedInMap(run, "search.places@example.com");
        awaitPickup(run, map);

        // The search opens on the customer's favourites (CustAddrList).
        picker(map, R.id.pickup_fragment_layout, R.id.address_tv).performClick();
        // The favourites list exists only after the picker is tapped, so the test waits for the
        // view before fetching it.
        assertTrue(run.until(() -> map.findViewById(R.id.favorites_recycler_view) != null, 5000));
        RecyclerView favourites = map.findViewById(R.id.favorites_recycler_view);
        assertTrue(run.until(() -> rowWith(favourites, R.id.nick_name_tv, "Museum") != null, 10000));

        // Removing it there deletes it at the backend (CustAddrDelete) and from the list.
        rowWith(favourites, R.id.nick_name_tv, "Museum").findViewById(R.id.remove_text).performClick();
        assertTrue(run.until(() -> rowWith(favourites, R.id.nick_name_tv, "Museum") == null, 10000));
        // The backend is asked directly, and an empty addrList shows the delete reached the server
        // and not only the on-screen list.
        assertEquals(0, backend(run, "search.places@example.com", "CustAddrList", "").getJSONArray("addrList").length());

        // Service airports match the text before the places do.
        EditText field = map.findViewById(R.id.search_address_et);
        RecyclerView results = map.findViewById(R.id.search_recycler_view);
        // Typing a prefix of an airport name must bring up its row in the results list.
        field.setText("LaG");
        assertTrue(run.until(() -> rowWith(results, R.id.tv, "LaGuardia Airport") != null, 10000));

        // A search nothing matches says so.
        field.setText("Qwzx");
        // Both the no-match text and the visible image block are checked in one poll, so a
        // half-shown message does not pass.
        assertTrue(run.until(() -> map.getString(R.string.no_match_search).equals(text(map, R.id.range_text))
                && map.findViewById(R.id.range_img_layout).getVisibility() == View.VISIBLE, 10000));

        // A place: its details and ServiceByAddr set the pickup and confirm it.
        search(run, map, "Barclays", "Barclays Center");
        // The alpha drop means the searched place was accepted and confirmed as the pickup.
        assertTrue(run.until(() -> picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha() < 1f, 10000));
        assertEquals("Barclays Center", shown(map, R.id.pickup_fragment_layout));
    }

    @Test
    public void airportPickupAsksForTheAirline() throws Exception {
        AppRun run = new AppRun();
        run.register("airport.pickup@example.com", PW);
        // The device is placed where ServiceByAddr is expected to snap the pin onto an airport,
        // which the next wait checks by the name.
        deviceAt(40.6413, -73.7781);
        MapActivity map = signedInMap(run, "airport.pickup@example.com");

        // ServiceByAddr snaps the pin to the airport; confirming it opens the airline details.
        assertTrue(run.until(() -> shown(map, R.id.pickup_fragment_layout).contains("Kennedy"), 15000));
        // The confirm button is retried until the airline field exists, because that field appears
        // only once the airport pickup is confirmed.
        assertTrue(tapUntil(run, picker(map, R.id.pickup_fragment_layout, R.id.pick_up_button),
                () -> map.findViewById(R.id.pickup_airline_autocomplete) != null));
        AutoCompleteTextView airline = map.findViewById(R.id.pickup_airline_autocomplete);
        assertTrue(run.until(() -> airline.getAdapter() != null && airline.getAdapter().getCount() > 0, 10000));
        // The test expects this airport's airline list to fill the adapter with five entries, the
        // first one fixed as asserted next.
        assertEquals(5, airline.getAdapter().getCount());
        assertEquals("Delta Air Lines DL", airline.getAdapter().getItem(0));

        // Going on without an airline marks the airline row.
        map.findViewById(R.id.proceed_btn).performClick();
        // Proceeding with no airline chosen leaves the flow on this step and marks the airline row
        // as selected.
        assertTrue(map.findViewById(R.id.arline_layout).isSelected());

        // The airline picked from the list (AirlineList for JFK); then the drop-off's turn.
        airline.requestFocus();
        airline.setText("Jet");
        // Filtering in an AutoCompleteTextView runs asynchronously, hence the wait until the typed
        // prefix leaves a single match.
        assertTrue(run.until(() -> airline.getAdapter().getCount() == 1, 3000));
        pickFromDropDown(airline, 0);
        assertEquals("JetBlue Airways B6", airline.getText().toString());
        map.findViewById(R.id.proceed_btn).performClick();
        // With a valid airline, proceeding confirms the pickup, seen as the alpha drop.
        assertTrue(run.until(() -> picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha() < 1f, 5000));
        assertEquals("John F. Kennedy International Airport", shown(map, R.id.pickup_fragment_layout));
    }

    @Test
    public void aTownIsNotAPickupAddress() throws Exception {
        AppRun run = new AppRun();
        run.register("town.pickup@example.com", PW);
        // The device is placed so that a pickup can be awaited before the search replaces it with
        // a town.
        deviceAt(40.712743, -74.013379);
        MapActivity map = signedInMap(run, "town.pickup@example.com");
        awaitPickup(run, map);

        // A place that is a whole town (no street) is refused when the pickup is confirmed.
        picker(map, R.id.pickup_fragment_layout, R.id.address_tv).performClick();
        search(run, map, "Brook", "Brooklyn");
        // The expected text is built from the app's own strings as "<pick up> <address required>:
        // <range search>", so the check holds in whichever locale the app shows.
        String refused = map.getString(R.string.pick_up) + " " + map.getString(R.string.address_required)
                + ": " + map.getString(R.string.range_search);
        assertTrue(dialogTexts(), run.until(() -> refused.equals(dialogTexts()), 10000));
        press(ShadowDialog.getLatestDialog(), map.getString(R.string.close));
        // A condition that never holds, used only to let the app run for 300 ms after the dialog
        // closes.
        run.until(() -> false, 300);
        // After the refusal, the pickup shows the no-address text and stays unconfirmed at alpha
        // 1.
        assertEquals(map.getString(R.string.no_address_found_text), shown(map, R.id.pickup_fragment_layout));
        assertEquals(1f, picker(map, R.id.pickup_fragment_layout, R.id.address_tv).getAlpha(), 0f);
    }
}
