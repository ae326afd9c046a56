package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationSettingsResponse: a passed settings check.
 */
public class LocationSettingsResponse {
    final LocationSettingsRequest request;

    LocationSettingsResponse(LocationSettingsRequest request) {
        this.request = request;
    }
}
