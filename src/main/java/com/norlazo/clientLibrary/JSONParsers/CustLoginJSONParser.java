/*
 * Maps the data object of a login response onto a Cust through its setters, while the credentials
 * accessor ignores the response and returns the shared Credentials instance.
 */
package com.norlazo.clientLibrary.JSONParsers;

import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.RequestModules.Phone;

import org.json.JSONObject;

/**
 * JSON parser for login requests.
 *
 */
public class CustLoginJSONParser extends JSONParser {

	public CustLoginJSONParser(JSONObject response) {
		super(response);
	}

	/**
	 * Method returns the shared credentials instance.
	 * @return The credentials.
	 */
	public Credentials updateCredentials() {

		return Credentials.getInstance();
	}

	/**
	 * Method obtains the Cust object representation from the response.
	 * @see Cust
	 * @return Cust object.
	 */
	public Cust getCust() {

		// getData yields an empty object when results are absent, so the first getBoolean throws
		// and nothing is set.
		JSONObject data = getData();

		Cust cust = new Cust();

		// Setters run in order in one try, so the first missing or mistyped key stops the rest; no
		// lastName leaves it and all later fields unset, yet the Cust is returned.
		try {
			cust.setAutoPostToCalendar(data.getBoolean("autoPostToCalendar"));
			cust.setDebugUser(data.getBoolean("debugUser"));
			cust.setEmailAddr(data.getString("emailAddr"));
			cust.setFirstName(data.getString("firstName"));
			cust.setGuestUser(data.getBoolean("guestUser"));
			cust.setLastName(data.getString("lastName"));
			cust.setLoginId(data.getString("loginId"));
			cust.setPassword(data.getString("password"));

			// Both phones are built before either is set, so a missing phoneIce also leaves phone
			// unset.
			Phone p = new Phone(data.getJSONObject("phone"));
			Phone p2 = new Phone(data.getJSONObject("phoneIce"));

			cust.setPhone(p);
			cust.setPhoneIce(p2);
			cust.setPictureUrl(data.getString("pictureUrl"));
			cust.setRewardProgramId(data.getInt("rewardProgramId"));
			cust.setRewardProgramMember(data.getString("rewardProgramMember"));
		} catch(Exception e) {
			e.printStackTrace();
		}

		return cust;
	}
}
