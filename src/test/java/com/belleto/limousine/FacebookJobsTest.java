package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belleto.limousine.Registration.Activities.ConnectToAccount;
import com.belleto.limousine.TripCreator.Activities.MapActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Facebook sign-in when the server needs more: linking an existing account, a required field. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FacebookJobsTest {

    private static boolean okHttpUrls;

    /** A new run; the first also sets up URL connections as on Android, after the stand-in made its trust store. */
    private static AppRun newRun() throws Exception {
        AppRun run = new AppRun();
        if (!okHttpUrls) {
            // Stands for Android's HttpURLConnection, which is OkHttp-based (the Facebook SDK's Graph requests need it).
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
            okHttpUrls = true;
        }
        return run;
    }

    /** A Facebook user whose e-mail has an account already signs in with Facebook; gives the server's question (link it or make a new one). */
    private static Dialog askedToLink(AppRun run, Activity screen, JSONObject user) throws Exception {
        String email = user.getString("email");
        run.register(email, "secret55");
        signInWithFacebook(screen, user);
        return dialogSaying(run, "An account with " + email + " already exists. Link it to Facebook?");
    }

    /** The Facebook SDK keeps the token in a static manager that outlives each test's app. */
    @After
    public void forgetFacebookToken() {
        if (FacebookSdk.isInitialized()) AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void facebookUserWithAnAccountLinksItAfterAWrongPassword() throws Exception {
        AppRun run = newRun();
        run.launch();
        Activity screen = run.reach(ConnectToAccount.class);
        JSONObject lee = facebookUser(screen, "Lee Morgan", "email,public_profile");
        String email = lee.getString("email");

        // The server asks what to do with the account that has this e-mail: link it or make a new one. Link it.
        Dialog question = askedToLink(run, screen, lee);
        assertEquals("Use another e-mail for a new account", ((TextView) question.findViewById(R.id.button_1)).getText().toString());
        question.findViewById(R.id.button_0).performClick();
        assertTrue("link form shows", run.until(() -> screen.findViewById(R.id.btn_sign_up) != null, 5000));
        assertFacebookDetails(screen, "Lee", "Morgan");
        EditText mail = screen.findViewById(R.id.email_et);
        assertEquals(email, mail.getText().toString());
        assertFalse(mail.isEnabled());
        assertEquals(screen.getString(R.string.link_account), ((TextView) screen.findViewById(R.id.btn_sign_up)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.password_layout).getVisibility());

        ((EditText) screen.findViewById(R.id.password_required)).setText("notmine5");
        screen.findViewById(R.id.btn_sign_up).performClick();
        dialogSaying(run, "The password is not correct.").findViewById(R.id.button_2).performClick();
        ((EditText) screen.findViewById(R.id.password_required)).setText("secret55");
        screen.findViewById(R.id.btn_sign_up).performClick();

        run.reach(MapActivity.class);
        assertEquals("F", Credentials.getInstance().getCustAuthType());
        assertEquals(lee.getString("id"), Credentials.getInstance().getFacebookAuth().getUserId());
        // The account is linked: the Facebook user alone now signs in to it.
        assertEquals(email, knownFacebookUser(run, lee).getJSONObject("cust").getString("emailAddr"));
    }

    @Test
    public void facebookUserWithAnAccountMakesANewOneWithAnotherEmail() throws Exception {
        AppRun run = newRun();
        run.launch();
        Activity screen = run.reach(ConnectToAccount.class);
        JSONObject kim = facebookUser(screen, "Kim Park", "email,public_profile");

        askedToLink(run, screen, kim).findViewById(R.id.button_1).performClick();
        assertTrue("new account form shows", run.until(() -> screen.findViewById(R.id.btn_sign_up) != null, 5000));
        ((EditText) screen.findViewById(R.id.phone_number)).setText("2125550188");
        screen.findViewById(R.id.btn_sign_up).performClick();

        // The e-mail has an account already: the server asks for another, and the user types it.
        dialogSaying(run, "Please enter another e-mail address for the new account.").findViewById(R.id.button_0).performClick();
        EditText mail = screen.findViewById(R.id.email_et);
        assertTrue(mail.isEnabled());
        mail.setText("kim.park@example.com");
        ((EditText) screen.findViewById(R.id.phone_number)).setText("2125550188");
        screen.findViewById(R.id.btn_sign_up).performClick();
        dialogSaying(run, screen.getString(R.string.account_create_thank_you_message)).findViewById(R.id.button_0).performClick();

        run.reach(MapActivity.class);
        assertEquals("F", Credentials.getInstance().getCustAuthType());
        assertEquals("kim.park@example.com", knownFacebookUser(run, kim).getJSONObject("cust").getString("emailAddr"));
    }

    @Test
    public void facebookUserWithoutEmailCompletesThePrefilledSignUp() throws Exception {
        AppRun run = newRun();
        run.launch();
        Activity screen = run.reach(ConnectToAccount.class);
        JSONObject ana = facebookUser(screen, "Ana Reyes", "public_profile");

        signInWithFacebook(screen, ana, "email");

        // No e-mail from Facebook: the app offers to ask again or to enter it by hand.
        dialogSaying(run, screen.getString(R.string.permission_denied_description)).findViewById(R.id.button_1).performClick();
        assertTrue("sign-up form shows", run.until(() -> screen.findViewById(R.id.btn_sign_up) != null, 5000));
        assertFacebookDetails(screen, "Ana", "Reyes");
        EditText mail = screen.findViewById(R.id.email_et);
        assertEquals("", mail.getText().toString());
        assertTrue(mail.isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.phone_Linear_layoutt).getVisibility());

        mail.setText("ana.reyes@example.com");
        screen.findViewById(R.id.btn_sign_up).performClick();
        dialogSaying(run, "Please enter your phone number.").findViewById(R.id.button_0).performClick();
        ((EditText) screen.findViewById(R.id.phone_number)).setText("2125550177");
        screen.findViewById(R.id.btn_sign_up).performClick();
        dialogSaying(run, screen.getString(R.string.account_create_thank_you_message)).findViewById(R.id.button_0).performClick();

        run.reach(MapActivity.class);
        assertEquals("F", Credentials.getInstance().getCustAuthType());
        JSONObject cust = knownFacebookUser(run, ana).getJSONObject("cust");
        assertEquals("ana.reyes@example.com", cust.getString("emailAddr"));
        assertEquals("Ana", cust.getString("firstName"));
        assertEquals("2125550177", cust.getJSONObject("phone").getString("number"));
    }

    // ------------------------------------------------------------------ helpers

    /** Names from Facebook are filled in and locked. */
    private static void assertFacebookDetails(Activity screen, String first, String last) {
        EditText firstName = screen.findViewById(R.id.first_name), lastName = screen.findViewById(R.id.last_name);
        assertEquals(first, firstName.getText().toString());
        assertEquals(last, lastName.getText().toString());
        assertFalse(firstName.isEnabled() || lastName.isEnabled());
    }

    /** A Facebook test user of the app with the permissions it granted, made as a developer makes one. */
    private static JSONObject facebookUser(Activity screen, String name, String permissions) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://graph.facebook.com/v5.0/" + screen.getString(R.string.facebook_app_id)
                + "/accounts/test-users").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("installed=true&name=" + URLEncoder.encode(name, "UTF-8") + "&permissions=" + permissions).getBytes("UTF-8"));
        return new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /**
     * Taps the Facebook button; the SDK opens its FacebookActivity, where the user signs in and
     * declines the given permissions; that screen then hands back its result as it does on a device.
     */
    private static void signInWithFacebook(Activity screen, JSONObject user, String... declined) throws Exception {
        screen.findViewById(R.id.login_with_facebook_ll).performClick();
        Intent facebookScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebookScreen.getComponent().getClassName());
        Parcelable request = facebookScreen.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        List<String> granted = new ArrayList<>(Arrays.asList("email", "public_profile"));
        granted.removeAll(Arrays.asList(declined));
        long now = System.currentTimeMillis();
        AccessToken token = new AccessToken(user.getString("access_token"), screen.getString(R.string.facebook_app_id), user.getString("id"),
                granted, Arrays.asList(declined), null, AccessTokenSource.CHROME_CUSTOM_TAB,
                new Date(now + 3600_000L * 24 * 60), new Date(now), new Date(now + 3600_000L * 24 * 90));
        // FacebookActivity's result: LoginClient.Result.createTokenResult(request, token), package-private in the SDK.
        java.lang.reflect.Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Bundle result = new Bundle();
        result.putParcelable("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        shadowOf(screen).receiveResult(facebookScreen, Activity.RESULT_OK, new Intent().putExtras(result));
    }

    /** The server's answer when this Facebook user signs in again with a stored token. */
    private static JSONObject knownFacebookUser(AppRun run, JSONObject user) throws Exception {
        return run.call("FacebookLogin", "\"Credentials\":{\"custAuthType\":\"F\",\"facebookAuth\":{\"userId\":\"" + user.getString("id")
                + "\"}},\"FacebookLogin\":{}");
    }

    /** Waits for a shown dialog with this text. */
    private static Dialog dialogSaying(AppRun run, String text) {
        Dialog[] found = new Dialog[1];
        boolean shown = run.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                List<String> texts = new ArrayList<>();
                if (d.isShowing() && d.getWindow() != null) AppRun.texts(d.getWindow().getDecorView(), texts);
                if (texts.contains(text)) found[0] = d;
            }
            return found[0] != null;
        }, 20000);
        assertTrue("dialog \"" + text + "\" shows; dialogs show " + AppRun.dialogTexts(), shown);
        return found[0];
    }
}
