package com.wonderkiln.camerakit;

/**
 * Stand-in for CameraKit's picture event: the JPEG bytes of one shot.
 */
public class CameraKitImage extends CameraKitEvent {
    private final byte[] jpeg;

    public CameraKitImage(byte[] jpeg) {
        super("CameraKitImage");
        this.jpeg = jpeg;
    }

    public byte[] getJpeg() {
        return jpeg;
    }
}
