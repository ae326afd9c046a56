package com.norlazo.clientLibrary.BaseObjects;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norlazo.clientLibrary.JSONParsers.CarmelRequestStrategy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Base of the models sent to and read from the server. toJson() writes every instance field
 * (superclass fields included) under its Java name, leaving out nulls, static and transient
 * fields and the fields marked with CarmelRequestStrategy.SkipSerialization.
 */
public class BaseObject implements Serializable, Cloneable {

    private static final Gson GSON = new GsonBuilder()
            .addSerializationExclusionStrategy(new CarmelRequestStrategy())
            .create();

    public JSONObject toJson() {
        try {
            return new JSONObject(GSON.toJson(this));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
