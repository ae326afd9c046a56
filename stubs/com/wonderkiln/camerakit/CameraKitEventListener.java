package com.wonderkiln.camerakit;

/**
 * Stand-in for CameraKit's listener of camera events, errors, pictures and videos.
 */
public interface CameraKitEventListener {
    void onEvent(CameraKitEvent event);

    void onError(CameraKitError error);

    void onImage(CameraKitImage image);

    void onVideo(CameraKitVideo video);
}
