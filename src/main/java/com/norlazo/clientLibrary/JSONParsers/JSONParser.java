package com.norlazo.clientLibrary.JSONParsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for json parser classes.
 *
 */
public class JSONParser {

	String TAG = "JSONParser";

	public JSONObject response;

	public JSONParser(JSONObject response) {
		this.response = response;
	}

	/**
	 * Method to get the JSONObject of the json response data.
	 * @return The JSONObject.
	 */
	public JSONObject getData() {

		JSONObject data = new JSONObject();

		if(response != null) {
			try {
				JSONArray results = response.optJSONArray("results");
				if(results != null) {
					JSONObject results1 = results.optJSONObject(0);
					data = results1.getJSONObject("data");

				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	/**
	 * Method to obtain an empty string if there is no result code in the response.
	 * @return The json error code of the service call.
	 */
	public String getResultCode() {

		try {
			return getResult().optString("code", "");
		} catch(Exception e) {
			return "";
		}
	}

	/**
	 * Method to return the message that represents the error message.
	 * @return The error message.
	 */
	public String getResultMessage() {

		try {
			return getResult().optString("message", "");
		} catch(Exception e) {
			return "";
		}
	}

	/**
	 * Method to return the title that represents the error title.
	 * @return The error title.
	 */
	public String getResultTitle() {

		try {
			return getResult().optString("title", null);
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Method returns the field type parameter in the result.
	 * @return The field from the response.
	 */
	public String getResulfild() {

		try {
			return getResult().optString("field", "");
		} catch(Exception e) {
			return "";
		}
	}

	/**
	 * Method to retrieve the frequency of refresh to be used during realtime service calls for cars/trip.
	 * @return The refresh frequency.
	 */
	public int getRefreshFrequency() {

		try {
			return getResult().optInt("refreshFrequency", 10000);
		} catch(Exception e) {
			return 10000;
		}
	}

	/**
	 * Method returns the Json Object found in data, in a tag called "result".
	 * @return The JSONObject result.
	 */
	public JSONObject getResult() {

		try {
			return getData().optJSONObject("result");
		} catch(Exception e) {
			return null;
		}
	}
}
