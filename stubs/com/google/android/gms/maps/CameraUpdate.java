package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps' CameraUpdate: one of a whole camera position, a point with a zoom,
 * or a box to fit (worked out by the map, which knows its size).
 */
public final class CameraUpdate {
    final CameraPosition position;
    final LatLng latLng;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(CameraPosition position, LatLng latLng, float zoom, LatLngBounds bounds, int padding) {
        this.position = position;
        this.latLng = latLng;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
