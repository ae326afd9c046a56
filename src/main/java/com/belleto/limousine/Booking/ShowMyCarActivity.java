package com.belleto.limousine.Booking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.DisplayMetrics;
import android.view.animation.LinearInterpolator;

import com.norlazo.clientLibrary.Booking.LatLngEvaluator;
import com.norlazo.clientLibrary.DebugArgs.DebugArgs;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.belleto.limousine.Interfate.OnMarkerAnimationCompletionHandler;
import com.belleto.limousine.Managers.ConnectionManager;
import com.belleto.limousine.Managers.GlobalFunctionManager;
import com.belleto.limousine.Managers.LocationAndMapManager;
import com.belleto.limousine.Modules.Step;
import com.belleto.limousine.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Draws the car's route on the map and animates the car marker along leg 0 of each directions
 * response. Responses are handled one at a time from a queue, and the trail behind the car is
 * trimmed as it moves.
 */
public class ShowMyCarActivity extends com.norlazo.clientLibrary.Booking.ShowMyCarActivity {

    // The current route mode.
    String currentRoutMode = "";
    // driver identifier
    String driverIdentifier = "";


    /* The old route animation variables */
    // The old polyline, which decrease with the car movement - the old polyline is represent the path that the driver already done.
    Polyline oldPolyline;
    // The current polyline, which is the current closest polyline between the driver and the other locations. (pu/d).
    Polyline currentPolyline;
    // The new polyline, which holds the rest of the route after the first leg.
    Polyline newPolyline;
    // The value animator that responsible to decrease the size of the old polyline with the car movement.
    ValueAnimator removePolylineValueAnimator;
    // The old route list
    List<LatLng> oldRoutList = new ArrayList<>();
    // Boolean to indicate of the remove polyline animation is work or not.
    boolean isRemovingAnimationIsOn;

    // Queue of the google direction responses waiting to be handled.
    private Queue<JSONObject> googleDirectionJSONObjectQueue = new LinkedList<>();

    // The value animator that responsible to animate the car marker.
    ValueAnimator carMarkerAnimationValueAnimator;

    // Booleans to indicate how the new route is showing.
    boolean useCarMarkerAnimation, isMapChangedBounds, useEndAnimationCallBack = true;

