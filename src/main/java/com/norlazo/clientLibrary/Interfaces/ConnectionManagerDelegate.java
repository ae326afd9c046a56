package com.norlazo.clientLibrary.Interfaces;

import com.norlazo.clientLibrary.Managers.ConnectionManager;

import org.json.JSONObject;

/**
 * Interface to delegate connection manager responses to callers.
 * Each method receives the Json object of the response, a boolean if the JSON was
 * returned from the cache, and further details about the call.
 *
 */
public interface ConnectionManagerDelegate {

	/**
	 * The fromCache flag tells the caller whether the JSON came from the cache. The success flag
	 * reports the outcome of the call given by connectionType.
	 */
	public void connectionManagerDidReceiveResponse(JSONObject jsonObject,
			boolean fromCache, ConnectionManager.ConnectionType connectionType, boolean success);

	/**
	 * Callback used for multiple calls, with a retry flag.
	 */
	public void connectionManagerDidReceiveMultipleCall(JSONObject jsonObject,
			boolean fromCache, boolean retry);

}
