/*
 * Holds the access token and app data sent with requests, kept as one lazily created shared
 * instance behind getInstance; a JSON constructor builds a separate object from a payload.
 */
package com.norlazo.clientLibrary.Modules.RequestModules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.Modules.AppData;

import org.json.JSONObject;

public class CoreCredentials extends BaseObject {

    public static CoreCredentials instance;
    private AppData appData = AppData.getInstance();
    @Nullable
    private String accessToken = Constatns.ACCESS_TOKEN;

    CoreCredentials() {

    }

    public CoreCredentials(JSONObject obj) {
        this();
        if (obj != null) {
            appData = new AppData(obj.optJSONObject("appData"));
            // optString without a fallback yields an empty string when the key is missing, which
            // replaces the default token.
            accessToken = obj.optString("accessToken");
        }
    }

    public static CoreCredentials getInstance() {
        if (null == instance) {
            instance = new CoreCredentials();
        }
        return instance;
    }

    public static CoreCredentials setInstance(CoreCredentials coreCredentials) {
        instance = coreCredentials;
        // Returns through getInstance, so passing null installs and returns a fresh default
        // instance.
        return getInstance();
    }

    public AppData getAppData() {
        return appData;
    }

    void setAppData(@Nullable AppData appData) {
        this.appData = appData;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
