/*
 * Reuses the future-trips screen for past trips by overriding its three hooks. The list comes from
 * DataManager's past-trip list, the empty message is no_past_trips and the adapter's past-trip
 * flag is true.
 */
package com.norlazo.clientLibrary.MyTrips.Fragments;

import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.R;

import java.util.ArrayList;

public class MyPastTripsFragment extends MyFutureTripsFragment {
    @Override
    public ArrayList<Trip> getArrayContainer() {
        return DataManager.getInstance().pastTripList;
    }

    @Override
    protected int tripCountStatusText() {
        return R.string.no_past_trips;
    }

    @Override
    public boolean isItPastTrip() {
        return true;
    }
}
