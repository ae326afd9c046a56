package com.norlazo.clientLibrary.Managers;

import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

/**
 * The point the map is centred on, kept by DataManager. It is null until the map first reports
 * a position.
 */
public class LocationPoint {

    @Nullable
    private LatLng latLng;

    @Nullable
    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(@Nullable LatLng latLng) {
        this.latLng = latLng;
    }
}
