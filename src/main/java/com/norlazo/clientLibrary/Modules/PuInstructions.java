/*
 * Holds pickup-instruction data: an on/off flag, a provider, two telephone strings and free text.
 * The no-arg constructor keeps the field initializers. The JSON constructor overwrites every
 * field, so its missing-key fallbacks (false, null, "") replace those initial values.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class PuInstructions extends BaseObject
{
    /**
     * These initial values remain only for objects made with the no-arg constructor or built from
     * null JSON.
     */
    private boolean puInstructions = true;
    @Nullable
    private String puInstructionsProvider = "puInstructionsProvider";
    private String puInstructionsTel1 = "puTel1";
    private String puInstructionsTel2 = "puTel2";
    private String puInstructionsText = "";

    public PuInstructions()
    {

    }

    public PuInstructions(JSONObject jsonObject)
    {
        this();

        if (jsonObject != null)
        {
            // The flag is read from the key "puInstruction". If that key is missing, the flag
            // becomes false even though the field starts as true.
            this.puInstructions = jsonObject.optBoolean("puInstruction", false);

            // The provider falls back to null, and the telephone and text fields fall back to an
            // empty string. After this constructor, only the provider getter can return null
            // unless a setter stores null.
            this.puInstructionsProvider = jsonObject.optString("puInstructionsProvider", null);
            this.puInstructionsTel1 = jsonObject.optString("puInstructionsTel1", "");
            this.puInstructionsTel2 = jsonObject.optString("puInstructionsTel2", "");
            this.puInstructionsText = jsonObject.optString("puInstructionsText", "");
        }
    }

    public boolean isPuInstructions() {
        return puInstructions;
    }

    public void setPuInstructions(boolean puInstructions) {
        this.puInstructions = puInstructions;
    }

    @Nullable
    public String getPuInstructionsProvider() {
        return puInstructionsProvider;
    }

    public void setPuInstructionsProvider(@Nullable String puInstructionsProvider) {
        this.puInstructionsProvider = puInstructionsProvider;
    }

    public String getPuInstructionsTel1() {
        return puInstructionsTel1;
    }

    public void setPuInstructionsTel1(String puInstructionsTel1) {
        this.puInstructionsTel1 = puInstructionsTel1;
    }

    public String getPuInstructionsTel2() {
        return puInstructionsTel2;
    }

    public void setPuInstructionsTel2(String puInstructionsTel2) {
        this.puInstructionsTel2 = puInstructionsTel2;
    }

    public String getPuInstructionsText() {
        return puInstructionsText;
    }

    public void setPuInstructionsText(String puInstructionsText) {
        this.puInstructionsText = puInstructionsText;
    }
}
