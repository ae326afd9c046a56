/*
 * Turns a pickup and dropoff pair, received as "lat,lng" query parameters of a view intent, into
 * two resolved addresses and hands them off as a trip to book. saveOrderCoordinate stores the
 * parsed values on the shared instance. beginWithCoordinate then runs a sequential chain of
 * requests, each started from the previous response in connectionManagerDidReceiveResponse. The
 * steps are: service lookup for pickup, reverse geocoding for pickup unless it is an airport,
 * service lookup for dropoff, and reverse geocoding for dropoff unless it is an airport. On
 * completion the Trip is filled and broadcast as BOOK_TRIP_AGAIN. A failed response, an empty
 * geocode result or a too-distant geocoded point aborts through stopAllProcess.
 */
package com.norlazo.clientLibrary.Managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.ServiceByAddrJSONParser;
import com.norlazo.clientLibrary.Modules.Addr;
import com.norlazo.clientLibrary.Modules.AddressComponents;
import com.norlazo.clientLibrary.Modules.Airport;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Activities.MapActivity;
import com.norlazo.clientLibrary.TripCreator.Fragments.Pickers.PickupAddressPointTripCreatorFragment;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Resolves pickup and dropoff coordinates received in a view intent into addresses
 * and broadcasts the resulting trip for booking.
 */
public class OrderWithCoordinateController implements ConnectionManagerDelegate{
    /**
     * Query parameter names read from the intent URI by saveOrderCoordinate.
     */
    public static final String PICKUP_KEY = "pickup";
    public static final String DROPOFF_KEY = "dropoff";
    public static final String APP_CLIENT_ID_KEY = "appClientId";
    /**
     * Single shared instance. stopAllProcess swaps it for a fresh one, so the next getInstance
     * call starts with no coordinates.
     */
    private static OrderWithCoordinateController instance;
    private String appClientId;
    private LatLng pickupCoordinate;
    private LatLng dropOffCoordinate;

    /**
     * Each controller owns its own ConnectionManager, and replacing the instance drops it together
     * with the controller.
     */
    private ConnectionManager connectionManager = new ConnectionManager();
    /**
     * Set by beginWithCoordinate and used for every request, the final broadcast and cancellation,
     * so it must be set before any response arrives.
     */
    private Context context;

    private Addr pickUpAddress = new Addr();
    private Addr dropoffAddress = new Addr();
    private Trip tripToCreate = new Trip();
    /**
     * Taken only from the pickup service response and forwarded with the trip.
     */
    private int closestCarTime;

    public static OrderWithCoordinateController getInstance(){
        if(instance == null){
            instance = new OrderWithCoordinateController();
        }
        return instance;
    }

