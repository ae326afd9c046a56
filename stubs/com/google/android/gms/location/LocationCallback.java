package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationCallback: told of each new batch of locations.
 */
public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
