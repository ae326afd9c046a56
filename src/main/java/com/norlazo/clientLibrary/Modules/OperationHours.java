/*
 * Holds one day's opening hours from a server JSON object: the day, start and end as the server's
 * strings, and a closed flag.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class OperationHours extends BaseObject{
    /**
     * Fields are package-private, so classes in this package can reach them directly.
     */
    @Nullable
    String timeFrom;
    @Nullable
    String timeTo;
    @Nullable
    String day;
    boolean closed;

    public OperationHours() {
    }

    /**
     * Times and day stay unparsed strings, and null when missing. closed defaults to false, so a
     * missing flag reads as not closed.
     */
    public OperationHours(JSONObject response) {
        this();
        if(response != null){
            timeFrom = response.optString("timeFrom",null);
            timeTo = response.optString("timeTo",null);
            day = response.optString("day",null);
            closed = response.optBoolean("closed",false);
        }
    }

    @Nullable
    public String getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(@Nullable String timeFrom) {
        this.timeFrom = timeFrom;
    }

    @Nullable
    public String getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(@Nullable String timeTo) {
        this.timeTo = timeTo;
    }

    @Nullable
    public String getDay() {
        return day;
    }

    public void setDay(@Nullable String day) {
        this.day = day;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }
}
