/*
 * Robolectric tests of account flows beyond plain sign-in: the first-run feature list, a guest
 * joining or leaving, logout on rejected credentials, profile, password and picture edits,
 * Facebook sign-in and debug settings. Each test builds its own AppRun and registers any accounts
 * it needs before launch. It then drives views, waits with run.until, and checks results in three
 * places: the shown screens and dialogs, the Credentials, Cust and DataManager singletons, and the
 * server's own record read back through login. Picture flows feed a generated PNG through a
 * registered content URI and hand activity results back by hand with returnResult.
 */
package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belleto.limousine.Registration.Activities.ConnectToAccount;
import com.belleto.limousine.Registration.Activities.GuestConnectToUserActivity;
import com.belleto.limousine.TripCreator.Activities.MapActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.DebugSettings;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.PersonalInformation.Activities.PersonalInformation;
import com.norlazo.clientLibrary.PersonalInformation.ChangePasswordActivity;
import com.norlazo.clientLibrary.Registration.Fragments.AddPictureFragment;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Account jobs not covered elsewhere: first-run feature list, guest to account, guest and
 * invalid-credentials log out, profile and password, debug settings.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountMoreJobsTest {

    /**
     * Every registered account uses this password, and openProfile saves it as the login, so tests
     * that call openProfile must register with it.
     */
    private static final String PW = "secret77";

    /** The Facebook SDK keeps the token in a static manager that outlives each test's app. */
    @After
    public void forgetFacebookToken() {
        // The token is cleared only when the SDK was set up during the test; otherwise there is
        // nothing to reset.
        if (FacebookSdk.isInitialized()) AccessToken.setCurrentAccessToken(null);
    }

    // ------------------------------------------------------------------ first-run feature list

    @Test
    public void firstRunFeatureListNoClosesIt() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        ConnectToAccount connect = run.reach(ConnectToAccount.class);
        assertTrue("no feature list", run.until(() -> connect.findViewById(R.id.no_text_view) != null, 5000));
        // The flag already reads false while the list is still showing, before either answer is
        // given.
        assertFalse(prefs("flags").getBoolean("showFeaturesListPage", true));

        connect.findViewById(R.id.no_text_view).performClick();

        assertTrue("the feature list stays", run.until(() -> connect.findViewById(R.id.no_text_view) == null, 5000));
        // The condition never holds, so the call only lets a second pass, giving any late finish
        // or screen change a chance to happen before the checks.
        run.until(() -> false, 1000);
        assertTrue(run.current == connect && !connect.isFinishing());
        assertTrue(connect.findViewById(R.id.un_plugged_btn_sign_in).isShown());
        assertFalse(DataManager.getInstance().isUserLogin);
    }

    @Test
    public void firstRunFeatureListYesStartsTheTutorial() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        ConnectToAccount connect = run.reach(ConnectToAccount.class);
        assertTrue("no feature list", run.until(() -> connect.findViewById(R.id.yes_text_view) != null, 5000));

        connect.findViewById(R.id.yes_text_view).performClick();

        run.reach(MapActivity.class);
        // Answering yes saves the tutorial flag and loads the tutorial's sample customer, but no
        // account is made at the server.
        assertTrue(prefs("flags").getBoolean("isTutorialMode", false));
        assertEquals("tutorial.user@mail.example", Cust.getInstance().getLoginId());
        // The tutorial's sample customer never reaches the server.
        assertEquals("There is no account for tutorial.user@mail.example.",
                login(run, "tutorial.user@mail.example", "Aa123456!").getJSONObject("result").getString("message"));
    }

    // ------------------------------------------------------------------ guest, log out

    @Test
    public void guestSignsInFromTheDrawerAndReturnsToTheMap() throws Exception {
        AppRun run = new AppRun();
        // The account must exist at the server before the guest tries to sign in with it.
        run.register("guest.joins@example.com", PW);
        MapActivity map = guestOnTheMap(run);
        openDrawer(run, map);

        // From the guest's drawer this item leads to GuestConnectToUserActivity, whose sign-up
        // button opens ConnectToAccount with the sign-in form.
        map.findViewById(R.id.referal_code_item).performClick();
        Activity guest = run.reach(GuestConnectToUserActivity.class);
        guest.findViewById(R.id.sign_up_btn).performClick();
        ConnectToAccount signIn = run.reach(ConnectToAccount.class);
        assertTrue("sign-in form shows", run.until(() -> signIn.findViewById(R.id.btn_sign_in) != null, 5000));
        ((EditText) signIn.findViewById(R.id.email_et)).setText("guest.joins@example.com");
        ((EditText) signIn.findViewById(R.id.password_et)).setText(PW);
        signIn.findViewById(R.id.btn_sign_in).performClick();

        // Both guest screens finish and the map underneath is not finishing, so the customer
        // returns to the same MapActivity instance.
        assertTrue("the guest screens stay", run.until(() -> signIn.isFinishing() && guest.isFinishing(), 20000));
        assertFalse(map.isFinishing());
        assertEquals("C", Credentials.getInstance().getCustAuthType());
        assertFalse(Cust.getInstance().isGuestUser());
        assertEquals("guest.joins@example.com", prefs("usersInformation").getString("customer_name", null));
        // The logout row, visible to a guest (see guestLogsOutFromTheDrawer), is hidden once the
        // customer has signed in.
        assertEquals(View.GONE, map.findViewById(R.id.logout_layout).getVisibility());
        run.until(() -> false, 500);
        // After a 500 ms pause, the map's welcome dialog is the only dialog text showing.
        assertEquals("the map's welcome stays", "Welcome: Welcome back, Dana!", MapJobs.dialogTexts());
    }

    @Test
    public void guestRegistersFromTheDrawerAndIsWelcomedOnTheMap() throws Exception {
        AppRun run = new AppRun();
        MapActivity map = guestOnTheMap(run);
        openDrawer(run, map);
        map.findViewById(R.id.referal_code_item).performClick();
        run.reach(GuestConnectToUserActivity.class).findViewById(R.id.register_btn).performClick();
        ConnectToAccount signUp = run.reach(ConnectToAccount.class);
        assertTrue("sign-up form shows", run.until(() -> signUp.findViewById(R.id.btn_sign_up) != null, 5000));
        // The two arrays are read in step, so typed[i] goes into fields[i]; the password fills
        // both the password and confirmation fields.
        String[] typed = {"Robin", "Hale", "guest.registers@example.com", "2125550179", PW, PW};
        int[] fields = {R.id.first_name, R.id.last_name, R.id.email_et, R.id.phone_number, R.id.password_required, R.id.password_confirmation};
        for (int i = 0; i < fields.length; i++) ((EditText) signUp.findViewById(fields[i])).setText(typed[i]);
        signUp.findViewById(R.id.btn_sign_up).performClick();

        assertTrue("the guest screens stay", run.until(() -> signUp.isFinishing(), 20000));
        run.until(() -> false, 500);
        // The welcome text is built from the new account's email and first name.
        assertEquals("Welcome: Your account guest.registers@example.com is ready, Robin.", MapJobs.dialogTexts());
        assertFalse(Cust.getInstance().isGuestUser());
    }

    @Test
    public void guestLogsOutFromTheDrawer() throws Exception {
        AppRun run = new AppRun();
        MapActivity map = guestOnTheMap(run);
        openDrawer(run, map);
        assertEquals(View.VISIBLE, map.findViewById(R.id.logout_layout).getVisibility());

        map.findViewById(R.id.logout_layout).performClick();
        // The confirmation question is matched by its string resource, and button_0 confirms the
        // sign-out.
        Dialog question = dialogSaying(run, map.getString(R.string.are_you_sure_you_want_to_sign_out));
        question.findViewById(R.id.button_0).performClick();

        run.reach(ConnectToAccount.class);
        // Logging out finishes the map and clears both the login flag and the guest flag.
        assertTrue(map.isFinishing());
        assertFalse(DataManager.getInstance().isUserLogin);
        assertFalse(Cust.getInstance().isGuestUser());
    }

    @Test
    public void invalidCredentialsLogTheCustomerOut() throws Exception {
        AppRun run = new AppRun();
        run.register("pw.changed@example.com", PW);
        PersonalInformation profile = openProfile(run, "pw.changed@example.com");
        // Another session resets the password at the server.
        call(run, "CustPassword", "\"CustPassword\":{\"resetPassword\":true,\"custLoginId\":\"pw.changed@example.com\"}");

        // The update sends the saved credentials, which the server reset above now rejects.
        profile.findViewById(R.id.update_profile_btn).performClick();

        run.reach(ConnectToAccount.class);
        // Every key under "usersInformation" is removed. The login id becomes an empty string
        // here, while a guest's is null.
        assertTrue(prefs("usersInformation").getAll().isEmpty());
        assertFalse(DataManager.getInstance().isUserLogin);
        assertEquals("", Credentials.getInstance().getCustLoginId());
    }

    // ------------------------------------------------------------------ profile and password

    @Test
    public void profileEditsReachTheServer() throws Exception {
        AppRun run = new AppRun();
        run.register("profile.edit@example.com", PW);
        PersonalInformation profile = openProfile(run, "profile.edit@example.com");
        // The permission is granted beforehand; the calendar box is checked later in this test.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        EditText lastName = profile.findViewById(R.id.last_name);

        // A mistake first: no last name. The server's message names the field, which gets the focus.
        lastName.setText("");
        profile.findViewById(R.id.update_profile_btn).performClick();
        dialogSaying(run, "Please enter your last name.").findViewById(R.id.button_0).performClick();
        // After the message is dismissed, the field the server named takes the focus, within 3000
        // ms.
        assertTrue("the last name is not focused", run.until(lastName::hasFocus, 3000));
        // Reading the record back shows the failed update left the last name that was registered.
        assertEquals("Cole", login(run, "profile.edit@example.com", PW).getString("lastName"));

        ((EditText) profile.findViewById(R.id.first_name)).setText("Robin");
        lastName.setText("Hale");
        ((EditText) profile.findViewById(R.id.mobile_number)).setText("6465550123");
        CheckBox calendar = profile.findViewById(R.id.save_to_calendar);
        // performClick toggles the box, and the assertion confirms it ended up checked rather than
        // unchecked.
        calendar.performClick();
        assertTrue(calendar.isChecked());
        profile.findViewById(R.id.update_profile_btn).performClick();

        dialogSaying(run, "Your profile was updated.");
        // A fresh sign-in returns the stored record; the phone number sits in a nested "phone"
        // object.
        JSONObject saved = login(run, "profile.edit@example.com", PW);
        assertEquals("Robin", saved.getString("firstName"));
        assertEquals("Hale", saved.getString("lastName"));
        assertEquals("6465550123", saved.getJSONObject("phone").getString("number"));
        assertTrue(saved.getBoolean("autoPostToCalendar"));
        assertEquals("Robin", Cust.getInstance().getFirstName());
    }

    @Test
    public void changePasswordSavesTheNewOne() throws Exception {
        AppRun run = new AppRun();
        run.register("pw.owner@example.com", PW);
        PersonalInformation profile = openProfile(run, "pw.owner@example.com");
        profile.findViewById(R.id.change_password_layout).performClick();
        ChangePasswordActivity change = run.reach(ChangePasswordActivity.class);

        // A mistake first: a wrong current password.
        fillPasswords(change, "notmine1", "newpass55");
        dialogSaying(run, "The current password is not correct.").findViewById(R.id.button_0).performClick();
        // The refused change left the saved password as it was.
        assertEquals(PW, prefs("usersInformation").getString("customer_pref", null));

        fillPasswords(change, PW, "newpass55");
        Dialog done = dialogSaying(run, change.getString(R.string.password_changed));
        // After success, the new password replaces the saved one and is also the one the server
        // accepts.
        assertEquals("newpass55", prefs("usersInformation").getString("customer_pref", null));
        assertEquals("OK", login(run, "pw.owner@example.com", "newpass55").getJSONObject("result").getString("code"));
        // Only after the confirmation is dismissed does ChangePasswordActivity finish.
        done.findViewById(R.id.button_0).performClick();
        assertTrue(change.isFinishing());
    }

    @Test
    public void newProfilePictureIsUploadedSavedAndRemoved() throws Exception {
        AppRun run = new AppRun();
        run.register("photo.owner@example.com", PW);
        PersonalInformation profile = openProfile(run, "photo.owner@example.com");
        // The picture must be registered with the content resolver before the gallery result
        // points at it.
        Uri picked = galleryPicture(profile);

        profile.findViewById(R.id.profile_image_view).performClick();
        // button_1 of the photo menu is the choose-existing entry, which starts the gallery pick.
        dialogSaying(run, profile.getString(R.string.choose_existing)).findViewById(R.id.button_1).performClick();
        pickFromGallery(run, profile, picked);
        // UPLOAD_PROFILE is a flag on the activity that turns true once a cropped picture is
        // waiting to be sent.
        assertTrue("no picture to upload", run.until(() -> profile.UPLOAD_PROFILE, 10000));
        profile.findViewById(R.id.update_profile_btn).performClick();

        dialogSaying(run, "Your profile was updated.");
        String url = login(run, "photo.owner@example.com", PW).getString("pictureUrl");
        assertTrue(url, url.startsWith("https://www.service.example/JobsWebServ/v2_00/CustImage/"));
        assertEquals(url, Cust.getInstance().getPictureUrl());
        // The URL stored at the server must actually serve the uploaded bytes.
        assertTrue(served(url).length > 0);
        boolean told = false;
        // Because of |=, told stays true once any broadcast carries PROFILE_CHANGE_ACTION, in
        // whatever order the intents come.
        for (Intent i : shadowOf(profile.getApplication()).getBroadcastIntents()) {
            told |= Constatns.PROFILE_CHANGE_ACTION.equals(i.getAction());
        }
        assertTrue("no PROFILE_CHANGE_ACTION", told);

        profile.findViewById(R.id.profile_image_view).performClick();
        // button_2 of the same menu removes the photo; removal shows up as an empty picture URL,
        // locally and at the server.
        dialogSaying(run, profile.getString(R.string.remove_photo)).findViewById(R.id.button_2).performClick();
        assertTrue("not removed", run.until(() -> "".equals(Cust.getInstance().getPictureUrl()), 10000));
        assertEquals("", login(run, "photo.owner@example.com", PW).optString("pictureUrl"));
    }

    // ------------------------------------------------------------------ sign up

    @Test
    public void signUpWithAPickedPictureUploadsIt() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        ConnectToAccount connect = run.reach(ConnectToAccount.class);
        connect.findViewById(R.id.un_plugged_btn_sign_up).performClick();
        // The sign-up form counts as open only when the confirmation field exists and is shown,
        // not just present in the tree.
        assertTrue("the sign-up form did not open", run.until(() -> {
            View field = connect.findViewById(R.id.password_confirmation);
            return field != null && field.isShown();
        }, 5000));
        Uri picked = galleryPicture(connect);

        connect.findViewById(R.id.profile_image_view).performClick();
        dialogSaying(run, connect.getString(R.string.choose_existing)).findViewById(R.id.button_1).performClick();
        pickFromGallery(run, connect, picked);
        // With sign-up, the picture state lives in AddPictureFragment's static HAVE_PICTURE flag
        // rather than on the activity.
        assertTrue("no picture shown", run.until(() -> AddPictureFragment.HAVE_PICTURE, 10000));
        ((EditText) connect.findViewById(R.id.first_name)).setText("Robin");
        ((EditText) connect.findViewById(R.id.last_name)).setText("Hale");
        ((EditText) connect.findViewById(R.id.email_et)).setText("robin.photo@example.com");
        ((EditText) connect.findViewById(R.id.phone_number)).setText("2125550179");
        ((EditText) connect.findViewById(R.id.password_required)).setText(PW);
        ((EditText) connect.findViewById(R.id.password_confirmation)).setText(PW);
        connect.findViewById(R.id.btn_sign_up).performClick();

        // The welcome dialog has to be dismissed before the app moves on to the map.
        dialogSaying(run, "Your account robin.photo@example.com is ready, Robin.").findViewById(R.id.button_0).performClick();
        run.reach(MapActivity.class);
        String url = login(run, "robin.photo@example.com", PW).getString("pictureUrl");
        assertTrue(url, url.startsWith("https://www.jobs-service.example/JobsWebServ/v2_00/CustImage/"));
        assertEquals(url, Cust.getInstance().getPictureUrl());
        assertTrue(served(url).length > 0);
    }

    // ------------------------------------------------------------------ Facebook sign-in

    @Test
    public void facebookSignInFromAnEarlierSessionReachesTheMap() throws Exception {
        AppRun run = new AppRun();
        // The customer made the account with Facebook earlier (Facebook user 10220001).
        call(run, "FacebookLogin", "\"Credentials\":{\"custAuthType\":\"F\",\"facebookAuth\":{\"userId\":\"10220001\"}},"
                + "\"FacebookLogin\":{\"cust\":{\"emailAddr\":\"kim.park@example.com\",\"firstName\":\"Kim\",\"lastName\":\"Park\","
                + "\"phone\":{\"countryCode\":\"+1\",\"number\":\"2125550190\"}}}");
        run.launch();
        // The token is set after launch, with the current activity as the context for reading the
        // app id.
        signedInToFacebook(run.current, "10220001");

        run.reach(MapActivity.class);
        assertEquals("F", Credentials.getInstance().getCustAuthType());
        assertEquals("10220001", Credentials.getInstance().getFacebookAuth().getUserId());
        assertEquals("kim.park@example.com", Cust.getInstance().getEmailAddr());
    }

    @Test
    public void facebookUserWithoutAccountGetsTheConnectScreen() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        signedInToFacebook(run.current, "10220002");

        run.reach(ConnectToAccount.class);
        // Without a matching account the app drops the Facebook token and stays logged out.
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(DataManager.getInstance().isUserLogin);
    }

    // ------------------------------------------------------------------ debug settings

    @Test
    public void debugCustomerSwitchesServerAndLocation() throws Exception {
        AppRun run = new AppRun();
        run.register("debug.tester@example.com", PW);
        PersonalInformation profile = openProfile(run, "debug.tester@example.com");
        View debugRow = profile.findViewById(R.id.debug_user_layout);
        // The debug row shows for this customer's profile.
        assertEquals(View.VISIBLE, debugRow.getVisibility());

        debugRow.performClick();
        DebugSettings debug = run.reach(DebugSettings.class);
        EditText url = debug.findViewById(R.id.urlEditText);
        // The URL field starts with the backend URL the run is using. The replacement differs only
        // in its host name, so saving it is visible as a change.
        assertEquals(run.server.backendUrl(), url.getText().toString());
        String other = run.server.backendUrl().replace("127.0.0.1", "localhost");
        url.setText(other);
        debug.findViewById(R.id.locationSwitch).performClick();
        debug.findViewById(R.id.enter_coordinate_text_view).performClick();
        // The coordinate dialogs are answered in order: latitude first, then longitude.
        enterCoordinate(run, "40.7580");
        enterCoordinate(run, "-73.9855");
        // Typed "40.7580" shows as "Lat: 40.758" and is saved as "40.758", with the trailing zero
        // dropped. "-73.9855" has no trailing zero, so it is saved exactly as typed.
        assertEquals("Lat: 40.758", ((TextView) debug.findViewById(R.id.lat_text_view)).getText().toString());

        // Back: on a screen that is not the task's root the platform finishes it, then pauses it.
        debug.finish();
        android.app.ActivityThread.currentActivityThread().getInstrumentation().callActivityOnPause(debug);

        // These checks run after the pause and find the URL in Constatns.BASE_URL, the settings in
        // "debug_setting", and the latitude in Credentials.
        assertEquals(other, Constatns.BASE_URL);
        assertEquals(other, prefs("debug_setting").getString("customUrl", null));
        assertTrue(prefs("debug_setting").getBoolean("isMapSwitchTrue", false));
        assertEquals("40.758", prefs("debug_setting").getString("customMapLat", null));
        assertEquals("-73.9855", prefs("debug_setting").getString("customMapLon", null));
        assertEquals(40.758, Credentials.getInstance().getCustLocation().getLatitude(), 1e-9);
    }

    // ------------------------------------------------------------------ helpers

    /** The Facebook SDK holds the token of an earlier sign-in of this Facebook user. */
    private static void signedInToFacebook(Context context, String userId) {
        // The token expires 60 days from now (3,600,000 ms × 24 × 60 = 5,184,000,000 ms), was last
        // refreshed now, and has a last date 90 days out. It grants email and public_profile and
        // lists no declined or expired permissions.
        long now = System.currentTimeMillis();
        AccessToken.setCurrentAccessToken(new AccessToken("EAAB" + userId + "token", context.getString(R.string.facebook_app_id), userId,
                java.util.Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new java.util.Date(now + 3600_000L * 24 * 60), new java.util.Date(now), new java.util.Date(now + 3600_000L * 24 * 90)));
    }

    /** The gallery holds one picture. */
    private static Uri galleryPicture(Context context) throws Exception {
        // The PNG bytes are made once; the supplier wraps them in a new stream on every open, so
        // each read starts at the first byte.
        Uri picture = Uri.parse("content://media/external/images/media/41");
        byte[] png = png();
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png));
        return picture;
    }

    /** The gallery the screen opened answers with the picture; the cropper crops it. */
    private static void pickFromGallery(AppRun run, Activity screen, Uri picture) {
        // The screen must have started an ACTION_PICK intent, which then receives RESULT_OK with
        // the picture as its data.
        Intent pick = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        returnResult(run, screen, CropImageActivity.class);
    }

    /** The screen started for a result has finished; the platform hands its result to the caller. */
    private static void returnResult(AppRun run, Activity caller, Class<? extends Activity> started) {
        // Waits up to 10000 ms for the started screen to finish. It then passes the caller that
        // screen's starting intent, result code and result data.
        Activity done = run.reach(started);
        assertTrue(started.getSimpleName() + " did not finish", run.until(done::isFinishing, 10000));
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // run.current is set back to the caller so later waits work on the screen that got the
        // result.
        run.current = caller;
    }

    /** A small photo as a gallery would hold it. */
    private static byte[] png() throws Exception {
        // A 480 by 360 RGB image filled entirely with orange and encoded as PNG.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(480, 360, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.ORANGE);
        g.fillRect(0, 0, 480, 360);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The bytes the picture URL serves. */
    private static byte[] served(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Anything other than HTTP 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = c.getInputStream().read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static android.content.SharedPreferences prefs(String name) {
        // These are the app's private preferences, the same files the activities write.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static MapActivity guestOnTheMap(AppRun run) {
        run.launch();
        ConnectToAccount connect = run.reach(ConnectToAccount.class);
        connect.findViewById(R.id.guest_connection).performClick();
        return run.reach(MapActivity.class);
    }

    private static void openDrawer(AppRun run, MapActivity map) {
        map.findViewById(R.id.navigation_icon_white_circle).performClick();
        // The drawer gets 300 ms before any of its items are tapped.
        run.until(() -> false, 300);
    }

    /** Signs in with a saved login and opens Personal Information from the drawer header. */
    private static PersonalInformation openProfile(AppRun run, String email) throws Exception {
        // The login is saved before launch, so the app starts signed in and goes straight to
        // MapActivity.
        AppRun.savedLogin(email, PW);
        run.launch();
        MapActivity map = run.reach(MapActivity.class);
        map.findViewById(R.id.edit_profile).performClick();
        return run.reach(PersonalInformation.class);
    }

    private static void fillPasswords(Activity change, String current, String fresh) {
        ((EditText) change.findViewById(R.id.old_password_et)).setText(current);
        ((EditText) change.findViewById(R.id.new_password_et)).setText(fresh);
        ((EditText) change.findViewById(R.id.repeat_new_password_et)).setText(fresh);
        // The new password goes into both the new and repeat fields; then the change is submitted.
        change.findViewById(R.id.change_password_btn).performClick();
    }

    /** Types into the coordinate dialog shown last and saves it. */
    private static void enterCoordinate(AppRun run, String value) {
        // The 100 ms pauses let the dialog appear before it is read, and let the saved value take
        // effect after.
        run.until(() -> false, 100);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // The dialog's input is found by searching its view tree, since no id is used here.
        EditText input = (EditText) findEditText(d.getWindow().getDecorView());
        input.setText(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.until(() -> false, 100);
    }

    private static View findEditText(View v) {
        // Depth-first, in child order, so the first EditText in the tree wins; null means none was
        // found.
        if (v instanceof EditText) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findEditText(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for a showing dialog with this text and returns it. */
    private static Dialog dialogSaying(AppRun run, String text) {
        // A one-element array lets the polling lambda hand back the dialog it found.
        Dialog[] found = new Dialog[1];
        boolean shown = run.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.getWindow() != null && texts(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        }, 20000);
        // Texts of every showing dialog are gathered so a failure can list what did appear.
        List<String> all = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) all.addAll(texts(d.getWindow().getDecorView()));
        }
        assertTrue("No dialog saying \"" + text + "\"; showing: " + all, shown);
        return found[0];
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Buttons and EditTexts are TextViews too, so their labels and contents are included.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The customer record as the stand-in backend answers a sign-in. */
    private static JSONObject login(AppRun run, String email, String password) throws Exception {
        // Signs in with customer auth type "C" and returns the record the server answers, which
        // the tests use to read server-side state.
        return call(run, "CustLogin", "\"Credentials\":{\"custAuthType\":\"C\",\"custLoginId\":\"" + email
                + "\",\"custPassword\":\"" + password + "\"}");
    }

    /** Sends one call to the stand-in backend and returns its data. */
    private static JSONObject call(AppRun run, String method, String params) throws Exception {
        // Passes the method name and the JSON parameter text straight to run.call and returns its
        // result.
        return run.call(method, params);
    }
}
