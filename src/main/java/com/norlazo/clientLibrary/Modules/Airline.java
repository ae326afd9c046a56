package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

/**
 * An airline of the airline list. The name ends with the airline's two-character code, e.g.
 * "Delta Air Lines DL".
 */
public class Airline extends BaseObject {

    @Nullable
    private String name;

    public Airline() {
    }

    public Airline(JSONObject jsonObject) {
        this();
        if (jsonObject != null) {
            name = jsonObject.optString("name", null);
        }
    }

    @Nullable
    public String getName() {
        return name;
    }
}
