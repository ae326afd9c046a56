package com.norlazo.clientLibrary.Modules;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class supports parsing display texts from JSON to Java.
 * The data is sent from the server as JSONArray of DisplayTextJson objects, which contain data of a certain string
 * that the applications uses
 */
public class DisplayTextParser {

    /**
     * This enum contains all the possible display text ids that are used
     */
    public enum DisplayTextId {
        FARE_PRICE_QUOTE, // Taxi driver provided a price quote
        FARE_BASIC_DESC, // Basic/Before trip provision text
        FARE_ALL_INCLUSIVE_DESC, // All inclusive trip provisions text
        FOP_TYPE_BASIC_DESC, // CC tokenized text
        FOP_TYPE_ALL_INCLUSIVE_DESC, // All inclusive text
        FOP_TYPE_AUTO_CHRG_DESC, // Auto charge
        CAR_LOCATION_MESSAGE, // Text for a car that has no gps
        ITINERARY_MESSAGE, // Message under past trip in trip history
        CONGESTION_FEE_DESC, // Message under a receipt of a trip that has congestion-fee
        PRICE_LIST_QUOTE // Quote from after Arrival price list
    }

    /**
     * This function is used to parse the JsonArray that contains all the DisplayTextJson to a HashMap of DisplayTextId->Text
     * @param jsonArray the JsonArray we received and want to parse
     * @return a HashMap containing DisplayTextId->The text of this id
     */
    public static HashMap<DisplayTextParser.DisplayTextId, String> parseDisplayTextArray(JSONArray jsonArray) {
        // Every id starts mapped to "", so callers can read any key without a null check. Ids the
        // server omits, or sends with empty text, keep that default.
        HashMap<DisplayTextParser.DisplayTextId, String> displayTextsMap = initializeMapWithDefaultValues();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject displayText = jsonArray.optJSONObject(i);

                // Elements that are not JSON objects are skipped, so one bad entry doesn't stop
                // the rest of the array from being parsed.
                if (displayText == null) {
                    continue;
                }

                try {
                    // valueOf needs the exact constant name. A missing id gives "" and an unknown
                    // id throws IllegalArgumentException. The catch below drops only that entry.
                    DisplayTextParser.DisplayTextId displayTextId = DisplayTextParser.DisplayTextId.valueOf(displayText.optString("id"));
                    // getString throws JSONException when "text" is absent. If the same id appears
                    // twice, a later non-empty text overwrites the earlier one.
                    String value = displayText.getString("text");

                    //If the text is empty, we don't want to put the empty string in our value map
                    if (!value.isEmpty())
                        displayTextsMap.put(displayTextId, value);
                } catch (IllegalArgumentException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return displayTextsMap;
    }

    /**
     * initialize the map of texts to have all the keys of DisplayTextId with empty-string default values
     * @return the newly created map containing DisplayTextId and String
     */
    private static HashMap<DisplayTextId, String> initializeMapWithDefaultValues() {
        // Capacity 10 rounds up to 16 buckets with a resize threshold of 12, so the ten ids below
        // fit without rehashing.
        HashMap<DisplayTextId,String> displayTextsMap = new HashMap<>(10);

        // This list must cover every DisplayTextId constant. An id left out here reads as null
        // when the server doesn't send it.
        displayTextsMap.put(DisplayTextId.FARE_PRICE_QUOTE, "");
        displayTextsMap.put(DisplayTextId.FARE_BASIC_DESC, "");
        displayTextsMap.put(DisplayTextId.FARE_ALL_INCLUSIVE_DESC, "");
        displayTextsMap.put(DisplayTextId.FOP_TYPE_BASIC_DESC, "");
        displayTextsMap.put(DisplayTextId.FOP_TYPE_ALL_INCLUSIVE_DESC, "");
        displayTextsMap.put(DisplayTextId.FOP_TYPE_AUTO_CHRG_DESC, "");
        displayTextsMap.put(DisplayTextId.CAR_LOCATION_MESSAGE, "");
        displayTextsMap.put(DisplayTextId.ITINERARY_MESSAGE, "");
        displayTextsMap.put(DisplayTextId.CONGESTION_FEE_DESC, "");
        displayTextsMap.put(DisplayTextId.PRICE_LIST_QUOTE, "");

        return displayTextsMap;
    }

}
