package com.norlazo.clientLibrary.JSONParsers;

import com.norlazo.clientLibrary.Modules.Airline;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Airline Parser to obtain airlines from response.
 *
 */
public class AirlineJSONParser extends JSONParser {
	
	
	public AirlineJSONParser(JSONObject response) {

		super(response);
	}
	
	/**
	 * Method obtains the list of airlines by airport specific.
	 * @param airportCode
	 * @return Airline List
	 */
	public ArrayList<String> getAirlineList(String airportCode){
		
		ArrayList<String> airlineList = new ArrayList<String>();
		
		JSONArray airlineArray;
		try {
			airlineArray = getData().getJSONObject("airlineListByAirport").getJSONObject(airportCode).getJSONArray("airlineList");
		
			for (int i = 0; i< airlineArray.length(); i++){
				airlineList.add(new Airline(airlineArray.getJSONObject(i)).getName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return airlineList;
	}
	
	/**
	 * Method returns the top airlines from the response.
	 * @return Top Airline List
	 */
	public ArrayList<String> getTopAirlineList(){
		ArrayList<String> airlineList = new ArrayList<String>();
		
		JSONArray airlineArray = null;
		try {
			airlineArray = getData().getJSONArray("airlineList");
		
			for (int i = 0; i< airlineArray.length(); i++){
				airlineList.add(new Airline(airlineArray.getJSONObject(i)).getName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return airlineList;
	}

}
