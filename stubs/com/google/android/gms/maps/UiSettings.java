package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings. Only the gesture switch changes what the stand-in map
 * does (a drag moves the camera only while gestures are on).
 */
public final class UiSettings {
    boolean gesturesEnabled = true;
    boolean compassEnabled = true;
    boolean myLocationButtonEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
