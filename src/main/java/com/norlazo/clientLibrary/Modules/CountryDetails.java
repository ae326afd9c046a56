/*
 * Holds one country's code, name, phone code, numeric ID and flag URL, read from JSON. It
 * implements Serializable, so the whole object can be written with Java serialization.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class CountryDetails extends BaseObject implements Serializable {
    @Nullable
    private String code;
    @Nullable
    private String name;
    @Nullable
    private String phoneCode;
    @Nullable
    private int id;
    @Nullable
    private String flagUrl;

    public CountryDetails() {
    }

    /**
     * Text fields become empty strings when their keys are missing, while the no-argument
     * constructor leaves them null, so callers may see either.
     */
    public CountryDetails(JSONObject jsonObject) {
        this();
        if (jsonObject != null) {
            code = jsonObject.optString("code", "");
            name = jsonObject.optString("name", "");
            phoneCode = jsonObject.optString("phoneCode", "");
            // A missing or non-numeric id gives 0.
            id = jsonObject.optInt("id", 0);
            flagUrl = jsonObject.optString("flagUrl", "");
        }
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public void setCode(@Nullable String code) {
        this.code = code;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(@Nullable String phoneCode) {
        this.phoneCode = phoneCode;
    }

    /**
     * The int field is boxed on return, so this getter never returns null. setId needs a non-null
     * argument because it is unboxed into the int.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Nullable
    public String getFlagUrl() {
        return flagUrl;
    }

    public void setFlagUrl(@Nullable String flagUrl) {
        this.flagUrl = flagUrl;
    }
}
