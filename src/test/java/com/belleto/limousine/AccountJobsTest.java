/*
 * Robolectric tests that drive the connect screen as a user would, through an AppRun helper that
 * each test creates afresh. Sign-in tests register an account first, then launch and reach
 * ConnectToAccount before touching any view. Each test ends by checking the screen reached, the
 * Credentials and Cust singletons, and the "usersInformation" preferences where a sign-in keeps
 * its login. The two error cases wait up to 20 seconds for the server's text to show in a dialog.
 */
package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.belleto.limousine.Registration.Activities.ConnectToAccount;
import com.belleto.limousine.TripCreator.Activities.MapActivity;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Account jobs from the connect screen: sign in, its wrong-password rule, guest. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountJobsTest {

    /** Starts the app as a new user and waits for the connect screen. */
    private static Activity connectScreen(AppRun run) {
        // Launching must come first; reach is then given ConnectToAccount to wait for and return.
        run.launch();
        return run.reach(ConnectToAccount.class);
    }

    /** Taps sign in on the connect screen, then fills and submits the sign-in form. */
    private static void signIn(AppRun run, Activity screen, String email, String password) {
        // The form appears on the same activity after this tap. The wait makes sure btn_sign_in
        // exists before the fields are typed into, and it fails with a message after 5000 ms.
        screen.findViewById(R.id.un_plugged_btn_sign_in).performClick();
        assertTrue("sign-in form shows", run.until(() -> screen.findViewById(R.id.btn_sign_in) != null, 5000));
        ((EditText) screen.findViewById(R.id.email_et)).setText(email);
        ((EditText) screen.findViewById(R.id.password_et)).setText(password);
        screen.findViewById(R.id.btn_sign_in).performClick();
    }

    @Test
    public void signInReachesTheMapAndSavesTheLogin() throws Exception {
        AppRun run = new AppRun();
        // The account is registered before launch, so the sign-in below has a matching customer
        // with this password.
        run.register("sign.in@example.com", "secret88");
        Activity screen = connectScreen(run);

        signIn(run, screen, "sign.in@example.com", "secret88");

        run.reach(MapActivity.class);
        SharedPreferences saved = screen.getSharedPreferences("usersInformation", 0);
        // A successful sign-in keeps the email under "customer_name" and the password under
        // "customer_pref". The auth type "C" is the same one the sign-in request in
        // AccountMoreJobsTest sends.
        assertEquals("sign.in@example.com", saved.getString("customer_name", null));
        assertEquals("secret88", saved.getString("customer_pref", null));
        assertEquals("C", Credentials.getInstance().getCustAuthType());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        AppRun run = new AppRun();
        run.register("wrong.pw@example.com", "secret99");
        Activity screen = connectScreen(run);

        signIn(run, screen, "wrong.pw@example.com", "notmine1");

        assertTrue("the server's message shows; dialogs show " + AppRun.dialogTexts(),
                run.until(() -> AppRun.dialogTexts().contains("The password is not correct."), 20000));
        // After the refusal the connect screen is still current, and no password was saved.
        assertTrue(run.current instanceof ConnectToAccount);
        assertNull(screen.getSharedPreferences("usersInformation", 0).getString("customer_pref", null));
    }

    @Test
    public void guestOpensTheMapWithoutLogin() throws Exception {
        AppRun run = new AppRun();
        Activity screen = connectScreen(run);

        screen.findViewById(R.id.guest_connection).performClick();

        run.reach(MapActivity.class);
        // A guest gets auth type "G", a null login id and the guest flag, and nothing is saved to
        // preferences; compare the "C" sign-in above.
        assertEquals("G", Credentials.getInstance().getCustAuthType());
        assertNull(Credentials.getInstance().getCustLoginId());
        assertTrue(Cust.getInstance().isGuestUser());
        assertNull(screen.getSharedPreferences("usersInformation", 0).getString("customer_pref", null));
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        AppRun run = new AppRun();
        Activity screen = connectScreen(run);
        screen.findViewById(R.id.un_plugged_btn_sign_in).performClick();
        assertTrue(run.until(() -> screen.findViewById(R.id.forgot_password) != null, 5000));

        screen.findViewById(R.id.forgot_password).performClick();
        // The forgot-password form is a Dialog rather than an activity, so it is found as the
        // dialog shown last.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.email_et)).setText("nobody.here@example.com");
        form.findViewById(R.id.recover_btn).performClick();

        assertTrue("the server's answer shows; dialogs show " + AppRun.dialogTexts(),
                run.until(() -> AppRun.dialogTexts().contains("There is no account for nobody.here@example.com."), 20000));
    }
}
