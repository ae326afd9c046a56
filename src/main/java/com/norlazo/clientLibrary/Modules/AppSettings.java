/*
 * Holds three server flags as Boolean objects, so null marks a flag the JSON did not supply or
 * supplied in a form getBoolean rejects, as distinct from false.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings extends BaseObject {


    @Nullable
    Boolean updateAvailable;
    @Nullable
    Boolean updateRequired;
    @Nullable
    Boolean airportSearch;

    /**
     * Leaves all three flags null.
     */
    public AppSettings() {
    }


    public AppSettings(JSONObject appSettings) {
        // Each flag is read in its own try, so one missing or malformed key prints a stack trace
        // and leaves only that flag null, while the others are still read.
        try {
            updateAvailable = appSettings.getBoolean("updateAvailable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            updateRequired = appSettings.getBoolean("updateRequired");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            airportSearch = appSettings.getBoolean("airportSearch");
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Nullable
    public Boolean getUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(@Nullable Boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    @Nullable
    public Boolean getUpdateRequired() {
        return updateRequired;
    }

    public void setUpdateRequired(@Nullable Boolean updateRequired) {
        this.updateRequired = updateRequired;
    }

    @Nullable
    public Boolean getAirportSearch() {
        return airportSearch;
    }

    public void setAirportSearch(@Nullable Boolean airportSearch) {
        this.airportSearch = airportSearch;
    }
}
