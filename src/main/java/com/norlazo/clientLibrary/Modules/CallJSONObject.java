/*
 * Wraps one method call and, through toJson, packs it into a request body of the form calls: [ {
 * method, id, params } ].
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallJSONObject {


    @Nullable
    JSONObject params;
    @Nullable
    String method;
    @Nullable
    String id;


    /**
     * Leaves id null, so toJson omits it from the call entry.
     */
    public CallJSONObject(@Nullable  String method, @Nullable  JSONObject params) {
        this.params = params;
        this.method = method;
    }

    public CallJSONObject(@Nullable   String method, @Nullable  String id, @Nullable  JSONObject params) {
        this.params = params;
        this.method = method;
        this.id = id;
    }


    @Nullable
    public JSONObject getParams() {
        return params;
    }

    public void setParams(@Nullable  JSONObject params) {
        this.params = params;
    }

    @Nullable
    public String getMethod() {
        return method;
    }

    public void setMethod(@Nullable  String method) {
        this.method = method;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(@Nullable String id) {
        this.id = id;
    }

    public JSONObject toJson() {
        JSONObject rootObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json removes a key whose value is null, so a null method or id does not appear
            // in the output; params is checked explicitly before it is added.
            jsonObject.put("method", method);
            jsonObject.put("id", id);
            if (this.getParams() != null ) {
                jsonObject.put("params", params);
            }
            JSONArray calls = new JSONArray();
            calls.put(jsonObject);
            rootObject.put("calls", calls);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootObject;
    }
}
