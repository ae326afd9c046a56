/*
 * Holds one route point as a map position and a float distance, and reads the position back as
 * (0,0) when none is set.
 */
package com.belleto.limousine.Modules;

import com.google.android.gms.maps.model.LatLng;

public class Step {
    private LatLng position;
    private float distanceFromNextStop;

    public Step(){

    }

    public Step(LatLng pos){
        position = pos;
    }

    public LatLng getPosition() {
        // A null position falls back to a new (0,0) point, so toString and callers never get null.
        return position != null ? position : new LatLng(0,0);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getDistance() {
        return distanceFromNextStop;
    }

    public void setDistance(float distance) {
        this.distanceFromNextStop = distance;
    }

    @Override
    public String toString() {
        return getPosition().toString();
    }
}
