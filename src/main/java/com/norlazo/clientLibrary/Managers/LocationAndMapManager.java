/*
 * Builds Google Directions web-service URLs and decodes encoded polylines into lists of LatLng
 * points. Both are reached through a singleton that is created on first use and holds no state.
 * The URL reads its API key from a string resource, which is why it needs a Context.
 */
package com.norlazo.clientLibrary.Managers;

import android.content.Context;
import android.util.Log;

import com.norlazo.clientLibrary.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LocationAndMapManager {

    public static LocationAndMapManager instance;


    protected LocationAndMapManager() {
        // Exists only to defeat instantiation.
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static LocationAndMapManager getInstance() {
        if (instance == null) {
            instance = new LocationAndMapManager();
        }
        return instance;
    }


    public String getMapsApiDirectionsUrl(Context context, double latitude, double longitude, double toLatitude, double toLongiude) {
        // Without a context the key cannot be read, so an empty string is returned.
        if (context == null) return "";
        // Origin of route
        LatLng origin = new LatLng(latitude, longitude);

        // Destination of route
        LatLng dest = new LatLng(toLatitude, toLongiude);

        // Building the parameters to the web service
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Coordinates are printed with Double's default text form, so 10.5 and 20.25 become
        // "destination=10.5,20.25".
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor parameter
        String sensor = "sensor=false";

        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        String key = "key=" + context.getResources().getString(R.string.google_places_server_key);

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters + "&" + key;

        Log.d("getRouteUrl", "getMapsApiDirectionsUrl: " + url);

        return url;

    }

    /**
     * Decodes the encoded polyline format. Each character minus 63 gives a 6-bit value: the low 5
     * bits are data, and the 0x20 bit means more characters follow. Latitude and longitude
     * alternate, each a delta from the previous point. An empty string gives an empty list.
     */
    public List<LatLng> decodePoly(String encoded) {

        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // A set low bit means a negative value. 'A' gives 2, so the delta is +1; 'B' gives 3,
            // so the delta is ~1 = -2. "AB" therefore decodes to one point at 0.00001, -0.00002.
            int dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lng += dlng;

            // The running totals are in units of 1e-5 degrees, which is why they are divided by
            // 1E5.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }
        return poly;
    }
}
