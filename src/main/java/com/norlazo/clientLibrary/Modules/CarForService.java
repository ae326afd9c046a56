/*
 * Carries a short description of a car offered for service: passenger and luggage capacity, plus
 * class and car IDs. It is filled either from JSON or directly through the four-argument
 * constructor.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class CarForService extends BaseObject {

    /**
     * These are primitive ints, so they are 0 both before any parsing and when the JSON keys are
     * missing.
     */
    private int maxPassengers;
    private int maxLuggage;
    @Nullable
    private String carClassID;
    @Nullable
    private String carID;

    public CarForService() {
    }

    public CarForService(JSONObject jsonObject) {
        this();
        if (jsonObject != null) {
            maxPassengers = jsonObject.optInt("maxPassengers", 0);
            maxLuggage = jsonObject.optInt("maxLuggage", 0);
            // Missing IDs fall back to null here, whereas Car falls back to empty strings, so
            // callers must allow for both.
            carClassID = jsonObject.optString("carClassID", null);
            carID = jsonObject.optString("carID", null);
        }
    }

    public CarForService(int maxPassengers, int maxLuggage, @Nullable String carClassID, @Nullable String carID) {
        this.maxPassengers = maxPassengers;
        this.maxLuggage = maxLuggage;
        this.carClassID = carClassID;
        this.carID = carID;
    }

    public int getMaxPassengers() {
        return maxPassengers;
    }

    public void setMaxPassengers(int maxPassengers) {
        this.maxPassengers = maxPassengers;
    }

    public int getMaxLuggage() {
        return maxLuggage;
    }

    public void setMaxLuggage(int maxLuggage) {
        this.maxLuggage = maxLuggage;
    }

    @Nullable
    public String getCarClassID() {
        return carClassID;
    }

    public void setCarClassID(@Nullable String carClassID) {
        this.carClassID = carClassID;
    }

    @Nullable
    public String getCarID() {
        return carID;
    }

    public void setCarID(@Nullable String carID) {
        this.carID = carID;
    }
}
