/*
 * Shows a booked car on a Google map with markers for the car, pickup, drop-off and the viewer's
 * location, plus route polylines for up to two legs. Routes come either as directions JSON or as
 * routing-engine results, which submitRoutes rewrites into the same routes/legs/steps JSON shape
 * so that both go through enqueueRoute. Queued routes are drawn one at a time. drawRoute updates
 * the leg polylines and fits the camera once, and when animateCar is set it walks the car marker
 * along the first leg with chained step animators before processNextRoute moves to the next route.
 * Positions the car passes are collected in pathPoints and drawn as travelledPolyline, which a
 * second animator chain trims from its oldest end. resetState clears markers, animators, polylines
 * and the queue, and runs when the trip key changes; a user camera gesture sets paused, which
 * blocks later automatic camera moves.
 */
package com.belleto.limousine.Booking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.norlazo.clientLibrary.Booking.ShowMyCarActivity;
import com.norlazo.clientLibrary.Managers.ApiClient;
import com.norlazo.clientLibrary.Managers.AppUtils;
import com.norlazo.clientLibrary.Managers.SettingsManager;
import com.belleto.limousine.Managers.ConnectionManager;
import com.belleto.limousine.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;

import animation.LatLngEvaluator;
import callbacks.CompletionListener;
import dialogs.PaymentDialog;
import maps.GeoUtils;
import maps.RouteHelper;
import routing.RouteSegment;
import simulation.Simulation;
import trips.Trip;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google Maps implementation of ShowMyCarActivity; it receives the map as OnMapReadyCallback,
 * watches camera moves for user gestures, and is passed as the listener to the routing and
 * directions requests.
 */
public class ShowMyCarGoogleActivity extends ShowMyCarActivity implements OnMapReadyCallback, GoogleMap.OnCameraMoveListener, ApiClient.RoutingListener {
    private GoogleMap googleMap;
    protected SupportMapFragment mapFragment;
    /**
     * Concatenated booking, driver, vehicle and status values from the last refreshForAccount
     * call; a different value triggers resetState.
     */
    String lastKey = "";
    protected Marker carMarker;
    protected Marker pickUpMarker;
    protected Marker dropOffMarker;
    protected Marker myLocationMarker;
    /**
     * Animator for the single step the car is currently crossing; it is replaced on each step and
     * cancelled by resetState.
     */
    ValueAnimator stepAnimator;
    /**
     * Positions the car has passed, oldest first, as appended on every step-animator frame; it
     * backs travelledPolyline and is trimmed from index 0.
     */
    List pathPoints = new ArrayList();
    /**
     * Zero-length animator used to drop the oldest point of pathPoints; resetState cancels it.
     */
    ValueAnimator segmentAnimator;
    Polyline travelledPolyline;
    Polyline firstLegPolyline;
    Polyline secondLegPolyline;
    /**
     * True while the trimming chain runs, so maybeStartAnimation does not start a second chain.
     */
    boolean animating;
    /**
     * Set false by any cancel on either animator so neither chain continues; only resetState sets
     * it back to true.
     */
    boolean keepAnimating = true;
    /**
     * The head is the route currently being drawn or animated, and it stays queued until
     * processNextRoute removes it, so a queue of size one after an add means nothing else was in
     * progress.
     */
    private final Queue pendingRoutes = new LinkedList<>();
    /**
     * Limits fitBounds to one camera move per resetState.
     */
    boolean boundsFitted;
    /**
     * Set by a user gesture in onCameraMove; while true, moveCameraTo and fitCameraToBounds return
     * without moving the camera.
     */
    private boolean paused = false;
    private boolean gestureMove = false;
    /**
     * These two flags let the two-leg routing callbacks, which can finish in either order, detect
     * when both have arrived.
     */
    private boolean firstRouteReady = false;
    private boolean secondRouteReady = false;
    boolean animateCar;
    private RouteResult firstRoute;
    private RouteResult secondRoute;

    /**
     * Removes all four markers through removeMarker, which also nulls each field so the next
     * updateMarker recreates them.
     */
    private void clearMarkers() {
        removeMarker(ShowMyCarActivity.MarkerType.car);
        removeMarker(ShowMyCarActivity.MarkerType.dropOff);
        removeMarker(ShowMyCarActivity.MarkerType.myLocation);
        removeMarker(ShowMyCarActivity.MarkerType.pickUp);
    }

