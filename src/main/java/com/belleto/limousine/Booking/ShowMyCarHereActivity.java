/*
 * Shows the assigned car moving toward the pick-up or drop-off on a HERE map, with pick-up,
 * drop-off, own-location and car markers, a route line and a short fading trail behind the car.
 * requestRoute asks ConnectionManager for a route, and each result arrives in onRouteCalculated,
 * which queues it in pendingRoutes. Results are handled one at a time: handleRoute draws the
 * route, zooms once and starts animateCar, which chains one ValueAnimator per segment and calls
 * processNextRoute when its points run out. The routeIdle flag decides whether a new result starts
 * at once, and userTouched blocks camera moves until clearMap or onStop resets it. The map field
 * stays null until the engine reports initialization, and the marker, centering and zoom methods
 * return early until then.
 */
package com.belleto.limousine.Booking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.norlazo.clientLibrary.Booking.ShowMyCarActivity;
import com.norlazo.clientLibrary.Managers.ApiClient;
import com.norlazo.clientLibrary.Managers.AppUtils;
import com.norlazo.clientLibrary.Managers.DialogUtils;
import com.belleto.limousine.Managers.ConnectionManager;
import com.belleto.limousine.R;
import com.google.android.gms.maps.model.LatLng;
import com.here.android.mpa.common.CopyrightLogoPosition;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolygon;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapPolyline;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;
import config.Intents;
import testing.TestConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ShowMyCarHereActivity extends ShowMyCarActivity implements OnEngineInitListener, ApiClient.RoutingListener {
    AndroidXMapFragment mapFragment;
    private static String TAG = "ShowMyCarHereActivity";
    /**
     * Each marker reference is null while that marker is not on the map: showMarker fills it and
     * removeMarker clears it, and animateCar stops a route once the car reference becomes null.
     */
    private AtomicReference<MapMarker> carMarker = new AtomicReference<>();
    private AtomicReference<MapMarker> pickUpMarker = new AtomicReference<>();
    private AtomicReference<MapMarker> dropOffMarker = new AtomicReference<>();
    private AtomicReference<MapMarker> myLocationMarker = new AtomicReference<>();
    private Map map;
    /**
     * Route results that arrive while another route is still animating wait here, and
     * processNextRoute takes them in arrival order.
     */
    private Queue<RouteResult> pendingRoutes = new ConcurrentLinkedQueue<>();
    /**
     * Copied from isFinal in requestRoute; while false, handleRoute draws the route line but does
     * not animate the car.
     */
    private boolean routeEnabled;
    /**
     * True when no route is being handled. handleRoute sets it to false, processNextRoute sets it
     * back to true only when the queue is empty, and onRouteCalculated starts a route right away
     * only while it is true.
     */
    private AtomicBoolean routeIdle = new AtomicBoolean(true);
    /**
     * Set on the first touch of the map; it then stops centerMap, zoomToFit, zoomToRoute and
     * applyPadding from moving the camera until clearMap or onStop resets it.
     */
    private boolean userTouched = false;
    /**
     * Makes zoomToRoute fit the camera to only the first animated route after each clearMap or
     * onStop.
     */
    boolean zoomedToRoute;
    private MapPolyline routePolyline, trailPolyline;
    private ValueAnimator carAnimator,trailAnimator;
    /**
     * Recent animated car positions drawn as the trail; onCarMoved appends to it and trims it, and
     * onTrailAnimated shrinks it.
     */
    private ArrayList<GeoCoordinate> trailPoints = new ArrayList<>();
    private View mapContainer,bottomPanel;

    /**
     * Returns null for fewer than three points or when the map refuses the object. For the
     * "Driver" tracking type the line stays transparent and keeps the default width; otherwise the
     * trail is 6 dp in a 20% alpha colour and the route is 3 dp in solid red or blue, chosen by
     * isDropOff.
     */
    private MapPolyline createPolyline(List<GeoCoordinate> points, boolean isTrail) {
        if (points != null && points.size() > 2) {
            GeoPolygon geoPolygon = new GeoPolygon(points);
            MapPolyline route = new MapPolyline(geoPolygon);
            int lineColor = getResources().getColor(android.R.color.transparent);


            if (!trackingType.equals("Driver")) {
                if (isTrail) {
                    lineColor = isDropOff ? getResources().getColor(R.color.drop_off_rout_color_alpha_20) :
                            getResources().getColor(R.color.pick_up_rout_color_alpha_20);
                    route.setLineWidth(AppUtils.dpToPx(getResources(), 6));
                } else {
                    lineColor = isDropOff ? getResources().getColor(R.color.drop_off_red) :
                            getResources().getColor(R.color.pick_up_blue);
                    route.setLineWidth(AppUtils.dpToPx(getResources(), 3));
                }
            }
            route.setLineColor(lineColor);
            boolean success = map.addMapObject(route);
            if (success) return route;
            else return null;
        }
        return null;
    }

    /**
     * Consumes points from the front: each call animates from points[0] to points[1], and the end
     * listener removes the first entry of points and allPoints and calls this method again. With
     * fewer than two points left, or once the car marker is gone, it hands over to
     * processNextRoute.
     */
    private void animateCar(List<GeoCoordinate> points, int intervalTimeForUnitLengthInMillis, List<GeoCoordinate> allPoints) {
        if (points.size() < 2 || carMarker.get() == null) {
            processNextRoute();
            return;
        }
        GeoCoordinate start = points.get(0);
        GeoCoordinate end = points.get(1);
        Image carImage = new Image();
        // The bitmap is decoded again for each segment and rotated to the segment's bearing, so
        // the car faces its direction of travel.
        Bitmap originalCarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car);
        carImage.setBitmap(AppUtils.rotateBitmap(originalCarBitmap, bearing(start, end)));
        carMarker.get().setIcon(carImage);
        carMarker.get().setAnchorPoint(new PointF(carImage.getWidth() / 2f, (float) carImage.getHeight() / 2f));

        carAnimator = ValueAnimator.ofObject(new GeoCoordinateEvaluator(), start, end);
        carAnimator.setInterpolator(new LinearInterpolator());
        carAnimator.setStartDelay(0);
        // The duration scales with segment length: at 50 ms per metre, a 30 m segment takes 1500
        // ms.
        carAnimator.setDuration((long) (intervalTimeForUnitLengthInMillis * start.distanceTo(end)));
        carAnimator.addUpdateListener(animation -> {
            onCarMoved(allPoints, animation);
        });
        carAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (points.size() > 0) points.remove(0);
                if (allPoints.size() > 0) allPoints.remove(0);
                // Cleared before the recursive call so that carAnimator holds only the animator
                // that is running, which onStart and onStop resume and pause.
                carAnimator = null;
                animateCar(points, intervalTimeForUnitLengthInMillis, allPoints);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        carAnimator.start();
    }

    /**
     * The top padding is 80 dp and the bottom padding is 100 dp plus the bottom panel height, so
     * fitted content stays clear of the panel.
     */
    private void applyPadding() {
        if (map != null && bottomPanel != null && !userTouched){
            int bottom = AppUtils.dpToPx(getResources(), 100) + bottomPanel.getHeight();
            int top = AppUtils.dpToPx(getResources(), 80);
            map.setPadding(0,top,0,bottom);
        }

    }

    /**
     * Visible map height above the panel and its 100 dp margin. It relies on measured view
     * heights, which are 0 before layout.
     */
    private int mapHeight() {
        return mapContainer.getHeight() - bottomPanel.getHeight() - AppUtils.dpToPx(getResources(), 100);
    }

    /**
     * Fits the camera to the route geometry, leaving 80 dp of margin in each direction, and sets
     * zoomedToRoute first so later routes leave the camera alone.
     */
    private void zoomToRoute(List<GeoCoordinate> waypoints) {
        if (map == null || zoomedToRoute || userTouched){
            return;
        }
        zoomedToRoute = true;
        applyPadding();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels - AppUtils.dpToPx(getResources(), 80);
        int height = mapHeight() - AppUtils.dpToPx(getResources(), 80);


        map.zoomTo(GeoBoundingBox.getBoundingBoxContainingGeoCoordinates(waypoints),
                width, height, Map.Animation.NONE, -1f);
    }

    /**
     * Needs trailPolyline to exist. It replaces the whole geometry and reapplies the colour and 6
     * dp width on every call.
     */
    private void updateTrail(ArrayList<GeoCoordinate> points) {
        GeoPolygon geoPolygon = new GeoPolygon(points);
        trailPolyline.setGeoPolyline(geoPolygon);
        int lineColor = isDropOff ? getResources().getColor(R.color.drop_off_rout_color_alpha_20) :
                getResources().getColor(R.color.pick_up_rout_color_alpha_20);
        trailPolyline.setLineWidth(AppUtils.dpToPx(getResources(), 6));
        trailPolyline.setLineColor(lineColor);
    }

    /**
     * Starts the next queued route, or marks the pipeline idle when the queue is empty. An
     * exception from handleRoute is printed and not rethrown.
     */
    private void processNextRoute() {
        if (pendingRoutes.size() > 0) {
            try {
                RouteResult routeResult = pendingRoutes.poll();
                if (routeResult != null)
                    handleRoute(routeResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            routeIdle.set(true);
        }
    }

    private void handleRoute(RouteResult routeResult) {
        // Marked busy first, so results arriving while this route runs are only queued by
        // onRouteCalculated.
        routeIdle.set(false);
        if (routeResult == null || routeResult.getRoute() == null) {
            processNextRoute();
            return;
        }
        Route route = routeResult.getRoute();
        // Only the first route result creates the route line; onCarMoved reshapes it afterwards.
        if (routePolyline == null) {
            routePolyline = createPolyline(routeResult.getRoute().getRouteGeometry(), false);
        }
        // A route with one maneuver or none, a missing car marker, or a non-final request is
        // skipped without animation.
        if (routeResult.getRoute().getManeuvers().size() <= 1
                || carMarker.get() == null || !routeEnabled) {
            processNextRoute();
            return;
        }
        // allPoints starts with the route start and then holds the geometry of every maneuver
        // after the first; onCarMoved redraws the route line from it as the car moves.
        List<GeoCoordinate> allPoints = new ArrayList<>();
        allPoints.add(route.getStart());
        zoomToRoute(route.getRouteGeometry());
        Maneuver maneuver = route.getFirstManeuver();
        for (int i = 1; i < route.getManeuvers().size(); i++) {
            Maneuver m = route.getManeuvers().get(i);
            allPoints.addAll(m.getManeuverGeometry());
        }
        // The car animates only along the first maneuver's geometry, plus the middle waypoint when
        // the route has more than two waypoints (a stop).
        List<GeoCoordinate> points = new ArrayList<>(maneuver.getManeuverGeometry());
        int speedMeter = TestConfig.isTestingOn ? TestConfig.testingSpeed : settings.getUpdateInterval();
        int intervalTimeForUnitLengthInMillis = 0;
        if (maneuver.getDistanceToNextManeuver() > 0) {
            // Integer milliseconds per metre, spread so the whole maneuver takes about 1000 +
            // speedMeter ms. With speedMeter 4000 and 100 m it is 50; with 6000 m it is 0, and no
            // animation runs.
            intervalTimeForUnitLengthInMillis = (1000 + speedMeter) / maneuver.getDistanceToNextManeuver();
        }
        if(routeResult.getRoute().getWaypoints().size()>2){
            points.add(routeResult.getRoute().getWaypoints().get(1));
        }
        if (intervalTimeForUnitLengthInMillis > 0) {
            // The trail is shrinking from an earlier route; cancelling it lets the new car
            // movement extend the trail instead.
            if (trailAnimator != null) trailAnimator.cancel();
            animateCar(points, intervalTimeForUnitLengthInMillis, allPoints);
        } else {
            // With no car movement to show, any leftover trail is faded out and the next route is
            // handled at once.
            if (trailPoints.size() > 0) {
                startTrailAnimation();
            }
            processNextRoute();
        }
    }

    /**
     * Runs on every animation frame. It moves the car marker, follows it with the camera for the
     * "Driver" tracking type, extends the trail, and redraws the route line so that it starts at
     * the car.
     */
    private void onCarMoved(List<GeoCoordinate> allPoints, ValueAnimator animation) {
        GeoCoordinate locationUpdate = (GeoCoordinate) animation.getAnimatedValue();
        carMarker.get().setCoordinate(locationUpdate);
        if(trackingType.equals("Driver")){
            centerMap(new LatLng(locationUpdate.getLatitude(),locationUpdate.getLongitude())
                    ,null);
        }

        trailPoints.add(locationUpdate);

        // Keep the trail short: drop its oldest point once it spans more than 20 m
        if(trailPoints.size() > 3){
            GeoCoordinate start = trailPoints.get(0);
            GeoCoordinate end = trailPoints.get(trailPoints.size()-1);
            if(start.distanceTo(end) > 20){
                // Only one point is dropped per frame, so the trail shortens gradually rather than
                // being cut to 20 m at once.
                trailPoints.remove(0);
            }
            if (trailPolyline == null) {
                trailPolyline = createPolyline(trailPoints, true);
            } else {
                updateTrail(trailPoints);
            }
        }

        // A copy is used so that trimming for drawing never changes allPoints, which animateCar
        // still consumes.
        ArrayList<GeoCoordinate> duplicatePoints = new ArrayList<>(allPoints);
        if (duplicatePoints.size() > 2) {
            duplicatePoints.remove(0);
            duplicatePoints.remove(1);
        }
        duplicatePoints.add(0, locationUpdate);
        // Fewer than three points are too few for createPolyline, so the line is left unchanged.
        if (duplicatePoints.size() < 3)
            return;
        if (routePolyline == null) {
            routePolyline = createPolyline(new ArrayList<>(duplicatePoints), false);
        } else {
            GeoPolyline points = new GeoPolygon();
            points.add(duplicatePoints);
            routePolyline.setGeoPolyline(points);
        }
    }

    /**
     * Each update drops the oldest trail point. Below four points the trail line is removed from
     * the map and its reference cleared, and later frames do nothing.
     */
    private void onTrailAnimated(ValueAnimator animator) {
        if (trailPolyline == null) {
            return;
        }
        if (trailPoints.size() < 4) {
            if (map != null) {
                map.removeMapObject(trailPolyline);
                trailPolyline = null;
            }
            return;
        }
        trailPoints.remove(0);
        updateTrail(trailPoints);
    }

    /**
     * The animated int values are not read; onTrailAnimated acts on each frame, so the trail loses
     * one point per frame for a duration equal to the update interval.
     */
    private void startTrailAnimation() {
        int len = pendingRoutes.size() - 1;
        trailAnimator = ValueAnimator.ofInt(0, len);
        int speed = TestConfig.isTestingOn ? TestConfig.testingSpeed : settings.getUpdateInterval();
        trailAnimator.setDuration(speed);
        trailAnimator.addUpdateListener(this::onTrailAnimated);
        trailAnimator.start();
    }

    @Override
    protected void setupMap() {
        super.setupMap();
        // The HERE fragment replaces the contents of the R.id.map container. init reports back
        // through onEngineInitializationCompleted, where map is assigned.
        mapFragment = new AndroidXMapFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment, "tag").j();
        mapFragment.init(this);
        // The map view supplied by the parent class is hidden so that only the HERE map shows.
        defaultMapView.setVisibility(View.INVISIBLE);
        mapContainer = findViewById(R.id.map);
        bottomPanel = findViewById(R.id.layout);
        applyPadding();
    }

    @Override
    protected void requestRoute(LatLng start, LatLng end, boolean hasStop, LatLng stop, boolean isFinal) {
        // Only final requests get an animated car; the result arrives later in onRouteCalculated.
        routeEnabled = isFinal;
        ConnectionManager.instance.calculateRoute(start, end, !hasStop ? null : stop, this);
    }

    @Override
    public void centerMap(LatLng latLng, Double zoom) {
        if (map != null && latLng != null && !userTouched)
            map.setCenter(new GeoCoordinate(latLng.latitude, latLng.longitude),
                    Map.Animation.NONE, zoom != null ? zoom : -1.0,
                    -1, -1);
    }

    /**
     * Removes everything drawn and resets the flags, the queue and the animators so that a new
     * ride starts from a blank map.
     */
    @Override
    protected void clearMap() {
        if (trailPolyline != null && map != null) {
            map.removeMapObject(trailPolyline);
            trailPolyline = null;
        }
        trailPoints.clear();
        if (trailAnimator != null) {
            trailAnimator.cancel();
            trailAnimator = null;
        }
        // The car marker is removed before the car animator is cancelled, so its end callback
        // finds no car and stops the chain instead of moving on.
        removeMarker(MarkerType.car);
        removeMarker(MarkerType.pickUp);
        removeMarker(MarkerType.dropOff);
        removeMarker(MarkerType.myLocation);
        userTouched = false;
        zoomedToRoute = false;
        currentRoute = null;
        try {
            // The queue is emptied before the cancel below, so the processNextRoute reached from
            // the cancel finds nothing and sets routeIdle back to true.
            pendingRoutes.clear();
        }catch (UnsupportedOperationException e){
            e.printStackTrace();
        }
        if(carAnimator!=null)carAnimator.cancel();
        carAnimator = null;
        if (routePolyline != null) {
            map.removeMapObject(routePolyline);
        }
        routePolyline = null;
        if (TestConfig.isTestingOn) TestConfig.reset();
    }

    @Override
    public void onRouteCalculated(RouteResult routeResult, RoutingError routingError) {
        // Results that arrive after the activity is destroyed are dropped. A null result is also
        // dropped, and routingError is not read.
        if (isDestroyed()) return;
        DialogUtils.hideProgress();
        if (routeResult == null)
            return;

        pendingRoutes.add(routeResult);
        if (routeIdle.get()) {
            // If poll returns null here, handleRoute treats it like an empty route and falls
            // through to processNextRoute.
            handleRoute(pendingRoutes.poll());
        }

    }

    @Override
    public void onEngineInitializationCompleted(Error error) {
        // Only a successful init sets map; on failure the map stays null and the map methods keep
        // returning early.
        if (error == Error.NONE) {
            map = mapFragment.getMap();
            map.setCenter(new GeoCoordinate(Intents.defaultLocation.latitude,
                            Intents.defaultLocation.longitude),
                    Map.Animation.NONE);
            map.setProjectionMode(Map.Projection.MERCATOR);
            map.setExtrudedBuildingsVisible(false );
            map.setMapScheme("normal.day");
            if (mapFragment != null && mapFragment.getView() != null) {
                // Set the copyright logo position to "top, left" of map view
                // The Map fragment has been properly initialized and it is rendered on the screen.
                mapFragment.getView().getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself so that this setup runs once, on the
                                // first layout after the fragment is on screen.
                                mapFragment.getView().getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                mapFragment.setCopyrightLogoPosition(
                                        CopyrightLogoPosition.TOP_LEFT);
                                mapFragment.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        // Returning false leaves the touch to the map, so gestures
                                        // still pan and zoom while camera automation stops.
                                        userTouched = true;
                                        return false;
                                    }
                                });
                                // onMapReady is called only here, so anything it triggers can rely
                                // on map being set.
                                onMapReady();
                            }
                        });
            }

        } else {
            Log.e(TAG, "onEngineInitializationCompleted: ", error.getThrowable());
        }
    }

    /**
     * Initial great-circle bearing in degrees, with 0 as north, computed with the atan2 formula.
     * atan2 gives a value from -180 to 180, and negative results get 360 added: due east gives 90
     * and due west gives -90, which becomes 270.
     */
    public float bearing(GeoCoordinate source, GeoCoordinate desti) {
        double lat2 = (float) Math.toRadians(desti.getLatitude());
        double sourceLatitude = (float) Math.toRadians(source.getLatitude());
        float sourceLongitude = (float) Math.toRadians(source.getLongitude());
        double longitudeDiff = (float) Math.toRadians(desti.getLongitude()) - sourceLongitude;
        double y = Math.sin(longitudeDiff) * Math.cos(lat2);
        double x = Math.cos(sourceLatitude) * Math.sin(lat2) - Math.sin
                (sourceLatitude) * Math.cos(lat2) * Math.cos(longitudeDiff);
        float bearingval = (float) Math.toDegrees(Math.atan2(y, x));
        if (bearingval >= 0) {
            return bearingval;
        }
        return 360.f + bearingval;
    }

    /**
     * Does nothing when the map is missing or the marker is not shown. Otherwise it takes the
     * marker off the map and clears its reference so that showMarker creates a new one next time.
     */
    protected void removeMarker(MarkerType type) {
        if(map== null) return;

        switch (type) {
            case car:
                if (carMarker.get() != null) {
                    map.removeMapObject(carMarker.get());
                    carMarker.set(null);
                }
                break;
            case pickUp:
                if (pickUpMarker.get() != null) {
                    map.removeMapObject(pickUpMarker.get());
                    pickUpMarker.set(null);
                }
                break;
            case dropOff:
                if (dropOffMarker.get() != null) {
                    map.removeMapObject(dropOffMarker.get());
                    dropOffMarker.set(null);
                }
                break;
            case myLocation:
                if (myLocationMarker.get() != null) {
                    map.removeMapObject(myLocationMarker.get());
                    myLocationMarker.set(null);
                }
                break;
        }
    }

    /**
     * Fits both points with a 120 dp vertical margin, larger than the 80 dp zoomToRoute uses.
     * Errors from zoomTo are printed and not rethrown.
     */
    @Override
    public void zoomToFit(LatLng p1, LatLng p2) {
        if(map== null || p1 == null || p2 == null || userTouched) return;
        applyPadding();
        List<GeoCoordinate> list = new ArrayList<>();
        list.add(new GeoCoordinate(p1.latitude, p1.longitude));
        list.add(new GeoCoordinate(p2.latitude, p2.longitude));
        GeoBoundingBox rect =
                GeoBoundingBox.getBoundingBoxContainingGeoCoordinates(list);

//get the screen width and height which you want to show
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels - AppUtils.dpToPx(getResources(), 80);
        int height = mapHeight() - AppUtils.dpToPx(getResources(), 120);

        try {
            map.zoomTo(rect, width, height, Map.Animation.NONE, -1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void showMarker(MarkerType markerType, LatLng latLng, Float rotation) {
        if(map== null || latLng == null) return;
        switch (markerType) {
            // The car marker is created only once, with the given rotation; later car calls leave
            // it in place because animateCar moves it.
            case car:
                LatLng carLatLng = TestConfig.isTestingOn ? TestConfig.carLocation : latLng;
                if (carMarker.get() == null) {
                    carMarker.set(new MapMarker());
                    // The car's z-index is one above the pick-up marker's 59999, so the car draws
                    // on top when they overlap.
                    carMarker.get().setZIndex(60000);
                    carMarker.get().setCoordinate(new GeoCoordinate(carLatLng.latitude, carLatLng.longitude));
                    Image image = new Image();
                    Bitmap carBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car);
                    if (rotation != null) {
                        carBitmap = AppUtils.rotateBitmap(carBitmap, rotation);
                    }
                    image.setBitmap(carBitmap);
                    carMarker.get().setIcon(image);
                    carMarker.get().setAnchorPoint(new PointF(image.getWidth() / 2f, (float) image.getHeight() / 2f));
                    map.addMapObject(carMarker.get());
                }
                break;
            case pickUp:
                // In test mode, for tracking types other than "Pu" and "PuDo", the pick-up marker
                // uses TestConfig.testLocation.
                if (!trackingType.equals("Pu") && !trackingType.equals("PuDo") && TestConfig.isTestingOn && TestConfig.testLocation != null) {
                    latLng = TestConfig.testLocation;
                }
                if (pickUpMarker.get() != null) {
                    pickUpMarker.get().setCoordinate(new GeoCoordinate(latLng.latitude, latLng.longitude));
                } else {
                    pickUpMarker.set(new MapMarker());
                    pickUpMarker.get().setZIndex(59999);
                    pickUpMarker.get().setCoordinate(new GeoCoordinate(latLng.latitude, latLng.longitude));
                    Image image = new Image();
                    // If the drawable fails to load, the error is printed and the marker is still
                    // added with an empty image.
                    try {
                        image.setImageResource(R.drawable.pick_up_location);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The anchor sits 1 dp above the bottom centre of the image, so the lower tip
                    // of the icon marks the location.
                    pickUpMarker.get().setAnchorPoint(new PointF(image.getWidth() / 2.f,
                            image.getHeight() - AppUtils.dpToPx(getResources(), 1)));
                    pickUpMarker.get().setIcon(image);
                    map.addMapObject(pickUpMarker.get());
                }
                break;
            case dropOff:
                if (!trackingType.equals("Do") && !trackingType.equals("PuDo") && TestConfig.isTestingOn && TestConfig.testLocation != null) {
                    latLng = TestConfig.testLocation;
                }
                if (dropOffMarker.get() != null) {
                    dropOffMarker.get().setCoordinate(new GeoCoordinate(latLng.latitude, latLng.longitude));
                } else {

                    dropOffMarker.set(new MapMarker());
                    dropOffMarker.get().setCoordinate(new GeoCoordinate(latLng.latitude, latLng.longitude));
                    Image image = new Image();
                    try {
                        image.setImageResource(R.drawable.drop_off_location);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    dropOffMarker.get().setIcon(image);
                    // The anchor is the bottom centre of the image, so the lower tip of the
                    // drop-off icon rests on the location.
                    dropOffMarker.get().setAnchorPoint(new PointF(image.getWidth() / 2f,
                            (float) image.getHeight()));
                    map.addMapObject(dropOffMarker.get());
                }
                break;
            case myLocation:
                // In test mode, for tracking types other than "Cust", the own-location marker uses
                // TestConfig.testLocation.
                if (!trackingType.equals("Cust") && TestConfig.isTestingOn && TestConfig.testLocation != null) {
                    latLng = TestConfig.testLocation;
                }
                if (myLocationMarker.get() != null) {
                    myLocationMarker.get().setCoordinate(new GeoCoordinate(latLng.latitude, latLng.longitude));
                } else {
                    myLocationMarker.set(new MapMarker());
                    myLocationMarker.get().setCoordinate(new GeoCoordinate(latLng.latitude, latLng.longitude));
                    Image image = new Image();
                    try {
                        image.setImageResource(R.drawable.my_location);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The own-location icon is centred on its coordinate, like the car.
                    myLocationMarker.get().setAnchorPoint(new PointF(image.getWidth() / 2f,
                            (float) image.getHeight() / 2f));
                    myLocationMarker.get().setIcon(image);
                    map.addMapObject(myLocationMarker.get());
                }
                break;
        }
    }

    /**
     * Lets ValueAnimator move between two GeoCoordinate values by straight-line interpolation of
     * latitude and longitude.
     */
    class GeoCoordinateEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (GeoCoordinate) startValue, (GeoCoordinate) endValue);
        }

        /**
         * Each axis moves linearly with fraction: from (0, 0) to (10, 20) at fraction 0.5 gives
         * (5, 10).
         */
        public GeoCoordinate interpolate(float fraction, GeoCoordinate startLatLng, GeoCoordinate endValue) {
            double lat = startLatLng.getLatitude() + ((endValue.getLatitude() - startLatLng.getLatitude()) * (double) fraction);
            double lng = startLatLng.getLongitude() + ((endValue.getLongitude() - startLatLng.getLongitude()) * (double) fraction);
            return new GeoCoordinate(lat, lng);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the car movement that onStop paused, so a ride in progress carries on from where
        // it stopped.
        if (carAnimator != null) {
            carAnimator.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both flags are reset so that the camera follows and zooms again when the screen comes
        // back.
        userTouched = false;
        zoomedToRoute = false;
        if (carAnimator != null) {
            carAnimator.pause();
        }
    }
}
