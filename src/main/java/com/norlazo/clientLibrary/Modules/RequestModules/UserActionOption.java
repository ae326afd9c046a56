/*
 * Holds one selectable choice of a user action: its id, its text and whether picking it aborts.
 */
package com.norlazo.clientLibrary.Modules.RequestModules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class UserActionOption extends BaseObject{

    private boolean abort;
    private int optionID;
    @Nullable
    private String optionText = null;

    /**
     * The other constructor is package-private, so these objects can be created only by code in
     * this package, such as the UserAction parser.
     */
    private UserActionOption() {
    }

    UserActionOption(JSONObject obj) {
        this();
        // A null payload leaves abort false, optionID 0 and optionText null.
        if (obj != null) {
            abort = obj.optBoolean("abort", false);
            optionID = obj.optInt("optionID", 0);
            optionText = obj.optString("optionText", null);
        }
    }

    public boolean isAbort() {
        return abort;
    }

    public void setAbort(boolean abort) {
        this.abort = abort;
    }

    public int getOptionID() {
        return optionID;
    }

    public void setOptionID(int optionID) {
        this.optionID = optionID;
    }

    @Nullable
    public String getOptionText() {
        return optionText;
    }

    public void setOptionText(@Nullable String optionText) {
        this.optionText = optionText;
    }
}
