/*
 * Describes one form-of-payment option for a Price: a code, a description, a status, a status
 * message and a list of prepay type strings, read from a JSON object. getFopTypeCode and getStatus
 * map null to an empty string, so callers can compare their results without a null check. The
 * other getters return null when the stored value is null.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceFopType extends BaseObject
{
    @Nullable
    private String fopTypeCode;
    @Nullable
    private String fopTypeDesc;
    @Nullable
    private String status;
    @Nullable
    private String statusMessage;
    /**
     * Stays null when "prepayTypes" is absent.
     */
    @Nullable
    private String prepayTypes[];

    public PriceFopType()
    {

    }

    public PriceFopType(JSONObject jsonObject)
    {
        this();

        if (jsonObject != null)
        {
            this.fopTypeCode = jsonObject.optString("fopTypeCode", null);
            this.fopTypeDesc = jsonObject.optString("fopTypeDesc", null);
            this.status = jsonObject.optString("status", null);
            this.statusMessage = jsonObject.optString("statusMessage", null);

            JSONArray jsonArray = jsonObject.optJSONArray("prepayTypes");

            if (jsonArray != null)
            {
                this.prepayTypes = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    // opt returns the raw element, and the cast requires each element to be a JSON
                    // string. An index with no value gives null.
                    this.prepayTypes[i] = (String)jsonArray.opt(i);
                }
            }
        }
    }

    public String getFopTypeCode() {

        // For example, after new PriceFopType(null) this returns "" rather than null.
        return fopTypeCode != null ? fopTypeCode : "";
    }

    public void setFopTypeCode(@Nullable String fopTypeCode) {
        this.fopTypeCode = fopTypeCode;
    }

    @Nullable
    public String getFopTypeDesc() {
        return fopTypeDesc;
    }

    public void setFopTypeDesc(@Nullable String fopTypeDesc) {
        this.fopTypeDesc = fopTypeDesc;
    }

    public String getStatus() {

        return status != null ? status : "";
    }

    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    @Nullable
    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(@Nullable String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String[] getPrepayTypes() {
        return prepayTypes;
    }

    public void setPrepayTypes(@Nullable String[] prepayTypes) {
        this.prepayTypes = prepayTypes;
    }
}
