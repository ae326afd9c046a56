/*
 * Camera screen built on CameraKit. The shutter view gives sound or vibration feedback and
 * requests a capture, and the switch button flips between the back and front cameras. The captured
 * JPEG is written to a timestamped file in app storage and handed to a crop step. When the crop
 * returns RESULT_OK, its Intent is passed back to the caller and the activity finishes with a
 * slide-down animation. The camera runs between onResume and onPause, and the shutter stays
 * disabled from the tap until onImage runs.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Menu.ProfileImageFileProvider;
import com.norlazo.clientLibrary.R;
import com.wonderkiln.camerakit.CameraKit;
import com.wonderkiln.camerakit.CameraKitError;
import com.wonderkiln.camerakit.CameraKitEvent;
import com.wonderkiln.camerakit.CameraKitEventListener;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraKitVideo;
import com.wonderkiln.camerakit.CameraView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomCameraActivity extends BaseActivity implements CameraKitEventListener {

    CameraView cameraView;

    View copterImageButtonWhiteCircle;

    ImageView changeCameraButton;

    /**
     * Holds the file from the latest capture only between writing it and handing it to the crop.
     * It is set to null when a write fails and again after the handoff.
     */
    File tempProfileImageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);
        initView();
    }

    private void initView()
    {
        cameraView = (CameraView) findViewById(R.id.camera_view);
        copterImageButtonWhiteCircle = findViewById(R.id.copter_image_button_white_circle);
        changeCameraButton = (ImageView) findViewById(R.id.change_camera_button);
        setListeners();
    }

    private void setListeners()
    {
        cameraView.addCameraKitListener(this);
        final CustomCameraActivity activity = this;
        // The shutter is disabled after a capture is requested, so only one picture is pending at
        // a time; onImage enables it again whether or not saving succeeds.
        copterImageButtonWhiteCircle.setOnClickListener(view -> {
            addSoundEffectToCameraCopter();
            activity.cameraView.captureImage();
            copterImageButtonWhiteCircle.setClickable(false);
        });

        changeCameraButton.setOnClickListener(view -> {
            // Any facing other than back, front included, switches the camera to back.
            if (activity.cameraView.getFacing() == CameraKit.Constants.FACING_BACK) {
                activity.cameraView.setFacing(CameraKit.Constants.FACING_FRONT);
            } else {
                activity.cameraView.setFacing(CameraKit.Constants.FACING_BACK);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.start();
    }

    @Override
    protected void onPause() {
        // The camera stops before the superclass pause, the reverse of onResume, which starts it
        // after super.onResume.
        cameraView.stop();
        super.onPause();
    }

    @Override
    public void onEvent(CameraKitEvent cameraKitEvent) {

    }

    @Override
    public void onError(CameraKitError cameraKitError) {

    }

    @Override
    public void onImage(CameraKitImage cameraKitImage) {
        try {

            // A millisecond timestamp gives each capture its own name, such as
            // tempProfileImage<millis>.png. The bytes written are JPEG even though the name ends
            // in .png.
            tempProfileImageFile = new File(getFilesDir() + "/tempProfileImage" + System.currentTimeMillis() + ".png");

            FileOutputStream fos = new FileOutputStream(tempProfileImageFile);
            // The finally block closes the stream even when write throws. A failure in either
            // write or close reaches the IOException handler, which clears the file reference.
            try {
                fos.write(cameraKitImage.getJpeg());
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            tempProfileImageFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            tempProfileImageFile = null;
        }
        // The shutter is enabled again before the null check, so a failed save still allows
        // another capture.
        copterImageButtonWhiteCircle.setClickable(true);
        if (tempProfileImageFile == null) {
            return;
        }
        // The file is turned into a Uri through ProfileImageFileProvider with the authority string
        // from resources, and performCrop receives that Uri rather than a path.
        GlobalFunctionManager.performCrop(this, ProfileImageFileProvider.getUriForFile(CustomCameraActivity.this
                , getResources().getString(R.string.authorities_string), tempProfileImageFile));
        tempProfileImageFile = null;
    }

    @Override
    public void onVideo(CameraKitVideo cameraKitVideo) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful CROP_IMAGE result is forwarded; a cancelled crop leaves the camera
        // screen open.
        if (requestCode == Constatns.CROP_IMAGE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.slide_down);
            }
        }
    }

    public void addSoundEffectToCameraCopter()
    {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Silent and vibrate modes both give a 150 ms vibration, and normal mode plays the shutter
        // sound; any other value gives no feedback.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                startVibration();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.camera_shutter_sound);
                // Each press creates a new MediaPlayer, and the completion listener releases it
                // once the sound ends.
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                startVibration();
                break;
        }
    }

    public void startVibration()
    {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        vibrator.vibrate(150);
    }
}
