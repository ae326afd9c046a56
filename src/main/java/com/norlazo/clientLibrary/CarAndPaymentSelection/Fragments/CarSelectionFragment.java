/*
 * Shows a list of priced car options in a RecyclerView and reports the user's choice to the
 * hosting context. That context must implement CarSelectionInteractionListener, which onAttach
 * checks. onCreateView binds the views and leaves a "checking" layout visible until
 * setCarsListAdapter receives parsed price data. That call hides the layout, fills the title texts
 * and installs a PriceListAdapter with this fragment as its click listener. The adapter then calls
 * resetRecyclerView on each selection change, which animates the header texts in or out and
 * forwards the selection or deselection to the host.
 */
package com.norlazo.clientLibrary.CarAndPaymentSelection.Fragments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.JSONParsers.PriceListJSONParser;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.DisplayTextParser;
import com.norlazo.clientLibrary.Modules.Price;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.ViewModules.PriceListAdapter;

import java.util.HashMap;

public class CarSelectionFragment extends Fragment implements PriceListAdapter.CarSelectionClickInteractionListener {

    RecyclerView availableCarsRecyclerView;
    TextView selectedCarTv;
    TextView ratingText;

    LinearLayout checkingLayout;
    LinearLayout selectCarTextLayout;
    /**
     * Stays null until setCarsListAdapter runs with a context available.
     */
    public PriceListAdapter priceListAdapter;

    /**
     * Host callback target, assigned in onAttach and cleared in onDetach.
     */
    private CarSelectionInteractionListener mListener;
    private TextView congestionFeeTv;

    /**
     * Implemented by the host; resetRecyclerView calls exactly one of these per selection change.
     */
    public interface CarSelectionInteractionListener{
        void onCarSelected(Price price);
        void onCarDeselected();
    }

    public CarSelectionFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_car_selection, container, false);
        // Without a context the view fields stay unbound, and later calls that touch them depend
        // on this having run.
        if(getContext()!=null){
            initViews(view);
        }
        return view;
    }

    private void initViews(View view) {
        this.availableCarsRecyclerView =  (RecyclerView) view.findViewById(R.id.available_cars_recycler_view);
        this.selectedCarTv =  (TextView) view.findViewById(R.id.select_car_tv);
        ratingText =  (TextView) view.findViewById(R.id.rating_text);
        checkingLayout =  (LinearLayout) view.findViewById(R.id.checking_layout);
        // Marks the price list as still loading; setCarsListAdapter hides it once data arrives.
        checkingLayout.setVisibility(View.VISIBLE);
        this.selectCarTextLayout=(LinearLayout) view.findViewById(R.id.select_car_text_layout);
        congestionFeeTv = (TextView) view.findViewById(R.id.congestion_fee_tv);
    }



    /**
     * Adapter callback: true hides the header text and sends the price to onCarSelected, false
     * shows the text again and calls onCarDeselected. Re-applying the current layout params makes
     * the list request a new layout after the header changes size.
     */
    @Override
    public void resetRecyclerView(Price price, boolean isIsSelected){
        if(isIsSelected) {
            LinearLayout.MarginLayoutParams layoutParams = (LinearLayout.MarginLayoutParams) availableCarsRecyclerView.getLayoutParams();
            availableCarsRecyclerView.setLayoutParams(layoutParams);
            hideSelectCarText();
            mListener.onCarSelected(price);
        }
        else{
            LinearLayout.MarginLayoutParams layoutParams = (LinearLayout.MarginLayoutParams) availableCarsRecyclerView.getLayoutParams();
            availableCarsRecyclerView.setLayoutParams(layoutParams);
            showSelectCarText();
            mListener.onCarDeselected();
        }
    }

    private void showSelectCarText() {
        if(getContext()==null || getContext().getResources()==null){
            return;
        }

        // Each header view grows from 0 to a dp-converted target: 40 for the text layout, 20 for
        // the title and 16 for the rating text, each with 400 passed as the duration.
        ValueAnimator va = ValueAnimator.ofInt(0, GlobalFunctionManager.dp2px(getContext().getResources(), 40));
        GlobalFunctionManager.startBasicValueAnimation(selectCarTextLayout,va,400,true);

        va = ValueAnimator.ofInt(0, GlobalFunctionManager.dp2px(getContext().getResources(), 20));
        GlobalFunctionManager.startBasicValueAnimation(selectedCarTv,va,400,true);

        va = ValueAnimator.ofInt(0, GlobalFunctionManager.dp2px(getContext().getResources(), 16));
        GlobalFunctionManager.startBasicValueAnimation(ratingText,va,400,true);

    }

    private void hideSelectCarText() {
        if(getContext()==null || getContext().getResources()==null){
            return;
        }

        // Collapses from the layout's current height, which may be the 55 dp set in
        // setCarsListAdapter rather than the 40 dp that showSelectCarText expands to.
        ValueAnimator va = ValueAnimator.ofInt(selectCarTextLayout.getHeight(), 0);
        GlobalFunctionManager.startBasicValueAnimation(selectCarTextLayout,va,400,true);

        va = ValueAnimator.ofInt(GlobalFunctionManager.dp2px(getContext().getResources(), 20),0);
        GlobalFunctionManager.startBasicValueAnimation(selectedCarTv,va,400,true);

        va = ValueAnimator.ofInt(GlobalFunctionManager.dp2px(getContext().getResources(), 16), 0);
        GlobalFunctionManager.startBasicValueAnimation(ratingText,va,400,true);
    }

    public void setCarsListAdapter(PriceListJSONParser priceListJSONParser) {
        // With no context this returns silently, leaving the checking layout on screen.
        if(this.getContext()==null)
            return;

        setTitleDisplayTexts(priceListJSONParser.getDisplayTextMap());

        // Presets the header height to 55 dp before the list is shown.
        selectCarTextLayout.getLayoutParams().height = GlobalFunctionManager.dp2px(getContext().getResources(), 55);
        
        checkingLayout.setVisibility(View.GONE);
        // Passing this as the listener routes row selection back into resetRecyclerView.
        priceListAdapter = new PriceListAdapter(getContext(), priceListJSONParser.getPricesList(), this);

        availableCarsRecyclerView.setAdapter(priceListAdapter);
        availableCarsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * A key missing from the map yields null, so that TextView shows empty text.
     */
    private void setTitleDisplayTexts(HashMap<DisplayTextParser.DisplayTextId, String> displayTextMap) {
        ratingText.setText(displayTextMap.get(DisplayTextParser.DisplayTextId.PRICE_LIST_QUOTE));
        congestionFeeTv.setText(displayTextMap.get(DisplayTextParser.DisplayTextId.CONGESTION_FEE_DESC));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback interface, otherwise attaching fails at once.
        if (context instanceof CarSelectionInteractionListener) {
            mListener = (CarSelectionInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
