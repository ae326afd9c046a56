/*
 * Parser that adds nothing to JSONParser; callers use its inherited result and data accessors.
 */
package com.norlazo.clientLibrary.JSONParsers;

import org.json.JSONObject;

public class CustRegisterJSONParser extends JSONParser {

	public CustRegisterJSONParser(JSONObject response) {
		super(response);
	}
}
