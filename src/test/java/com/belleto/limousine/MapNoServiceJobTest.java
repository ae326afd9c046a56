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
