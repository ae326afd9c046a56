/*
 * Lazily created singleton that builds Google Directions API request URLs from an origin, a
 * destination and an optional waypoint, appending a key read from string resources.
 */
package com.belleto.limousine.Managers;

import android.content.Context;

import com.belleto.limousine.R;
import com.google.android.gms.maps.model.LatLng;

public class LocationAndMapManager extends com.norlazo.clientLibrary.Managers.LocationAndMapManager {

    public static LocationAndMapManager instance;

    public static LocationAndMapManager getInstance() {
        if (instance == null) {
            instance = new LocationAndMapManager();
            return instance;
        }
        return instance;
    }
    public String getMapsApiDirectionsUrl(Context ctx, LatLng originLatLng, LatLng destinationLatLng, LatLng waypointLatLng, boolean shouldUseWaypoint) {
        // A null context yields an empty string instead of a URL.
        if (ctx == null) return "";

        String strOrigin = "origin=" + originLatLng.latitude + "," + originLatLng.longitude;
        String strDestination = "destination=" + destinationLatLng.latitude + "," + destinationLatLng.longitude;
        // The waypoint part brings its own trailing &, so with no waypoint, origin 1.5,2.5 and
        // destination 3,4 give origin=1.5,2.5&destination=3.0,4.0&key= followed by the key.
        String strWaypoint = shouldUseWaypoint ? "waypoints=" + waypointLatLng.latitude + "," + waypointLatLng.longitude +
                "&" : "";

        String key = "key=" + ctx.getResources().getString(R.string.google_places_server_key);
        String params = strOrigin + "&" + strDestination +
                "&" + strWaypoint + key;

        return "https://maps.googleapis.com/maps/api/directions/json?" + params;
    }
}
