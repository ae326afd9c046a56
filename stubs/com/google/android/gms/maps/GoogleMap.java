/*
 * Only one-finger drags and taps are handled. Unlike Google Maps, there is no pinch zoom, fling,
 * rotation or tilt, and animateCamera jumps to the target at once without animating.
 */
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap. It draws no map: it keeps the markers, polylines, camera,
 * padding and listeners it is given. Camera moves take effect at once and are followed by one
 * camera-idle call on the main looper. On its view (Web Mercator, 256 dp tiles) a drag moves the
 * camera, a tap reports the marker or the point under the finger, and a shown info window's view
 * is put in the map view above its marker.
 */
public final class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final ViewGroup view;
    private final float density;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable idle = () -> {
        if (this.onCameraIdleListener != null) this.onCameraIdleListener.onCameraIdle();
    };
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Rect padding = new Rect();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    boolean indoorEnabled = true;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private Marker shownMarker;
    private View infoWindow;
    private float downX, downY, lastX, lastY;
    private boolean moved;

    GoogleMap(ViewGroup view) {
        this.view = view;
        density = view.getResources().getDisplayMetrics().density;
        view.setOnTouchListener((v, event) -> onTouch(event));
    }

    void deliver(final OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(this));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, this::infoWindowChanged);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        camera = resolve(update);
        placeInfoWindow();
        handler.removeCallbacks(idle);
        handler.post(idle);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        return enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.position != null) return new CameraPosition(update.position.target, clampZoom(update.position.zoom));
        if (update.latLng != null) return new CameraPosition(update.latLng, clampZoom(update.zoom));
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0."
                    + " Most likely, layout has not yet occurred for the map view.");
        }
        double[] sw = project(update.bounds.southwest);
        double[] ne = project(update.bounds.northeast);
        double spanX = ne[0] - sw[0];
        if (spanX < 0) spanX += 1;
        double spanY = sw[1] - ne[1];
        double width = view.getWidth() - padding.left - padding.right - 2.0 * update.padding;
        double height = view.getHeight() - padding.top - padding.bottom - 2.0 * update.padding;
        double tile = 256.0 * density;
        double zoom = Math.min(log2(width / (tile * spanX)), log2(height / (tile * spanY)));
        if (width <= 0 || height <= 0) zoom = MIN_ZOOM;
        return new CameraPosition(unproject(sw[0] + spanX / 2, (sw[1] + ne[1]) / 2), clampZoom((float) zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Float.isNaN(zoom) ? MIN_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Web Mercator position as fractions of the world, x east and y south, both 0..1. */
    private static double[] project(LatLng point) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        return new double[]{point.longitude / 360.0 + 0.5, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    private static LatLng unproject(double x, double y) {
        y = Math.max(0, Math.min(1, y));
        return new LatLng(90.0 - 360.0 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI, (x - 0.5) * 360.0);
    }

    private double worldSize() {
        return 256.0 * density * Math.pow(2, camera.zoom);
    }

    private PointF centre() {
        return new PointF((padding.left + view.getWidth() - padding.right) / 2f,
                (padding.top + view.getHeight() - padding.bottom) / 2f);
    }

    private PointF toScreen(LatLng point) {
        double[] p = project(point);
        double[] c = project(camera.target);
        double dx = p[0] - c[0];
        dx -= Math.floor(dx + 0.5);
        PointF centre = centre();
        return new PointF((float) (centre.x + dx * worldSize()), (float) (centre.y + (p[1] - c[1]) * worldSize()));
    }

    private LatLng fromScreen(float x, float y) {
        double[] c = project(camera.target);
        PointF centre = centre();
        return unproject(c[0] + (x - centre.x) / worldSize(), c[1] + (y - centre.y) / worldSize());
    }

    private boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (!moved && Math.hypot(event.getX() - downX, event.getY() - downY) < slop) return true;
                moved = true;
                if (uiSettings.gesturesEnabled) {
                    PointF centre = centre();
                    camera = new CameraPosition(fromScreen(centre.x - (event.getX() - lastX),
                            centre.y - (event.getY() - lastY)), camera.zoom);
                    placeInfoWindow();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    tap(event.getX(), event.getY());
                } else if (uiSettings.gesturesEnabled) {
                    handler.removeCallbacks(idle);
                    handler.post(idle);
                }
                return true;
            default:
                return false;
        }
    }

    private void tap(float x, float y) {
        // A hit is a fixed box around the marker point: 24 dp to either side, from 48 dp above it
        // to 24 dp below. Google Maps instead uses the icon's drawn bounds and anchor.
        float reach = 24 * density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF p = toScreen(marker.getPosition());
            if (Math.abs(x - p.x) <= reach && y >= p.y - 2 * reach && y <= p.y + reach) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    moveCamera(new CameraUpdate(null, marker.getPosition(), camera.zoom, null, 0));
                }
                return;
            }
        }
        if (shownMarker != null) shownMarker.hideInfoWindow();
        if (onMapClickListener != null) onMapClickListener.onMapClick(fromScreen(x, y));
    }

    /** Only one info window shows at a time: a newly shown one hides the one before. */
    private void infoWindowChanged() {
        Marker shown = null;
        for (Marker marker : markers) {
            if (marker.isInfoWindowShown() && marker != shownMarker) shown = marker;
        }
        if (shown == null && shownMarker != null && shownMarker.isInfoWindowShown()) shown = shownMarker;
        Marker old = shownMarker;
        shownMarker = shown;
        if (old != null && old != shown) old.hideInfoWindow();
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindow = null;
        // Nothing is shown when there is no adapter, or when both adapter calls give null. Google
        // Maps then shows a default window with the marker's title and snippet.
        if (shown == null || infoWindowAdapter == null) return;
        View window = infoWindowAdapter.getInfoWindow(shown);
        if (window == null) window = infoWindowAdapter.getInfoContents(shown);
        if (window == null) return;
        if (window.getParent() instanceof ViewGroup) ((ViewGroup) window.getParent()).removeView(window);
        // The adapter's view is added as a live child here. Google Maps draws it once as an image,
        // so later changes to the view show here but not there.
        view.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoWindow = window;
        placeInfoWindow();
    }

    private void placeInfoWindow() {
        if (infoWindow == null || shownMarker == null) return;
        infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        PointF p = toScreen(shownMarker.getPosition());
        infoWindow.setTranslationX(p.x - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(p.y - infoWindow.getMeasuredHeight() - 40 * density);
    }
}
