/*
 * Parser that adds nothing to JSONParser; callers use its inherited result and data accessors.
 */
package com.norlazo.clientLibrary.JSONParsers;

import org.json.JSONObject;

public class CustArrivedJSONParser extends JSONParser {

	public CustArrivedJSONParser(JSONObject response) {
		super(response);
	}
}
