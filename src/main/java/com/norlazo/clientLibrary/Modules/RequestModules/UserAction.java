/*
 * Describes one prompt returned in a response: an id, a message, a list of choices and the id of
 * the chosen one. The JSON constructor builds the choice array element by element from the
 * payload.
 */
package com.norlazo.clientLibrary.Modules.RequestModules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAction extends BaseObject{

    private int actionID;
    @Nullable
    private String actionMessage;
    @Nullable
    private UserActionOption[] options;
    private int selectedOptionID;

    public UserAction() {
    }

    public UserAction(JSONObject obj) {

        if (obj != null) {
            actionID = obj.optInt("actionID", 0);
            actionMessage = obj.optString("actionMessage", null);

            // options stays null when the key is missing, while an empty JSON array gives an empty
            // Java array.
            JSONArray array = obj.optJSONArray("options");
            if (array != null) {
                options = new UserActionOption[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject returns null for a non-object entry, which yields an option
                    // with abort false, id 0 and null text rather than a gap in the array.
                    options[i] = new UserActionOption(array.optJSONObject(i));
                }
            }
            // Both ids are 0 when their keys are absent, the same as on an object built empty.
            selectedOptionID = obj.optInt("selectedOptionID", 0);
        }
    }

    public int getActionID() {
        return actionID;
    }

    public void setActionID(int actionID) {
        this.actionID = actionID;
    }

    @Nullable
    public String getActionMessage() {
        return actionMessage;
    }

    public void setActionMessage(@Nullable String actionMessage) {
        this.actionMessage = actionMessage;
    }

    public UserActionOption[] getOptions() {
        return options;
    }

    public void setOptions(@Nullable UserActionOption[] options) {
        this.options = options;
    }

    public int getSelectedOptionID() {
        return selectedOptionID;
    }

    public void setSelectedOptionID(int selectedOptionID) {
        this.selectedOptionID = selectedOptionID;
    }
}
