package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

/**
 * An airport terminal the customer can pick for the pickup, with an id and a name.
 */
public class Terminal extends BaseObject {

    private int id;
    @Nullable
    private String name;

    public Terminal() {
    }

    public Terminal(JSONObject jsonObject) {
        this();
        if (jsonObject != null) {
            // The id is 0 when the key is missing.
            id = jsonObject.optInt("id", 0);
            name = jsonObject.optString("name", null);
        }
    }

    public Integer getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }
}
