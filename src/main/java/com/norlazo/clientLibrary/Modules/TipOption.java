/*
 * Holds one tip choice: a fixed amount, a description and a percentage, read from a JSON object.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class TipOption extends BaseObject
{
    @Nullable
    private Double tipAmt;
    @Nullable
    private String tipDescription;
    @Nullable
    private Double tipPct;

    public TipOption()
    {

    }

    public TipOption(JSONObject jsonObject)
    {
        this();

        if (jsonObject != null)
        {
            // Missing or non-numeric amounts become 0.0, so after this constructor tipAmt and
            // tipPct are non-null. They are null only on the no-arg path or after a setter stores
            // null.
            this.tipAmt = jsonObject.optDouble("tipAmt", 0.00d);
            this.tipDescription = jsonObject.optString("tipDescription", null);
            this.tipPct = jsonObject.optDouble("tipPct", 0.00d);
        }
    }

    @Nullable
    public Double getTipAmt() {
        return tipAmt;
    }

    public void setTipAmt(@Nullable Double tipAmt) {
        this.tipAmt = tipAmt;
    }

    @Nullable
    public String getTipDescription() {
        return tipDescription;
    }

    public void setTipDescription(@Nullable String tipDescription) {
        this.tipDescription = tipDescription;
    }

    @Nullable
    public Double getTipPct() {
        return tipPct;
    }

    public void setTipPct(@Nullable Double tipPct) {
        this.tipPct = tipPct;
    }
}
