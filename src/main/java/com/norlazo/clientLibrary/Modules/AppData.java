/*
 * Carries client and device details in one of two ways: a lazily created shared instance that
 * keeps the built-in defaults, or a separate object filled from JSON. Most JSON fallbacks repeat
 * the field defaults, so an absent key leaves the same value a fresh object has. The exception is
 * osVersion, which becomes an empty string instead of null.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class AppData extends BaseObject {


    /**
     * Public and mutable, so callers may replace the shared object directly; getInstance only
     * creates one while it is null.
     */
    public static AppData instance;
    @Nullable
    private String deviceAlertId;
    private String appSourceType = "P";
    @Nullable
    private String osVersion;
    private int timeout = 10_000;
    private String platform = "A";
    @Nullable
    private String version;
    @Nullable
    private String deviceUniqueId;
    private String timeoutCode = "";
    private String language = "es";


    /**
     * Private, so outside code can get a default-only object only through getInstance.
     */
    private AppData() {
        super();
    }

    /**
     * Builds an independent object that is not stored in instance, so getInstance keeps returning
     * the shared one. language is never read from JSON and stays at its default here.
     */
    public AppData(JSONObject jsonAppData) {
        this();

        if (jsonAppData != null) {
            // A missing key gives null here, as it does for version and deviceUniqueId.
            this.setDeviceAlertId(jsonAppData.optString("deviceAlertId", null));
            this.setAppSourceType(jsonAppData.optString("appSourceType", "P"));
            this.setOsVersion(jsonAppData.optString("osVersion", ""));
            this.setTimeout(jsonAppData.optInt("timeout", 10_000));
            this.setPlatform(jsonAppData.optString("platform", "A"));
            this.setVersion(jsonAppData.optString("version", null));
            this.setDeviceUniqueId(jsonAppData.optString("deviceUniqueId", null));
            this.setTimeoutCode(jsonAppData.optString("timeoutCode", ""));
        }

    }


    public static AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }
        return instance;
    }

    @Nullable
    public String getDeviceAlertId() {
        return deviceAlertId;
    }

    public void setDeviceAlertId(@Nullable String deviceAlertId) {
        this.deviceAlertId = deviceAlertId;
    }

    public String getAppSourceType() {
        return appSourceType;
    }

    public void setAppSourceType(String appSourceType) {
        this.appSourceType = appSourceType;
    }

    @Nullable
    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(@Nullable String osVersion) {
        this.osVersion = osVersion;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Nullable
    public String getVersion() {
        return version;
    }

    public void setVersion(@Nullable String version) {
        this.version = version;
    }

    @Nullable
    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public void setDeviceUniqueId(@Nullable String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }

    public String getTimeoutCode() {
        return timeoutCode;
    }

    public void setTimeoutCode(String timeoutCode) {
        this.timeoutCode = timeoutCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }






}
