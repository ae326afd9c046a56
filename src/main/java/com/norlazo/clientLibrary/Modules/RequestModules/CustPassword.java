/*
 * Carries a password change or reset request: the customer login id, the current password, the new
 * password entered in two fields and a reset flag. Parsing a payload only copies values; nothing
 * here compares the two new passwords or checks the current one.
 */
package com.norlazo.clientLibrary.Modules.RequestModules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class CustPassword extends BaseObject {

    /**
     * False unless a payload sets it, both when built empty and when the key is missing.
     */
    private boolean resetPassword;
    @Nullable
    private String newPassword1 = null;
    @Nullable
    private String newPassword2 = null;
    @Nullable
    private String custLoginId = null;
    @Nullable
    private String currentPassword = null;

    public CustPassword() {

    }

    public CustPassword(JSONObject obj) {
        this();
        if (obj != null) {
            resetPassword = obj.optBoolean("resetPassword", false);
            // The null fallback keeps each of these four fields null when its key is absent, so
            // their getters can return null.
            newPassword1 = obj.optString("newPassword1", null);
            newPassword2 = obj.optString("newPassword2", null);
            custLoginId = obj.optString("custLoginId", null);
            currentPassword = obj.optString("currentPassword", null);
        }
    }

    public boolean isResetPassword() {
        return resetPassword;
    }

    public void setResetPassword(boolean resetPassword) {
        this.resetPassword = resetPassword;
    }

    @Nullable
    public String getNewPassword1() {
        return newPassword1;
    }

    public void setNewPassword1(@Nullable String newPassword1) {
        this.newPassword1 = newPassword1;
    }

    @Nullable
    public String getCustLoginId() {
        return custLoginId;
    }

    public void setCustLoginId(@Nullable String custLoginId) {
        this.custLoginId = custLoginId;
    }

    @Nullable
    public String getCurrentPassword() {
        return currentPassword;
    }

    public void setCurrentPassword(@Nullable String currentPassword) {
        this.currentPassword = currentPassword;
    }

    @Nullable
    public String getNewPassword2() {
        return newPassword2;
    }

    public void setNewPassword2(@Nullable String newPassword2) {
        this.newPassword2 = newPassword2;
    }
}
