package com.wonderkiln.camerakit;

/**
 * Stand-in for CameraKit's error event.
 */
public class CameraKitError extends CameraKitEvent {
    private final String message;

    public CameraKitError(String message) {
        super("CameraKitError");
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
