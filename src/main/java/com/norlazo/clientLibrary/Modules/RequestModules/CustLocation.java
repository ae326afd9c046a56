package com.norlazo.clientLibrary.Modules.RequestModules;

import android.location.Location;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.norlazo.clientLibrary.BaseObjects.BaseObject;

/**
 * The customer's own position, sent in Credentials as custLocation {latitude, longitude}. Built
 * from a device Location; without one both values are 0, which callers read as "no position".
 */
public class CustLocation extends BaseObject {

    private Double latitude = 0.0;
    private Double longitude = 0.0;

    public CustLocation(@Nullable Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
