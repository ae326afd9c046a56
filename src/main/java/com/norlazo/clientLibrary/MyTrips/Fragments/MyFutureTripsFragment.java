/*
 * Shows booked trips in a RecyclerView, or a status message when the trip list held by the
 * DataManager singleton is empty. onCreateView reads three overridable hooks: getArrayContainer,
 * tripCountStatusText and isItPastTrip. A subclass can therefore change the list, the empty
 * message and the adapter flag without touching the view setup.
 */
package com.norlazo.clientLibrary.MyTrips.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.MyTrips.Adapters.BookedTripAdapter;
import com.norlazo.clientLibrary.R;

import java.util.ArrayList;

public class MyFutureTripsFragment extends Fragment {
   String TAG = "myFutureTripSFragment";

    RecyclerView tripRecyclerView;
    public BookedTripAdapter bookedTripAdapter;
    public TextView tripCountStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public ArrayList<Trip> getArrayContainer(){
        // Returns the singleton's field itself, so the empty check sees whatever DataManager holds
        // when onCreateView runs.
        return DataManager.getInstance().futureTripList;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same layout serves the past-trips subclass, which inherits this method unchanged.
        View view = inflater.inflate(R.layout.fragment_my_past_trips, container, false);

        tripRecyclerView = view.findViewById(R.id.trips_recy_list);
        tripCountStatus = view.findViewById(R.id.trip_count_status);

        // View Settings
        if(getContext() != null){
            tripCountStatus.setText(tripCountStatusText());
        }

        // The adapter gets the past-trip flag from the hook, but this fragment never hands it the
        // list.
        bookedTripAdapter = new BookedTripAdapter(getContext(),isItPastTrip());
        tripRecyclerView.setAdapter(bookedTripAdapter);
        tripRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The status shows only for a non-null, empty list, and the RecyclerView then keeps its
        // layout visibility. A null list takes the else branch, which hides the status and shows
        // the list.
        if(getArrayContainer() != null && getArrayContainer().size() == 0){
            tripCountStatus.setVisibility(View.VISIBLE);
        }
        else{
            tripCountStatus.setVisibility(View.GONE);
            tripRecyclerView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    protected int tripCountStatusText() {
        return (R.string.no_future_trips);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }



    public boolean isItPastTrip() {
        return false;
    }
}
