package com.norlazo.clientLibrary.JSONParsers;

import com.norlazo.clientLibrary.Modules.DisplayTextParser;
import com.norlazo.clientLibrary.Modules.Price;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSONParser for price list call.
 *
 */
public class PriceListJSONParser extends JSONParser {

    String TAG = "priceListParser";
    private ArrayList<Price> list;
    private HashMap<DisplayTextParser.DisplayTextId, String> displayTextMap = null;

    /**
     * All parsing happens here, once. A failure keeps the prices already added and leaves the rest
     * out.
     */
    public PriceListJSONParser(JSONObject response) {
        super(response);

        list = new ArrayList<Price>();

        this.response = response;

        // Sets the map before the try, so a failure before the display text list is read still
        // leaves the result of the null call rather than the field default.
        displayTextMap = DisplayTextParser.parseDisplayTextArray(null);

        try {
            // A null response throws here and is caught, leaving the price list empty.
            JSONArray results = response.getJSONArray("results");

            JSONObject data = results.getJSONObject(0).getJSONObject("data");

            JSONArray priceArray = data.getJSONArray("priceList");

            displayTextMap = DisplayTextParser.parseDisplayTextArray(data.optJSONArray("displayTextList"));

            for(int i = 0; i < priceArray.length(); i++) {
                list.add(new Price(priceArray.getJSONObject(i)));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the collection of prices from the price list service call.
     * @see Price
     * @return Price List.
     */
    public ArrayList<Price> getPricesList() {
        return list;
    }

    /**
     * Returns the map of display text items defined for the product.
     * @return DisplayText Map.
     */
    public HashMap<DisplayTextParser.DisplayTextId, String> getDisplayTextMap() {
        return displayTextMap;
    }
}
