/*
 * Describes a car's live position for a trip, together with pickup instructions, the trip itself,
 * a route mode and flags for showing the driver's phone and a safety ping. The JSON constructor
 * builds the nested objects from subobjects of the same names and copies the scalar keys. After
 * that, the getters and setters only read and replace fields.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;

import org.json.JSONObject;

public class CarLocationByTrip extends BaseObject {

    /**
     * Starts empty rather than null, and the JSON constructor keeps that default when the key is
     * absent.
     */
    private String safetyPingMessage = "";
    @Nullable
    private PuInstructions puInstructions;
    @Nullable
    private DriverLocation driverLocation;
    @Nullable
    private Trip trip;
    @Nullable
    private String routeMode;
    private boolean showDriverPhone;
    private boolean showSafetyPing;

    public CarLocationByTrip() {
    }

    public CarLocationByTrip(JSONObject jsonObject) {
        this();
        if (jsonObject != null) {
            // PuInstructions is constructed even when the key is missing and optJSONObject returns
            // null, so after JSON parsing this field is never null.
            puInstructions = new PuInstructions(jsonObject.optJSONObject("puInstructions"));

            // Driver location and trip are built only when their subobjects exist, so both fields
            // stay null when the keys are absent, and callers must check them.
            if (jsonObject.optJSONObject("driverLocation") != null)
                driverLocation = new DriverLocation(jsonObject.optJSONObject("driverLocation"));

            if (jsonObject.optJSONObject("trip") != null)
                trip = new Trip(jsonObject.optJSONObject("trip"));

            // A missing routeMode becomes an empty string, and missing showDriverPhone and
            // showSafetyPing become false.
            routeMode = jsonObject.optString("routeMode");
            showDriverPhone = jsonObject.optBoolean("showDriverPhone");
            showSafetyPing = jsonObject.optBoolean("showSafetyPing");
            safetyPingMessage = jsonObject.optString("safetyPingMessage", "");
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
    public PuInstructions getPuInstructions() {
        return puInstructions;
    }

    public void setPuInstructions(@Nullable PuInstructions puInstructions) {
        this.puInstructions = puInstructions;
    }

    @Nullable
    public String getRouteMode() {
        return routeMode;
    }

    public void setRouteMode(@Nullable String routeMode) {
        this.routeMode = routeMode;
    }

    public boolean getShowDriverPhone() {
        return showDriverPhone;
    }

    public void setShowDriverPhone(Boolean showDriverPhone) {
        this.showDriverPhone = showDriverPhone;
    }

    @Nullable
    public Trip getTrip() {
        return trip;
    }

    public void setTrip(@Nullable Trip trip) {
        this.trip = trip;
    }

    public boolean isShowSafetyPing() {
        return showSafetyPing;
    }

    public void setShowSafetyPing(boolean showSafetyPing) {
        this.showSafetyPing = showSafetyPing;
    }

    public String getSafetyPingMessage() {
        return safetyPingMessage;
    }

    public void setSafetyPingMessage(String safetyPingMessage) {
        this.safetyPingMessage = safetyPingMessage;
    }
}
