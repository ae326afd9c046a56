package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' Polyline: a line kept in its map's list until removed.
 */
public final class Polyline {
    private final List<Polyline> owner;
    private List<LatLng> points;
    /**
     * Unlike Google Maps' Polyline, the width, color and geodesic here can't be read or changed.
     */
    private final float width;
    private final int color;
    private final boolean geodesic;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        geodesic = options.geodesic;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void remove() {
        owner.remove(this);
    }
}
