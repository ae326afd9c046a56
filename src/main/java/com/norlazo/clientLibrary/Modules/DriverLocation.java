package com.norlazo.clientLibrary.Modules;

import org.json.JSONObject;

/**
 * Where the driver's car is and which way it heads: a Location plus the bearing in degrees,
 * which turns the car marker. A missing bearing reads as 0.
 */
public class DriverLocation extends Location {

    private double bearing;

    public DriverLocation() {
    }

    public DriverLocation(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            bearing = jsonObject.optDouble("bearing", 0);
        }
    }

    public double getBearing() {
        return bearing;
    }
}