    /**
     * Replaces rather than nulls the instance. An object already held by a caller keeps running,
     * while new callers get a blank one.
     */
    public static void clearInstance(){
        instance = new OrderWithCoordinateController();
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public void setPickupCoordinate(LatLng pickupCoordinate) {
        this.pickupCoordinate = pickupCoordinate;
    }

    public void setDropOffCoordinate(LatLng dropOffCoordinate) {
        this.dropOffCoordinate = dropOffCoordinate;
    }

    public String getAppClientId() {
        return appClientId;
    }

    /**
     * Does nothing unless both coordinates were stored earlier. Otherwise it shows a progress
     * indicator, seeds both addresses with their coordinates and starts the chain with the pickup
     * service lookup.
     */
    public void beginWithCoordinate(@NonNull Context context){
        this.context = context;

        if(!isPickUpAndDropOffCoordinateAreAvailable())
            return;

        IndicatorManager.showIndication(context, context.getResources().getString(R.string.validating_trip_info));
        pickUpAddress.setLatLng(this.pickupCoordinate);
        dropoffAddress.setLatLng(this.dropOffCoordinate);
        makeServiceByAddressRequest(true, pickupCoordinate);
    }

    public boolean isPickUpAndDropOffCoordinateAreAvailable(){
        return (pickupCoordinate != null && dropOffCoordinate != null);
    }

    /**
     * Sends only the latitude and longitude in a fresh Addr. isPickUp picks the trip status, which
     * decides whether the response comes back as the pickup or the dropoff connection type.
     */
    private void makeServiceByAddressRequest(boolean isPickUp, LatLng coordinate){
        Addr addr = new Addr();
        addr.setLatitude(coordinate.latitude);
        addr.setLongitude(coordinate.longitude);

        connectionManager.serviceByAddr(context, addr,
                isPickUp ? MapActivity.TripStatus.SET_PICKUP : MapActivity.TripStatus.SET_DROPOFF, this, true);
    }

    private void makeGoogleReverseGeocodeRequest(boolean isPickUp, LatLng coordinate){
        connectionManager.getGoogleApiAddress(context, coordinate, isPickUp, this);
    }

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject response, boolean isSuccess, ConnectionManager.ConnectionType connectionType, boolean isForCurrentOrder) {
        // A failure at any stage aborts the whole chain, not just the current step.
        if(!isSuccess){
            stopAllProcess();
            return;
        }

        if(connectionType == ConnectionManager.ConnectionType.ServiceByAddr_pickUp || connectionType == ConnectionManager.ConnectionType.ServiceByAddr_dropOff){
            ServiceByAddrJSONParser parser = new ServiceByAddrJSONParser(response);
            Addr address = new Addr(parser.getData().optJSONObject("addr"));

            if(connectionType == ConnectionManager.ConnectionType.ServiceByAddr_pickUp){
                closestCarTime = parser.getClosestCarTime();
                updateAddressAddress(address, null, pickUpAddress, null);

                // An airport pickup already carries its name and code, so the reverse geocode is
                // skipped and the chain goes straight to the dropoff lookup.
                if(address.isAirport()){
                    makeServiceByAddressRequest(false, dropoffAddress.getLatLng());
                }
                else
                    makeGoogleReverseGeocodeRequest(true, pickUpAddress.getLatLng());
            }
            else {
                updateAddressAddress(address, null, dropoffAddress, null);
                if(address.isAirport()){
                    // Dropoff is an airport and pickup is already resolved, so the trip is built
                    // and broadcast now.
                    updateTripObjectAndProceed();
                }
                else {
                    makeGoogleReverseGeocodeRequest(false, dropoffAddress.getLatLng());
                }
            }
        }
        else if(connectionType == ConnectionManager.ConnectionType.GoogleApi_pickup || connectionType == ConnectionManager.ConnectionType.GoogleApi_dropoff){
            JSONArray array = response.optJSONArray("results");
            JSONObject addrJSONObject = null;
            LatLng latLng = null;
            AddressComponents components = null;
            if(array != null){
                // Only the first geocoding result is used. latLng stays null when that result has
                // no geometry location, which makes the distance check below abort.
                addrJSONObject = array.optJSONObject(0);
                if(addrJSONObject != null) {
                    JSONObject geometry = addrJSONObject.optJSONObject("geometry");
                    if (geometry != null) {
                        JSONObject location = geometry.optJSONObject("location");

                        if (location != null)
                            latLng = new LatLng(location.optDouble("lat"), location.optDouble("lng"));
                    }
                    components = new AddressComponents(addrJSONObject);
                }
            }
            // A missing results array or an empty first result aborts the chain.
            if(components == null){
                stopAllProcess();
            }
            else if(connectionType == ConnectionManager.ConnectionType.GoogleApi_pickup){
                if(isLocationDistanceIsBiggerThan100m(pickupCoordinate, latLng)){
                    stopAllProcess();
                    return;
                }

                // A blank Addr is passed as the server object, so updateAddressAddress takes the
                // components branch and fills the description from the geocoding result.
                updateAddressAddress(new Addr(), components, pickUpAddress, addrJSONObject);
                makeServiceByAddressRequest(false, dropoffAddress.getLatLng());
            }
            else {
                if(isLocationDistanceIsBiggerThan100m(dropOffCoordinate, latLng)){
                    stopAllProcess();
                    return;
                }

                updateAddressAddress(new Addr(), components, dropoffAddress, addrJSONObject);
                updateTripObjectAndProceed();
            }
        }
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject response, boolean isSuccess, boolean isForCurrentOrder) {}

    // returns true if distance is bigger than or equal to 100m, or if a location is missing
    private boolean isLocationDistanceIsBiggerThan100m(LatLng location1, LatLng location2){
        // A missing point counts as too far, so the caller aborts.
        if(location1 == null || location2 == null)
            return true;

        // Scales the helper's result by 1/0.001: a value of 0.1 becomes 100 and aborts, while 0.05
        // becomes 50 and passes.
        return ((GlobalFunctionManager.getDistanceBetweenTwoCoordinates(location1,
                location2, true) / 0.001) >= 100);
    }

    private void updateTripObjectAndProceed(){
        updateTripObject();
        bookTripAgain();
    }

    private void updateTripObject(){
        if(tripToCreate == null)
            tripToCreate = new Trip();

        // Time zone requests are triggered on both addresses before they are attached to the trip.
        pickUpAddress.makeTimeZoneRequest();
        dropoffAddress.makeTimeZoneRequest();
        tripToCreate.setAddrPu(pickUpAddress);
        tripToCreate.setAddrDo(dropoffAddress);
    }

