/*
 * Covers menu and housekeeping behaviour of the app with Robolectric: update notices at start,
 * language changes for customers and guests, feedback, car cash, reward programs, network loss and
 * return, manual crash reports, drawer links, About's links, the tutorial, perks and code sharing.
 * Helpers at the top sign in with a saved login or start as a guest, open drawer items and call
 * the backend directly. They also wait for dialogs by their text and peek at or take intents the
 * app asked the system to start. Several tests set static app state or JVM system properties and
 * reset them, because tests in one JVM share that state. Backend side effects are checked by
 * counting traces through probes or requests in the app's request log.
 */
package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belleto.limousine.Registration.Activities.ConnectToAccount;
import com.belleto.limousine.TripCreator.Activities.MapActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Menu.Settings.SettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu and housekeeping jobs not covered by MenuJobsTest: drawer, menu screens, language, tutorial,
 * network changes, crash reports, update notices.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MenuMoreJobsTest {

    /**
     * Shared by every account this class registers; credentials() puts it into each direct backend
     * call.
     */
    private static final String PW = "secret77";

    // ------------------------------------------------------------------ helpers

    /** Signs in with a saved login and waits for the map. */
    private static MapActivity signedIn(AppRun run, String email) throws Exception {
        // Registration comes first so that the saved login names an account the backend knows.
        run.register(email, PW);
        AppRun.savedLogin(email, PW);
        run.launch();
        return run.reach(MapActivity.class);
    }

    /** Starts as a guest from the connect screen and waits for the map. */
    private static MapActivity guest(AppRun run) {
        run.launch();
        // Tapping the guest button on the connect screen skips sign-in and leads to the map.
        run.reach(ConnectToAccount.class).findViewById(R.id.guest_connection).performClick();
        return run.reach(MapActivity.class);
    }

    /** Opens the drawer and taps the item with the given id. */
    private static void tapDrawerItem(AppRun run, MapActivity map, int itemId) {
        map.findViewById(R.id.navigation_icon_white_circle).performClick();
        // A condition that never holds, used only to let the drawer open for 300 ms before its
        // item is looked up.
        run.until(() -> false, 300);
        map.findViewById(itemId).performClick();
    }

    /** One backend call, as the app posts it; answers the call's data. */
    private static JSONObject call(AppRun run, String method, String params) throws Exception {
        // Unlike MenuJobsTest's call, the account is not added here, so callers put credentials()
        // into params themselves.
        return run.call(method, params);
    }

    private static String credentials(String email) {
        // Builds the "Credentials" JSON member from the email and PW as raw text, so neither may
        // contain a quote or backslash without breaking the JSON.
        return "\"Credentials\":{\"custAuthType\":\"C\",\"custLoginId\":\"" + email + "\",\"custPassword\":\"" + PW + "\"}";
    }

    /** The customer as the backend keeps it (CustLogin's answer). */
    private static JSONObject customer(AppRun run, String email) throws Exception {
        return call(run, "CustLogin", credentials(email));
    }

    /** Waits for a showing dialog with the given text and answers it. */
    private static Dialog dialogWith(AppRun run, String text) {
        // Waits up to 20 s until some dialog text equals the given text exactly, since contains on
        // the list compares whole entries.
        assertTrue("a dialog says \"" + text + "\"; dialogs show " + AppRun.dialogTexts(),
                run.until(() -> AppRun.dialogTexts().contains(text), 20000));
        // Returns the first showing dialog whose window holds the text; the AssertionError covers
        // a dialog that closed between the wait and this search.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            List<String> texts = new ArrayList<>();
            if (d.isShowing() && d.getWindow() != null) AppRun.texts(d.getWindow().getDecorView(), texts);
            if (texts.contains(text)) return d;
        }
        throw new AssertionError();
    }

    /** The activity the app asked the system to start last, without taking it from the queue. */
    private static Intent started() {
        // Peeking leaves the intent queued, so a second peek returns the same intent until it is
        // taken.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    // ------------------------------------------------------------------ update notices

    @Test
    public void updateRequiredBlocksTheStartAndOpensTheUpdatePage() throws Exception {
        // System properties affect the whole JVM, so the finally block clears them even when an
        // assertion fails, and later tests start without them.
        System.setProperty("standin.version.minimum", "2.10");
        System.setProperty("standin.version.latest", "2.10");
        try {
            AppRun run = new AppRun();
            run.launch();
            Dialog d = dialogWith(run, "Version 2.00 is no longer supported; please update to 2.10.");
            // A condition that never holds, used to prove over 1.5 s that the start stays on the
            // splash screen behind the notice.
            run.until(() -> false, 1500);
            assertTrue("the start stops at the notice, shows " + run.current, run.current instanceof SplashActivity);

            // The notice's first button must ask the system to view the update page, which
            // started() reads without consuming.
            d.findViewById(R.id.button_0).performClick();
            Intent open = started();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(Uri.parse("https://www.service.example/update"), open.getData());
        } finally {
            System.clearProperty("standin.version.minimum");
            System.clearProperty("standin.version.latest");
        }
    }

    @Test
    public void updateAvailableIsOfferedOnceAndCanBeLeft() throws Exception {
        // Only the latest version is set here, so the update is optional and the start goes on to
        // the connect screen.
        System.setProperty("standin.version.latest", "2.10");
        try {
            AppRun run = new AppRun();
            run.launch();
            run.reach(ConnectToAccount.class);
            Dialog d = dialogWith(run, "Version 2.10 is available.");
            // "Later" closes the notice and the connect screen stays usable.
            d.findViewById(R.id.button_1).performClick();
            run.until(() -> false, 300);
            assertTrue(!d.isShowing());
            assertTrue(run.current instanceof ConnectToAccount);
            // Once answered, the app reports it would not show the available-update notice again.
            assertTrue(!GlobalFunctionManager.showUpdateAvailablePopUp(run.current));
        } finally {
            System.clearProperty("standin.version.latest");
        }
    }

    // ------------------------------------------------------------------ language

    /** The language the app does not show now. */
    private static String otherLanguage() {
        // Flips between Spanish and English; any current language other than "es" leads to "es".
        String now = GlobalFunctionManager.LocalizationManger.getApplicationLocal().getLanguage();
        return now.equals("es") ? "en" : "es";
    }

    /** The list showing rows on the screen (the language screen also holds an empty header list). */
    private static ListView rowsShown(View v) {
        // Depth-first search that skips empty lists such as the header list and returns the first
        // ListView with at least one row, or null.
        if (v instanceof ListView && ((ListView) v).getCount() > 0) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = rowsShown(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks the language row on the language screen and confirms the two-language dialog. */
    private static void chooseLanguage(AppRun run, String key) {
        // The screen reached is the settings screen, whose list is awaited because the preferences
        // are added after it opens.
        SettingsActivity settings = run.reach(SettingsActivity.class);
        assertTrue(run.until(() -> rowsShown(settings.getWindow().getDecorView()) != null, 5000));
        ListView list = rowsShown(settings.getWindow().getDecorView());
        int row = -1;
        // The loop does not stop at a match, so if two rows had the key the last one would be
        // clicked.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) row = i;
        }
        assertTrue("no row " + key, row >= 0);
        // A click is simulated with the row's view from the adapter, its position and its id, as a
        // tap on that row would deliver them.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        // Choosing a language opens a dialog at once; its first button confirms the change.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.button_0).performClick();
    }

    @Test
    public void customerChangesLanguageAtTheServerAndTheLinksFollow() throws Exception {
        AppRun run = new AppRun();
        MapActivity map = signedIn(run, "lang.es@example.com");
        tapDrawerItem(run, map, R.id.language_layout);
        String to = otherLanguage();

        chooseLanguage(run, to.equals("es") ? "spanish" : "english");

        // The language change recreates the map, so a MapActivity instance other than the old one
        // shows that the reloads finished.
        assertTrue("a new map after the reloads", run.until(() -> run.current instanceof MapActivity && run.current != map, 20000));
        // The backend keeps the language upper-cased, so choosing "es" must leave "ES" in the
        // customer record returned by CustLogin.
        assertEquals(to.toUpperCase(), customer(run, "lang.es@example.com").getString("language"));
        assertEquals(to, GlobalFunctionManager.LocalizationManger.getApplicationLocal().getLanguage());
        // The FAQ, privacy and terms links are rebuilt with the chosen language as a path segment.
        assertTrue(Constatns.FAQ_URL_LINK, Constatns.FAQ_URL_LINK.endsWith("/" + to + "/AppFAQ.html"));
        assertTrue(Constatns.PRIVACY_POLICY_URL.endsWith("/" + to + "/privacy.html"));
        assertTrue(Constatns.TERMS_N_CONDITIONS_URL.endsWith("/" + to + "/AppTandC.pdf"));
        // The drawer and the map read their labels in the new language, and again after switching back.
        String es = "Editar perfil | Recoger en", en = "Edit profile | Pick up at";
        // Both labels are compared against fixed Spanish and English texts to show the reloaded
        // screens really use the new language.
        assertEquals(to.equals("es") ? es : en, labels(run));
        MapActivity second = (MapActivity) run.current;
        tapDrawerItem(run, second, R.id.language_layout);
        chooseLanguage(run, to.equals("es") ? "english" : "spanish");
        // Switching back is awaited the same way, as another new MapActivity instance.
        assertTrue(run.until(() -> run.current instanceof MapActivity && run.current != second, 20000));
        assertEquals(to.equals("es") ? en : es, labels(run));
    }

    /** The drawer's profile link and the map's pickup title, as the map shows them. */
    private static String labels(AppRun run) {
        // The current activity is captured once, so the wait and the reads all use the same
        // screen.
        Activity map = run.current;
        assertTrue(run.until(() -> map.findViewById(R.id.pickup_fragment_layout) != null, 10000));
        // Joins the drawer's profile link and the pickup title with " | ", matching the expected
        // strings in the test above.
        return ((TextView) map.findViewById(R.id.edit_profile)).getText() + " | "
                + ((TextView) map.findViewById(R.id.pickup_fragment_layout).findViewById(R.id.titel_text)).getText();
    }

    @Test
    public void guestChangesLanguageOnTheDeviceOnly() throws Exception {
        AppRun run = new AppRun();
        MapActivity map = guest(run);
        tapDrawerItem(run, map, R.id.language_layout);
        String to = otherLanguage();

        // A guest has no server account, so the change can only be kept on the device.
        chooseLanguage(run, to.equals("es") ? "spanish" : "english");

        // The map is recreated for guests too, seen as a new instance.
        assertTrue("a new map after the reloads", run.until(() -> run.current instanceof MapActivity && run.current != map, 20000));
        // Kept where the library keeps it: the prefs of the context the Facebook SDK holds.
        assertEquals(to, com.facebook.FacebookSdk.getApplicationContext().getSharedPreferences("flags", 0).getString("selectedLang", null));
        // The app's locale must follow the stored choice.
        assertEquals(to, GlobalFunctionManager.LocalizationManger.getApplicationLocal().getLanguage());
        assertTrue(Constatns.FAQ_URL_LINK, Constatns.FAQ_URL_LINK.endsWith("/" + to + "/AppFAQ.html"));
    }

    // ------------------------------------------------------------------ feedback

    /** This test class's own trace probes, which the stand-in counts too. */
    private static int probes;

    /** The traces the stand-in received from the app: its count, read by sending a probe, less the probes. */
    private static int tracesSoFar(AppRun run) throws Exception {
        // Sends a probe trace and parses the count from the answer after stripping every
        // non-digit, so the message must hold a single number. The probe just sent and all earlier
        // ones are counted by the server, so ++probes removes them; after two earlier probes, a
        // count of 7 gives 7 - 3 = 4.
        String said = call(run, "SendTrace", "\"Trace\":{\"errorMsg\":\"count\"}").getJSONObject("result").getString("message");
        return Integer.parseInt(said.replaceAll("\\D", "")) - ++probes;
    }

    /** Opens feedback from the drawer and fills the form; empty strings leave a field empty. */
    private static void sendFeedback(AppRun run, MapActivity map, String subject, String description) {
        // Feedback opens in MenuActivity, and the submit button is awaited because the form is
        // built after the screen opens.
        tapDrawerItem(run, map, R.id.feedback_layout);
        run.reach(MenuActivity.class);
        assertTrue(run.until(() -> run.current.findViewById(R.id.submit_btn) != null, 5000));
        // The category is chosen through the drop-down with the localized suggestion label, as a
        // user would pick it.
        pick(run, run.current.findViewById(R.id.category_spinner), run.current.getString(R.string.suggestion));
        ((EditText) run.current.findViewById(R.id.subject_et)).setText(subject);
        ((EditText) run.current.findViewById(R.id.description_et)).setText(description);
        // Submitting uses whatever subject and description were set; an empty string is allowed,
        // to reach the validation path.
        run.current.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void feedbackIsThankedAndTheLogFollows() throws Exception {
        AppRun run = new AppRun();
        MapActivity map = signedIn(run, "feedback.sent@example.com");
        // A baseline taken before sending, so only traces caused by the feedback raise the count.
        int traces = tracesSoFar(run);

        sendFeedback(run, map, "Pick-up spot", "The driver waited at the wrong door.");

        // The thank-you text is matched by pattern because the number in it is assigned by the
        // backend.
        assertTrue("thanked; dialogs show " + AppRun.dialogTexts(), run.until(() -> AppRun.dialogTexts().stream()
                .anyMatch(t -> t.matches("Your feedback was received as ticket #\\d+\\.")), 20000));
        // The latest dialog is taken as the thank-you just matched.
        Dialog d = ShadowDialog.getLatestDialog();
        // Sending feedback must also deliver at least one trace; exceptions from the probe call
        // count as "not yet" and keep the poll going.
        assertTrue(run.until(() -> {
            try {
                return tracesSoFar(run) > traces;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // Closing the thank-you leaves the feedback screen.
        Activity screen = run.current;
        d.findViewById(R.id.button_0).performClick();
        // Closing the thank-you finishes the feedback screen at once.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void feedbackWithoutSubjectIsRejectedAndTheFieldFocused() throws Exception {
        AppRun run = new AppRun();
        MapActivity map = signedIn(run, "feedback.nosubject@example.com");

        sendFeedback(run, map, "", "Nice cars.");

        // An empty subject is refused before anything is sent, with a dialog naming the missing
        // field.
        Dialog d = dialogWith(run, "Please enter a subject.");
        Activity screen = run.current;
        d.findViewById(R.id.button_0).performClick();
        // A condition that never holds, giving the screen 500 ms to react before checking it
        // stayed open and moved focus.
        run.until(() -> false, 500);
        assertTrue(!screen.isFinishing());
        assertTrue(screen.findViewById(R.id.subject_et).isFocused());
    }

    // ------------------------------------------------------------------ car cash

    /** Two customers, the second entering the first's referral code: both get car cash. */
    private static void referred(AppRun run, String owner, String friend) throws Exception {
        run.register(owner, PW);
        run.register(friend, PW);
        // The owner's code is read with an empty AppReferral, then the friend submits it with
        // enterCode true, so the backend credits both accounts.
        String code = call(run, "AppReferral", credentials(owner) + ",\"AppReferral\":{}").getString("referralCode");
        call(run, "AppReferral", credentials(friend) + ",\"AppReferral\":{\"enterCode\":true,\"referralCode\":\"" + code + "\"}");
    }

    private static WebView webViewIn(View v) {
        // Depth-first search for the first WebView under the view, or null when there is none.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens car cash from the drawer and closes the help shown on the first visit. */
    private static Activity carCash(AppRun run, MapActivity map) {
        // The car cash screen is ready once the total view exists.
        tapDrawerItem(run, map, R.id.car_cash_item);
        Activity screen = run.reach(MenuActivity.class);
        assertTrue(run.until(() -> screen.findViewById(R.id.total_car_cash) != null, 5000));
        Dialog help = null;
        // The first-visit help is recognised as a showing dialog holding a WebView loaded with
        // CAR_CASH_LINK; if several matched, the last one would be kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            WebView page = d.isShowing() && d.getWindow() != null ? webViewIn(d.getWindow().getDecorView()) : null;
            if (page != null && Constatns.CAR_CASH_LINK.equals(shadowOf(page).getLastLoadedUrl())) help = d;
        }
        assertNotNull("the car cash help shows on the first visit", help);
        // The help must be closed before the car cash screen below it can be used.
        help.findViewById(R.id.button_0).performClick();
        return screen;
    }

    @Test
    public void carCashShowsTheBalancePerMarket() throws Exception {
        AppRun run = new AppRun();
        referred(run, "menu.cash.owner@example.com", "cash.friend@example.com");
        // The friend signs in because the friend received car cash for entering the owner's code.
        AppRun.savedLogin("cash.friend@example.com", PW);
        run.launch();
        Activity screen = carCash(run, run.reach(MapActivity.class));

        // The total is polled until it shows the referral amount, since it loads after the screen
        // opens.
        assertTrue(run.until(() -> "$10.00".equals(((TextView) screen.findViewById(R.id.total_car_cash)).getText().toString()), 10000));
        List<String> sections = new ArrayList<>();
        // The section titles are collected from the expandable list to find the market-specific
        // entry.
        AppRun.texts(screen.findViewById(R.id.expandable_list_view_layout), sections);
        assertTrue(sections.toString(), sections.contains("Referral - New York"));
    }

    @Test
    public void carCashIsRequestedForAChosenMarket() throws Exception {
        AppRun run = new AppRun();
        Activity screen = carCash(run, signedIn(run, "cash.request@example.com"));
        // The button opens the list of markets where car cash can be requested, and the text
        // filters it.
        screen.findViewById(R.id.show_car_cash_list_btn).performClick();
        ((EditText) screen.findViewById(R.id.search_car_cash_et)).setText("Bos");
        android.support.v7.widget.RecyclerView markets = screen.findViewById(R.id.request_car_cash_recyclerView);
        assertTrue(run.until(() -> {
            // A RecyclerView creates its rows only when laid out, so each poll measures it
            // unbounded and lays it out in 1000 x 2000 pixels before counting the rows.
            markets.measure(0, 0);
            markets.layout(0, 0, 1000, 2000);
            return markets.getChildCount() == 1;
        }, 5000));
        TextView boston = markets.getChildAt(0).findViewById(R.id.list_text_view);
        assertEquals("Boston", boston.getText().toString());
        boston.performClick();

        // Tapping the market sends the request and a thank-you dialog names that market.
        dialogWith(run, "Thanks! We will tell you when car cash is offered in Boston.");
        // The backend's car cash answer must now report the market just requested in
        // requestedMarket.
        assertEquals(2, call(run, "CustCarCashList", credentials("cash.request@example.com") + ",\"CustCarCash\":{}").getInt("requestedMarket"));
    }

    // ------------------------------------------------------------------ reward program

    /** Taps a drop-down field and picks the row with the given text from the list it shows. */
    private static void pick(AppRun run, com.weiwangcn.betterspinner.library.BetterSpinner field, String text) {
        // A down and an up touch, 50 ms apart at (5, 5), act as a tap that makes the spinner show
        // its list.
        long t = android.os.SystemClock.uptimeMillis();
        field.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue("the list shows", run.until(field::isPopupShowing, 5000));
        int row = -1;
        // Each adapter row is inflated and its texts are gathered, so a row is found by what it
        // shows rather than by its data.
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            List<String> shown = new ArrayList<>();
            AppRun.texts(field.getAdapter().getView(i, null, (ViewGroup) field.getParent()), shown);
            if (shown.contains(text)) row = i;
        }
        assertTrue("no row " + text, row >= 0);
        // Selecting the row and completing it chooses the entry as a tap in the list would.
        field.setListSelection(row);
        field.performCompletion();
    }

    @Test
    public void rewardProgramIsJoinedThenRemovedToTheHouseProgram() throws Exception {
        AppRun run = new AppRun();
        tapDrawerItem(run, signedIn(run, "reward.join@example.com"), R.id.reward_program_item);
        Activity screen = run.reach(MenuActivity.class);
        assertTrue(run.until(() -> screen.findViewById(R.id.reward_program_dropdown) != null, 5000));

        // The program is chosen from the drop-down and a member id is entered before saving.
        pick(run, screen.findViewById(R.id.reward_program_dropdown), "SkyHigh Miles");
        ((EditText) screen.findViewById(R.id.program_id_et)).setText("FF12345");
        screen.findViewById(R.id.save_changes_btn).performClick();
        dialogWith(run, "You now collect SkyHigh Miles (member FF12345).").findViewById(R.id.button_0).performClick();
        // The customer record at the backend must now name the program that was joined.
        assertEquals(21, customer(run, "reward.join@example.com").getInt("rewardProgramId"));

        // The joined program offers removal, which moves the customer to program 11.
        TextView action = screen.findViewById(R.id.save_changes_btn);
        // After joining, the same button offers removal instead of saving.
        assertEquals(screen.getString(R.string.remove_program_caps), action.getText().toString());
        action.performClick();
        // optInt returns 0 when the field is missing, and exceptions count as "not yet", so the
        // poll waits for the backend's switch to program 11.
        assertTrue(run.until(() -> {
            try {
                return customer(run, "reward.join@example.com").optInt("rewardProgramId") == 11;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    // ------------------------------------------------------------------ network changes

    /** The platform's connectivity change: the active network (null when none) and its broadcast. */
    private static void network(android.net.NetworkInfo active) {
        // Sets the active network on the shadowed ConnectivityManager and then sends the change
        // broadcast, so receivers that query the manager see the new state.
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(active);
        // The broadcast is sticky, so a receiver registered later still gets the last state;
        // EXTRA_NO_CONNECTIVITY is true only when no network is passed.
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, active == null));
    }

    @Test
    public void losingTheNetworkShowsConnectionMissingAndItsReturnClosesIt() throws Exception {
        AppRun run = new AppRun();
        signedIn(run, "network.drop@example.com");
        // A connected Wi-Fi network, used to restore connectivity after the loss.
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);

        network(null);
        dialogWith(run, run.current.getString(R.string.connection_missing));
        // The library's static flag must follow the broadcast.
        assertTrue(!com.norlazo.clientLibrary.Managers.NetworkChangeListenerBroadcast.haveConnection);

        network(wifi);
        assertTrue("the notice closes; dialogs show " + AppRun.dialogTexts(),
                run.until(() -> !AppRun.dialogTexts().contains(run.current.getString(R.string.connection_missing)), 5000));
        assertTrue(com.norlazo.clientLibrary.Managers.NetworkChangeListenerBroadcast.haveConnection);
    }

    /** How many requests of the method the app has sent, counted in the app's own request log. */
    private static int sent(AppRun run, String method) {
        // Splits the app's request log on the request line for the method, and the -1 limit keeps
        // trailing empty pieces, so two matches always give three pieces and a count of 2. The
        // method is used as a regex; an empty method matches every request line and counts all
        // requests.
        return GlobalFunctionManager.getLogFile(run.current).split("Connection Request ID: \\S+ Method: " + method, -1).length - 1;
    }

    @Test
    public void networkBackQueriesTheMapAgain() throws Exception {
        // A new process: no last location and the map at its first step (both static in the app).
        com.norlazo.clientLibrary.Modules.RequestModules.Credentials.getInstance()
                .setCustLocation(new com.norlazo.clientLibrary.Modules.RequestModules.CustLocation(null));
        com.norlazo.clientLibrary.TripCreator.Activities.MapActivity.currentStatus =
                com.norlazo.clientLibrary.TripCreator.Activities.MapActivity.TripStatus.SET_PICKUP;
        AppRun run = new AppRun();
        // The device is in Manhattan: location permission granted, GPS on, a fresh fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.748440);
        fix.setLongitude(-73.985664);
        fix.setAccuracy(10);
        // Wall time and elapsed realtime are both set to now, so the fix counts as fresh.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        MapActivity map = signedIn(run, "network.back@example.com");
        // The map must have asked for service at the pickup once before the network is dropped.
        assertTrue("the map asked for service at the pickup", run.until(() -> sent(run, "ServiceByAddr") > 0, 10000));
        network(null);
        dialogWith(run, run.current.getString(R.string.connection_missing));
        // The count taken while offline is the baseline that the returning network must exceed.
        int before = sent(run, "ServiceByAddr");

        network(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        assertTrue("ServiceByAddr is sent again", run.until(() -> sent(run, "ServiceByAddr") > before, 10000));
        // The same map instance stays in front, so the query is repeated in place and not by a new
        // screen.
        assertTrue(run.current == map);
    }

    // ------------------------------------------------------------------ crash reports

    private static boolean moreTracesThan(AppRun run, int count) {
        // Probe failures count as "not yet", so this can be used inside run.until.
        try {
            return tracesSoFar(run) > count;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void manualReportReachesTheServer() throws Exception {
        AppRun run = new AppRun();
        signedIn(run, "crash.report@example.com");

        // Baseline before the report; the probe in tracesSoFar is discounted, so the count grows
        // only by app traces.
        int before = tracesSoFar(run);
        com.norlazo.clientLibrary.Services.TraceCrashReporter.sendManually(run.current, "Error: Controller: map, Error: test");
        assertTrue(run.until(() -> moreTracesThan(run, before), 10000));
    }

    // ------------------------------------------------------------------ drawer

    /** Lets the app work without following started screens, until it asks to view some address. */
    private static Intent viewRequested(AppRun run) {
        // Up to 100 rounds of idling the main looper and sleeping 20 ms, each peeking the next
        // started activity; an interruption ends the loop and leads to the "nothing was opened"
        // failure.
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = started();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) return next;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("nothing was opened");
    }

    @Test
    public void drawerShowsTheCustomerAndOpensLikeUsAndRateUs() throws Exception {
        AppRun run = new AppRun();
        MapActivity map = signedIn(run, "drawer.header@example.com");
        map.findViewById(R.id.navigation_icon_white_circle).performClick();
        // A condition that never holds, letting the drawer open for 300 ms before its header is
        // read.
        run.until(() -> false, 300);
        assertEquals("Dana Cole", ((TextView) map.findViewById(R.id.users_name)).getText().toString());

        map.findViewById(R.id.like_us_layout).performClick();
        assertEquals(Uri.parse("https://facebook.com/" + map.getString(R.string.facebook_page_id)), viewRequested(run).getData());
        // The first view intent is taken off the queue, so the next peek sees the rate-us request
        // and not this one.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        map.findViewById(R.id.rate_us_layout).performClick();
        assertEquals(Uri.parse(Constatns.APP_STORE_LINK), viewRequested(run).getData());
    }

    @Test
    public void guestDrawerSendsRegisteredItemsToRegistration() throws Exception {
        AppRun run = new AppRun();
        MapActivity map = guest(run);
        map.findViewById(R.id.navigation_icon_white_circle).performClick();
        run.until(() -> false, 300);
        // A guest sees the guest label in the drawer in place of a name.
        assertEquals(map.getString(R.string.guest_account), ((TextView) map.findViewById(R.id.users_name)).getText().toString());

        map.findViewById(R.id.car_cash_item).performClick();
        // Car cash needs an account, so a guest is sent to the screen for linking to one.
        run.reach(com.belleto.limousine.Registration.Activities.GuestConnectToUserActivity.class);
    }

    @Test
    public void perksSwitchHidesAndShowsThePerkMarkers() throws Exception {
        AppRun run = new AppRun();
        MapActivity map = signedIn(run, "drawer.perks@example.com");
        map.findViewById(R.id.navigation_icon_white_circle).performClick();
        run.until(() -> false, 300);
        com.suke.widget.SwitchButton perks = map.findViewById(R.id.perks_switch);
        TextView label = map.findViewById(R.id.perks_switch_text);

        // The first click turns the static showPerksOnMap off and the label offers showing the
        // markers; the second click turns both back.
        perks.performClick();
        assertEquals(map.getString(R.string.hide_markers), label.getText().toString());
        assertTrue(!com.norlazo.clientLibrary.TripCreator.Activities.MapActivity.showPerksOnMap);

        perks.performClick();
        assertEquals(map.getString(R.string.show_markers), label.getText().toString());
        assertTrue(com.norlazo.clientLibrary.TripCreator.Activities.MapActivity.showPerksOnMap);
    }

    // ------------------------------------------------------------------ about's links

    @Test
    public void aboutOpensPrivacyAndTerms() throws Exception {
        AppRun run = new AppRun();
        tapDrawerItem(run, signedIn(run, "about.links@example.com"), R.id.about_menu_item);
        MenuActivity menu = run.reach(MenuActivity.class);
        assertTrue(run.until(() -> menu.findViewById(R.id.privacy_layout) != null, 5000));
        // Exactly one About fragment must be attached, so opening the screen does not add it
        // twice.
        long abouts = menu.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.norlazo.clientLibrary.Menu.AboutCarmelFragment).count();
        assertEquals("one About screen", 1, abouts);

        menu.findViewById(R.id.privacy_layout).performClick();
        com.norlazo.clientLibrary.Menu.WebViewActivity privacy = run.reach(com.norlazo.clientLibrary.Menu.WebViewActivity.class);
        // The privacy screen's WebView must load the privacy link constant.
        assertEquals(Constatns.PRIVACY_POLICY_URL, shadowOf(webViewIn(privacy.getWindow().getDecorView())).getLastLoadedUrl());

        menu.findViewById(R.id.terms_and_conditions).performClick();
        com.norlazo.clientLibrary.Menu.PDFViewActivity terms = run.reach(com.norlazo.clientLibrary.Menu.PDFViewActivity.class);
        // The screen closes when the download fails; the file it got is the terms PDF.
        assertTrue(run.until(() -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(terms, "isFileAsBeenDownload"), 10000));
        assertTrue("the terms stay shown", !terms.isFinishing());
        // The first eight bytes of the cached file, read as ASCII, must be the PDF header.
        assertEquals("%PDF-1.4", new String(java.nio.file.Files.readAllBytes(new java.io.File(terms.getCacheDir(), "file.pdf").toPath()), "US-ASCII").substring(0, 8));
    }

    // ------------------------------------------------------------------ tutorial

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search returning the first view of the given type, including the start view
        // itself, or null.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aboutStartsTheTutorialOverTheMapAndDrawer() throws Exception {
        AppRun run = new AppRun();
        MapActivity map = signedIn(run, "tutorial.about@example.com");
        tapDrawerItem(run, map, R.id.about_menu_item);
        MenuActivity menu = run.reach(MenuActivity.class);
        assertTrue(run.until(() -> menu.findViewById(R.id.show_tutorial_tv) != null, 5000));

        menu.findViewById(R.id.show_tutorial_tv).performClick();
        // Tapping "show tutorial" finishes the menu screen at once.
        assertTrue(menu.isFinishing());
        // Back on the map, as the system resumes it.
        run.current = map;
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnRestart(map);
        system.callActivityOnStart(map);
        system.callActivityOnResume(map);
        assertTrue("the map's tutorial shows", run.until(() ->
                find(map.getWindow().getDecorView(), com.norlazo.clientLibrary.CustomedViews.TutorialLayout.class) != null, 5000));
        // The tutorial state is kept in the "flags" preferences.
        assertTrue(map.getSharedPreferences("flags", 0).getBoolean("isTutorialMode", false));

        // Next moves on to the drawer's own overlay.
        com.norlazo.clientLibrary.CustomedViews.TutorialLayout first =
                find(map.getWindow().getDecorView(), com.norlazo.clientLibrary.CustomedViews.TutorialLayout.class);
        // The Next button is the second child of the overlay's parent.
        ViewGroup overlay = (ViewGroup) first.getParent();
        TextView next = (TextView) overlay.getChildAt(1);
        assertEquals(map.getString(R.string.next_caps), next.getText().toString());
        // A bitmap to draw frames into, since drawing drives the layout and animation steps the
        // drawer needs to slide open.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(400, 700, android.graphics.Bitmap.Config.ARGB_8888);
        next.performClick();
        assertTrue("the drawer's tutorial shows", run.until(() -> {
            // The drawer slides open as the frames pass and are drawn.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            map.getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
            com.norlazo.clientLibrary.CustomedViews.TutorialLayout t =
                    find(map.getWindow().getDecorView(), com.norlazo.clientLibrary.CustomedViews.TutorialLayout.class);
            // A tutorial overlay other than the first shows that the drawer's own step started.
            return t != null && t != first;
        }, 5000));
    }

    /** The tutorial overlay shown on the screen, or null. */
    private static com.norlazo.clientLibrary.CustomedViews.TutorialLayout overlay(Activity screen) {
        return find(screen.getWindow().getDecorView(), com.norlazo.clientLibrary.CustomedViews.TutorialLayout.class);
    }

    /** Lets the screen lay out and draw frames until a tutorial overlay other than the one given shows. */
    private static com.norlazo.clientLibrary.CustomedViews.TutorialLayout nextOverlay(AppRun run, Activity screen, View before) {
        // Each round advances the looper by 50 ms and draws a frame, until a tutorial layout other
        // than the given one is found, for up to 10 s.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(400, 700, android.graphics.Bitmap.Config.ARGB_8888);
        assertTrue("a tutorial overlay shows on " + screen, run.until(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            screen.getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
            return overlay(screen) != null && overlay(screen) != before;
        }, 10000));
        return overlay(screen);
    }

    /** Taps the overlay's Next. */
    private static void next(com.norlazo.clientLibrary.CustomedViews.TutorialLayout shown) {
        ((ViewGroup) shown.getParent()).getChildAt(1).performClick();
    }

    /** The map shows again after the screen above it closed, as the system resumes it. */
    private static void backTo(AppRun run, MapActivity map) {
        // run.current is repointed because finished screens above the map are not resumed by
        // Robolectric; the lifecycle calls follow the platform's order.
        run.current = map;
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnRestart(map);
        system.callActivityOnStart(map);
        system.callActivityOnResume(map);
    }

    @Test
    public void tutorialGoesOnThroughFavouritesAndPaymentToTheFinishWithoutServerCalls() throws Exception {
        AppRun run = new AppRun();
        MapActivity map = signedIn(run, "tutorial.steps@example.com");
        tapDrawerItem(run, map, R.id.about_menu_item);
        MenuActivity menu = run.reach(MenuActivity.class);
        assertTrue(run.until(() -> menu.findViewById(R.id.show_tutorial_tv) != null, 5000));
        menu.findViewById(R.id.show_tutorial_tv).performClick();
        backTo(run, map);
        // An empty method counts every request in the log, so the final check covers all server
        // calls made during the tutorial.
        int requests = sent(run, "");

        // The map's overlay and then the drawer's overlay are passed with Next; the drawer's Next
        // leads to the favourites screen.
        next(nextOverlay(run, map, null));
        com.norlazo.clientLibrary.CustomedViews.TutorialLayout drawer = nextOverlay(run, map, null);
        next(drawer);
        Activity favourites = run.reach(com.norlazo.clientLibrary.TripCreator.Activities.FavoriteAndRecentActivity.class);
        next(nextOverlay(run, favourites, null));
        // Next on the favourites overlay finishes that screen.
        assertTrue(favourites.isFinishing());

        // The favourites screen closed: its result reaches the map, which opens payment information.
        shadowOf(map).receiveResult(favourites.getIntent(), Activity.RESULT_CANCELED, null);
        backTo(run, map);
        // 600 ms of looper time let the map go on from the canceled result to the payment screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        Activity payment = run.reach(com.norlazo.clientLibrary.Payment.Activities.PaymentInformation.class);
        next(nextOverlay(run, payment, null));
        // Next on the payment overlay finishes that screen too.
        assertTrue(payment.isFinishing());

        // Back on the map, the finish screen's "Let's go" ends the tutorial.
        backTo(run, map);
        assertTrue(run.until(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return map.findViewById(R.id.lets_go_text_view) != null;
        }, 5000));
        map.findViewById(R.id.lets_go_text_view).performClick();
        // The default true means only a stored false passes, proving the tutorial mode was
        // switched off.
        assertTrue(!map.getSharedPreferences("flags", 0).getBoolean("isTutorialMode", true));
        assertEquals("no server calls during the tutorial", requests, sent(run, ""));
    }

    // ------------------------------------------------------------------ perks

    @Test
    public void perksListOpensThePerksDetails() throws Exception {
        AppRun run = new AppRun();
        tapDrawerItem(run, signedIn(run, "perks.list@example.com"), R.id.carmel_perks_item);
        MenuActivity menu = run.reach(MenuActivity.class);
        // The first RecyclerView on the menu screen holds the perks, and it is polled until it has
        // rows.
        assertTrue("perks are listed", run.until(() -> {
            android.support.v7.widget.RecyclerView list = find(menu.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
            return list != null && list.getChildCount() > 0;
        }, 10000));
        View row = find(menu.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class).getChildAt(0);
        String business = ((TextView) row.findViewById(R.id.titel_text)).getText().toString();
        // The first row's title must be one of the perks the backend offers.
        assertTrue(business, java.util.Arrays.asList("Hudson Coffee Bar", "Midtown Shoe Shine", "Atlantic Diner").contains(business));

        row.findViewById(R.id.main_layout).performClick();
        Activity details = run.reach(com.norlazo.clientLibrary.Menu.Activities.PerkDetailsActivity.class);
        List<String> texts = new ArrayList<>();
        // The list is cleared on each poll so texts from earlier frames do not count.
        assertTrue(run.until(() -> {
            texts.clear();
            AppRun.texts(details.getWindow().getDecorView(), texts);
            return texts.contains(business);
        }, 5000));
    }

    // ------------------------------------------------------------------ spread the word

    /** Takes the screen the app asked the system to open last. */
    private static Intent taken() {
        // Unlike started(), this removes the intent from the queue, so each share button is
        // checked against its own intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was opened", next);
        return next;
    }

    @Test
    public void spreadTheWordSharesTheCodeBySmsMailAndTweet() throws Exception {
        AppRun run = new AppRun();
        MapActivity map = signedIn(run, "spread.share@example.com");
        String code = call(run, "AppReferral", credentials("spread.share@example.com") + ",\"AppReferral\":{}").getString("referralCode");
        tapDrawerItem(run, map, R.id.spread_the_word_item);
        MenuActivity screen = run.reach(MenuActivity.class);
        assertTrue(run.until(() -> screen.findViewById(R.id.sms_btn) != null, 5000));

        screen.findViewById(R.id.sms_btn).performClick();
        Intent sms = taken();
        // SMS is sent as ACTION_SENDTO to an smsto address with the code in the sms_body extra.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains(code));

        screen.findViewById(R.id.email_btn).performClick();
        // Mail goes through a chooser, and the mail intent itself travels in its EXTRA_INTENT.
        Intent mail = taken().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Dana sends you $10.00 of car cash", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        screen.findViewById(R.id.twitter_btn).performClick();
        Intent tweet = taken();
        // The tweet is a plain ACTION_SEND carrying the code in its text.
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void spreadTheWordSharesTheCodeOnFacebook() throws Exception {
        AppRun run = new AppRun();
        MapActivity map = signedIn(run, "spread.facebook@example.com");
        String code = call(run, "AppReferral", credentials("spread.facebook@example.com") + ",\"AppReferral\":{}").getString("referralCode");
        tapDrawerItem(run, map, R.id.spread_the_word_item);
        MenuActivity screen = run.reach(MenuActivity.class);
        assertTrue(run.until(() -> screen.findViewById(R.id.facebook_btn) != null, 5000));

        // INTERNET is a normal permission: the platform grants it at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        screen.findViewById(R.id.facebook_btn).performClick();
        Intent share = taken();
        // The share is started through the Facebook SDK's FacebookActivity.
        assertEquals(com.facebook.FacebookActivity.class.getName(), share.getComponent().getClassName());
        // Without the Facebook app the SDK shows its web feed dialog with the app's link and message.
        android.os.Bundle params = share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        // The parameters of the share dialog carry the app's store link and a quote containing the
        // code.
        assertEquals("https://play.google.com/store/apps/details?id=com.belleto.limousine", params.getString("link"));
        assertTrue(params.getString("quote"), params.getString("quote").contains(code));
    }

    /** The customer's points in program 11, as the backend counts them. */
    private static int points(AppRun run, String email) throws Exception {
        // Finds the program 11 entry in the customer's reward list and returns its points, failing
        // with the whole list when that entry is missing.
        org.json.JSONArray list = call(run, "RewardProgramList", credentials(email)).getJSONArray("rewardList");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("id") == 11) return list.getJSONObject(i).getInt("totalPoints");
        }
        throw new AssertionError(list);
    }

    /** Rides the customer took (booked and driven to the end by the backend), Newark to JFK, until the points reach the given count. */
    private static void ridesUntilPoints(AppRun run, String email, int wanted) throws Exception {
        String ewr = "{\"latitude\":40.6895,\"longitude\":-74.1745,\"addressName\":\"Newark Airport\",\"addressDescription\":\"Newark Airport\"}";
        String jfk = "{\"latitude\":40.641311,\"longitude\":-73.778139,\"addressName\":\"JFK Airport\",\"addressDescription\":\"JFK Airport\"}";
        // Trip date and time are formatted in New York time, 30 minutes from now, then split into
        // the date and time fields TripUpdate takes.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("America/New_York"));
        // At most ten rides, stopping early once the points reach the wanted count.
        for (int ride = 0; ride < 10 && points(run, email) < wanted; ride++) {
            String[] when = f.format(System.currentTimeMillis() + 30 * 60000L).split(" ");
            JSONObject trip = call(run, "TripUpdate", credentials(email) + ",\"Trip\":{\"addrPu\":" + ewr + ",\"addrDo\":" + jfk
                    + ",\"tripDate\":\"" + when[0] + "\",\"tripTime\":\"" + when[1] + "\",\"passQty\":1,"
                    + "\"car\":{\"carClassID\":\"SEDAN\"},\"fop\":{\"fopCode\":\"CA\"}}");
            // The whole answer is the failure message, so a refused booking shows the backend's
            // reason.
            assertEquals(trip.toString(), "OK", trip.getJSONObject("result").getString("code"));
            // A hundred CarLocationByTrip calls per trip are what the test relies on to carry the
            // ride through to its end at the backend.
            for (int poll = 0; poll < 100; poll++) call(run, "CarLocationByTrip", credentials(email) + ",\"tripId\":" + trip.getInt("tripId"));
        }
        assertTrue(points(run, email) >= wanted);
    }

    @Test
    public void rewardPointsFromRidesAreRedeemedOnTheRedeemPage() throws Exception {
        AppRun run = new AppRun();
        String email = "reward.redeem@example.com";
        run.register(email, PW);
        // The customer joins program 11 at the backend first, so the rides earn points there.
        call(run, "CustUpdate", credentials(email) + ",\"Cust\":{\"updateGroup\":\"REWARD\",\"rewardProgramId\":11}");
        ridesUntilPoints(run, email, 500);
        AppRun.savedLogin(email, PW);
        run.launch();
        tapDrawerItem(run, run.reach(MapActivity.class), R.id.reward_program_item);
        Activity screen = run.reach(MenuActivity.class);

        // With enough points, the reward screen's button turns into the redeem action.
        assertTrue(run.until(() -> {
            TextView b = screen.findViewById(R.id.save_changes_btn);
            return b != null && screen.getString(R.string.redeem_points_caps).equals(b.getText().toString());
        }, 10000));
        screen.findViewById(R.id.save_changes_btn).performClick();
        com.norlazo.clientLibrary.Menu.WebViewActivity page = run.reach(com.norlazo.clientLibrary.Menu.WebViewActivity.class);
        String url = shadowOf(webViewIn(page.getWindow().getDecorView())).getLastLoadedUrl();
        // The redeem page is asked for with the program in its query.
        assertEquals("https://www.service.example/JobsWebServ/v2_00/Redeem?program=11", url);
        // Opens a real connection to the redeem address and reads the whole body, using the "\A"
        // delimiter that matches only at input start; it must begin as an HTML document.
        assertTrue(new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().startsWith("<!DOCTYPE html>"));
    }
}
