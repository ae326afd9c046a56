package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

/**
 * A car-cash market, with an id and a name.
 */
public class Market extends BaseObject {

    private int id;
    @Nullable
    private String name;

    public Market() {
    }

    public Market(JSONObject jsonObject) {
        this();
        if (jsonObject != null) {
            // The id is 0 when the key is missing; the name stays null.
            id = jsonObject.optInt("id", 0);
            name = jsonObject.optString("name", null);
        }
    }

    public int getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }
}