    private void bookTripAgain(){
        Intent intent = new Intent();
        // The Trip travels as an extra, so putExtra requires it to be Serializable or Parcelable.
        intent.putExtra("tripObject", tripToCreate);
        intent.putExtra("closestCarTime", closestCarTime);
        intent.setAction(Constatns.BOOK_TRIP_AGAIN);
        context.sendBroadcast(intent);
    }

    /**
     * Writes into currentAddress only when it is not already an airport. An airport server answer
     * copies the airport code and name. Otherwise the geocoding components fill the address and a
     * description is built: street number 12, street Main and city Springfield give "12 Main,
     * Springfield". The city is appended only after some street text, and when neither street part
     * exists the geocoder's formatted_address is used.
     */
    private void updateAddressAddress(@Nullable final Addr addressObjectFromServer, @Nullable AddressComponents parser, final Addr currentAddress, @Nullable JSONObject jsonObject){
        if(addressObjectFromServer == null)
            return;

        if(!currentAddress.isAirport()) {
            // should update addr according selected addr type
            if(addressObjectFromServer.isAirport()){
                Airport airport = addressObjectFromServer.getAirport();
                currentAddress.setAirport(true);
                currentAddress.setRecognised(true);
                currentAddress.setAirportCode(airport.getAirportCode());
                currentAddress.setAddressDescription(airport.getAirportName());
                currentAddress.setAddressNickName(airport.getAirportName());
            }
            else if(parser != null) {
                PickupAddressPointTripCreatorFragment.setCurrentAddressFromAddressComponents(parser, currentAddress);

                StringBuilder addressText = new StringBuilder();

                if (currentAddress.getStreetNumber() != null && !currentAddress.getStreetNumber().isEmpty())
                    addressText.append(currentAddress.getStreetNumber());

                if (currentAddress.getStreetName() != null && !currentAddress.getStreetName().isEmpty()){
                    addressText.append(addressText.length() == 0 ? "" : " ").append(currentAddress.getStreetName());
                }

                if(addressText.length() != 0 && currentAddress.getCityName() != null && !currentAddress.getCityName().isEmpty())
                    addressText.append(addressText.length() == 0 ? "" : ", ").append(currentAddress.getCityName());

                if(addressText.length() != 0)
                    currentAddress.setAddressDescription(addressText.toString());
                else if(jsonObject != null)
                    currentAddress.setAddressDescription(jsonObject.optString("formatted_address"));

                // The full geocoding result is kept as metadata on the address.
                if(jsonObject != null)
                    currentAddress.setMetaData(jsonObject.toString());
            }
        }
    }

    /**
     * Swaps the singleton first, then hides the indicator and cancels pending requests under all
     * four tags on the saved context.
     */
    private void stopAllProcess(){
        clearInstance();
        IndicatorManager.hideIndication();
        connectionManager.cancelRequest(context, "serviceByAddr_pickUp");
        connectionManager.cancelRequest(context, "serviceByAddr_dropOff");
        connectionManager.cancelRequest(context, "getGoogleApiAddress_pickUp");
        connectionManager.cancelRequest(context, "getGoogleApiAddress_dropOff");
    }

    /**
     * Writes into the shared instance through getInstance rather than into this object. Only
     * ACTION_VIEW intents with a data URI are read, and any exception is caught and printed.
     */
    public void saveOrderCoordinate(@Nullable Intent intent){
        try {
            if(intent != null && Intent.ACTION_VIEW.equals(intent.getAction())){
                Uri uri = intent.getData();
                if(uri != null){
                    String appClintId = uri.getQueryParameter(APP_CLIENT_ID_KEY);
                    OrderWithCoordinateController.getInstance().setAppClientId(appClintId);
                    String pickupCoordinateString = uri.getQueryParameter(PICKUP_KEY);
                    OrderWithCoordinateController.getInstance().setPickupCoordinate(getOrderCoordinate(pickupCoordinateString));
                    String dropOffCoordinateStr = uri.getQueryParameter(DROPOFF_KEY);
                    OrderWithCoordinateController.getInstance().setDropOffCoordinate(getOrderCoordinate(dropOffCoordinateStr));
                    // Logs a custom analytics event through Answers after the values are stored.
                    Answers.getInstance().logCustom(new CustomEvent("Order From AppClient").putCustomAttribute("status", "save"));
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Nullable
    public LatLng getOrderCoordinate(String coordinateStringWithComma){
        LatLng coordinate = null;
        try {
            String[] pickupCoordinateArray = coordinateStringWithComma.split(",");
            coordinate = new LatLng(Double.parseDouble(pickupCoordinateArray[0]),
                    Double.parseDouble(pickupCoordinateArray[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return coordinate;
    }

}
