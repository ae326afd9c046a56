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

import org.json.JSONObject;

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
        // So does the app-wide network receiver that the launcher keeps, for the new application.
        java.lang.reflect.Field receiver = com.norlazo.clientLibrary.SplashActivity.class.getDeclaredField("connectivityReceiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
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
        JSONObject data = call("CustRegister", "\"Cust\":{\"emailAddr\":\"" + email + "\",\"loginId\":\"" + email
                + "\",\"firstName\":\"Dana\",\"lastName\":\"Cole\",\"phone\":{\"countryCode\":\"+1\",\"number\":\"2125550143\"}},"
                + "\"CustPassword\":{\"newPassword1\":\"" + password + "\",\"newPassword2\":\"" + password + "\"}");
        if (!"OK".equals(data.getJSONObject("result").getString("code"))) throw new AssertionError(data);
    }

    /** Posts one call to the stand-in backend, as another client would, and gives the call's data. */
    public JSONObject call(String method, String params) throws Exception {
        String body = "{\"calls\":[{\"method\":\"" + method + "\",\"id\":\"An_t" + System.nanoTime() + "\",\"params\":{"
                + params + "}}]}";
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.backendUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        String reply = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new JSONObject(reply).getJSONArray("results").getJSONObject(0).getJSONObject("data");
    }

    /** The same call as the signed-in customer (password credentials), with more params if any. */
    public JSONObject call(String email, String password, String method, String params) throws Exception {
        return call(method, "\"Credentials\":{\"custAuthType\":\"C\",\"custLoginId\":\"" + email
                + "\",\"custPassword\":\"" + password + "\"}" + (params.isEmpty() ? "" : "," + params));
    }

    /** All texts of the dialogs shown so far that are still showing. */
    public static java.util.List<String> dialogTexts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) texts(d.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** Adds the texts of a view and its children. */
    public static void texts(android.view.View v, java.util.List<String> texts) {
        if (v instanceof android.widget.TextView) texts.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), texts);
        }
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
