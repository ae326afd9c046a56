/*
 * Represents a recent or saved trip: drop-off and pickup Addr objects, a favorite flag, a sequence
 * number, a trip id, a nickname and an update mode, each read from a JSON object by key.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class RecentTrip extends BaseObject
{
    @Nullable
    private Addr addrDo;
    @Nullable
    private Addr addrPu;
    private boolean favorite;
    @Nullable
    private Integer recentTripSeq;
    private int tripId;
    @Nullable
    private String tripNickName;
    @Nullable
    private String updateMode;

    public RecentTrip()
    {

    }

    public RecentTrip(JSONObject jsonObject)
    {
        this();

        if (jsonObject != null)
        {
            // Both Addr objects are created even when their keys are absent, with null passed in.
            // After this constructor the address getters return non-null values, whereas the
            // no-arg constructor leaves them null.
            this.addrDo = new Addr(jsonObject.optJSONObject("addrDo"));
            this.addrPu = new Addr(jsonObject.optJSONObject("addrPu"));
            this.favorite = jsonObject.optBoolean("favorite", false);
            // optInt returns an int that autoboxes into the Integer field, so a missing key stores
            // 0 rather than null. recentTripSeq is null only when this constructor has not run or
            // a setter stored null.
            this.recentTripSeq = jsonObject.optInt("recentTripSeq", 0);
            // tripId is 0 when the key is missing or not a number.
            this.tripId = jsonObject.optInt("tripId", 0);
            // The nickname and update mode become null when their keys are missing.
            this.tripNickName = jsonObject.optString("tripNickName", null);
            this.updateMode = jsonObject.optString("updateMode", null);
        }
    }

    @Nullable
    public Addr getAddrDo() {
        return addrDo;
    }

    public void setAddrDo(@Nullable Addr addrDo) {
        this.addrDo = addrDo;
    }

    @Nullable
    public Addr getAddrPu() {
        return addrPu;
    }

    public void setAddrPu(@Nullable Addr addrPu) {
        this.addrPu = addrPu;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Nullable
    public Integer getRecentTripSeq() {
        return recentTripSeq;
    }

    public void setRecentTripSeq(@Nullable Integer recentTripSeq) {
        this.recentTripSeq = recentTripSeq;
    }

    public int getTripId() {
        return tripId;
    }

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    @Nullable
    public String getTripNickName() {
        return tripNickName;
    }

    public void setTripNickName(@Nullable String tripNickName) {
        this.tripNickName = tripNickName;
    }

    @Nullable
    public String getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(@Nullable String updateMode) {
        this.updateMode = updateMode;
    }
}
