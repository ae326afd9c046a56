/*
 * Holds one airport's name, code and coordinates, read from JSON with empty-string and zero
 * fallbacks, plus a distance that callers set from outside. getFullName and getLatLng derive
 * display and map values from the stored fields.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONObject;

public class Airport extends BaseObject implements Serializable {

    /**
     * Not read from JSON; it stays 0 until setDistanceBetweenMyLocation is called.
     */
    private float distanceBetweenMyLocation = 0;
    @Nullable
    private String airportName;
    @Nullable
    private String airportCode;
    private double latitude;
    private double longitude;

    public Airport() {
        super();
    }

    public Airport(JSONObject jsonObject) {
        this();
        // A null object leaves name and code null, whereas a present object with missing keys
        // gives empty strings and coordinates 0, 0.
        if (jsonObject != null) {
            this.setAirportName(jsonObject.optString("airportName", ""));
            this.setAirportCode(jsonObject.optString("airportCode", ""));
            this.setLatitude(jsonObject.optDouble("latitude", 0D));
            this.setLongitude(jsonObject.optDouble("longitude", 0D));
        }
    }

    @Nullable
    public String getAirportName() {
        return airportName;
    }

    public void setAirportName(@Nullable String airportName) {
        this.airportName = airportName;
    }

    @Nullable
    public String getAirportCode() {
        return airportCode;
    }

    public void setAirportCode(@Nullable String airportCode) {
        this.airportCode = airportCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    public void setDistanceBetweenMyLocation(float distanceBetweenMyLocation) {
        this.distanceBetweenMyLocation = distanceBetweenMyLocation;
    }

    public float getDistanceBetweenMyLocation() {
        return distanceBetweenMyLocation;
    }

    /**
     * Appends the code in parentheses unless the name already contains it: name Central with code
     * CTR gives Central (CTR), while Central CTR stays as it is. A null name yields just " (CTR)"
     * with a leading space. A null code adds nothing, and neither does an empty one, since every
     * string contains the empty string.
     */
    public String getFullName() {
        String fullName = getAirportName() != null ? getAirportName() : "";

        if ((this.airportCode != null) && (!fullName.contains(this.airportCode))) {
            fullName = fullName + " (" + this.airportCode + ")";
        }
        return fullName;
    }

}
