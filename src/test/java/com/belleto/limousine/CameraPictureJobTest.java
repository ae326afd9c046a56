/*
 * Drives one user from a new account and saved sign-in through the map to the profile screen,
 * takes a picture in the app's camera, passes it through the crop screen and uploads it, then
 * checks the result against the backend. The helpers do the platform's part: grantCameraIfAsked
 * answers a camera permission request, and returnResult hands each finished screen's result to the
 * screen that started it. dialogSaying finds dialogs by the text in their view tree, which texts
 * collects. login signs in over HTTP to read the stored picture URL, and served fetches that URL's
 * bytes.
 */
package com.belleto.limousine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belleto.limousine.TripCreator.Activities.MapActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedViews.CustomCameraActivity;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.PersonalInformation.Activities.PersonalInformation;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** A new profile picture taken with the camera, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CameraPictureJobTest {

    /**
     * Shared by register, savedLogin and login, so the direct sign-in at the end uses the password
     * the account was made with.
     */
    private static final String PW = "secret77";

    @Test
    public void pictureTakenWithTheCameraIsUploadedAndSaved() throws Exception {
        AppRun run = new AppRun();
        run.register("camera.owner@example.com", PW);
        AppRun.savedLogin("camera.owner@example.com", PW);
        run.launch();
        run.reach(MapActivity.class).findViewById(R.id.edit_profile).performClick();
        PersonalInformation profile = run.reach(PersonalInformation.class);

        profile.findViewById(R.id.profile_image_view).performClick();
        // button_0 of the dialog showing take_new_photo is the choice that opens the camera.
        dialogSaying(run, profile.getString(R.string.take_new_photo)).findViewById(R.id.button_0).performClick();
        grantCameraIfAsked(run, profile);
        CustomCameraActivity camera = run.reach(CustomCameraActivity.class);
        // The device's media player plays the app's shutter sound.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
        camera.findViewById(R.id.copter_image_button_white_circle).performClick();
        // The crop screen was started from the camera screen, so its result goes to the camera
        // first; only then does the camera finish and hand its result to the profile.
        returnResult(run, camera, CropImageActivity.class);
        returnResult(run, profile, CustomCameraActivity.class);
        // Polls the profile's UPLOAD_PROFILE flag for up to 10 s; it must be true before the
        // update button has a picture to send.
        assertTrue("no picture to upload", run.until(() -> profile.UPLOAD_PROFILE, 10000));
        profile.findViewById(R.id.update_profile_btn).performClick();

        dialogSaying(run, "Your profile was updated.");
        String url = login(run, "camera.owner@example.com").getString("pictureUrl");
        // The saved URL must point into the image path of the picture service, match the customer
        // kept in memory and serve a non-empty body.
        assertTrue(url, url.startsWith("https://www.service.example/JobsWebServ/v2_00/CustImage/"));
        assertEquals(url, Cust.getInstance().getPictureUrl());
        assertTrue(served(url).length > 0);
        boolean told = false;
        for (Intent i : shadowOf(profile.getApplication()).getBroadcastIntents()) {
            // |= keeps told true once any broadcast carries the profile-change action.
            told |= Constatns.PROFILE_CHANGE_ACTION.equals(i.getAction());
        }
        assertTrue("no PROFILE_CHANGE_ACTION", told);
    }

    /** If the screen asked for the camera, the user allows it; the device has a camera app. */
    private static void grantCameraIfAsked(AppRun run, Activity screen) {
        // A condition that never holds makes until wait its full 300 ms, giving the screen time to
        // ask for the permission.
        run.until(() -> false, 300);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // No request means the camera screen is expected to open with nothing to grant.
        if (asked == null) return;
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.android.camera2";
        cameraApp.activityInfo.name = "com.android.camera.CaptureActivity";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the package manager resolves a camera
        // app for that intent.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        // One PERMISSION_GRANTED per requested permission, as onRequestPermissionsResult expects
        // matching array lengths.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    /** The screen started for a result has finished; the platform hands its result to the caller. */
    private static void returnResult(AppRun run, Activity caller, Class<? extends Activity> started) {
        Activity done = run.reach(started);
        assertTrue(started.getSimpleName() + " did not finish", run.until(done::isFinishing, 10000));
        // Passes the started screen's own intent, result code and result intent, as the platform
        // would on finish.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // Makes the caller the run's current screen again for the steps that follow.
        run.current = caller;
    }

    /** Waits for a showing dialog with this text and returns it. */
    private static Dialog dialogSaying(AppRun run, String text) {
        // A one-element array, because the lambda cannot assign a local variable.
        Dialog[] found = new Dialog[1];
        boolean shown = run.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Skips dialogs that are dismissed or have no window, and matches only a TextView
                // whose whole text equals the wanted text.
                if (d.isShowing() && d.getWindow() != null && texts(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        }, 20000);
        assertTrue("No dialog saying \"" + text + "\"", shown);
        assertNotNull(found[0]);
        return found[0];
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Collects depth-first, so a view's own text comes before its children's.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The customer record as the stand-in backend answers a sign-in. */
    private static JSONObject login(AppRun run, String email) throws Exception {
        // One CustLogin call with login type C, the customer's e-mail and the shared password.
        String body = "{\"calls\":[{\"method\":\"CustLogin\",\"id\":\"An_test\",\"params\":{\"Credentials\":{\"custAuthType\":\"C\","
                + "\"custLoginId\":\"" + email + "\",\"custPassword\":\"" + PW + "\"}}}]}";
        HttpURLConnection c = (HttpURLConnection) new URL(run.server.backendUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // The \A delimiter makes the scanner return the whole reply as one token.
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The customer record is the data of the first result in the reply.
        return new JSONObject(reply).getJSONArray("results").getJSONObject(0).getJSONObject("data");
    }

    /** The bytes the picture URL serves. */
    private static byte[] served(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = c.getInputStream().read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
