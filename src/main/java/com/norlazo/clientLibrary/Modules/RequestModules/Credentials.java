/*
 * Extends the core credentials with customer login data, location, an app client id and Facebook
 * auth, kept as its own lazily created shared instance. setInstance(JSONObject) fills that
 * instance in place from a payload, while setInstance(Credentials) swaps the object out.
 */
package com.norlazo.clientLibrary.Modules.RequestModules;

import android.location.Location;
import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.Modules.AppData;
import com.norlazo.clientLibrary.Modules.FacebookAuth;

import java.io.Serializable;

import org.json.JSONObject;

public class Credentials extends CoreCredentials implements Serializable {

    /**
     * Hides the parent's static field, so CoreCredentials.getInstance and Credentials.getInstance
     * return two separate objects.
     */
    public static Credentials instance;
    private String appClientId;
    @Nullable
    private CustLocation custLocation = new CustLocation(new Location(""));
    private String custLoginId = "";
    private String debugArgs = "";
    private String custAuthType = "C";
    private String custPassword = "";
    @Nullable
    private FacebookAuth facebookAuth = new FacebookAuth();

    private Credentials() {
    }

    public static Credentials getInstance() {
        if (null == instance) {
            instance = new Credentials();
        }
        return instance;
    }

    public static Credentials setInstance(Credentials credentials) {
        instance = credentials;
        return getInstance();
    }

    /**
     * Updates the existing instance rather than replacing it, so references held elsewhere see the
     * new values; custLocation and the access token are left as they were.
     */
    public static void setInstance(JSONObject obj) {
        if (null == instance) {
            instance = new Credentials();
        }
        // A null payload still leaves a created default instance behind.
        if (obj != null) {
            instance.setAppData(new AppData(obj.optJSONObject("appData")));
            instance.setDebugArgs(obj.optString("debugArgs", ""));
            instance.setFacebookAuth(new FacebookAuth(obj.optJSONObject("facebookAuth")));
            // Each missing string key resets its field to an empty string, wiping any earlier
            // value rather than keeping it.
            instance.setCustLoginId(obj.optString("custLoginId", ""));
            instance.setCustPassword(obj.optString("custPassword", ""));
            // A missing custAuthType becomes an empty string here, not the field default "C".
            instance.setCustAuthType(obj.optString("custAuthType", ""));
            // With no fallback given, a missing appClientId also comes back as an empty string.
            instance.setAppClientId(obj.optString("appClientId"));
        }
    }

    @Nullable
    public CustLocation getCustLocation() {
        return custLocation;
    }

    public void setCustLocation(@Nullable CustLocation custLocation) {
        this.custLocation = custLocation;
    }

    public String getCustLoginId() {
        return custLoginId;
    }

    public void setCustLoginId(String custLoginId) {
        this.custLoginId = custLoginId;
    }

    public String getDebugArgs() {
        return debugArgs;
    }

    public void setDebugArgs(String debugArgs) {
        this.debugArgs = debugArgs;
    }

    public String getCustAuthType() {
        return custAuthType;
    }

    public void setCustAuthType(String custAuthType) {
        this.custAuthType = custAuthType;
    }

    public void setCustPassword(String custPassword) {
        this.custPassword = custPassword;
    }

    @Nullable
    public FacebookAuth getFacebookAuth() {
        return facebookAuth;
    }

    public void setFacebookAuth(@Nullable FacebookAuth facebookAuth) {
        this.facebookAuth = facebookAuth;
    }

    @Nullable
    public String getAppClientId() {
        return appClientId;
    }

    public void setAppClientId(@Nullable String appClientId) {
        this.appClientId = appClientId;
    }
}
