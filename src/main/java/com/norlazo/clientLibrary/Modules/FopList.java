/*
 * Holds the FopType and TipOption lists and the display texts the server returns. The constructor
 * fills the display texts through DisplayTextParser and builds one FopType or TipOption per array
 * entry. The description getters then look the texts up by DisplayTextId.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FopList extends BaseObject {
    @Nullable
    private FopType[] fopTypesList;
    /**
     * Starts as the parser's defaults, with every DisplayTextId mapped to "", so the getters
     * return "" rather than null when no texts were sent.
     */
    private HashMap<DisplayTextParser.DisplayTextId, String> displayTextsMap = DisplayTextParser.parseDisplayTextArray(null);
    @Nullable
    private TipOption[] tipOptionsList;
    /**
     * Stays 2, because no constructor or setter changes it.
     */
    private int tipOptionDefaultSeq = 2;

    public FopList() {
    }

    public FopList(JSONObject response) {
        this();
        displayTextsMap = DisplayTextParser.parseDisplayTextArray(null);
        if (response != null) {
            // Ids absent from displayTextList, or sent with empty text, keep their "" default.
            displayTextsMap = DisplayTextParser.parseDisplayTextArray(response.optJSONArray("displayTextList"));

            // Without the key the list stays null. An entry that is not a JSON object still yields
            // an element, built from null.
            JSONArray tipOptionsJsonArr = response.optJSONArray("tipOptions");
            if (tipOptionsJsonArr != null) {
                tipOptionsList = new TipOption[tipOptionsJsonArr.length()];
                for (int i = 0; i < tipOptionsJsonArr.length(); i++) {
                    tipOptionsList[i] = new TipOption(tipOptionsJsonArr.optJSONObject(i));
                }
            }

            JSONArray fopTypesJsonArr = response.optJSONArray("fopTypeList");
            if (fopTypesJsonArr != null) {
                fopTypesList = new FopType[fopTypesJsonArr.length()];
                for (int i = 0; i < fopTypesJsonArr.length(); i++) {
                    fopTypesList[i] = new FopType(fopTypesJsonArr.optJSONObject(i));
                }
            }
        }
    }

    @Nullable
    public String getAutoChargeDesc() {
        return displayTextsMap.get(DisplayTextParser.DisplayTextId.FOP_TYPE_AUTO_CHRG_DESC);
    }

    public TipOption[] getTipOptions() {
        return tipOptionsList;
    }

    @Nullable
    public String getFareBasicDesc() {
        // Reads FOP_TYPE_BASIC_DESC, not FARE_BASIC_DESC.
        return displayTextsMap.get(DisplayTextParser.DisplayTextId.FOP_TYPE_BASIC_DESC);
    }

    public FopType[] getFopTypes() {
        return fopTypesList;
    }

    @Nullable
    public String getFareAllInclusiveDesc() {
        return displayTextsMap.get(DisplayTextParser.DisplayTextId.FOP_TYPE_ALL_INCLUSIVE_DESC);
    }

    public int getTipOptionDefaultSeq() {
        return tipOptionDefaultSeq;
    }
}
