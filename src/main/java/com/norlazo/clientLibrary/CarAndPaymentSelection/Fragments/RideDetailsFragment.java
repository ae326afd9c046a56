/*
 * Shows the pickup and drop-off addresses and the date of a trip passed in the fragment arguments
 * as JSON under "tripJson". onCreateView parses this into a Trip and fills the bound views through
 * setTripInformation. updateTripDetails later refreshes only the date line.
 */
package com.norlazo.clientLibrary.CarAndPaymentSelection.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.Managers.FormatManager;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RideDetailsFragment extends Fragment {

    TextView fromAddress;
    TextView toAddress;
    TextView tripDateTextView;
    RelativeLayout tripDetailsWrapper;
    Trip tripToCreate;

    public RideDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ride_details, container, false);

        // With no arguments the layout is returned as inflated, with no views bound and no trip
        // parsed.
        if(getArguments() == null){
            return view;
        }

        initViews(view);

        String tripJson = getArguments().getString("tripJson");
        try {
            JSONObject tripObject = new JSONObject(tripJson);
            tripToCreate = new Trip(tripObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setTripInformation(tripToCreate);

        return view;
    }

    private void initViews(View view){
        this.fromAddress = (TextView) view.findViewById(R.id.from_address);
        this.toAddress = (TextView) view.findViewById(R.id.to_address);
        this.tripDateTextView = (TextView) view.findViewById(R.id.trip_date);
        this.tripDetailsWrapper = (RelativeLayout) view.findViewById(R.id.trip_details_wrapper);
    }



    /**
     * For each end of the trip, the nickname is shown when it is non-null and non-empty, otherwise
     * the address description. For example, a nickname of "" falls back to the description. The
     * date line is built from the trip's date and time together.
     */
    public void setTripInformation(Trip trip){

        if(trip.getAddrPu().getAddressNickName()==null || trip.getAddrPu().getAddressNickName().length()==0)
            fromAddress.setText(trip.getAddrPu().getAddressDescription());
        else
            fromAddress.setText(trip.getAddrPu().getAddressNickName());

        if(trip.getAddrDo().getAddressNickName()==null || trip.getAddrDo().getAddressNickName().length()==0)
            toAddress.setText(trip.getAddrDo().getAddressDescription());
        else
            toAddress.setText(trip.getAddrDo().getAddressNickName());

        tripDateTextView.setText(FormatManager.formatToDate(getContext(), trip.getTripDate(), trip.getTripTime()));
    }

    /**
     * Only the date line changes and the addresses stay as they are. This relies on initViews
     * having bound the views.
     */
    public void updateTripDetails(Trip trip){
        tripDateTextView.setText(FormatManager.formatToDate(getContext(), trip.getTripDate(), trip.getTripTime()));
    }

}
