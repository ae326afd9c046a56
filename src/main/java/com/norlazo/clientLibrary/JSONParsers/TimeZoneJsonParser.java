package com.norlazo.clientLibrary.JSONParsers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TimeZone parser for a time zone service response.
 */
public class TimeZoneJsonParser {

    /**
     * Response holder.
     */
    private JSONObject timeZoneResponse;

    /**
     * Constructor receiving the JSON response.
     *
     * @param timeZoneResponse
     */
    public TimeZoneJsonParser(JSONObject timeZoneResponse) {
        this.timeZoneResponse = timeZoneResponse;
    }

    /**
     * DstOffset called from the JSON response.
     *
     * @return DSTOffset seconds.
     */
    public int getDstOffset() {
        int dstOffset = 0;
        try {
            dstOffset = timeZoneResponse.getInt("dstOffset");
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return dstOffset;
    }

    /**
     * RawOffset called from the JSON response.
     * @return Raw Offset seconds.
     */
    public int getRawOffset() {
        int rawOffset = 0;
        try {
            rawOffset =  timeZoneResponse.getInt("rawOffset");
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return rawOffset;
    }

    /**
     * Checks is the response status result was successful (status "OK").
     * @return Boolean indicating if this request was successfull or not.
     */
    public boolean isSuccessful() {

        // Starts empty so that a missing status compares unequal to "OK" and yields false.
        String status = "";

        try {
            status = timeZoneResponse.getString("status");
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return status.equals("OK");
    }

    /**
     * Getting the timezone ID.
     *
     * @return Time Zone ID String.
     */
    public String getTimeZoneID(){
        return timeZoneResponse.optString("timeZoneId", "");
    }

    /**
     * Obtains the total offset converted to milliseconds.
     *
     * @return Time difference (milliseconds).
     */
    public long getTimeDifference() {
        return (getDstOffset() + getRawOffset()) * 1000;
    }
}
