package com.norlazo.clientLibrary.Modules;

import com.google.android.gms.maps.model.LatLng;
import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

/**
 * A position given by the server as latitude and longitude. Missing values read as 0.
 */
public class Location extends BaseObject {

    private double latitude;
    private double longitude;

    public Location() {
    }

    public Location(JSONObject jsonObject) {
        this();
        if (jsonObject != null) {
            latitude = jsonObject.optDouble("latitude", 0);
            longitude = jsonObject.optDouble("longitude", 0);
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
