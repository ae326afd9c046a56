package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' Marker. It lives in its map's marker list until removed, and tells
 * its map (through onChange) when its info window is shown or hidden.
 */
public final class Marker {
    private final List<Marker> owner;
    private final Runnable onChange;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float rotation;
    private final String title;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> owner, Runnable onChange) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position given");
        }
        this.owner = owner;
        this.onChange = onChange;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        rotation = options.rotation;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        if (infoWindowShown) {
            onChange.run();
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * The icon, anchor and rotation are only stored and nothing is drawn, so unlike in Google Maps
     * they change nothing on screen.
     */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void remove() {
        infoWindowShown = false;
        if (owner.remove(this)) {
            onChange.run();
        }
    }

    public void showInfoWindow() {
        if (owner.contains(this)) {
            infoWindowShown = true;
            onChange.run();
        }
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            onChange.run();
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
