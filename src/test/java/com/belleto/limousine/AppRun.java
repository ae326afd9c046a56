package com.belleto.limousine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import standin.backend.Server;

/**
 * Runs the app as its users start it here: the stand-in server, the app pointed at it by its own
 * debug URL setting (prefs written before CarmelApplication is created, so the test class must
 * carry @LazyApplication(ON)), the platform's connectivity broadcast, then the launcher, following
 * each screen the app starts.
 */
public class AppRun {

    public static final int PORT = Integer.getInteger("standin.port", 8097);

    public final Server server;
    public Activity current;
    private ActivityController<? extends Activity> shown;

    public AppRun() throws Exception {
        // Each run is a new process on a device: the Facebook SDK's static state starts afresh
        // (otherwise it keeps the first test's application and its prefs).
        for (String field : new String[] {"sdkInitialized", "sdkFullyInitialized"}) {
            java.lang.reflect.Field f = com.facebook.FacebookSdk.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, false);
        }
        server = Server.start(PORT, new File("target/standin"));
        prefs("debug_setting", "<boolean name=\"isUrlSwitchTrue\" value=\"true\" />"
                + "<string name=\"customUrl\">" + server.backendUrl() + "</string>");
    }

    /** Writes a prefs file the app reads, before the application exists. */
    public static void prefs(String name, String entries) throws Exception {
        Path dir = RuntimeEnvironment.getTempDirectory()
                .createIfNotExists("com.belleto.limousine-dataDir").resolve("shared_prefs");
        Files.createDirectories(dir);
        Files.write(dir.resolve(name + ".xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><map>"
                + entries + "</map>").getBytes(StandardCharsets.UTF_8));
    }

    /** Registers a customer at the stand-in backend, as the sign-up screen would. */
    public void register(String email, String password) throws Exception {
        String call = "{\"calls\":[{\"method\":\"CustRegister\",\"id\":\"An_reg\",\"params\":{"
                + "\"Cust\":{\"emailAddr\":\"" + email + "\",\"loginId\":\"" + email + "\",\"firstName\":\"Dana\","
                + "\"lastName\":\"Cole\",\"phone\":{\"countryCode\":\"+1\",\"number\":\"2125550143\"}},"
                + "\"CustPassword\":{\"newPassword1\":\"" + password + "\",\"newPassword2\":\"" + password + "\"}}}]}";
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.backendUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(call.getBytes(StandardCharsets.UTF_8));
        String reply = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        if (!reply.contains("\"OK\"")) throw new AssertionError(reply);
    }

    /** Saves a login the way the app keeps it after a sign-in. */
    public static void savedLogin(String email, String password) throws Exception {
        prefs("usersInformation", "<string name=\"customer_name\">" + email + "</string>"
                + "<string name=\"customer_pref\">" + password + "</string>");
    }

    /** Starts the launcher with the intent a user's tap (or another app) gives it. */
    public AppRun launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The platform creates the manifest's content providers at start; Robolectric leaves that to us.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "com.belleto.limousine.FacebookInitProvider");
        intent.setClass(app, SplashActivity.class);
        shown = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        current = shown.get();
        // The platform then hands the new connectivity receiver the current network state.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        return this;
    }

    public AppRun launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Lets the app work (main looper and the network threads) until the condition holds. */
    public boolean until(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** Waits until the screen shown is an instance of the given class. */
    public <T> T reach(Class<T> screen) {
        if (!until(() -> screen.isInstance(current), 20000)) {
            throw new AssertionError("Expected " + screen.getName() + " but the app shows " + current);
        }
        return screen.cast(current);
    }

    /** Opens the activity the current one started, as the system would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return;
        try {
            Class cls = Class.forName(next.getComponent().getClassName());
            ActivityController controller = Robolectric.buildActivity(cls, next);
            // As the platform does: the screen shown is paused before the next one resumes, then stopped.
            ActivityController previous = shown;
            if (previous != null) previous.pause();
            shown = controller.setup();
            current = (Activity) shown.get();
            if (previous != null) previous.stop();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
