/*
 * Holds account fields as nullable strings, set one at a time through the setters or read in one
 * pass from a JSON object by the second constructor.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class Account extends BaseObject {
    @Nullable
    String accountDept;
    @Nullable
    String accountEmpl;
    @Nullable
    String accountId;
    @Nullable
    String accountPassword;
    @Nullable
    String accountVipNum;
    @Nullable
    String requestedCarClassId;

    //region Construction
    public Account() {
    }

    /**
     * Reads each of the six string keys from the JSON object. A key that is absent gives null
     * rather than an empty string, because null is passed as the fallback.
     */
    public Account(JSONObject responseJsonObject) {
        this();
        // A null JSON object is accepted and leaves every field null, the same as new Account().
        if (responseJsonObject != null) {
            this.accountDept = responseJsonObject.optString("accountDept", null);
            this.accountEmpl = responseJsonObject.optString("accountEmpl", null);
            this.accountId = responseJsonObject.optString("accountId", null);
            // The password is read as a plain string like the other keys, with no check or change
            // on the way in.
            this.accountPassword = responseJsonObject.optString("accountPassword", null);
            this.accountVipNum = responseJsonObject.optString("accountVipNum", null);
            this.requestedCarClassId = responseJsonObject.optString("requestedCarClassId", null);
        }
    }
    //endregion
    //region Getters And Setters

    @Nullable
    public String getAccountDept() {
        return accountDept;
    }

    /**
     * Each setter stores its value as given, null included, with no checks.
     */
    public void setAccountDept(@Nullable String accountDept) {
        this.accountDept = accountDept;
    }

    @Nullable
    public String getAccountEmpl() {
        return accountEmpl;
    }

    public void setAccountEmpl(@Nullable String accountEmpl) {
        this.accountEmpl = accountEmpl;
    }

    @Nullable
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(@Nullable String accountId) {
        this.accountId = accountId;
    }

    @Nullable
    public String getAccountPassword() {
        return accountPassword;
    }

    public void setAccountPassword(@Nullable String accountPassword) {
        this.accountPassword = accountPassword;
    }

    @Nullable
    public String getAccountVipNum() {
        return accountVipNum;
    }

    public void setAccountVipNum(@Nullable String accountVipNum) {
        this.accountVipNum = accountVipNum;
    }

    @Nullable
    public String getRequestedCarClassId() {
        return requestedCarClassId;
    }

    public void setRequestedCarClassId(@Nullable String requestedCarClassId) {
        this.requestedCarClassId = requestedCarClassId;
    }

    //endregion

}