    /**
     * Runs on every step-animator frame and starts the trimming chain only when the car exists, no
     * chain is running, and the travelled path has reached the hasMovedEnough threshold.
     */
    private void maybeStartAnimation(){
        if (carMarker != null && !animating && !pathPoints.isEmpty()
                && hasMovedEnough()) {
            animating = true;
            startSegmentAnimation();
        }
    }

    /**
     * Moves the car from steps[i] to steps[i+1] and, when that ends, calls itself with i+1 until
     * the last point is reached, then runs the completion listener. Each step lasts the step's
     * distance times stepDuration, so speed is even across the leg. For three steps, i=0 animates
     * 0→1, i2=1 is below 2 so 1→2 runs, and then i2=2 meets the limit and completion fires.
     * Callers pass at least two steps, because steps.get(i+1) is read at once.
     */
    private void animateSteps(Marker carMarker, float stepDuration, ArrayList steps,
                              int i, Polyline polyline,
                              CompletionListener runnable) {
        // Stops the chain when resetState or removeMarker has removed the car marker.
        if (this.carMarker == null) return;
        LatLng startLatlng = ((RouteSegment) steps.get(i)).getPosition();
        // Turns the car toward the next point before it moves, using the compass bearing from
        // bearing().
        carMarker.setRotation((float)bearing(startLatlng,((RouteSegment) steps.get(i+1)).getPosition()));
        stepAnimator = ValueAnimator.ofObject(new LatLngEvaluator(), ((RouteSegment) steps.get(i)).getPosition(), ((RouteSegment) steps.get(i+1)).getPosition());
        stepAnimator.setInterpolator(new LinearInterpolator());
        stepAnimator.setStartDelay(0);
        // For example, a step with distance 50 and a stepDuration of 2 animates over 100 ms.
        stepAnimator.setDuration((long) (((RouteSegment) steps.get(i)).getDistance()*stepDuration));
        stepAnimator.addUpdateListener(animation -> {
            LatLng newPos = (LatLng) animation.getAnimatedValue();
            // A point is added on every frame, not once per step, so pathPoints grows with the
            // frame rate and the trimming chain keeps it short.
            pathPoints.add(newPos);
            travelledPolyline.setPoints(pathPoints);
            // The leg polyline is rebuilt as the car's current position followed by every later
            // step point, so the part already passed disappears from it.
            List remainingPoints = new ArrayList<LatLng>();
            remainingPoints.add(newPos);
            for (int j = i+1; j < steps.size(); j++) {
                remainingPoints.add(((RouteSegment) steps.get(j)).getPosition());
            }
            polyline.setPoints(remainingPoints);
            carMarker.setPosition(newPos);
            maybeStartAnimation();
        });
        stepAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // ValueAnimator.cancel() calls onAnimationCancel before onAnimationEnd, so this
                // flag stops the recursion in onAnimationEnd.
                keepAnimating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (keepAnimating) {
                    int i2 = i + 1;
                    // i2 is the index the car has just reached; when it is the last index, no
                    // further step exists.
                    if (i2 >= steps.size() - 1) {
                        if (runnable != null) {
                            runnable.onComplete();
                        }
                        return;
                    }
                    animateSteps(carMarker, stepDuration, steps, i2, polyline, runnable);
                }
            }
        });
        stepAnimator.start();
    }

    /**
     * Drops the oldest travelled point and repeats while more than one point remains, and, once
     * the first leg has more than one point, only while the trail is still at the threshold
     * length. This keeps the trail near the hasMovedEnough length. Each exit clears animating so
     * maybeStartAnimation can start the chain again.
     */
    private void startSegmentAnimation() {
        if (pathPoints.size() <= 1){
            animating = false;
            return;
        }
        if (firstLegPolyline != null && firstLegPolyline.getPoints().size() > 1 && !hasMovedEnough()){
            animating = false;
            return;
        }
        // The animated values are not used; the animator only supplies an end callback for this
        // removal step.
        segmentAnimator = ValueAnimator.ofObject(new LatLngEvaluator(), pathPoints.get(0), pathPoints.get(1));
        segmentAnimator.setInterpolator(new LinearInterpolator());
        segmentAnimator.setStartDelay(0);
        // With zero duration, the end callback follows right after start, so each removal happens
        // at once while still running through the listener.
        segmentAnimator.setDuration(0);
        segmentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                keepAnimating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (keepAnimating) {
                    pathPoints.remove(0);
                    travelledPolyline.setPoints(pathPoints);
                    startSegmentAnimation();
                }
            }
        });
        segmentAnimator.start();
    }

    /**
     * Null responses are ignored. A route is drawn at once only when the queue held nothing before
     * this add; otherwise it waits until processNextRoute reaches it.
     */
    private void enqueueRoute(JSONObject routeObject) {
        if (routeObject == null) {
            return;
        }
        pendingRoutes.add(routeObject);
        if (pendingRoutes.size() == 1) {
            drawRoute((JSONObject) pendingRoutes.peek());
        }
    }

    /**
     * Removes the route that just finished from the head and draws the next one, if any.
     * Queue.remove() throws NoSuchElementException on an empty queue, and the catch only prints
     * it.
     */
    private void processNextRoute() {
        try {
            pendingRoutes.remove();
            JSONObject next = (JSONObject) pendingRoutes.peek();
            if (next != null) {
                drawRoute(next);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads routes[0].legs. Leg 0 becomes the first-leg polyline and the segments the car animates
     * along, and every later leg is appended into the second-leg polyline. Points come from each
     * step's encoded polyline when Google directions are on, otherwise from parseSteps over the
     * lat/lon objects that submitRoutes produces.
     */
    private void drawRoute(JSONObject routeObject) {
        if (travelledPolyline == null) {
            // Created once per reset; createPolyline returns null until the map is ready.
            travelledPolyline = createPolyline(new ArrayList<>(), true, headingToDropOff);
        }
        ArrayList steps = new ArrayList();
        JSONArray legs = routeObject.optJSONArray("routes").optJSONObject(0).optJSONArray("legs");
        List secondLegPositions = new ArrayList();
        for (int i= 0; i<legs.length(); i++){
            JSONArray currentSteps = legs.optJSONObject(i).optJSONArray("steps");
            List currentStepsPolyLine = new ArrayList();
            if(SettingsManager.getInstance().getSettings().useGoogleDirections()){
                for (int j= 0; j<currentSteps.length(); j++) {
                    String stepPolyline = currentSteps.optJSONObject(j).optJSONObject("polyline").optString("points");
                    currentStepsPolyLine.addAll(RouteHelper.getInstance().decodePolyline(stepPolyline));
                }
            }else {
                currentStepsPolyLine.addAll(RouteHelper.getInstance().parseSteps(currentSteps));
            }
            if (i == 0){
                if (firstLegPolyline == null) {
                    firstLegPolyline = createPolyline(currentStepsPolyLine, false, headingToDropOff);
                } else {
                    firstLegPolyline.setPoints(currentStepsPolyLine);
                }
                steps.addAll(toSegments(currentStepsPolyLine));
            }else {
                secondLegPositions.addAll(currentStepsPolyLine);
            }
        }
        // Set even when no second leg exists, so a one-leg route clears a second leg left from an
        // earlier route.
        if (secondLegPolyline == null) {
            secondLegPolyline = createPolyline(secondLegPositions, false, headingToDropOff);
        } else {
            secondLegPolyline.setPoints(secondLegPositions);
        }
        // Bounds cover both legs, but fitBounds moves the camera only on its first call after a
        // reset.
        List allPositions = new ArrayList();
        allPositions.addAll(firstLegPolyline.getPoints());
        allPositions.addAll(secondLegPolyline.getPoints());
        fitBounds(allPositions);
        if (animateCar) {
            // totalDuration sums the segment distances, so stepDuration is milliseconds per unit
            // of distance and the whole leg takes about totalTime + 1000 ms. For example, a 5000
            // ms interval and a total of 300 give 20 per unit, so a 50-unit step lasts 1000 ms.
            float totalDuration = totalDuration(steps);
            if (totalDuration != 0) {
                float totalTime;
                if (Simulation.enabled){
                    totalTime = Simulation.animationDuration;
                }else{
                    totalTime = refreshTimer.getInterval();
                }
                // processNextRoute is the completion listener, so the next queued route is drawn
                // only after the car reaches the end of this leg.
                animateSteps(carMarker, (totalTime + 1000)/totalDuration, steps, 0, firstLegPolyline, this::processNextRoute);
            }else {
                // A zero total means there is nothing to move along, so the queue advances at once
                // and the car is only turned toward the start of the second leg when that leg has
                // at least two points.
                processNextRoute();
                if (secondLegPositions.size() > 1){
                    carMarker.setRotation((float)bearing((LatLng) secondLegPositions.get(0),(LatLng) secondLegPositions.get(1)));
                }
            }
        }else{
            processNextRoute();
        }
    }

    /**
     * Builds {"routes":[{"legs":[{"steps":[{"lat","lon"},...]}]}]} from routing-engine geometry so
     * drawRoute can read it like directions JSON. Leg 0 is always present, with an empty steps
     * array when firstRoute is null, and leg 1 is added only for a non-null secondRoute. When both
     * are null, only the error dialog is shown and nothing is queued.
     */
    private void submitRoutes(RouteResult firstRoute, RouteResult secondRoute) {
        if (firstRoute == null && secondRoute == null) {
            PaymentDialog dialog = new PaymentDialog(this, null, this.getString(R.string.issue_update_rout));
            dialog.addButton(PaymentDialog.ButtonType.Cancel, this.getResources().getString(R.string.close), view -> dismissDialog(dialog, view));
            dialog.show(this, null);
            return;
        }
        JSONObject root = new JSONObject();
        JSONArray firstLegSteps = new JSONArray();
        if (firstRoute != null) {
            // Each geometry coordinate becomes one step object, and a coordinate whose put fails
            // is left out while the rest are kept.
            for (GeoCoordinate coordinate : firstRoute.getRoute().getRouteGeometry()) {
                try {
                    JSONObject point = new JSONObject();
                    point.put("lat", coordinate.getLatitude());
                    point.put("lon", coordinate.getLongitude());
                    firstLegSteps.put(point);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        JSONArray secondLegSteps = new JSONArray();
        if (secondRoute != null) {
            for (GeoCoordinate coordinate : secondRoute.getRoute().getRouteGeometry()) {
                try {
                    JSONObject point = new JSONObject();
                    point.put("lat", coordinate.getLatitude());
                    point.put("lon", coordinate.getLongitude());
                    secondLegSteps.put(point);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            JSONArray legsArray = new JSONArray();
            JSONObject firstLegObject = new JSONObject();
            firstLegObject.put("steps", firstLegSteps);
            legsArray.put(firstLegObject);
            if (secondRoute != null) {
                JSONObject secondLegObject = new JSONObject();
                secondLegObject.put("steps", secondLegSteps);
                legsArray.put(secondLegObject);
            }
            JSONArray routesArray = new JSONArray();
            JSONObject firstRouteObject = new JSONObject();
            firstRouteObject.put("legs", legsArray);
            routesArray.put(firstRouteObject);
            root.put("routes", routesArray);
            enqueueRoute(root);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Closes the dialog; the signature matches the button click callback it is passed to.
     */
    private static void dismissDialog(PaymentDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Stores the pickup-leg result and logs an event when it is null. Whichever of this and
     * onSecondRouteResult runs second sees the other flag set and submits both legs together.
     */
    private void onFirstRouteResult(RouteResult firstRoute, RoutingError second) {
        firstRouteReady = true;
        this.firstRoute = firstRoute;
        if (firstRoute == null) {
            AppUtils.logEvent(this, "hear_rout_error", null);
        }
        if (secondRouteReady) {
            submitRoutes(this.firstRoute, this.secondRoute);
        }
    }

    /**
     * Counterpart for the leg from pickup to the second location; see onFirstRouteResult for the
     * ordering rule.
     */
    private void onSecondRouteResult(RouteResult secondRoute, RoutingError second) {
        secondRouteReady = true;
        this.secondRoute = secondRoute;
        if (secondRoute == null) {
            AppUtils.logEvent(this, "hear_rout_error", null);
        }
        if (firstRouteReady) {
            submitRoutes(this.firstRoute, this.secondRoute);
        }
    }


    /**
     * Does nothing until onMapReady has stored the map. When Simulation is enabled, the given
     * position is swapped for a simulated one depending on viewerRole. Location, pickup and
     * drop-off markers are moved if they exist and created if not.
     */
    @Override
    protected void updateMarker(ShowMyCarActivity.MarkerType markerType, LatLng latlng, Float bearing) {
        if (googleMap == null) {
            return;
        }
        switch (markerType) {
            case myLocation:
                if (!viewerRole.equals("Cust") && Simulation.enabled) {
                    latlng = Simulation.location;
                }
                if (myLocationMarker != null) {
                    myLocationMarker.setPosition(latlng);
                    break;
                } else {
                    myLocationMarker = googleMap.addMarker(new MarkerOptions().position(latlng));
                    myLocationMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location));
                }
                break;

            // The car marker is only created here, with the bearing applied at creation. After
            // that its position and rotation change only through animateSteps.
            case car:
                if (Simulation.enabled) {
                    latlng = Simulation.carLocation;
                }
                if (carMarker == null) {
                    carMarker = googleMap.addMarker(new MarkerOptions().position(latlng).flat(true));
                    carMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.car_marker));
                    // Anchors the icon at its bottom centre, so that point sits on the coordinate.
                    carMarker.setAnchor((float)0.5, (float) 1.0);
                    if(bearing != null) {
                        carMarker.setRotation(bearing);
                    }
                }
                break;

            case dropOff:
                if (!viewerRole.equals("Do") && !viewerRole.equals("PuDo") && Simulation.enabled) {
                    latlng = Simulation.location;
                }
                if (dropOffMarker != null) {
                    dropOffMarker.setPosition(latlng);
                    break;
                } else {
                    dropOffMarker = googleMap.addMarker(new MarkerOptions().position(latlng));
                    dropOffMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.dark_blue_marker));
                }
                break;

            case pickUp:
                if (!viewerRole.equals("Pu") && !viewerRole.equals("PuDo") && Simulation.enabled) {
                    latlng = Simulation.location;
                }
                if (pickUpMarker != null) {
                    pickUpMarker.setPosition(latlng);
                    break;
                } else {
                    pickUpMarker = googleMap.addMarker(new MarkerOptions().position(latlng));
                    pickUpMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.dark_red_marker));
                }
                break;
        }
    }

    /**
     * The distance is set only when an end point is given, so the final segment of a leg carries
     * whatever distance RouteSegment starts with.
     */
    public RouteSegment buildSegment(LatLng start, LatLng end) {
        RouteSegment segment = new RouteSegment();
        if (end != null) {
            segment.setDistance(GeoUtils.distanceBetween(start, end));
        }
        segment.setPosition(start);
        return segment;
    }

    /**
     * Turns off the toolbar, location button and indoor maps, and registers the camera listeners.
     * The move-started listener records whether a move was caused by a gesture so that
     * onCameraMove can pause automatic camera moves.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setOnCameraMoveListener(this);
        this.googleMap.setOnCameraMoveStartedListener(reason -> gestureMove = reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        if (mapFragment != null)
            if(mapFragment.getView() != null) {
                mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The layout listener removes itself on its first call, so onMapLaidOut
                        // runs once after the map view has been laid out.
                        mapFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        onMapLaidOut();
                    }
                });
            }
    }

    /**
     * Removes the marker from the map and nulls its field; a marker that is already absent is
     * skipped.
     */
    protected void removeMarker(ShowMyCarActivity.MarkerType markerType) {
        switch (markerType){
            case myLocation:
                if (myLocationMarker != null){
                    myLocationMarker.remove();
                    myLocationMarker = null;
                }
                break;
            case pickUp:
                if (pickUpMarker != null){
                    pickUpMarker.remove();
                    pickUpMarker = null;
                }
                break;
            case dropOff:
                if (dropOffMarker != null){
                    dropOffMarker.remove();
                    dropOffMarker = null;
                }
                break;
            case car:
                if (carMarker != null){
                    carMarker.remove();
                    carMarker = null;
                }
                break;
        }

    }


    /**
     * Puts a new SupportMapFragment into R.id.map and asks for the map; onMapReady is called once
     * the map is available.
     */
    @Override
    protected void initMapView() {
        super.initMapView();
        mapFragment = new SupportMapFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.map, mapFragment, "tag").commit();
        mapFragment.getMapAsync(this);
    }

    /**
     * Only successful GetRoute responses are queued; the superclass handles everything else first.
     */
    @Override
    public void onRouteResponse(JSONObject routeObject, boolean success, ApiClient.ApiRequestType tag, boolean dispatched) {
        super.onRouteResponse(routeObject, success, tag, dispatched);
        if (tag == ApiClient.ApiRequestType.GetRoute && success) {
            enqueueRoute(routeObject);
        }
    }

    /**
     * With Google directions, a URL is built and the JSON response arrives through
     * onRouteResponse. Otherwise the routing engine is used: a single trip runs one calculation
     * that reports to onRouteCalculated, and a multi-stop trip runs two calculations, current
     * position to pickup and pickup to destination, whose results meet in submitRoutes.
     */
    @Override
    public void requestRoute(LatLng currentPosition, LatLng secondLocation, boolean multiStops,
                             LatLng pickUpPosition, boolean animateCar) {
        this.animateCar = animateCar;
        if (SettingsManager.getInstance().getSettings().useGoogleDirections()) {
            String path = RouteHelper.getInstance().buildDirectionsUrl(this, currentPosition, secondLocation, pickUpPosition, multiStops);
            ConnectionManager.instance.requestDirections(this, path, this);
        }else {
            // Cleared before starting new calculations so results from an earlier request cannot
            // complete this pair.
            firstRouteReady = false;
            secondRouteReady = false;
            firstRoute = null;
            secondRoute = null;
            if (!multiStops) {
                ConnectionManager.instance.calculateRoute(currentPosition, secondLocation, null, this);
            } else {
                ConnectionManager.instance.calculateRoute(currentPosition, pickUpPosition, null, (firstRoute, second) -> onFirstRouteResult(firstRoute, second));
                ConnectionManager.instance.calculateRoute(pickUpPosition, secondLocation, null, (secondRoute, second) -> onSecondRouteResult(secondRoute, second));
            }
        }
    }

    /**
     * Skipped while the user has taken over the camera or before the map exists; a null zoom keeps
     * the current zoom level.
     */
    @Override
    public void moveCameraTo(LatLng latLng, Double zoom) {
        if (paused) {
            return;
        }
        if (googleMap != null) {
            try {
                if (zoom == null)
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                else
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom.floatValue()));
            } catch (RuntimeRemoteException e) {
                AppUtils.logMessage(this, "", e.toString(), AppUtils.MessageType.error, "newLatLngBounds");
            }

        }
    }

    /**
     * Moves the camera to show both points above the bottom panel. Map padding is set, the camera
     * moves with zero extra padding, and the padding is reset to zero. The bottom padding is the
     * screen height plus 100 dp (screens under 800 px tall) or 80 dp, minus the panel's top. For
     * example, 1920 px, 80 dp = 240 px and a panel top of 1400 give 760 px.
     */
    @Override
    public void fitCameraToBounds(LatLng sourceLocation, LatLng destinationLocation){
        if (paused) {
            return;
        }
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int paddingBottom = displayMetrics.heightPixels;
            if(displayMetrics.heightPixels < 800) {
                paddingBottom += AppUtils.dpToPx(getResources(), 100);
                paddingBottom -= bottomPanel.getTop();
            }else{
                paddingBottom += AppUtils.dpToPx(getResources(), 80);
                paddingBottom -= bottomPanel.getTop();
            }
            googleMap.setPadding(AppUtils.dpToPx(getResources(),40), AppUtils.dpToPx(getResources(), 75),AppUtils.dpToPx(getResources(), 40), paddingBottom);
            LatLngBounds.Builder builder = LatLngBounds.builder();
            builder.include(sourceLocation);
            builder.include(destinationLocation);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
            googleMap.setPadding(0,0,0,0);
        } catch (Exception e) {
            AppUtils.logMessage(this, "", e.toString(), AppUtils.MessageType.error, "newLatLngBounds");
        }
    }



    /**
     * Returns the map to an empty state for a new trip.
     */
    @Override
    protected void resetState() {
        clearMarkers();
        if (stepAnimator != null) {
            // Cancelling fires onAnimationCancel, which clears keepAnimating, so keepAnimating
            // must be set to true after these calls for the next route to animate.
            stepAnimator.cancel();
            stepAnimator = null;
        }
        if (segmentAnimator != null) {
            segmentAnimator.cancel();
            segmentAnimator = null;
        }
        paused = false;
        keepAnimating = true;
        lastCarUpdate = null;
        boundsFitted = false;
        // A fresh list is used, so later frames never add to the cleared trail.
        pathPoints = new ArrayList<>();
        animating = false;
        animateCar = false;
        try {
            pendingRoutes.clear();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        if (travelledPolyline != null) {
            travelledPolyline.remove();
            travelledPolyline = null;
        }
        if (firstLegPolyline != null) {
            firstLegPolyline.remove();
            firstLegPolyline = null;
        }
        if (secondLegPolyline != null) {
            secondLegPolyline.remove();
            secondLegPolyline = null;
        }
        if (Simulation.enabled) {
            Simulation.reset();
        }
    }

    // Resets the map whenever the tracked trip changes.
    @Override
    protected void refreshForAccount() {
        // Null detail fields count as empty strings, so the key changes when any of booking,
        // driver, vehicle or status changes.
        super.refreshForAccount();
        String newKey;
        Trip accountManager = TripManager.getCurrentTrip();
        if (accountManager != null && TripManager.getCurrentTrip().getDetails() != null) {
            newKey = ""
                    + (TripManager.getCurrentTrip().getDetails().getBookingId() != null ? TripManager.getCurrentTrip().getDetails().getBookingId() : "")
                    + (TripManager.getCurrentTrip().getDetails().getDriverId() != null ? TripManager.getCurrentTrip().getDetails().getDriverId() : "")
                    + (TripManager.getCurrentTrip().getDetails().getVehicleId() != null ? TripManager.getCurrentTrip().getDetails().getVehicleId() : "")
                    + (TripManager.getCurrentTrip().getDetails().getStatus() != null ? TripManager.getCurrentTrip().getDetails().getStatus() : "");
        } else {
            newKey = "";
        }
        // In this simulation scenario with the override, the key is a constant, so trip detail
        // changes do not call resetState after the first refresh.
        if (Simulation.enabled) {
            if (Simulation.overrideKey) {
                if (Simulation.scenario == 4) {
                    newKey = "123456";
                }
            }
        }
        if (!lastKey.equals(newKey)) {
            resetState();
        }
        lastKey = newKey;
    }

    /**
     * Single-leg routing-engine callback; a null result is logged and still submitted, so
     * submitRoutes shows the error dialog.
     */
    @Override
    public void onRouteCalculated(RouteResult result, RoutingError error) {
        if (result == null) {
            AppUtils.logEvent(this, "hear_rout_error", null);
        }
        submitRoutes(result, null);
    }

    /**
     * Returns null before the map is ready. Driver viewers get transparent lines. Other viewers
     * get the alpha-20 colours for a travelled path and solid colours for route legs, with
     * lightRed choosing the drop-off red over the pickup blue.
     */
    public Polyline createPolyline(List positions, boolean travelledPath, boolean lightRed) {
        if (googleMap == null) {
            return null;
        }
        int color = Color.TRANSPARENT;
        if (!viewerRole.equals("Driver"))
            color = (travelledPath ?
                    getResources().getColor(lightRed? R.color.drop_off_rout_color_alpha_20 :R.color.pick_up_rout_color_alpha_20) :
                    getResources().getColor(lightRed? R.color.drop_off_red : R.color.pick_up_blue));
        return googleMap.addPolyline(new PolylineOptions()
                .addAll(positions)
                .width(AppUtils.dpToPx(getResources(), 3))
                .color(color)
                .geodesic(false));
    }

    /**
     * Fits the camera to all given points with an animated move, once per reset. The flag is set
     * before the try, so a failed move is not retried. LatLngBounds.Builder.build throws
     * IllegalStateException for an empty list, which is logged.
     */
    public void fitBounds(List positions) {
        if (!boundsFitted) {
            boundsFitted = true;
            try {

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The bottom padding is the screen height plus 80 dp minus the panel's top
                // edge, so the route stays above the panel.
                int height = displayMetrics.heightPixels + AppUtils.dpToPx(getResources(), 80) - bottomPanel.getTop();
                googleMap.setPadding(AppUtils.dpToPx(getResources(),40), AppUtils.dpToPx(getResources(), 75), AppUtils.dpToPx(getResources(), 40), height);
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (LatLng latlng : (List<LatLng>) positions) {
                    builder.include(latlng);
                }
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
                googleMap.setPadding(0, 0, 0, 0);
            } catch (Exception e) {
                AppUtils.logMessage(this, "", e.toString(), AppUtils.MessageType.error, "newLatLngBounds");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the user-pause flag, so automatic camera updates resume after the activity is
        // stopped.
        paused = false;
    }


    // Initial bearing in degrees (0-360) from start to end.
    public float bearing(LatLng start, LatLng end){
        float startLatRad =  (float) Math.toRadians(start.latitude);
        float startLongRad = (float) Math.toRadians(start.longitude);
        float endLatRad = (float) Math.toRadians(end.latitude);
        float endLongRad = (float) Math.toRadians(end.longitude);
        float dLon = endLongRad - startLongRad;
        double y = Math.sin(dLon) * Math.cos(endLatRad);
        double x = Math.cos(startLatRad) * Math.sin(endLatRad) - Math.sin(startLatRad) * Math.cos(endLatRad) * Math.cos(dLon);
        // atan2 returns -180 to 180 degrees, and negative results are shifted up by 360; for
        // example, -90 becomes 270.
        float bearing = (float) Math.toDegrees( Math.atan2(y, x));
        if (bearing >= 0) {
            return bearing;
        }
        return 360 + bearing;
    }

    /**
     * True once the travelled trail reaches 20 distance units, or Simulation.minDistance in
     * simulation, and false for an empty trail.
     */
    public boolean hasMovedEnough(){
        if (pathPoints.isEmpty()){
            return false;
        }
        return pathLength((ArrayList) pathPoints) >= (Simulation.enabled ? Simulation.minDistance : 20);
    }

    /**
     * Adds the GeoUtils distance between each pair of neighbouring entries of pathPoints, the list
     * hasMovedEnough passes in; the last index has no successor and is skipped.
     */
    public float pathLength(ArrayList points){
        float length = 0;
        for (int j= 0; j<points.size(); j++) {
            if (j == points.size() -1){
                continue;
            }
            length += GeoUtils.distanceBetween((LatLng) pathPoints.get(j), (LatLng) pathPoints.get(j+1));
        }
        return length;
    }

    /**
     * Returns the sum of the segment distances; drawRoute divides the animation time by it to get
     * milliseconds per unit.
     */
    public float totalDuration(ArrayList steps) {
        float tiderationDuration = 0;
        for (int j = 0; j < steps.size(); j++) {
            if ( j == steps.size()){
                continue;
            }
            float duration =((RouteSegment)steps.get(j)).getDistance();
            tiderationDuration += duration;
        }
        return tiderationDuration;
    }

    /**
     * Makes one segment per point, each carrying the distance to the next point, and drops a point
     * that equals its successor. The last point is always kept because equals(null) is false. For
     * example, [A, A, B] gives segments A (distance A to B) and B (no distance).
     */
    public ArrayList toSegments(List positions) {
        ArrayList result = new ArrayList();
        for (int i = 0; i < positions.size(); i++) {
            LatLng nextLatLng = null;
            if (i != positions.size() -1) {
                nextLatLng = (LatLng) positions.get(i + 1);
            }
            LatLng currentLatLng = (LatLng) positions.get(i);
            boolean isDifferentPosition = !currentLatLng.equals(nextLatLng);
            if (isDifferentPosition) {
                result.add(buildSegment(currentLatLng, nextLatLng));
            }
        }
        return result;
    }

    // Stops automatic camera updates once the user moves the camera.
    @Override
    public void onCameraMove() {
        // gestureMove comes from the move-started listener, so camera moves made in code never set
        // paused.
        if (gestureMove) {
            paused = true;
        }
    }
}
