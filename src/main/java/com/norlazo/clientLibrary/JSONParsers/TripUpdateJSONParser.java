package com.norlazo.clientLibrary.JSONParsers;

import org.json.JSONObject;

/**
 * JSONParser for Trip call(book or update).
 *
 */
public class TripUpdateJSONParser extends JSONParser {

	public TripUpdateJSONParser(JSONObject response) {
		super(response);
	}

	/**
	 * Method to obtain the tripId from the response.
	 * @return Trip ID.
	 */
	public int getTripConfimationId() {

		try {
			JSONObject data = getData();
			return data.getInt("tripId");
		} catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * If cust saved auto post to calendar.
	 * @return Boolean
	 */
	public boolean saveToCalander() {

		boolean isTrue = false;

		try {
			JSONObject results = getData();
			JSONObject cust = results.getJSONObject("cust");
			isTrue = cust.getBoolean("autoPostToCalendar");
		} catch(Exception e) {
			e.printStackTrace();
		}

		return isTrue;
	}
}
