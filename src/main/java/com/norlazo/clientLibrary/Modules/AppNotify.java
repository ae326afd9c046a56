package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-app notice from AppNotify. appNotifyType picks the screen (AirportStandBy, AirportLive,
 * AirportLiveCar, CityTooEarly, CityLive, CityLiveCar, OnLocation, Message, WebPage);
 * appNotifyOptions lists its buttons (CustArrived, NewTrip, CarLocation). appNotifyOptions stays
 * null when the key is missing, which means there is nothing to show.
 */
public class AppNotify extends BaseObject {

    @Nullable
    private String appNotifyType;
    @Nullable
    private String[] appNotifyOptions;
    @Nullable
    private String title;
    @Nullable
    private String message;
    @Nullable
    private String url;
    @Nullable
    private Trip trip;

    public AppNotify() {
    }

    public AppNotify(JSONObject jsonObject) {
        this();
        if (jsonObject != null) {
            appNotifyType = jsonObject.optString("appNotifyType", null);

            JSONArray optionsJSONArray = jsonObject.optJSONArray("appNotifyOptions");
            if (optionsJSONArray != null) {
                appNotifyOptions = new String[optionsJSONArray.length()];
                for (int i = 0; i < optionsJSONArray.length(); i++) {
                    appNotifyOptions[i] = optionsJSONArray.optString(i);
                }
            }

            title = jsonObject.optString("title", null);
            message = jsonObject.optString("message", null);
            url = jsonObject.optString("url", null);

            if (jsonObject.optJSONObject("trip") != null)
                trip = new Trip(jsonObject.optJSONObject("trip"));
        }
    }

    @Nullable
    public String getAppNotifyType() {
        return appNotifyType;
    }

    @Nullable
    public String[] getAppNotifyOptions() {
        return appNotifyOptions;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Nullable
    public Trip getTrip() {
        return trip;
    }
}
