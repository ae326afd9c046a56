package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Play services' LocationServices (fused location): the clients it gives hand on
 * to Android's own LocationManager, so a run sets the position the way a device would.
 */
public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
