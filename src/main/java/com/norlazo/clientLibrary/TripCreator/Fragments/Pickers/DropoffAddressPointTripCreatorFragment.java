/*
 * Dropoff variant of the pickup address screen. It reuses the parent's inflated layout and view
 * fields, then swaps the title colour and text, the favourite icon, the button background and the
 * animation. Its clicks are rewired to the host activity's listener, which is captured in onAttach
 * and cleared in onDetach.
 */
package com.norlazo.clientLibrary.TripCreator.Fragments.Pickers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlazo.clientLibrary.R;

public class DropoffAddressPointTripCreatorFragment extends PickupAddressPointTripCreatorFragment {


    /**
     * Held by this class and used by the click lambdas set in setDropoffDesign; it is null once
     * the fragment is detached.
     */
    private PickupAddressPointTripCreatorFragment.OnFragmentInteractionListener mListener;

    public DropoffAddressPointTripCreatorFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = super.onCreateView(inflater,container,savedInstanceState);
        // Runs after the parent's onCreateView, so the dropoff styling overrides the parent's
        // pickup styling on the same views.
        setDropoffDesign();
        return v;
    }

    @Override
    public String getLottieAnimationName() {
        return "drop_off.json";
    }

    @SuppressLint("SetTextI18n")
    private void setDropoffDesign() {
        // Without a context the method returns early, leaving the parent's pickup styling and
        // click handlers untouched.
        if (getContext() == null || getContext().getResources() == null) return;
        titleText.setTextColor(getContext().getResources().getColor(R.color.drop_off_red));
        titleText.setText(getContext().getResources().getString(R.string.drop_off_at));
        favIcon.setImageResource(R.drawable.dropoff_fav);
        pickUpButton.setBackgroundResource(R.drawable.drop_off_button);
        lottieAnimationView.setAnimation("drop_off.json");
        // Only the button reports a dropoff click; the title and the address text below both open
        // search with the same fixed arguments.
        pickUpButton.setOnClickListener(v -> mListener.dropOffButtonClick());
        titleText.setOnClickListener(v -> mListener.openSearch(false,null,false));
        addressTv.setOnClickListener(v -> mListener.openSearch(false,null,false));
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PickupAddressPointTripCreatorFragment.OnFragmentInteractionListener) {
            mListener = (PickupAddressPointTripCreatorFragment.OnFragmentInteractionListener) context;
        } else {
            // The host activity must implement the parent's listener interface, or attaching fails
            // at runtime.
            throw new RuntimeException(context.toString() + " must implement NavigationFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public boolean isItPickUp() {
        // Returns false so code that checks isItPickUp treats this screen as the dropoff one.
        return false;
    }
}
