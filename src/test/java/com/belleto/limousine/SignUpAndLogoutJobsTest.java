/*
 * Drives sign-up, the password confirmation check, logging out and the country list's pinned
 * section header through the app's real activities under Robolectric. Each test makes its own
 * AppRun, launches it, then uses reach to get a given activity and until to poll a condition for
 * up to a number of milliseconds. The app's work is checked on screen, through the
 * usersInformation preferences, and by posting a CustLogin call straight to the backend with
 * login. textOnTop finds which header title is drawn on top by recording the drawing calls on a
 * custom Canvas.
 */
package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belleto.limousine.Registration.Activities.ConnectToAccount;
import com.norlazo.clientLibrary.CountryListActivity;
import com.belleto.limousine.TripCreator.Activities.MapActivity;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Sign up and log out, done on the app's own screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignUpAndLogoutJobsTest {

    @Test
    public void signUpFromTheConnectScreenReachesTheMap() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        // With no saved login, the launch ends on the connect screen, which the sign-up form lives
        // on.
        ConnectToAccount connect = run.reach(ConnectToAccount.class);
        // openSignUp fails the test if the form's confirmation field is not shown within 5
        // seconds.
        openSignUp(run, connect);
        // Password and confirmation match, so the form passes its own check and the sign-up is
        // sent.
        fill(connect, "Robin", "Hale", "robin.hale@example.com", "2125550177", "secret88", "secret88");
        connect.findViewById(R.id.btn_sign_up).performClick();

        // buttonOf gives null until a dialog is showing, so this polls up to 20 seconds for the
        // answer to the sign-up.
        assertTrue("no thank-you dialog", run.until(() -> buttonOf(ShadowDialog.getLatestDialog()) != null, 20000));
        // The dialog opens over the connect screen; the map opens only after its button is
        // pressed.
        assertTrue(run.current instanceof ConnectToAccount);
        buttonOf(ShadowDialog.getLatestDialog()).performClick();
        // Once the dialog is closed the map opens, and the new customer's email is set both in the
        // in-memory Cust and in the stored customer_name preference.
        run.reach(MapActivity.class);
        assertEquals("robin.hale@example.com", Cust.getInstance().getEmailAddr());
        assertEquals("robin.hale@example.com", RuntimeEnvironment.getApplication()
                .getSharedPreferences("usersInformation", Context.MODE_PRIVATE).getString("customer_name", null));
        // Logging in with the same credentials proves the backend kept the account; an answer
        // containing the quoted OK code counts as accepted.
        assertTrue(login(run, "robin.hale@example.com", "secret88").contains("\"OK\""));
    }

    @Test
    public void differentPasswordsStopSignUpAndMarkTheConfirmation() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        ConnectToAccount connect = run.reach(ConnectToAccount.class);
        openSignUp(run, connect);
        // Only the confirmation differs from the successful sign-up above.
        fill(connect, "Robin", "Hale", "robin.mismatch@example.com", "2125550178", "secret88", "secret99");
        connect.findViewById(R.id.btn_sign_up).performClick();

        // A rejected field is reported by a dialog too, so the wait is the same as for a
        // successful sign-up.
        assertTrue("no dialog about the rejected field", run.until(() -> buttonOf(ShadowDialog.getLatestDialog()) != null, 20000));
        EditText confirmation = connect.findViewById(R.id.password_confirmation);
        // The field has no focus yet, so the check after the dialog shows that closing it moves
        // the focus there.
        assertFalse(confirmation.hasFocus());
        buttonOf(ShadowDialog.getLatestDialog()).performClick();
        // The condition never holds, so the full 300 ms pass, giving the app time to move the
        // focus.
        run.until(() -> false, 300);

        assertTrue("the confirmation field is not marked", confirmation.hasFocus());
        assertTrue(run.current instanceof ConnectToAccount);
        // The account must not exist, so a login with the first password is not answered with OK.
        assertFalse(login(run, "robin.mismatch@example.com", "secret88").contains("\"OK\""));
    }

    @Test
    public void signedInCustomerLogsOutFromPersonalInformation() throws Exception {
        AppRun run = new AppRun();
        // register creates the account at the backend and savedLogin stores it for the app; both
        // come before launch so the start goes past sign-in to the map.
        run.register("leaving.user@example.com", "secret77");
        AppRun.savedLogin("leaving.user@example.com", "secret77");
        run.launch();
        MapActivity map = run.reach(MapActivity.class);

        map.findViewById(R.id.edit_profile).performClick();
        // The map's profile button opens the client library's personal information screen.
        Activity profile = run.reach(com.norlazo.clientLibrary.PersonalInformation.Activities.PersonalInformation.class);
        profile.findViewById(R.id.logout_layout).performClick();
        // The user takes a moment to read the question.
        run.until(() -> false, 500);
        // Pressing logout only asks: after half a second the profile is still current and not
        // finishing, and the stored login is still there.
        assertTrue(run.current == profile && !profile.isFinishing());
        assertNotNull("no sign-out dialog", buttonOf(ShadowDialog.getLatestDialog()));
        assertEquals("leaving.user@example.com", RuntimeEnvironment.getApplication()
                .getSharedPreferences("usersInformation", Context.MODE_PRIVATE).getString("customer_name", null));
        // Confirming the question logs the customer out.
        buttonOf(ShadowDialog.getLatestDialog()).performClick();

        // Logout leads back to the connect screen and leaves the usersInformation preferences with
        // no entries at all.
        run.reach(ConnectToAccount.class);
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("usersInformation", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /** The phone is held sideways, so the list is short enough to scroll past both section headers. */
    @Test
    @Config(qualifiers = "land")
    public void countryListKeepsTheSectionsHeaderOnTopWhileItScrolls() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        ConnectToAccount connect = run.reach(ConnectToAccount.class);
        openSignUp(run, connect);
        // The country code field opens the country list activity.
        connect.findViewById(R.id.country_code_layout).performClick();
        RecyclerView list = run.reach(CountryListActivity.class).findViewById(R.id.full_country_list);
        // Waits up to 5 seconds for the list to lay out its first rows.
        assertTrue(run.until(() -> list.getChildCount() > 0, 5000));
        // Child 0 is the first section's header row; its height is also used as the band for the
        // second section's title.
        int headerHeight = list.getChildAt(0).getHeight();

        // The first section's own header row has gone off the top; its copy shows there instead.
        list.scrollBy(0, headerHeight + 10);
        run.until(() -> false, 100);
        // Scrolling by the header height h plus 10 moves row 0 (0..h) to -h-10..-10, fully off,
        // and row 1, which began at h, to a top of -10.
        assertEquals(1, list.getChildAdapterPosition(list.getChildAt(0)));
        assertEquals(-10, list.getChildAt(0).getTop());
        // The header row is gone, yet the text drawn last in the top band is still the first
        // section's title, so a copy is drawn over the rows.
        assertEquals("Popular countries", textOnTop(list, headerHeight));

        // The next section's header row (after the four popular countries) reaches the top and
        // goes off it too: its title replaces the first.
        View next = list.getChildAt(4);
        // After the first scroll child 0 is position 1, so child 4 is position 5: the header after
        // the four countries at positions 1 to 4.
        assertEquals("All countries", ((TextView) next.findViewById(R.id.tv)).getText().toString());
        // Scrolling by that header's bottom plus 10 leaves its bottom at -10, so position 6, the
        // row after it, starts at -10.
        list.scrollBy(0, next.getBottom() + 10);
        run.until(() -> false, 100);
        assertEquals(6, list.getChildAdapterPosition(list.getChildAt(0)));
        assertEquals(-10, list.getChildAt(0).getTop());
        // The title drawn over the rows is now the second section's.
        assertEquals("All countries", textOnTop(list, headerHeight));
    }

    /**
     * Draws the list as the screen does and gives the text drawn last (so shown over the rest)
     * with its baseline in the list's top band of the given height. The canvas follows only the
     * vertical moves the views make on it, which is all that places text in the band.
     */
    private static String textOnTop(RecyclerView list, int band) {
        // One-element array so the anonymous Canvas can hand its result back.
        String[] top = new String[1];
        // The bitmap only gives the canvas its size; the overridden drawText calls record text
        // instead of painting it.
        Canvas screen = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            // One saved offset per save, so restore can undo the moves made since.
            final java.util.ArrayDeque<Float> saved = new java.util.ArrayDeque<>();
            // Sum of the vertical translations in force at the moment.
            float dy;

            // save gives the depth after the push, and restoreToCount(count) pops until fewer than
            // count entries remain, so passing back a value from save undoes that save and all
            // later ones.
            @Override public int save() { saved.push(dy); return saved.size(); }
            // Layers are treated as plain saves: only the offset matters here, not alpha or
            // clipping.
            @Override public int saveLayer(float l, float t, float r, float b, Paint p) { return save(); }
            @Override public int saveLayerAlpha(float l, float t, float r, float b, int a) { return save(); }
            @Override public void restore() { dy = saved.pop(); }
            @Override public void restoreToCount(int count) { while (saved.size() >= count) restore(); }
            // Horizontal moves are dropped, since only the baseline's height decides whether text
            // falls in the band.
            @Override public void translate(float x, float y) { dy += y; }
            // The drawText overloads overridden here all pass the text and its baseline to drawn.
            @Override public void drawText(String text, float x, float y, Paint p) { drawn(text, y); }
            @Override public void drawText(String text, int start, int end, float x, float y, Paint p) { drawn(text.substring(start, end), y); }
            @Override public void drawText(CharSequence text, int start, int end, float x, float y, Paint p) { drawn(text.subSequence(start, end).toString(), y); }
            @Override public void drawText(char[] text, int index, int count, float x, float y, Paint p) { drawn(new String(text, index, count), y); }

            void drawn(String text, float y) {
                // The offset plus the baseline gives the height in list coordinates, kept if it
                // lies in (0, band]; e.g. with a band of 100, a baseline of 60 under an offset of
                // -10 sits at 50 and counts. A later text replaces an earlier one, so the result
                // is the one drawn last.
                if (dy + y > 0 && dy + y <= band) top[0] = text;
            }
        };
        // RecyclerView.draw paints the children and then its item decorations' onDrawOver, so
        // anything drawn over the rows comes later in the sequence.
        list.draw(screen);
        // null when no text had its baseline in the band.
        return top[0];
    }

    /** The first button of a showing CustomDialog (ids button_0.. by name). */
    private static View buttonOf(Dialog dialog) {
        // null when there is no dialog or the latest one is no longer showing, which makes it
        // usable as an until condition.
        return dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.button_0) : null;
    }

    /**
     * The un_plugged_btn_sign_up button switches the connect screen to its sign-up form.
     */
    private static void openSignUp(AppRun run, ConnectToAccount connect) {
        connect.findViewById(R.id.un_plugged_btn_sign_up).performClick();
        assertTrue("the sign-up form did not open", run.until(() -> {
            // The field can be missing or hidden before the form opens, so both are checked.
            View field = connect.findViewById(R.id.password_confirmation);
            return field != null && field.isShown();
        }, 5000));
    }

    /**
     * Sets the six sign-up fields by id; the screen is typed as Activity since only findViewById
     * is needed.
     */
    private static void fill(Activity screen, String first, String last, String email, String phone,
                             String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.first_name)).setText(first);
        ((EditText) screen.findViewById(R.id.last_name)).setText(last);
        ((EditText) screen.findViewById(R.id.email_et)).setText(email);
        ((EditText) screen.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) screen.findViewById(R.id.password_required)).setText(password);
        ((EditText) screen.findViewById(R.id.password_confirmation)).setText(confirmation);
    }

    /** Asks the stand-in backend whether it accepts this login. */
    private static String login(AppRun run, String email, String password) throws Exception {
        // The body holds a single CustLogin call in a calls array, with the customer credentials
        // of auth type C.
        String call = "{\"calls\":[{\"method\":\"CustLogin\",\"id\":\"An_check\",\"params\":{\"Credentials\":"
                + "{\"custAuthType\":\"C\",\"custLoginId\":\"" + email + "\",\"custPassword\":\"" + password + "\"}}}]}";
        // Posts straight to the run's backend URL, apart from the app's own client.
        HttpURLConnection c = (HttpURLConnection) new URL(run.server.backendUrl()).openConnection();
        // setDoOutput makes HttpURLConnection send the body written below as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(call.getBytes(StandardCharsets.UTF_8));
        // The \A delimiter makes Scanner return the whole response body as one token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
