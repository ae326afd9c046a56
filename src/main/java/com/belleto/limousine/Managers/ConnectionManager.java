/*
 * Overrides getRoute to fetch directions JSON through the inherited serverRequest and report the
 * outcome to a ConnectionManagerDelegate on the UI thread. The request runs only with a non-null
 * context and when NetworkChangeListenerBroadcast.haveConnection is true; otherwise no callback is
 * made. The context is cast to Activity to post results, so callers must pass an Activity. The
 * delegate's fourth argument is true for transport failures and non-success HTTP codes, and false
 * once a successful body has been handled.
 */
package com.belleto.limousine.Managers;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.Managers.NetworkChangeListenerBroadcast;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager extends com.norlazo.clientLibrary.Managers.ConnectionManager {

    /**
     * Created eagerly when the class loads, as one shared instance.
     */
    public static ConnectionManager instance = new ConnectionManager();

    @Override
    public void getRoute(final Context ctx, String url, final ConnectionManagerDelegate delegate) {
        if (ctx != null && NetworkChangeListenerBroadcast.haveConnection) {


			/*
             * For log the request information
			 */
            final String requestUniqueId = ("An_" + String.valueOf(Calendar.getInstance().getTimeInMillis()));

            // 10 * 1000 gives a 10-second timeout; the request sends an empty JSON object.
            serverRequest.jsonRequest("getRoute", 10 * 1000, url, new JSONObject(), new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    if (e != null) {
                        GlobalFunctionManager.writeToLogFile(ctx, requestUniqueId, e.toString(), GlobalFunctionManager.logFileType.response, ConnectionType.GetRoute.toString());
                    }
                    ((Activity) ctx).runOnUiThread(() -> {
						/*
						 * Send output to delegate
						 */
                        if (delegate != null) {
                            delegate.connectionManagerDidReceiveResponse(null, false, ConnectionType.GetRoute, true);
                        }
                    });
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String output = "";
                        final ResponseBody body = response.body();
                        if (body != null) {
                            // The body is read on the callback thread, before switching to the UI
                            // thread. A missing body leaves output empty, so the JSON parse below
                            // throws and the delegate is told there is no data.
                            output = body.string();
                        }

						/* Show json in long messages */
                        GlobalFunctionManager.showLongLog("getRouteResponse", output);

						final String finalOutput = output;
                        ((Activity) ctx).runOnUiThread(() -> {
							try {
								JSONObject jsonObject = new JSONObject(finalOutput);

                                JSONArray routesArray = jsonObject.optJSONArray("routes");
                                if (routesArray != null) {
                                    // Only the first route is examined; an empty or missing routes
                                    // array falls through to the no-data call below.
                                    JSONObject routesObject = routesArray.optJSONObject(0);
                                    if (routesObject != null) {
								/*
								 * Send output to delegate
								 */
                                        if (delegate != null) {
                                            // getJSONObject throws rather than returning null when
                                            // overview_polyline is missing, so the flag is true
                                            // here and a missing polyline reaches the catch block,
                                            // which reports no data.
                                            delegate.connectionManagerDidReceiveResponse(jsonObject, routesObject.getJSONObject("overview_polyline") != null, ConnectionType.GetRoute, false);
                                        }
                                        // Returning keeps the fall-through no-data call from
                                        // firing a second time.
                                        return;
                                    }
                                }
								/*
								 * Send output to delegate
								 */
								if (delegate != null) {
									delegate.connectionManagerDidReceiveResponse(null, false, ConnectionType.GetRoute, false);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								if (delegate != null) {
									delegate.connectionManagerDidReceiveResponse(null, false, ConnectionType.GetRoute, false);
								}
							}
						});
                    } else {
                        // The body is never read on this path, so the response is closed here to
                        // release the connection.
                        response.close();
                        ((Activity) ctx).runOnUiThread(() -> {
                            /*
                             * Send output to delegate
                             */
                            if (delegate != null) {
                                delegate.connectionManagerDidReceiveResponse(null, false, ConnectionType.GetRoute, true);
                            }
                        });
                    }
                }
            });
        }
    }
}
