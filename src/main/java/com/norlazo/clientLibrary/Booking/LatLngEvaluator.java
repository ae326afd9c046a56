/*
 * Interpolates a LatLng linearly between two positions for property animations.
 */
package com.norlazo.clientLibrary.Booking;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

public class LatLngEvaluator implements TypeEvaluator<LatLng> {

    @Override
    public LatLng evaluate(float fraction, LatLng startValue,
                           LatLng endValue) {
        // For example, fraction 0.25 from latitude 10 to 20 gives (20−10)·0.25+10 = 12.5.
        double lat = (endValue.latitude - startValue.latitude)
                * fraction + startValue.latitude;
        double lng = (endValue.longitude - startValue.longitude)
                * fraction + startValue.longitude;
        return new LatLng(lat, lng);
    }
}
