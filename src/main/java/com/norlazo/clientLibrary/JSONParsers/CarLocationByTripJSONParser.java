package com.norlazo.clientLibrary.JSONParsers;

import com.norlazo.clientLibrary.Modules.CarLocationByTrip;
import com.norlazo.clientLibrary.Modules.Location;
import com.norlazo.clientLibrary.Modules.PuInstructions;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONParser CarLocationByTrip call.
 *
 */
public class CarLocationByTripJSONParser extends JSONParser {

	public CarLocationByTripJSONParser(JSONObject response) {
		super(response);
	}

	/**
	 * Obtains car location by trip object representation.
	 * @see CarLocationByTrip
	 * @return CarLocationByTrip object.
	 */
	public CarLocationByTrip getCarLocationByTrip() {

		return new CarLocationByTrip(getData());
	}

	/**
	 * Returns the pickup instructions set in the object.
	 * @see PuInstructions
	 * @return The object representation of pickup instructions.
	 */
	public PuInstructions getPuInstructions() {

		PuInstructions pi = null;

		JSONObject data = getData();

		try {
			JSONObject JSONPuInstuctions = data.getJSONObject("puInstructions");

			pi = new PuInstructions(JSONPuInstuctions);
		} catch(JSONException e) {
			e.printStackTrace();
		}

		return pi;
	}

	/**
	 * Method obtains the string representing the message of the action performed from the system.
	 * @return The result message in String.
	 */
	public String getSystemMessage() {

		try {
			return getData().getJSONObject("result").getString("message");
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Method used to parse the latitude and longitude from the response.
	 * @see Location
	 * @return Location object representing the position coordinates.
	 */
	public Location getDriverLocation() {

		Location l = null;

		JSONObject data = getData();

		try {
			JSONObject location = data.getJSONObject("driverLocation");

			l = new Location(location);
		} catch(JSONException e) {
			e.printStackTrace();
		}

		return l;
	}

	/**
	 * Method obtains the current trip from the response.
	 * @return Trip object of the trip response.
	 */
	public Trip getCurrentTrip() {

		Trip t = null;

		JSONObject data = getData();

		try {
			JSONObject jsonTrip = data.getJSONObject("trip");

			t = new Trip(jsonTrip);
		} catch(JSONException e) {
			e.printStackTrace();
		}

		return t;
	}

	/**
	 * Method returning the route mode for updating the trip on the map.
	 * @return Route mode in string.
	 */
	public String getRouteMode() {

		JSONObject data = getData();

		try {
			return data.getString("routeMode");
		} catch(JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Method checks from the response if we should show the popup ui element.
	 * @return True to show the popup, false otherwise.
	 */
	public boolean isPuInstructions() {

		JSONObject data = getData();

		try {
			return data.getJSONObject("puInstructions").optBoolean("puInstructions", false);
		} catch(JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Method checks from the response if we should show
	 * the driver phone icon to call(text) or not.
	 * @return True to show the driver icon, false otherwise.
	 */
	public boolean showDriverPhone() {

		JSONObject data = getData();

		try {
			return data.getBoolean("showDriverPhone");
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
