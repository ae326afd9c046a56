/*
 * Carries a Facebook access token's fields, built either from a JSON object or from the SDK's
 * AccessToken plus an application id. Both constructors leave every field null when given null.
 * The getters and setters only read and replace fields.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;
import com.facebook.AccessToken;

import org.json.JSONObject;

public class FacebookAuth extends BaseObject {
    @Nullable
    private String accessToken;
    @Nullable
    private Long accessTokenExpires;
    @Nullable
    private Long accessTokenLastRefresh;
    @Nullable
    private String applicationId;
    @Nullable
    private String userId;

    public FacebookAuth() {
    }

    public FacebookAuth(JSONObject response) {
        if (response != null) {
            // The token and user id fall back to null when missing, while applicationId uses the
            // one-argument optString and becomes "". The two times become 0 through optLong.
            accessToken = response.optString("accessToken", null);
            accessTokenExpires = response.optLong("accessTokenExpires");
            accessTokenLastRefresh = response.optLong("accessTokenLastRefresh");
            applicationId = response.optString("applicationId");
            userId = response.optString("userId", null);
        }
    }

    public FacebookAuth(AccessToken accessToken, @Nullable String applicationId) {
        if (accessToken != null) {
            this.accessToken = accessToken.getToken();
            // getTime turns each Date into milliseconds since the epoch, stored in the same Long
            // fields the JSON constructor fills.
            this.accessTokenExpires = accessToken.getExpires().getTime();
            this.accessTokenLastRefresh = accessToken.getLastRefresh().getTime();
            // The separate applicationId argument is stored only when the token is non-null, so a
            // null token drops it too.
            this.applicationId = applicationId;
            this.userId = accessToken.getUserId();
        }
    }

    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(@Nullable String accessToken) {
        this.accessToken = accessToken;
    }

    @Nullable
    public Long getAccessTokenExpires() {
        return accessTokenExpires;
    }

    public void setAccessTokenExpires(@Nullable Long accessTokenExpires) {
        this.accessTokenExpires = accessTokenExpires;
    }

    @Nullable
    public Long getAccessTokenLastRefresh() {
        return accessTokenLastRefresh;
    }

    public void setAccessTokenLastRefresh(@Nullable Long accessTokenLastRefresh) {
        this.accessTokenLastRefresh = accessTokenLastRefresh;
    }

    @Nullable
    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(@Nullable String applicationId) {
        this.applicationId = applicationId;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    public void setUserId(@Nullable String userId) {
        this.userId = userId;
    }
}
