/*
 * Pairs a service location's name with its numeric ID, read from "locationName" and "locationID".
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class ServiceLocation extends BaseObject
{
    @Nullable
	private String locationName;
    /**
     * This is a primitive int, so it is 0 when unset or when the key is missing.
     */
    private int locationID;

    public ServiceLocation() {

    }

    public ServiceLocation(JSONObject jsonObject) {

        this();

        if (jsonObject != null)
        {
            this.locationName = jsonObject.optString("locationName", null);
            this.locationID = jsonObject.optInt("locationID", 0);
        }
    }

    @Nullable
	public String getLocationName() {
        return locationName;
    }

    public void setLocationName(@Nullable String locationName) {
        this.locationName = locationName;
    }

    /**
     * Autoboxes the int, so the result is never null.
     */
    public Integer getLocationID() {
        return locationID;
    }

    /**
     * Auto-unboxes the argument, so passing null throws NullPointerException.
     */
    public void setLocationID(Integer id) {
        this.locationID = id;
    }
}
