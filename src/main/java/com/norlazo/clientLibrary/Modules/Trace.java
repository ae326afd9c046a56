/*
 * Collects error-report data as strings: email address, message, time, extra info, request,
 * response and stack trace. It can be built empty and filled through setters, or read from a JSON
 * object whose keys match the field names. Every field is nullable, and the values are stored as
 * given without parsing or formatting.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class Trace extends BaseObject
{
    @Nullable
    private String emailAddr;
    @Nullable
    private String errorMsg;
    @Nullable
    private String errorTime;
    @Nullable
    private String extraInfo;
    @Nullable
    private String request;
    @Nullable
    private String response;
    @Nullable
    private String stacktrace;

    public Trace()
    {

    }

    public Trace(JSONObject jsonObject)
    {
        this();

        // With null JSON, every field stays null.
        if (jsonObject != null)
        {
            // Each missing key yields null rather than an empty string, so consumers must handle
            // null from every getter.
            this.emailAddr = jsonObject.optString("emailAddr", null);
            this.errorMsg = jsonObject.optString("errorMsg", null);
            this.errorTime = jsonObject.optString("errorTime", null);
            this.extraInfo = jsonObject.optString("extraInfo", null);
            this.request = jsonObject.optString("request", null);
            this.response = jsonObject.optString("response", null);
            this.stacktrace = jsonObject.optString("stacktrace", null);
        }
    }

    @Nullable
    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(@Nullable String emailAddr) {
        this.emailAddr = emailAddr;
    }

    @Nullable
    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(@Nullable String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Nullable
    public String getErrorTime() {
        return errorTime;
    }

    public void setErrorTime(@Nullable String errorTime) {
        this.errorTime = errorTime;
    }

    @Nullable
    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(@Nullable String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Nullable
    public String getRequest() {
        return request;
    }

    public void setRequest(@Nullable String request) {
        this.request = request;
    }

    @Nullable
    public String getResponse() {
        return response;
    }

    public void setResponse(@Nullable String response) {
        this.response = response;
    }

    @Nullable
    public String getStacktrace() {
        return stacktrace;
    }

    public void setStacktrace(@Nullable String stacktrace) {
        this.stacktrace = stacktrace;
    }
}
