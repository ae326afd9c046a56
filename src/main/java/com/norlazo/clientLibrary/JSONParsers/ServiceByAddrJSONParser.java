package com.norlazo.clientLibrary.JSONParsers;

import com.norlazo.clientLibrary.Modules.Airport;
import com.norlazo.clientLibrary.Modules.CarReadyForService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSONParser of service by address call.
 *
 */
public class ServiceByAddrJSONParser extends JSONParser {

	String TAG = "ServiceParser";
	/**
	 * This field shadows the base field; both hold the same response object.
	 */
	JSONObject response;

	public ServiceByAddrJSONParser(JSONObject response) {
		super(response);
		this.response = response;
	}

	/**
	 * Method to obtain the time the closest car is available to service.
	 * @return The closest car time.
	 */
	public int getClosestCarTime() {

		try {
			JSONArray results = response.getJSONArray("results");
			JSONObject d = results.getJSONObject(0).getJSONObject("data");
			JSONObject c = d.getJSONObject("carList");

			if(c.getInt("closestCar") != 0) {
				return c.getInt("closestCar");
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Method returns the refresh time for updating the cars on the map.
	 *
	 * @return The refresh time in milliseconds.
	 */
	public int getCarRefreshTime() {

		int refreshTime = 10000;

		try {
			JSONObject r = getData().getJSONObject("result");
			refreshTime = r.getInt("refreshFrequency");
		} catch(Exception e) {
			e.printStackTrace();
		}
		return refreshTime;
	}

	/**
	 * Method to get the available cars in the area.
	 * @see CarReadyForService
	 * @return Car List.
	 */
	public ArrayList<CarReadyForService> getAvailableCars() {

		ArrayList<CarReadyForService> cars = new ArrayList<CarReadyForService>();

		try {
			JSONArray results = response.getJSONArray("results");
			JSONObject d = results.getJSONObject(0).getJSONObject("data");
			JSONObject cl = d.getJSONObject("carList");
			JSONArray carArray = cl.getJSONArray("carList");

			for(int i = 0; i < carArray.length(); i++) {
				cars.add(new CarReadyForService(carArray.getJSONObject(i)));
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		return cars;
	}

	/**
	 * Method checks the response for invalid addresses.
	 * @return True if the address entered is invalid, false otherwise.
	 */
	public boolean invalidAddressSpecified() {

		if(getAvailableCars().size() == 0) {
			try {
				JSONObject results = response.getJSONArray("results").getJSONObject(0);
				JSONObject data = results.getJSONObject("data");
				JSONObject carList = data.getJSONObject("carList");
				JSONObject resultJsonObj = carList.getJSONObject("result");

				String resultCode = resultJsonObj.getString("code");
				String resultMessage = resultJsonObj.getString("message");

				if(resultMessage.equals("Invalid Address Specified.") && resultCode.equals("ERROR")) {

					return true;
				} else {

					return false;
				}

			} catch(Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		return false;
	}

	/**
	 * Method to parse nearby airports from the response.
	 * @see Airport
	 * @return The airports in an area.
	 */
	public ArrayList<Airport> getNearbyAirports() {

		ArrayList<Airport> airports = new ArrayList<Airport>();

		try {
			JSONArray results = response.getJSONArray("results");
			JSONObject resultJSONObject = results.getJSONObject(0);
			JSONObject serviceByAddress = resultJSONObject.getJSONObject("data");
			JSONObject jsonAirportList = serviceByAddress.getJSONObject("airportList");
			if(jsonAirportList != null) {

				JSONArray jsonAirportArray = jsonAirportList.getJSONArray("airportList");

				for(int x = 0; jsonAirportArray.length() > x; x++) {

					airports.add(new Airport(jsonAirportArray.getJSONObject(x)));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return airports;
	}

	/**
	 * Method checks the response to see if address pricing is supported.
	 * @return True if address pricing is supported, false otherwise.
	 */
	public boolean isAddressPriceSupported() {
		boolean priceModified = false;
		try {
			priceModified = getData().getBoolean("addrPriceSupported");
		} catch(Exception e) {
			e.printStackTrace();
		}

		return priceModified;
	}
}
