/*
 * Holds the server's answer to a Facebook login. The JSON constructor parses each part and turns
 * each code string into a FacebookResultMsg. It keeps the result object as text, which getResult
 * parses into a new JSONObject on every call.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.RequestModules.UserAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin extends BaseObject {
    @Nullable
    private Cust cust;
    private boolean emailUnavailable;
    @Nullable
    private FacebookResultMsg[] loginResult;
    @Nullable
    private UserAction userAction;
    private boolean userActionRequired;
    @Nullable
    private String result = null;

    public FacebookLogin() {
    }

    public FacebookLogin(JSONObject response) {
        this();
        if (response != null) {
            // Cust and UserAction are always created for a non-null response, receiving null when
            // their keys are absent.
            cust = new Cust(response.optJSONObject("cust"));
            emailUnavailable = response.optBoolean("emailUnavailable");
            userAction = new UserAction(response.optJSONObject("userAction"));
            userActionRequired = response.optBoolean("userActionRequired");

            // The result is kept as its JSON text, or as "" when the key is absent or not an
            // object.
            JSONObject resultString = response.optJSONObject("result");
            if (resultString != null) {
                result = resultString.toString();
            } else {
                result = "";
            }

            // If loginResult exists parse it.
            JSONArray loginResultArray = response.optJSONArray("loginResult");
            // Without a loginResult array the field stays null, so getLoginResult can return null.
            // Each entry goes through facebookResultMessageFromString, so any text it does not
            // list, such as "" or an unknown code, becomes UNKNOWN_RESULT.
            if (loginResultArray != null) {
                //Convert the response string array into FacebookResultMsg array.
                loginResult = new FacebookResultMsg[loginResultArray.length()];
                for (int i = 0; i < loginResultArray.length(); i++) {
                    loginResult[i] = FacebookResultMsg.facebookResultMessageFromString(loginResultArray.optString(i));
                }
            }
        }
    }

    @Nullable
    public Cust getCust() {
        return cust;
    }

    public void setCust(@Nullable Cust cust) {
        this.cust = cust;
    }

    public boolean isEmailUnavailable() {
        return emailUnavailable;
    }

    public void setEmailUnavailable(boolean emailUnavailable) {
        this.emailUnavailable = emailUnavailable;
    }

    public FacebookResultMsg[] getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(@Nullable FacebookResultMsg[] loginResult) {
        this.loginResult = loginResult;
    }

    @Nullable
    public UserAction getUserAction() {
        return userAction;
    }

    public void setUserAction(@Nullable UserAction userAction) {
        this.userAction = userAction;
    }

    public boolean isUserActionRequired() {
        return userActionRequired;
    }

    public void setUserActionRequired(boolean userActionRequired) {
        this.userActionRequired = userActionRequired;
    }

    public void setResult(@Nullable String result) {
        this.result = result;
    }

    /**
     * Each call parses the stored text anew, so edits to the returned object do not change this
     * instance. Text that cannot be parsed, such as the "" stored for a missing result key, makes
     * it print the JSONException and return null.
     */
    public JSONObject getResult() {
        JSONObject resultObject = null;
        try {
            resultObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObject;
    }
}