    // The car marker old position.
    LatLng carMarkerOldPosition;


    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
    }

    /**
     * ------------------------------------- Set map location First Step --------------------------------------------
     * */

    /**
     * Method to use the route mode in order to determine what action should be  made.
     * @param routeMode - the server route mode.
     */
    @Override
    protected void handleRouteMode(String routeMode){

        // Checking for changes in the route mode. If it changed then reset the object values.
        if (currentRoutMode != null && !currentRoutMode.equals(routeMode)) {
            // Any change of route mode clears markers, polylines, animations and the queue.
            // currentRoutMode starts as "", so the first non-empty mode also resets.
            resetClassObjectValues();
        }
        
        // Keep the current route mode.
        this.currentRoutMode = routeMode;
        // Decide what to do according to the route mode.
        switch (routeMode) {
            case "Cust": {
                // Shows the user location.
                if (Credentials.getInstance().getCustLocation() != null && Credentials.getInstance().getCustLocation().getLatitude() != null && Credentials.getInstance().getCustLocation().getLongitude() != null) {
                    changeMarkersPosition(MarkersType.myLocation, Credentials.getInstance().getCustLocation().getLatLng(), null);
                    moveMap(Credentials.getInstance().getCustLocation().getLatLng());
                }
                break;
            }
            case "Driver": {
                // Shows the Driver location.
                if (carLocationByTrip.getDriverLocation() != null) {
                    changeMarkersPosition(MarkersType.car, carLocationByTrip.getDriverLocation().getLatLng(), (float) carLocationByTrip.getDriverLocation().getBearing());
                    // In Driver mode the start and end are the same point. Only the car's own
                    // movement is drawn.
                    makeRoutRequestAndChangePosition(carLocationByTrip.getDriverLocation().getLatLng(), carLocationByTrip.getDriverLocation().getLatLng(), true);
                }
                break;
            }
            case "Pu": {
                // Shows the Pu location.
                if (carLocationByTrip.getTrip() != null) {
                    changeMarkersPosition(MarkersType.pickUp, carLocationByTrip.getTrip().getAddrPu().getLatLng(), null);
                    moveMap(carLocationByTrip.getTrip().getAddrPu().getLatLng());
                }
                break;
            }
            case "Do": {
                // Shows the Do location.
                if (carLocationByTrip.getTrip() != null) {
                    changeMarkersPosition(MarkersType.dropOff, carLocationByTrip.getTrip().getAddrDo().getLatLng(), null);
                    moveMap(carLocationByTrip.getTrip().getAddrDo().getLatLng());
                }
                break;
            }
            case "DriverCust": {
                // Makes a route request between Driver To Cust
                if (Credentials.getInstance().getCustLocation() != null && Credentials.getInstance().getCustLocation().getLatitude() != null && Credentials.getInstance().getCustLocation().getLongitude() != null && carLocationByTrip.getDriverLocation() != null) {
                    this.isItDropOff = false;
                    changeMarkersPosition(MarkersType.car, carLocationByTrip.getDriverLocation().getLatLng(), (float) carLocationByTrip.getDriverLocation().getBearing());
                    changeMarkersPosition(MarkersType.myLocation, Credentials.getInstance().getCustLocation().getLatLng(), null);
                    makeRoutRequestAndChangePosition(carLocationByTrip.getDriverLocation().getLatLng(), Credentials.getInstance().getCustLocation().getLatLng(), true);
                }
                break;
            }
            case "DriverPu": {
                // Makes a route request between Driver To Pu
                if (carLocationByTrip.getDriverLocation() != null && carLocationByTrip.getTrip() != null) {
                    this.isItDropOff = false;
                    changeMarkersPosition(MarkersType.car, carLocationByTrip.getDriverLocation().getLatLng(), (float) carLocationByTrip.getDriverLocation().getBearing());
                    changeMarkersPosition(MarkersType.pickUp, carLocationByTrip.getTrip().getAddrPu().getLatLng(), null);
                    makeRoutRequestAndChangePosition(carLocationByTrip.getDriverLocation().getLatLng(), carLocationByTrip.getTrip().getAddrPu().getLatLng(), true);
                }
                break;
            }
            case "DriverDo": {
                // Makes a route request between Driver To Do
                if (carLocationByTrip.getDriverLocation() != null && carLocationByTrip.getTrip() != null) {
                    this.isItDropOff = true;
                    changeMarkersPosition(MarkersType.car, carLocationByTrip.getDriverLocation().getLatLng(), (float) carLocationByTrip.getDriverLocation().getBearing());
                    changeMarkersPosition(MarkersType.dropOff, carLocationByTrip.getTrip().getAddrDo().getLatLng(), null);
                    makeRoutRequestAndChangePosition(carLocationByTrip.getDriverLocation().getLatLng(), carLocationByTrip.getTrip().getAddrDo().getLatLng(), true);
                }
                break;
            }
            case "PuDo": {
                // Makes a route request between Pu To Do
                if (carLocationByTrip.getTrip() != null){
                    this.isItDropOff = false;
                    changeMarkersPosition(MarkersType.pickUp, carLocationByTrip.getTrip().getAddrPu().getLatLng(), null);
                    changeMarkersPosition(MarkersType.dropOff, carLocationByTrip.getTrip().getAddrDo().getLatLng(), null);
                    makeRouteRequest(carLocationByTrip.getTrip().getAddrPu().getLatLng(), carLocationByTrip.getTrip().getAddrDo().getLatLng(), false, null, false);
                    // No car animation here; the camera is simply fitted to both the pick-up and
                    // the drop-off.
                    changeLatLonBounds(carLocationByTrip.getTrip().getAddrDo().getLatLng(), carLocationByTrip.getTrip().getAddrPu().getLatLng());
                }
                break;
            }
            default: {
                if (carLocationByTrip.getTrip() != null) {
                    // Unknown modes only move the camera, to the pick-up, and only when a trip
                    // exists.
                    moveMap(carLocationByTrip.getTrip().getAddrPu().getLatLng());
                }
                break;
            }
        }

    }

    /**
     * Method to reset the class object values in the case of TRIP data source changed.
     * The method call from the setDriversAndCarsInfo and the handleRouteMode methods.
     */
    private void resetClassObjectValues(){
        // Removing all markers.
        removeAllMarkers();
        // Stop the car marker animation.
        if (carMarkerAnimationValueAnimator != null){
            // Cancelling an animator calls its onAnimationCancel, which clears
            // useEndAnimationCallBack, and then its onAnimationEnd, which sees the cleared flag
            // and does not chain another step. The flag is set back to true only after both
            // cancels, so this order must be kept.
            carMarkerAnimationValueAnimator.cancel();
            carMarkerAnimationValueAnimator = null;
        }
        // Stop the remove polyline animation.
        if (removePolylineValueAnimator != null){
            removePolylineValueAnimator.cancel();
            removePolylineValueAnimator = null;
        }
        // Setting the value for use end animation call back to true.
        useEndAnimationCallBack = true;
        // Resetting the car marker old position.
        carMarkerOldPosition = null;
        // Resting the is map change bounds value.
        isMapChangedBounds = false;
        // Clearing the old route list.
        oldRoutList = new ArrayList<>();
        // Setting the remove polyline isn't doing right now.
        isRemovingAnimationIsOn = false;
        // Setting use car marker animation to false.
        useCarMarkerAnimation = false;
        // Cleaning the direction queue.
        try {
            googleDirectionJSONObjectQueue.clear();
        }
        catch (UnsupportedOperationException ex){
            ex.printStackTrace();
        }
        // Removing the old polyline.
        if (oldPolyline != null){
            oldPolyline.remove();
            oldPolyline = null;
        }
        // Removing the current polyline.
        if (currentPolyline != null){
            currentPolyline.remove();
            currentPolyline = null;
        }
        // Removing the new polyline.
        if (newPolyline != null){
            newPolyline.remove();
            newPolyline = null;
        }
        // Reset show my car debug arguments.
        if (DebugArgs.IS_DEBUG){
            DebugArgs.resetShowMyCarValues();
        }
    }

    

    /**
     * Method to remove all the custom markers that located on the map.
     */
    private void removeAllMarkers(){
        removeMarker(MarkersType.car);
        removeMarker(MarkersType.dropOff);
        removeMarker(MarkersType.myLocation);
        removeMarker(MarkersType.pickUp);
    }


    /**
     * Method to build google directions url and make get route http call.
     * @param startLocation - start location.
     * @param endLocation - end location.
     * @param isOptimize - is waypoint.
     * @param waypoint - waypoint location.
     * @param useCarMarkerAnimation - use the car marker animation.
     */
    public void makeRouteRequest(LatLng startLocation, LatLng endLocation, boolean isOptimize, LatLng waypoint, boolean useCarMarkerAnimation){
        // Stored on the activity and read when this response is handled, so a later request
        // overwrites the choice for any response still waiting in the queue.
        this.useCarMarkerAnimation = useCarMarkerAnimation;
        String googleDirectionUrl = LocationAndMapManager.getInstance().getMapsApiDirectionsUrl(this, startLocation, endLocation, waypoint, isOptimize);
        ConnectionManager.instance.getRoute(this, googleDirectionUrl, this);
    }

    /**
     * This method changes the markers position, if the map is ready.
     **/
    protected void changeMarkersPosition(MarkersType markersType, LatLng location, Float rotation) {
        // Without a ready map no marker is created or moved.
        if (mMap == null) {
            return;
        }
        switch (markersType) {
            case car: {
                if (DebugArgs.IS_DEBUG) location = DebugArgs.startLocation;
                // The car marker is created once, at the given position and rotation. Later calls
                // leave it alone because its position and rotation come from the animation.
                if (carMarker == null) {
                    carMarker = mMap.addMarker(new MarkerOptions().position(location).flat(true));
                    carMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.small_car_marker));
                    // Anchored at the bottom centre. It is flat, so its rotation is relative to
                    // the map.
                    carMarker.setAnchor(0.5f, 1f);
                    if (rotation != null){
                        carMarker.setRotation(rotation);
                    }
                }
                break;
            }
            case pickUp: {
                // In debug builds, markers that are not the subject of the current mode are moved
                // to DebugArgs.puOrDoLocation.
                if (!currentRoutMode.equals("Pu") && !currentRoutMode.equals("PuDo") && DebugArgs.IS_DEBUG) location = DebugArgs.puOrDoLocation;
                if (pickUpMarker != null) {
                    pickUpMarker.setPosition(location);
                }
                else {
                    pickUpMarker = mMap.addMarker(new MarkerOptions().position(location));
                    pickUpMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_01));
                }
                break;
            }
            case dropOff: {
                if (!currentRoutMode.equals("Do") && !currentRoutMode.equals("PuDo") && DebugArgs.IS_DEBUG) location = DebugArgs.puOrDoLocation;
                if (dropOffMarker != null) {
                    dropOffMarker.setPosition(location);
                }
                else {
                    dropOffMarker = mMap.addMarker(new MarkerOptions().position(location));
                    dropOffMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.dropoff_red_pin));
                }
                break;
            }
            case myLocation: {
                if (!currentRoutMode.equals("Cust") && DebugArgs.IS_DEBUG) location = DebugArgs.puOrDoLocation;
                if (myLocationMarker != null) {
                    myLocationMarker.setPosition(location);
                }
                else {
                    myLocationMarker = mMap.addMarker(new MarkerOptions().position(location));
                    myLocationMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.g_locator));
                }
                break;
            }
        }

    }

    /**
     * This method should move the map to the current car location if is a route mode driver,
     * Or to the correct location according to the route mode.
     * If we want to get a new location route or to change the camera update,
     * There is the third parameter which is to indicate if to go with the car marker directly to the end location or move the camera to the bounds the include the car and the end location.
     * @param newLocation - the new car location.
     * @param endLocation - the end location.
     * @param moveCamera - to indicator to change the map camera position.
     */
    public void makeRoutRequestAndChangePosition(LatLng newLocation, LatLng endLocation, boolean moveCamera){
        // In debug builds the car position, and outside Driver mode the end location, come from
        // DebugArgs.
        if (DebugArgs.IS_DEBUG){
            DebugArgs.changeCarLocation();
            newLocation = DebugArgs.newLocation;
            if (!currentRoutMode.equals("Driver"))
                endLocation = DebugArgs.puOrDoLocation;
        }
        // On the first car position only the camera is moved, afterwards a route request is made.
        if (carMarkerOldPosition == null){
            // Checking if the moving the camera enable.
            if (moveCamera){
                if (currentRoutMode.equals("Driver")){
                    moveMap(newLocation);
                }
                else {
                    changeLatLonBounds(newLocation, endLocation);
                }
            }
        }
        else {
            if (currentRoutMode.equals("Driver")) {
                // Making route request to the car new location and animating the car.
                makeRouteRequest(carMarkerOldPosition, newLocation, false, null, true);
            }
            else {
                // Make route request between the car position and the end location.
                makeRouteRequest(carMarkerOldPosition, endLocation, true, newLocation, true);
            }
        }
        // Keep the car position as the old car position
        carMarkerOldPosition = new LatLng(newLocation.latitude, newLocation.longitude);
    }

    /**
     * This method is changing the camera bound to include list of location, used by handleGoogleDirectionResponse.
     * isMapChangedBounds - is a boolean to check if to change the map camera bound of not.
     **/
    public void changeLatLonBounds(List<LatLng> locations) {
        // change the location bounds only one time.
        if (!this.isMapChangedBounds) {
            // Setting that already changed the bounds.
            this.isMapChangedBounds = true;
            // The bounds are fitted only once per reset, so later route updates leave the user's
            // camera alone. An empty list makes LatLngBounds.Builder.build() throw; that error is
            // logged below.
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Bottom padding is screen height plus 80 dp minus the bottom edge of
                // poweredByGoogleImageView. Example: 1920 px height, 240 px for 80 dp and an image
                // bottom at 1750 give 410 px.
                int pixelHeight = displayMetrics.heightPixels + GlobalFunctionManager.dp2px(getResources(), 80) - (poweredByGoogleImageView.getTop() + poweredByGoogleImageView.getHeight());
                mMap.setPadding(GlobalFunctionManager.dp2px(getResources(), 40), GlobalFunctionManager.dp2px(getResources(), 75), GlobalFunctionManager.dp2px(getResources(), 40), pixelHeight);
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (LatLng latLng : locations) {
                    builder.include(latLng);
                }
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
                // The padding is set only around this camera call and is cleared right after, so
                // other map operations see no padding.
                mMap.setPadding(0, 0, 0, 0);
            } catch (Exception e) {
                GlobalFunctionManager.writeToLogFile(this, "", e.toString(), com.norlazo.clientLibrary.Managers.GlobalFunctionManager.logFileType.error, "newLatLngBounds");
            }
        }
    }

    /**
     * This method is changing the camera bound to include 2 locations.
     **/
    @Override
    public void changeLatLonBounds(LatLng lan1, LatLng lan2) {
        try {
            // Creating the padding according to the device pixel and the device Y position that create by the poweredByGoogleImageView.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int pixelHeight;
            // Screens shorter than 800 px use 100 dp in place of 80 dp. The bottom padding is
            // measured from the image top here, not from its bottom edge.
            if (displayMetrics.heightPixels >= 800) {
                // (80 dp - the poweredByGoogleImageView Y position).
                pixelHeight = displayMetrics.heightPixels + GlobalFunctionManager.dp2px(getResources(), 80) - poweredByGoogleImageView.getTop();
            } else {
                // (100 dp - the poweredByGoogleImageView Y position).
                pixelHeight = displayMetrics.heightPixels + GlobalFunctionManager.dp2px(getResources(), 100) - poweredByGoogleImageView.getTop();
            }
            mMap.setPadding(GlobalFunctionManager.dp2px(getResources(), 40), GlobalFunctionManager.dp2px(getResources(), 75), GlobalFunctionManager.dp2px(getResources(), 40), pixelHeight);
            LatLngBounds.Builder builder = LatLngBounds.builder();
            builder.include(lan1);
            builder.include(lan2);
            // This jumps the camera without animating, unlike the list version, which animates.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
            mMap.setPadding(0, 0, 0, 0);
        } catch (Exception e) {
            // A bounds update can throw if the map has no size yet. The error is logged and the
            // camera stays where it is.
            GlobalFunctionManager.writeToLogFile(this, "", e.toString(), com.norlazo.clientLibrary.Managers.GlobalFunctionManager.logFileType.error, "newLatLngBounds");
        }
    }

    /**
     * This method gets JSON Object route and adds it to the map.
     * This is the start of the animation chain
     */
    @Override
    protected void addRouteToTheMap(JSONObject responseStr) {
        // Ignoring an empty response.
        if (responseStr != null){
            // Adding the current google direction response to the last place in the queue.
            googleDirectionJSONObjectQueue.add(responseStr);
            // Start to handle the route only if it is the only response in the queue, the others are handled when the current one finishes.
            if (googleDirectionJSONObjectQueue.size() == 1){
                // trying to handle the route, which is the first one in the queue.
                handleGoogleDirectionResponse(googleDirectionJSONObjectQueue.peek());
            }
        }
    }

    /**
     * This method gets JSON Object route and adds it to the map.
     */
    private void handleGoogleDirectionResponse(JSONObject responseStr) {

        // Making the old polyline and adding it to the map.
        if (oldPolyline == null){
            // The trail polyline is created once, empty, and is filled by the car animation
            // frames.
            oldPolyline = addPolylineToTheMap(new ArrayList<LatLng>(), true, this.isItDropOff);
        }

        // Init steps list, to animate the car marker.
        ArrayList<Step> polylineStepses = new ArrayList<>();

        // get routes array.
        JSONArray jRoutes = responseStr.optJSONArray("routes");
        // get the first route object.
        JSONObject jLegs = jRoutes.optJSONObject(0);
        // get the legs of the first route.
        JSONArray googleStepsList = jLegs.optJSONArray("legs");

        // the new route list.
        List<LatLng> newRoutList = new ArrayList<>();

        // Only leg 0 is animated and shown as currentPolyline. All later legs are joined into
        // newPolyline as the static rest of the route. When there is no waypoint, newRoutList
        // stays empty and newPolyline is cleared.
        for (int legsIndex = 0; legsIndex < googleStepsList.length(); legsIndex++) {
            // Getting all the step for the current leg.
            JSONArray legSteps = googleStepsList.optJSONObject(legsIndex).optJSONArray("steps");
            // Init list for the current step points.
            List<LatLng> legLatLonList = new ArrayList<>();
            for (int legStepIndex = 0; legStepIndex < legSteps.length(); legStepIndex++) {
                // Getting the polyline string path from the google responce.
                String polyLinePoints = legSteps.optJSONObject(legStepIndex).optJSONObject("polyline").optString("points");
                // Adding the new points to the step point list.
                legLatLonList.addAll(LocationAndMapManager.getInstance().decodePoly(polyLinePoints));
            }
            // checking for the first leg.
            if (legsIndex == 0){
                // The existing polyline is reused, so each response replaces the points and no new
                // line is stacked on the map.
                if (currentPolyline == null)
                    currentPolyline = addPolylineToTheMap(legLatLonList, false, this.isItDropOff);
                else
                    currentPolyline.setPoints(legLatLonList);
                // Convert to step list and adding it to the car animation steps list.
                polylineStepses.addAll(getStepsListFromLatLngList(legLatLonList));
            }
            else {
                newRoutList.addAll(legLatLonList);
            }
        }

        if (newPolyline == null)
            newPolyline = addPolylineToTheMap(newRoutList, false, this.isItDropOff);
        else
        newPolyline.setPoints(newRoutList);
        List<LatLng> both = new ArrayList<>();
        both.addAll(currentPolyline.getPoints());
        both.addAll(newPolyline.getPoints());
        changeLatLonBounds(both);

        // checking if to animate the new car location
        if (useCarMarkerAnimation) {
            // Getting the distance of the new path - need for the animation calculation.
            float distance = getRouteFullDistanceFromStepArray(polylineStepses);
            // Checking if the distance between the old car position and new car position bigger then 0.
            if ( distance != 0 ) {
                // The duration budget is the server refresh interval plus one second, spread over
                // the route length. Example: a refresh of 5000 ms and a route of 120 m give (5000
                // + 1000) / 120 = 50 ms per metre. The whole move then takes about 6000 ms, so the
                // next response usually arrives first and waits in the queue until this one
                // finishes.
                int refreshTime = DebugArgs.IS_DEBUG ? DebugArgs.CAR_LOCATION_BY_TRIP_REFRESH_TIME : parser.getRefreshFrequency();
                refreshTime += 1000;
                // The velocity should be 1ms = dis m. so if the distance between the steps is 10 m velocity should be 10 ms.
                // so (time between the car location updates + 1 seconds) / distance.
                float velocity = refreshTime/ distance;
                // Starting the car animation.
                startMarkerAnimation(carMarker, velocity, polylineStepses, 0, currentPolyline, () -> finishHandleGoogleDetractionResult());
            }
            else {
                // The queue advances before the rotation is set, so the next queued response may
                // already be handled when the heading is fixed.
                finishHandleGoogleDetractionResult();
                // Fixing the car marker direction if the car position is not changed.
                if (newRoutList.size() > 1)
                    carMarker.setRotation(getHeadingForDirection(newRoutList.get(0), newRoutList.get(1)));
            }
        }
        else {
            finishHandleGoogleDetractionResult();
        }



    }


    /**
     * Method to end the handle of the current google detraction response.
     */
    private void finishHandleGoogleDetractionResult(){
        // Drops the response that has just finished, which is always the queue head, and then
        // handles the next one. This must run exactly once per handled response. If it doesn't,
        // addRouteToTheMap never sees a queue of size one again and no later route is drawn.
        googleDirectionJSONObjectQueue.remove();
        JSONObject nextGoogleDirectionResponse = googleDirectionJSONObjectQueue.peek();
        if (nextGoogleDirectionResponse != null){
            handleGoogleDirectionResponse(nextGoogleDirectionResponse);
        }
    }

    /* ------------------------------------- The remove old polyline animation --------------------------------------------*/

    /**
     * Method to try to start the remove polyline animation.
     * Will be called by the start marker animation function.
     */
    private void removeOldPolyLine(){
        // Checking for null object or animation doing right now or an empty or short old route list. if so the method have to stop.
        if (carMarker == null || isRemovingAnimationIsOn || oldRoutList.isEmpty() || !isOldRouteSizeLargerThen20Meters() ) return;
        // Changing the value of the isRemovingAnimationIsOn to be true.
        isRemovingAnimationIsOn = true;
        // Starting the animation.
        startRemovingOldPolylineAnimation();
    }

    /**
     * Method to start the remove polyline animation. will be called by as long as there are more then 2 locations in the old polyline.
     */
    private void startRemovingOldPolylineAnimation(){
        // Checking if it is the end of the animation - There are only one points in the old polyline list.
        if (oldRoutList.size() <= 1) {
            isRemovingAnimationIsOn = false;
            return;
        }

        // Stop once the old route is no longer larger than the minimum size.
        if (currentPolyline != null && currentPolyline.getPoints().size() > 1 && !isOldRouteSizeLargerThen20Meters()){
            isRemovingAnimationIsOn = false;
            return;
        }

        // Init the remove polyline value animator.
        removePolylineValueAnimator = ValueAnimator.ofObject(new LatLngEvaluator(), oldRoutList.get(0), oldRoutList.get(1));
        removePolylineValueAnimator.setInterpolator(new LinearInterpolator());
        removePolylineValueAnimator.setStartDelay(0);
        // Zero duration means each iteration removes just one trail point and chains straight into
        // the next.
        removePolylineValueAnimator.setDuration(0);
        removePolylineValueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // The flag is shared with the car animator, so cancelling either one stops both
                // chains until resetClassObjectValues sets it back to true.
                useEndAnimationCallBack = false;

            }

            /**
             * Method that being called after the end of the current iteration. as long the it isn't caused bye the cancel method.
             * @param animation - the current animation.
             */
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (useEndAnimationCallBack) {
                    // Remove the first location.
                    oldRoutList.remove(0);
                    // Apply the new points to the old route polyline.
                    oldPolyline.setPoints(oldRoutList);
                    // Starting the next iteration.
                    startRemovingOldPolylineAnimation();
                }

            }
        });
        removePolylineValueAnimator.start();
    }

    /**
     * Method call for every car locations response.
     */
    @Override
    protected void setDriversAndCarsInfo() {
        super.setDriversAndCarsInfo();

        // Getting the driver identifier.
        String driverIdentifier = "";
        // A change in any of first name, last name, licence number or nickname counts as a new
        // driver. A null part counts as "".
        if (carLocationByTrip.getTrip() != null && carLocationByTrip.getTrip().getDriver() != null)
            driverIdentifier = (carLocationByTrip.getTrip().getDriver().getFirstName() != null ? carLocationByTrip.getTrip().getDriver().getFirstName() : "") +
                    (carLocationByTrip.getTrip().getDriver().getLastName() != null ? carLocationByTrip.getTrip().getDriver().getLastName() : "") +
                    (carLocationByTrip.getTrip().getDriver().getLicenceNum() != null ? carLocationByTrip.getTrip().getDriver().getLicenceNum() : "") +
                    (carLocationByTrip.getTrip().getDriver().getNickName() != null ? carLocationByTrip.getTrip().getDriver().getNickName() : "");

        // Debug mode 4 forces a fixed identifier, so the reset on a driver change can be triggered
        // on purpose.
        if (DebugArgs.IS_DEBUG && DebugArgs.changeDriverLicenseNumber && DebugArgs.mode == 4){
            driverIdentifier = "123456";
        }

        // Checking the driver was change from last response.
        if (!this.driverIdentifier.equals(driverIdentifier)){
            // Reset all object values.
            resetClassObjectValues();
        }

        // Saving the current driver identifier.
        this.driverIdentifier = driverIdentifier;

    }

    /**
     * Method start to animate the given marker to the given location.
     * @param marker - current marker to animate.
     * @param velocity - the animation velocity.
     * @param steps - the direction steps.
     * @param startIndex - the animation start index.
     * @param polyline - the current polyline.
     */
    private void startMarkerAnimation(final Marker marker, final float velocity, final ArrayList<Step> steps, final int startIndex, final Polyline polyline, final OnMarkerAnimationCompletionHandler onCompleteHandler) {
        // Checking for the given marker not been removed.
        if (carMarker == null){
            // This stops the chain if a reset removed the car marker between segments.
            return;
        }
        // Adjust car to look on route and not looking back.
        marker.setRotation(getHeadingForDirection(steps.get(startIndex).getPosition(), steps.get(startIndex + 1).getPosition()));
        // Init value animator for the animation.
        carMarkerAnimationValueAnimator = ValueAnimator.ofObject(new LatLngEvaluator(), steps.get(startIndex).getPosition(), steps.get(startIndex + 1).getPosition());
        carMarkerAnimationValueAnimator.setInterpolator(new LinearInterpolator());
        carMarkerAnimationValueAnimator.setStartDelay(0);
        // Segment duration is ms-per-metre times the segment length. Example: 50 ms/m × 12 m = 600
        // ms.
        carMarkerAnimationValueAnimator.setDuration((long) (velocity * steps.get(startIndex).getDistance()));
        carMarkerAnimationValueAnimator.addUpdateListener(valueAnimator -> {
            LatLng animatedPosition = (LatLng) valueAnimator.getAnimatedValue();

            // Every animation frame appends the car position, so the trail behind the car grows
            // per frame, not per step. removeOldPolyLine trims it from the front.
            oldRoutList.add(animatedPosition);
            oldPolyline.setPoints(oldRoutList);


            // The current leg is redrawn from the car's animated position through the remaining
            // step positions, so it shrinks behind the car as it moves.
            List<LatLng> points = new ArrayList<>();
            points.add(animatedPosition);
            for (int i = startIndex+1; i < steps.size(); i++) {
                points.add(steps.get(i).getPosition());
            }
            polyline.setPoints(points);
            marker.setPosition(animatedPosition);
            removeOldPolyLine();
        });

        carMarkerAnimationValueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // The animation was cancelled by resetClassObjectValues.
                useEndAnimationCallBack = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (useEndAnimationCallBack) {
                    // The chain stops once the segment just finished ended on the last step.
                    // Example: with steps 0..3, segments 0→1, 1→2 and 2→3 run, then the handler
                    // fires after the one that started at 2.
                    if (startIndex + 1 >= steps.size() - 1) {
                        if (onCompleteHandler != null) {
                            onCompleteHandler.onComplete();
                        }
                    } else {
                        startMarkerAnimation(marker, velocity, steps, startIndex + 1, polyline, onCompleteHandler);
                    }
                }
            }
        });
        carMarkerAnimationValueAnimator.start();
    }

    /**
     * this method add the trip polyline to the map
     **/
    public Polyline addPolylineToTheMap(List<LatLng> routeListPoints, boolean isBeforePu, boolean tripType) {
        if (mMap == null) {
            return null;
        }
        int polylineColor = getResources().getColor(android.R.color.transparent);
        // In Driver mode every polyline stays transparent. Otherwise the trail (isBeforePu) uses
        // the 20% alpha colour, and the route uses pick-up blue, or drop-off red when tripType is
        // true.
        if (!currentRoutMode.equals("Driver")) {
            if (isBeforePu) {
                if (tripType == false) {
                    polylineColor = getResources().getColor(R.color.pick_up_rout_color_alpha_20);
                }
                else {
                    polylineColor = getResources().getColor(R.color.drop_off_rout_color_alpha_20);
                }
            }
            else {
                if (tripType == false) {
                    polylineColor = getResources().getColor(R.color.pick_up_blue);
                }
                else {
                    polylineColor = getResources().getColor(R.color.drop_off_red);
                }
            }
        }
        // Lines are 3 dp wide and drawn straight between points, not geodesic.
        return mMap.addPolyline(new PolylineOptions().addAll(routeListPoints).width(GlobalFunctionManager.dp2px(getResources(), 3)).color(polylineColor).geodesic(false));
    }

    /**------------------------------------- Animation helper functions --------------------------------------------**/


    /**
     * The method calculate the full distance of the list. - For the animation velocity calculation.
     * @param list - the location list.
     * @return - the full location distance.
     */
    public float getRouteFullDistanceFromStepArray(ArrayList<Step> list) {
        float fullDistance = 0;
        // Sums every step, including the last one, whose distance pointToStep never sets.
        for (int i = 0; i < list.size(); i++) {
            if (i != list.size()) {
                fullDistance = fullDistance + list.get(i).getDistance();
            }
        }
        return fullDistance;
    }

    /**
     * Calculate the full distance of the route.
     * @param list - The locations list.
     * @return - the full location distance.
     */
    public float getRouteFullDistanceFromLatLngArray(ArrayList<LatLng> list) {
        float fullDistance = 0;
        for (int i = 0; i < list.size(); i++) {
            if (i != list.size() - 1) {
                fullDistance = fullDistance + GlobalFunctionManager.getDistanceBetweenTwoCoordinatesInMeters(oldRoutList.get(i), oldRoutList.get(i+1));
            }
        }
        return fullDistance;
    }

    /**
     * This method will be called to convert polyline lat lng list to car steps list.
     * @param latLngList - list of lat lng location.
     * @return - steps list.
     */
    public ArrayList<Step> getStepsListFromLatLngList(List<LatLng> latLngList) {
        ArrayList<Step> list = new ArrayList<>();
        // A point equal to the next one is skipped, so no zero-length segment is animated. The
        // last point always becomes a step with no next point and no distance set. Example: [A, A,
        // B] gives steps A (distance A→B) and B.
        for (int i = 0; i < latLngList.size(); i++) {
            LatLng next;
            if (i != latLngList.size() - 1) {
                next = latLngList.get(i + 1);
            } else {
                next = null;
            }
            if (!latLngList.get(i).equals(next)) {
                list.add(pointToStep(latLngList.get(i), next));
            }
        }
        return list;
    }

    /**
     * this method gets 2 points and returns car steps.
     **/
    public Step pointToStep(LatLng startPoint, LatLng endPoint) {
        Step point = new Step();
        if (endPoint != null) {
            point.setDistance(GlobalFunctionManager.getDistanceBetweenTwoCoordinatesInMeters(startPoint, endPoint));
        }
        point.setPosition(startPoint);
        return point;
    }


    /**
     * This method gets 2 locations, calculate and return the bearing in degrees from first to the second point.
     * @param start - first GPS point.
     * @param end - second GPS point.
     * @return float - bearing degrees between 2 points.
     */
    public float getHeadingForDirection(LatLng start, LatLng end) {
        // Gives the initial great-circle bearing. atan2 returns (-180, 180], which is moved into
        // [0, 360). Example: due east is 90, due west is -90, which becomes 270.
        float fLat = (float) Math.toRadians(start.latitude);
        float fLng = (float) Math.toRadians(start.longitude);
        float tLat = (float) Math.toRadians(end.latitude);
        float tLng = (float) Math.toRadians(end.longitude);
        float degree = (float) Math.toDegrees(Math.atan2(Math.sin(tLng - fLng) * Math.cos(tLat),
                Math.cos(fLat) * Math.sin(tLat) - Math.sin(fLat) * Math.cos(tLat) * Math.cos(tLng - fLng)));
        if (degree >= 0) {
            return degree;
        } else {
            return 360 + degree;
        }
    }

    /**
     * Checking if the old route list greater then 20 meters, this check is using in the removeOldPolyLine and the startRemovingOldPolylineAnimation methods.
     * @return - true if the route greater, otherwise false.
     */
    public boolean isOldRouteSizeLargerThen20Meters(){
        if (oldRoutList.isEmpty()){
            return false;
        }
        // The cast holds because oldRoutList is only ever assigned a new ArrayList.
        float oldRoutSize = getRouteFullDistanceFromLatLngArray((ArrayList<LatLng>) oldRoutList);
        // Threshold is 20 m, or DebugArgs.OLD_ROUTE_SIZE in debug builds.
        if (oldRoutSize >= (DebugArgs.IS_DEBUG ? DebugArgs.OLD_ROUTE_SIZE : 20)){
            return true;
        }
        return false;
    }

}
