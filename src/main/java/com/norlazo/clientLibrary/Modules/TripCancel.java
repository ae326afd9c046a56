/*
 * Holds the result of a trip cancellation request: the trip, its id, whether user action is
 * required and the actions to present. Payload values are parsed eagerly, and the nested array is
 * built into UserAction objects.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;
import com.norlazo.clientLibrary.Modules.RequestModules.UserAction;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripCancel extends BaseObject {

    @Nullable
    private Trip trip = null;
    private int tripId;
    @Nullable
    private Boolean userActionRequired = null;
    @Nullable
    private UserAction[] userActions = null;

    public TripCancel() {
    }

    public TripCancel(JSONObject obj) {
        this();
        if (obj != null) {
            // A Trip is created even when the key is missing, and it receives a null JSONObject.
            trip = new Trip(obj.optJSONObject("trip"));
            tripId = obj.optInt("tripId", 0);
            // After parsing, this is never null; only an object built empty leaves it null.
            userActionRequired = obj.optBoolean("userActionRequired", false);

            JSONArray array = obj.optJSONArray("userActions");
            // userActions stays null when the key is absent, so callers of getUserActions must
            // check for null.
            if (array != null) {
                userActions = new UserAction[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    userActions[i] = new UserAction(array.optJSONObject(i));
                }
            }
        }
    }

    @Nullable
    public Trip getTrip() {
        return trip;
    }

    public void setTrip(@Nullable Trip trip) {
        this.trip = trip;
    }

    public int getTripId() {
        return tripId;
    }

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    /**
     * Maps the unset null to false.
     */
    public boolean isUserActionRequired() {
        return userActionRequired != null ? userActionRequired : false;
    }

    public void setUserActionRequired(boolean userActionRequired) {
        this.userActionRequired = userActionRequired;
    }

    public UserAction[] getUserActions() {
        return userActions;
    }

    public void setUserActions(@Nullable UserAction[] userActions) {
        this.userActions = userActions;
    }
}
