/*
 * Carries the four strings of one perk offer: description, expiry, image link and terms, read from
 * a JSON object by key or set one at a time.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class PerkOffer extends BaseObject
{
    /**
     * All fields stay null when the object is built with no argument or with null JSON.
     */
    @Nullable
    String perkDesc;
    @Nullable
    String perkExp;
    @Nullable
    String perkImageUrl;
    @Nullable
    String perkTerms;

    public PerkOffer()
    {

    }

    public PerkOffer(JSONObject jsonObject)
    {
        this();

        if (jsonObject != null)
        {
            // A missing key gives null rather than an empty string, so callers must null-check
            // each getter.
            this.perkDesc = jsonObject.optString("perkDesc", null);
            this.perkExp = jsonObject.optString("perkExp", null);
            this.perkImageUrl = jsonObject.optString("perkImageUrl", null);
            this.perkTerms = jsonObject.optString("perkTerms", null);
        }
    }

    @Nullable
    public String getPerkDesc() {
        return perkDesc;
    }

    public void setPerkDesc(@Nullable String perkDesc) {
        this.perkDesc = perkDesc;
    }

    @Nullable
    public String getPerkExp() {
        return perkExp;
    }

    public void setPerkExp(@Nullable String perkExp) {
        this.perkExp = perkExp;
    }

    @Nullable
    public String getPerkImageUrl() {
        return perkImageUrl;
    }

    public void setPerkImageUrl(@Nullable String perkImageUrl) {
        this.perkImageUrl = perkImageUrl;
    }

    @Nullable
    public String getPerkTerms() {
        return perkTerms;
    }

    public void setPerkTerms(@Nullable String perkTerms) {
        this.perkTerms = perkTerms;
    }
}
