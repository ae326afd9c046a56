package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.view.View;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import com.belleto.limousine.TripCreator.Activities.MapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A map job run in its own JVM, as a fresh app process (see MapJobsTest for the others). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapDateTimeJobTest extends MapJobs {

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

            // The wheels show the closest car's arrival in New York time.
            assertWheelsShowTheWaitIn(map, TimeZone.getTimeZone("America/New_York"));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    /**
     * Honolulu, a served area where the time-zone web service has no zone for the pickup
     * (ZERO_RESULTS): the wheels show the time there as the app's own zone table gives it.
     */
    @Test
    public void withNoZoneFromTheWebServiceThePickerShowsThePointsOwnZone() throws Exception {
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            AppRun run = new AppRun();
            run.register("aloha@example.com", PW);
            MapActivity map = confirmedPickup(run, "aloha@example.com", 21.3069, -157.8583);
            assertWheelsShowTheWaitIn(map, TimeZone.getTimeZone("Pacific/Honolulu"));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    /** The heading gives the wait for the closest car; the wheels show that moment in the zone. */
    private static void assertWheelsShowTheWaitIn(MapActivity map, TimeZone zone) {
        String heading = text(map, R.id.picker_text_display);
        assertTrue(heading, heading.matches("\\d+ MINUTES OR FOR LATER"));
        int minutes = Integer.parseInt(heading.split(" ")[0]);
        Calendar there = Calendar.getInstance(zone);
        there.add(Calendar.MINUTE, minutes);
        SimpleDateFormat day = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        day.setTimeZone(zone);
        boolean amPm = map.findViewById(R.id.customed_date_picker) != null
                && ((ViewGroup) map.findViewById(R.id.customed_date_picker)).getChildAt(3).getVisibility() == View.VISIBLE;
        int hour = there.get(Calendar.HOUR_OF_DAY);
        assertEquals(day.format(there.getTime()), wheel(map, 0));
        assertEquals(amPm ? String.valueOf(hour % 12 == 0 ? 12 : hour % 12) : String.format(Locale.US, "%02d", hour), wheel(map, 1));
        assertEquals(there.get(Calendar.MINUTE), Integer.parseInt(wheel(map, 2)), 1);
    }
}
