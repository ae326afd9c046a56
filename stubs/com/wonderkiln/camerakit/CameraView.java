package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CameraKit's CameraView (there is no camera here). While started it shows a plain
 * frame (dark blue for the back camera, dark red for the front); captureImage hands its
 * listeners a JPEG of that frame, the size of the view, on the main looper.
 */
public class CameraView extends FrameLayout {
    private final List<CameraKitEventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int facing = CameraKit.Constants.FACING_BACK;
    private boolean started;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void addCameraKitListener(CameraKitEventListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        setBackgroundColor(frameColour());
        tell(new CameraKitEvent("CameraKitEvent.TYPE_CAMERA_OPEN"));
    }

    public void stop() {
        started = false;
        setBackgroundColor(Color.BLACK);
        tell(new CameraKitEvent("CameraKitEvent.TYPE_CAMERA_CLOSE"));
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
        if (started) setBackgroundColor(frameColour());
    }

    public void captureImage() {
        if (!started) {
            tell(new CameraKitError("captureImage called while the camera is stopped"));
            return;
        }
        // The picture is a solid-colour frame, 640 by 480 while the view has no size yet, never a
        // camera image as the library gives.
        Bitmap frame = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 640, getHeight() > 0 ? getHeight() : 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(frameColour());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        tell(new CameraKitImage(jpeg.toByteArray()));
    }

    private int frameColour() {
        return facing == CameraKit.Constants.FACING_FRONT ? Color.rgb(0x80, 0x20, 0x20) : Color.rgb(0x20, 0x30, 0x80);
    }

    private void tell(final CameraKitEvent event) {
        handler.post(() -> {
            for (CameraKitEventListener listener : new ArrayList<>(listeners)) {
                if (event instanceof CameraKitImage) listener.onImage((CameraKitImage) event);
                else if (event instanceof CameraKitError) listener.onError((CameraKitError) event);
                else listener.onEvent(event);
            }
        });
    }
}
