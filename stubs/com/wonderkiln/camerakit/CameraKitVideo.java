package com.wonderkiln.camerakit;

import java.io.File;

/**
 * Stand-in for CameraKit's video event (the stand-in camera records no video).
 */
public class CameraKitVideo extends CameraKitEvent {
    private final File videoFile;

    public CameraKitVideo(File videoFile) {
        super("CameraKitVideo");
        this.videoFile = videoFile;
    }

    public File getVideoFile() {
        return videoFile;
    }
}
