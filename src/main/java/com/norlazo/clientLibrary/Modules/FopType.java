/*
 * Holds one FopType's code, description and type code as read from a server JSON object.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class FopType extends BaseObject{
    @Nullable
    private String fopCode;
    @Nullable
    private String fopDesc;
    @Nullable
    private String fopTypeCode;

    public FopType() {
    }

    /**
     * Each field uses an explicit null fallback, so a missing key, like a null response, leaves
     * that field null rather than "".
     */
    public FopType(JSONObject response) {
        this();
        if (response != null) {
            fopCode = response.optString("fopCode", null);
            fopDesc = response.optString("fopDesc", null);
            fopTypeCode = response.optString("fopTypeCode", null);
        }
    }

    @Nullable
    public String getFopCode() {
        return fopCode;
    }

    public void setFopCode(@Nullable String fopCode) {
        this.fopCode = fopCode;
    }

    @Nullable
    public String getFopDesc() {
        return fopDesc;
    }

    public void setFopDesc(@Nullable String fopDesc) {
        this.fopDesc = fopDesc;
    }

    @Nullable
    public String getFopTypeCode() {
        return fopTypeCode;
    }

    public void setFopTypeCode(@Nullable String fopTypeCode) {
        this.fopTypeCode = fopTypeCode;
    }
}
