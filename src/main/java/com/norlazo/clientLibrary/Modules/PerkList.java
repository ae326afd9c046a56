/*
 * Holds a perks listing read from a JSON object: a no-perks message, terms text and link,
 * business-add text and link, a business message and an array of Perk entries, one built from each
 * element of the "perkList" array. The JSON constructor fills each field from its key. Getters and
 * setters then read and replace fields directly, and the array is stored and returned without
 * copying.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerkList extends BaseObject
{
    /**
     * Every String field starts as an empty string and the array as a zero-length array. An object
     * built from null JSON, or from JSON with keys missing, therefore returns non-null values
     * until a setter stores null.
     */
    String noPerksMsg = "";
    String termsUrl = "";
    String businessAddText = "";
    Perk[] perkList = new Perk[0];
    String businessMsg = "";
    String termsDesc = "";
    String businessAddUrl = "";

    public PerkList()
    {

    }

    public PerkList(JSONObject jsonObject)
    {
        this();

        // A null argument leaves all the defaults in place.
        if (jsonObject != null)
        {
            this.noPerksMsg = jsonObject.optString("noPerksMsg", "");
            this.termsUrl = jsonObject.optString("termsUrl", "");
            this.businessAddText = jsonObject.optString("businessAddText", "");

            JSONArray jsonArray = jsonObject.optJSONArray("perkList");

            if (jsonArray != null)
            {
                // The array length matches the JSON array, so an element that is not an object
                // still takes a slot; optJSONObject gives null for it, and that null is passed to
                // Perk.
                this.perkList = new Perk[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    this.perkList[i] = new Perk(jsonArray.optJSONObject(i));
                }
            }

            this.businessMsg = jsonObject.optString("businessMsg", "");
            this.termsDesc = jsonObject.optString("termsDesc", "");
            this.businessAddUrl = jsonObject.optString("businessAddUrl", "");
        }
    }

    public String getNoPerksMsg() {
        return noPerksMsg;
    }

    public void setNoPerksMsg(@Nullable String noPerksMsg) {
        this.noPerksMsg = noPerksMsg;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setTermsUrl(@Nullable String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public String getBusinessAddText() {
        return businessAddText;
    }

    public void setBusinessAddText(@Nullable String businessAddText) {
        this.businessAddText = businessAddText;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show in this object.
     */
    public Perk[] getPerkList() {
        return perkList;
    }

    public void setPerkList(Perk[] perkList) {
        this.perkList = perkList;
    }

    public String getBusinessMsg() {
        return businessMsg;
    }

    public void setBusinessMsg(@Nullable String businessMsg) {
        this.businessMsg = businessMsg;
    }

    public String getTermsDesc() {
        return termsDesc;
    }

    public void setTermsDesc(@Nullable String termsDesc) {
        this.termsDesc = termsDesc;
    }

    public String getBusinessAddUrl() {
        return businessAddUrl;
    }

    public void setBusinessAddUrl(@Nullable String businessAddUrl) {
        this.businessAddUrl = businessAddUrl;
    }
}
