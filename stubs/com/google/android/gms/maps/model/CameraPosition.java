package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CameraPosition: where the map camera looks and how close.
 */
public final class CameraPosition {
    /**
     * Unlike Google Maps, this CameraPosition keeps no tilt or bearing, only target and zoom.
     */
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        if (target == null) {
            throw new NullPointerException("null camera target");
        }
        this.target = target;
        this.zoom = zoom;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
