/*
 * Wraps one address suggestion for display, coming either from a Google Places autocomplete
 * prediction or from an airport. It exposes primary and secondary text lines, plus an isAirport
 * flag that tells the two sources apart. Prediction entries carry full text and a place id.
 * Airport entries take their primary text from the global airport list, matched by airport code,
 * and leave fullText and placeId null.
 */
package com.norlazo.clientLibrary.Modules.TutorialModuls;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.Airport;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

public class PlacesAddressObject {
    @Nullable
    private String fullText;
    @Nullable
    private String primaryText;
    @Nullable
    private String secondaryText;
    @Nullable
    private String placeId;
    private boolean isAirport;
    private Airport airport;

    /**
     * Text is read with a null style, which gives plain text. Each setter calls toString, so a
     * null value from the prediction throws NullPointerException.
     */
    public PlacesAddressObject(AutocompletePrediction mPrediction) {
        setFullText(mPrediction.getFullText(null));
        setPrimaryText(mPrediction.getPrimaryText(null));
        setSecondaryText(mPrediction.getSecondaryText(null));
        setPlaceId(mPrediction.getPlaceId());
        setIsAirport(false);
    }

    public PlacesAddressObject(Airport airport) {
        // A null airport is replaced with an empty Airport, so the null check on the next line
        // always passes.
        setAirport(airport == null ? new Airport() : airport);
        if (getAirport() != null) {
            // Finds the matching entry in the global airport list by code. Its full name becomes
            // the primary text only when present and non-empty; otherwise primaryText stays null.
            Airport airPortTemp = GlobalFunctionManager.getAirPortFromAirPortAllListByAirPortCode(getAirport().getAirportCode());
            if (airPortTemp != null && airPortTemp.getFullName() != null && !airPortTemp.getFullName().isEmpty()) {
                setPrimaryText(airPortTemp.getFullName());
            }
            // The secondary text comes from the passed airport's own name, not from the looked-up
            // entry, and is skipped when that name is empty.
            if (getAirport() != null && getAirport().getAirportName() != null && getAirport().getAirportName().length() != 0) {
                setSecondaryText(getAirport().getAirportName());
            }
        }
        setIsAirport(true);
    }

    @Nullable
    public String getFullText() {
        return fullText;
    }

    /**
     * Each text setter stores the toString result, so passing null throws NullPointerException
     * rather than clearing the field.
     */
    public void setFullText(CharSequence fullText) {
        this.fullText = fullText.toString();
    }

    @Nullable
    public String getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(CharSequence primaryText) {
        this.primaryText = primaryText.toString();
    }

    @Nullable
    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(CharSequence secondaryText) {
        this.secondaryText = secondaryText.toString();
    }

    @Nullable
    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(CharSequence placeId) {
        this.placeId = placeId.toString();
    }

    public boolean isAirport() {
        return isAirport;
    }

    public void setIsAirport(boolean airport) {
        isAirport = airport;
    }

    @Nullable
    public Airport getAirport() {
        return airport;
    }

    public void setAirport(@Nullable Airport airport) {
        this.airport = airport;
    }
}
