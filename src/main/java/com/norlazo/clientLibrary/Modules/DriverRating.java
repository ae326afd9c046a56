/*
 * Holds one rating tied to a trip, filled from a server JSON object or set field by field.
 */
package com.norlazo.clientLibrary.Modules;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class DriverRating extends BaseObject {
   /**
    * Fields start at false, 0 and empty strings, so no getter returns null unless a setter stores
    * null.
    */
   private boolean editable = false;
    private int ratingId = 0;
    private int tripId = 0;
    private String ratingMessage = "";
    private String ratingTitle = "";

    public DriverRating() {
    }

    /**
     * Each optX call repeats the field's initial value as its fallback, so a null response or a
     * missing key leaves that field at its default; for example, with no "tripId" key, tripId
     * stays 0.
     */
    public DriverRating(JSONObject response) {
        this();
        if (response != null) {
            editable = response.optBoolean("editable",false);
            ratingId = response.optInt("ratingId",0);
            tripId = response.optInt("tripId",0);
            ratingMessage  = response.optString("ratingMessage","");
            ratingTitle  = response.optString("ratingTitle","");
        }
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getRatingId() {
        return ratingId;
    }

    public void setRatingId(int ratingId) {
        this.ratingId = ratingId;
    }

    public int getTripId() {
        return tripId;
    }

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public String getRatingMessage() {
        return ratingMessage;
    }

    public void setRatingMessage(String ratingMessage) {
        this.ratingMessage = ratingMessage;
    }

    public String getRatingTitle() {
        return ratingTitle;
    }

    public void setRatingTitle(String ratingTitle) {
        this.ratingTitle = ratingTitle;
    }
}
