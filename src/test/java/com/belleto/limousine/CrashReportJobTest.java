package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belleto.limousine.TripCreator.Activities.MapActivity;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Menu.MenuActivity;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Crash reports through ACRA's own path. ACRA keeps the application of its first init for
 * the whole process (a second ACRA.init is ignored), so this runs in a JVM of its own, as a new
 * process of the app.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CrashReportJobTest {

    private static final String PW = "secret77";

    /** The traces the stand-in has received: its count, read by sending one more. */
    private static int traces(AppRun run) throws Exception {
        String said = run.call("SendTrace", "\"Trace\":{\"errorMsg\":\"count\"}").getJSONObject("result").getString("message");
        return Integer.parseInt(said.replaceAll("\\D", "")) - 1;
    }

    @Test
    public void crashReportIsSentAsATraceByAcrasSender() throws Exception {
        AppRun run = new AppRun();
        run.register("crash.acra@example.com", PW);
        AppRun.savedLogin("crash.acra@example.com", PW);
        run.launch();
        MapActivity map = run.reach(MapActivity.class);
        int before = traces(run);
        // The crash comes on a menu screen (About), which is no connection delegate.
        map.findViewById(R.id.navigation_icon_white_circle).performClick();
        run.until(() -> false, 300);
        map.findViewById(R.id.about_menu_item).performClick();
        run.reach(MenuActivity.class);

        ACRA.getErrorReporter().handleException(new IllegalStateException("About lost its page 4711"));

        // ACRA saves the report and starts its sender service (its own ":acra" process on a
        // device); the system then runs the service, which sends through the app's TraceCrashFactory.
        Intent send = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            System.out.println("STARTED " + i);
            if (i.getComponent() != null && SenderService.class.getName().equals(i.getComponent().getClassName())) send = i;
        }
        assertTrue("ACRA starts its sender", send != null);
        Robolectric.buildIntentService(SenderService.class, send).create().handleIntent();

        int[] polls = {0};
        assertTrue("the trace reaches the server", run.until(() -> {
            try {
                return traces(run) > before + 1 + polls[0]++; // each poll's count is one trace more
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        String log = GlobalFunctionManager.getLogFile(run.current);
        int sent = log.indexOf("Method: SendTrace");
        assertTrue(sent >= 0 && log.indexOf("java.lang.IllegalStateException: About lost its page 4711", sent) > sent);
    }
}
