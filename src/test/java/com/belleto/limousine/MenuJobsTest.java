/*
 * Tests the drawer menu screens of a signed-in customer with Robolectric: referral code entry
 * accepted and rejected, the customer's own code on spread-the-word, the About version line and
 * the FAQ page. Each test registers accounts on an AppRun, and openMenuItem signs in with a saved
 * login, opens the drawer on the map, taps an item and waits for MenuActivity. After that, the
 * screen is read through run.current. Referral state is also asked of the backend directly with
 * run.call, so the tests can compare it with what the screen shows.
 */
package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belleto.limousine.TripCreator.Activities.MapActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Drawer menu screens of a signed-in customer, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MenuJobsTest {

    /**
     * Every account in this class is registered and signed in with this password, and referralOf
     * uses it too.
     */
    private static final String PW = "secret77";

    /** Signs in with a saved login and opens the drawer item with the given id on the map. */
    private static AppRun openMenuItem(AppRun run, String email, int itemId) throws Exception {
        AppRun.savedLogin(email, PW);
        run.launch();
        MapActivity map = run.reach(MapActivity.class);
        // The drawer must be open before its item can be found and tapped, hence the 300 ms pause
        // with a condition that never holds.
        map.findViewById(R.id.navigation_icon_white_circle).performClick();
        run.until(() -> false, 300);
        map.findViewById(itemId).performClick();
        // The run is returned so callers can keep using it after the menu screen is reached.
        run.reach(MenuActivity.class);
        return run;
    }

    /** The customer's own referral code, as the backend gives it in AppReferral. */
    private static String referralCodeOf(AppRun run, String email) throws Exception {
        return referralOf(run, email).getString("referralCode");
    }

    /** The customer's referral state at the backend (AppReferral, as the app asks it at login). */
    private static JSONObject referralOf(AppRun run, String email) throws Exception {
        // An empty AppReferral object only reads the customer's referral state; the answer carries
        // referralCode and enterCode.
        return run.call(email, PW, "AppReferral", "\"AppReferral\":{}");
    }

    private static TextView view(Dialog d, int id) {
        // Returns null when the dialog has no view with this id; callers check for that before
        // reading text.
        return d.findViewById(id);
    }

    /** Waits for a shown dialog whose description is the given text. */
    private static Dialog dialogSaying(AppRun run, String description) {
        // Checks the latest dialog, its visibility, its description view and the exact text in one
        // expression, so a missing dialog or view keeps the poll going for up to 15 s.
        boolean shown = run.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && view(d, R.id.description_text_view) != null
                    && description.equals(view(d, R.id.description_text_view).getText().toString());
        }, 15000);
        Dialog d = ShadowDialog.getLatestDialog();
        // When no match comes, the message shows the latest dialog itself if it or its description
        // view is missing, and otherwise the text it does show.
        assertTrue("No dialog saying \"" + description + "\"; latest: "
                + (d == null || view(d, R.id.description_text_view) == null ? d : view(d, R.id.description_text_view).getText()), shown);
        return d;
    }

    private static void enterCode(AppRun run, String code) {
        // The menu screen may still be building its content, so the field is awaited before it is
        // filled.
        assertTrue(run.until(() -> run.current.findViewById(R.id.ref_code_et) != null, 5000));
        EditText codeField = run.current.findViewById(R.id.ref_code_et);
        codeField.setText(code);
        run.current.findViewById(R.id.enter_ref_code).performClick();
    }

    @Test
    public void referralCodeOfAnotherCustomerIsThanked() throws Exception {
        AppRun run = new AppRun();
        run.register("ref.owner@example.com", PW);
        run.register("ref.friend@example.com", PW);
        // The owner's code comes from the backend, not the screen, so the friend enters a code the
        // server knows.
        String ownersCode = referralCodeOf(run, "ref.owner@example.com");
        openMenuItem(run, "ref.friend@example.com", R.id.referal_code_item);

        enterCode(run, ownersCode);
        Dialog d = dialogSaying(run, "$10.00 car cash was added to your account.");
        assertEquals(run.current.getString(R.string.thank_you), view(d, R.id.title).getText().toString());
        // enterCode false at the backend means the friend can no longer enter a code after this
        // one was accepted.
        assertEquals(false, referralOf(run, "ref.friend@example.com").getBoolean("enterCode"));

        // Close empties the field for the next code.
        d.findViewById(R.id.button_0).performClick();
        // The dialog is given up to 2 s to close before the field is checked.
        run.until(() -> !d.isShowing(), 2000);
        assertEquals("", ((EditText) run.current.findViewById(R.id.ref_code_et)).getText().toString());
    }

    @Test
    public void wrongReferralCodeShowsTheServersError() throws Exception {
        AppRun run = new AppRun();
        run.register("ref.wrong@example.com", PW);
        openMenuItem(run, "ref.wrong@example.com", R.id.referal_code_item);

        // A code expected to match no account; the server's message echoes it back as asserted
        // next.
        enterCode(run, "ZZZ0000");
        Dialog d = dialogSaying(run, "The code ZZZ0000 is not valid.");
        assertEquals("Attention", view(d, R.id.title).getText().toString());

        // Close keeps the typed code so it can be corrected.
        d.findViewById(R.id.button_0).performClick();
        run.until(() -> !d.isShowing(), 2000);
        // After a rejected code, closing the dialog keeps the typed text so it can be corrected.
        assertEquals("ZZZ0000", ((EditText) run.current.findViewById(R.id.ref_code_et)).getText().toString());
    }

    @Test
    public void spreadTheWordShowsTheOwnCode() throws Exception {
        AppRun run = new AppRun();
        run.register("spread.word@example.com", PW);
        // The code is read from the backend before the screen opens, so the screen must show
        // exactly what the server holds.
        String code = referralCodeOf(run, "spread.word@example.com");
        openMenuItem(run, "spread.word@example.com", R.id.spread_the_word_item);

        boolean shown = run.until(() -> {
            TextView t = run.current.findViewById(R.id.personal_ref_code);
            return t != null && code.equals(t.getText().toString());
        }, 5000);
        TextView t = run.current.findViewById(R.id.personal_ref_code);
        assertTrue("Expected " + code + " but shows " + (t == null ? null : t.getText()), shown);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        AppRun run = new AppRun();
        run.register("about.screen@example.com", PW);
        openMenuItem(run, "about.screen@example.com", R.id.about_menu_item);

        // The version comes from the package manager, and the expected line is built as "<ver>
        // <versionName>", the same form the screen must show.
        String version = run.current.getPackageManager().getPackageInfo(run.current.getPackageName(), 0).versionName;
        assertTrue(version != null && !version.isEmpty());
        String expected = run.current.getString(R.string.ver) + " " + version;
        boolean shown = run.until(() -> {
            TextView t = run.current.findViewById(R.id.ver_tv);
            return t != null && t.getVisibility() == View.VISIBLE && expected.equals(t.getText().toString());
        }, 5000);
        TextView t = run.current.findViewById(R.id.ver_tv);
        assertTrue("Expected " + expected + " but shows " + (t == null ? null : t.getText()), shown);
    }

    @Test
    public void faqLoadsTheFaqPage() throws Exception {
        AppRun run = new AppRun();
        run.register("faq.screen@example.com", PW);
        openMenuItem(run, "faq.screen@example.com", R.id.faq_menu_item);

        // The WebView counts as loaded once Robolectric's shadow records a URL it was asked to
        // load.
        boolean loaded = run.until(() -> {
            WebView w = run.current.findViewById(R.id.web_view);
            return w != null && shadowOf(w).getLastLoadedUrl() != null;
        }, 5000);
        assertTrue(loaded);
        WebView w = run.current.findViewById(R.id.web_view);
        assertEquals(com.norlazo.clientLibrary.Constatns.FAQ_URL_LINK, shadowOf(w).getLastLoadedUrl());
        assertTrue(com.norlazo.clientLibrary.Constatns.FAQ_URL_LINK.endsWith("/AppFAQ.html"));
        // The page the web view asks for is there.
        assertTrue(new java.util.Scanner(new java.net.URL(shadowOf(w).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next().startsWith("<!DOCTYPE html>"));
    }
}
