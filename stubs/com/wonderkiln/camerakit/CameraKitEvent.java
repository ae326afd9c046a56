package com.wonderkiln.camerakit;

/**
 * Stand-in for CameraKit's event: something the camera did, named by its type.
 */
public class CameraKitEvent {
    private final String type;

    public CameraKitEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
