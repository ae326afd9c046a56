/*
 * Carries airport-arrival details for a trip: airline and airport codes and names, a terminal ID
 * with a list of terminals, the trip ID, and three boolean flags. The JSON constructor fills every
 * field, and the getters and setters expose them without further logic.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustArrived extends BaseObject {

    @Nullable
    private String airlineCode;
    @Nullable
    private String airlineName;
    @Nullable
    private String airportCode;
    @Nullable
    private String airportName;
    /**
     * The primitive flags are false before parsing and stay false when their keys are missing.
     */
    private boolean markCustArrived;
    @Nullable
    private Integer terminalId;
    @Nullable
    private Terminal[] terminalList;
    @Nullable
    private Integer tripId;
    private boolean updateTerminal;
    private boolean verifyTerminal;

    public CustArrived() {
    }

    public CustArrived(JSONObject jsonObject) {
        this();
        if (jsonObject != null) {
            // Missing airline and airport keys leave these fields null rather than empty.
            airlineCode = jsonObject.optString("airlineCode", null);
            airlineName = jsonObject.optString("airlineName", null);
            airportCode = jsonObject.optString("airportCode", null);
            airportName = jsonObject.optString("airportName", null);
            markCustArrived = jsonObject.optBoolean("markCustArrived", false);
            // The field is a nullable Integer, but parsing stores 0 when terminalId is missing.
            // After JSON parsing, 0 rather than null marks an absent value, and tripId works the
            // same way.
            terminalId = jsonObject.optInt("terminalId", 0);

            // terminalList stays null if the array is absent. Otherwise each element becomes a
            // Terminal at the same position, and an element that is not an object passes null to
            // the Terminal constructor.
            JSONArray terminalListJSONArray = jsonObject.optJSONArray("terminalList");
            if (terminalListJSONArray != null) {
                terminalList = new Terminal[terminalListJSONArray.length()];
                for (int i = 0; i < terminalListJSONArray.length(); i++) {
                    terminalList[i] = new Terminal(terminalListJSONArray.optJSONObject(i));
                }
            }
            tripId = jsonObject.optInt("tripId", 0);
            updateTerminal = jsonObject.optBoolean("updateTerminal", false);
            verifyTerminal = jsonObject.optBoolean("verifyTerminal", false);
        }
    }

    @Nullable
    public String getAirlineCode() {
        return airlineCode;
    }

    public void setAirlineCode(@Nullable String airlineCode) {
        this.airlineCode = airlineCode;
    }

    @Nullable
    public String getAirlineName() {
        return airlineName;
    }

    public void setAirlineName(@Nullable String airlineName) {
        this.airlineName = airlineName;
    }

    @Nullable
    public String getAirportCode() {
        return airportCode;
    }

    public void setAirportCode(@Nullable String airportCode) {
        this.airportCode = airportCode;
    }

    @Nullable
    public String getAirportName() {
        return airportName;
    }

    public void setAirportName(@Nullable String airportName) {
        this.airportName = airportName;
    }

    public boolean isMarkCustArrived() {
        return markCustArrived;
    }

    public void setMarkCustArrived(boolean markCustArrived) {
        this.markCustArrived = markCustArrived;
    }

    @Nullable
    public Integer getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(@Nullable Integer terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * Can return null when the JSON had no terminalList, even though this getter carries no
     * Nullable mark.
     */
    public Terminal[] getTerminalList() {
        return terminalList;
    }

    public void setTerminalList(@Nullable Terminal[] terminalList) {
        this.terminalList = terminalList;
    }

    @Nullable
    public Integer getTripId() {
        return tripId;
    }

    public void setTripId(@Nullable Integer tripId) {
        this.tripId = tripId;
    }

    public boolean isUpdateTerminal() {
        return updateTerminal;
    }

    public void setUpdateTerminal(boolean updateTerminal) {
        this.updateTerminal = updateTerminal;
    }

    public boolean isVerifyTerminal() {
        return verifyTerminal;
    }

    public void setVerifyTerminal(boolean verifyTerminal) {
        this.verifyTerminal = verifyTerminal;
    }
}
