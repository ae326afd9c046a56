/*
 * Pairs a driver's location with the car that is ready for service, both parsed from subobjects of
 * one JSON object.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class CarReadyForService extends BaseObject {

    @Nullable
    private DriverLocation driverLocation;
    @Nullable
    private CarForService car;

    public CarReadyForService() {
    }

    public CarReadyForService(JSONObject jsonObject) {
        this();
        if (jsonObject != null) {
            // Both nested objects are constructed even when their keys are missing, so neither
            // field is null after JSON parsing. With a null JSON object, both stay null.
            driverLocation = new DriverLocation(jsonObject.optJSONObject("driverLocation"));
            car = new CarForService(jsonObject.optJSONObject("car"));
        }
    }

    @Nullable
    public DriverLocation getDriverLocation() {
        return driverLocation;
    }

    public void setDriverLocation(@Nullable DriverLocation driverLocation) {
        this.driverLocation = driverLocation;
    }

    @Nullable
    public CarForService getCar() {
        return car;
    }

    public void setCar(@Nullable CarForService car) {
        this.car = car;
    }
}
