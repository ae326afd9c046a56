/*
 * Adds a helper that measures the distance in meters between two LatLng points by wrapping each in
 * an Android Location and calling distanceTo.
 */
package com.belleto.limousine.Managers;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class GlobalFunctionManager extends com.norlazo.clientLibrary.Managers.GlobalFunctionManager {


    public static float getDistanceBetweenTwoCoordinatesInMeters(LatLng firstLatLng, LatLng secondLatLng) {
        if (firstLatLng != null && secondLatLng != null) {
            Location firstLocation = new Location("");
            firstLocation.setLatitude(firstLatLng.latitude);
            firstLocation.setLongitude(firstLatLng.longitude);

            Location secondLocation = new Location("");
            secondLocation.setLatitude(secondLatLng.latitude);
            secondLocation.setLongitude(secondLatLng.longitude);

            return firstLocation.distanceTo(secondLocation);
        }

        // A null point on either side gives 0, the same result as two identical points.
        return 0;
    }
}
