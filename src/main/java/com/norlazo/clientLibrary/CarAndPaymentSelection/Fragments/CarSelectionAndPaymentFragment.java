/*
 * Runs the car-and-payment step of trip creation. It parses the trip passed in the "tripJson"
 * argument, places three child fragments (ride details, car list, payment method) in their
 * containers, and requests a price list to fill the car list. When a car is picked, that price's
 * fare and car are copied onto tripToCreate. Then either the payment panel slides open or, when an
 * auto-charge card exists, payment starts at once. payForRide turns the payment method, tip,
 * tolls, fees and car cash balance into the trip's fare and sends a create-trip request. Every
 * server reply comes through connectionManagerDidReceiveResponse, which branches on the connection
 * type and hands navigation to the host activity.
 */
package com.norlazo.clientLibrary.CarAndPaymentSelection.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.CustArrivedJSONParser;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.JSONParsers.PriceListJSONParser;
import com.norlazo.clientLibrary.JSONParsers.TripUpdateJSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.FormatManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.Account;
import com.norlazo.clientLibrary.Modules.Car;
import com.norlazo.clientLibrary.Modules.CustArrived;
import com.norlazo.clientLibrary.Modules.Price;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.TipOption;
import com.norlazo.clientLibrary.Modules.TripObjects.Fare;
import com.norlazo.clientLibrary.Modules.TripObjects.Fop;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.Payment.Fragments.SelectTipAmountFragment;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Activities.MapActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the connection delegate and as the listener for its three child fragments, so car,
 * payment-method and tip choices all flow back here and update the shared tripToCreate.
 */
public class CarSelectionAndPaymentFragment extends Fragment implements ConnectionManagerDelegate, CarSelectionFragment.CarSelectionInteractionListener, SelectPaymentMethodFragment.OnSelectedPaymentMethodInteractionListener, SelectTipAmountFragment.OnTipSelectionInteractionListener{

    /**
     * Navigation callbacks that the hosting activity must implement; onAttach throws a
     * RuntimeException for any host that does not.
     */
    public interface CarSelectionFragmentInteraction
    {
        void updateLoopFunctionOfPickerLottieAnimation();

        void moveToBookingConfirmation(Trip tripToCreate);

        void moveToTerminalSelection(Trip tripToCreate);

        void moveToProfileInformation(String errorMessage);

        void closeCarSelection(boolean triggerClose);

        void moveToShowMyCar(Bundle bundle);
    }

    // Fragments
    public RideDetailsFragment rideDetailsFragment;
    /**
     * The child fragments are created in initViews and removed again in onDestroy. Their public
     * fields (tempFop, tipAmt, price, carCashCheckBox and others) are read directly while the fare
     * is built.
     */
    public CarSelectionFragment        carSelectionFragment;
    public SelectPaymentMethodFragment selectPaymentFragment;

    // Flags
    protected boolean haveAutoChargeCard = false;
    /**
     * Set to true by openSelectPaymentFragment and to false by closeSelectPaymentFragment.
     * getSelectCarContainerHeight reads it to choose the fixed 100 dp height when called with
     * carChecked true.
     */
    boolean carIsSelected = false;

    /**
     * Built from the "tripJson" argument. onCarSelected, payForRide and the tip callbacks fill in
     * its car, fare and payment method, and the TripUpdate reply replaces it with the server's
     * trip.
     */
    public Trip  tripToCreate;
    /**
     * Stays null until onCarSelected runs, and payForRide reads its fare without a null check, so
     * a car must be selected before payment.
     */
    public Price selectedPrice;

    // Views
            View rootView;
           View                             label;
    protected LinearLayout                  mainLayout;
    /**
     * Each tap calls payForRide(null). onCarSelected may also tap it from code through
     * performClick.
     */
    public TextView                        payBtn;
            ImageView                       previewIcon;
           FrameLayout rideDetailsContainer;
            FrameLayout carSelectionContainer;
           LinearLayout selectPaymentContainer;
            LinearLayout                    rideDetailsLayout;
    /**
     * Assigned in onAttach from the host context and used for every move to another screen.
     */
    CarSelectionFragmentInteraction         mListener;

    // Values
    public double tipToPay;

    // Default Constructor
    public CarSelectionAndPaymentFragment() {}

    // CICLE
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Basic
        rootView = inflater.inflate(R.layout.fragment_car_selection_and_payment, container, false);

        // Without a host activity or arguments, the inflated layout is returned as it is: no child
        // fragments are added and no price list is requested.
        if (getActivity() == null || getArguments() == null) return rootView;

        // Makes the window resize, rather than pan, when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Trip
        String tripJson = getArguments().getString("tripJson");

        // Parsing
        try {
            // A JSONException is only logged, so tripToCreate keeps its previous value, which is
            // null on a newly created fragment.
            JSONObject obj = new JSONObject(tripJson);
            // Trip
            tripToCreate = new Trip(obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Views are wired and the price list is requested only while a context exists, and in that
        // order, because initViews reads tripToCreate and getAvailableCars needs the context.
        if (getContext() == null) return rootView;

        // Init Views
        initViews(rootView);

        // Get Available Cars
        getAvailableCars();

        return rootView;
    }

    /**
     * Removes the three child fragments with commitAllowingStateLoss, because onDestroy can run
     * after the host has saved its state, where a plain commit would throw. The references are
     * then cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getFragmentManager() == null) return;

        getFragmentManager().beginTransaction().remove(rideDetailsFragment).commitAllowingStateLoss();
        rideDetailsFragment = null;

        getFragmentManager().beginTransaction().remove(carSelectionFragment).commitAllowingStateLoss();
        carSelectionFragment = null;

        getFragmentManager().beginTransaction().remove(selectPaymentFragment).commitAllowingStateLoss();
        selectPaymentFragment = null;
    }

    // INIT
    public void         initViews(View view) {

        // Ids
        rideDetailsContainer = view.findViewById(R.id.ride_details_container);
        // These three containers are the targets for the child fragment transactions below. Their
        // heights are changed later by the panel animations.
        carSelectionContainer = view.findViewById(R.id.car_selection_container);
        selectPaymentContainer = view.findViewById(R.id.select_payment_container);

        mainLayout = view.findViewById(R.id.main_layout);
        rideDetailsLayout = view.findViewById(R.id.ride_details_layout);

        // Fragments
        rideDetailsFragment = new RideDetailsFragment();

        carSelectionFragment = new CarSelectionFragment();

        // Obtained through the protected factory method, so a subclass can supply its own
        // SelectPaymentMethodFragment.
        selectPaymentFragment = getSelectPaymentFragment();

        Bundle bundle = new Bundle();
        // Only the ride details fragment receives the trip as JSON. The car list and the payment
        // fragment get their data later through setCarsListAdapter and updatePaymentMethodOptions.
        bundle.putString("tripJson", tripToCreate.toJson().toString());

        rideDetailsFragment.setArguments(bundle);

        if (getFragmentManager() == null) return;

        // Each transaction replaces whatever is in its container. If the fragment manager is
        // missing, initViews stops here, so the preview icon, label and pay button stay unwired.
        getFragmentManager().beginTransaction().replace(rideDetailsContainer.getId(), rideDetailsFragment).commitAllowingStateLoss();

        getFragmentManager().beginTransaction().replace(carSelectionContainer.getId(), carSelectionFragment).commitAllowingStateLoss();

        getFragmentManager().beginTransaction().replace(selectPaymentContainer.getId(), selectPaymentFragment).commitAllowingStateLoss();


        // View
        previewIcon = view.findViewById(R.id.preview_eye);
        // The selected state of previewIcon records whether the ride details panel is open. The
        // show/hide methods and both height helpers read it, so it must change together with the
        // panel.
        previewIcon.setSelected(true);
        previewIcon.setOnClickListener((view1) -> changePreviewClickLInaner());

        label = view.findViewById(R.id.top_label);

        payBtn = (TextView)view.findViewById(R.id.pay_btn);
        // Passing null makes payForRide use the payment fragment's tempFop.
        payBtn.setOnClickListener((view1) -> payForRide(null));

        // Resize if needed
        if (getActivity() == null) return;

        // The display height in pixels is the base for the car list's first height, which is set
        // before any layout pass.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int statusBarHeight = 0;
        // Looks up the platform status bar dimension by name. If it is not found the identifier is
        // 0 and no status bar height is subtracted.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) statusBarHeight = getResources().getDimensionPixelSize(resourceId);

        if (getContext() == null) return;

        // Example: a 1920 px display at density 3 with a 72 px status bar gives 1920 − 471 − 72 =
        // 1377 px for the car list container.
        carSelectionContainer.getLayoutParams().height = size.y - GlobalFunctionManager.dp2px(getContext().getResources(), 157) - statusBarHeight;
    }

    /**
     * Subclasses can override this factory. initViews calls it once per view creation.
     */
    protected SelectPaymentMethodFragment getSelectPaymentFragment() {return new SelectPaymentMethodFragment();}

    // Life Cycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast if the host does not implement CarSelectionFragmentInteraction, so later
        // mListener calls cannot hit a host of the wrong type.
        if (context instanceof CarSelectionFragmentInteraction) {
            mListener = (CarSelectionFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement NavigationFragmentInteractionListener");
        }
    }

    // Actions
    @Override
    public void payForRide(Fop rideFop) {
        // Moves focus to the main layout first, taking it off any child input before the payment
        // state is read.
        mainLayout.requestFocus();

        // An explicit rideFop takes priority. With null, the payment fragment's tempFop is cloned.
        // If there is no tempFop, or cloning throws, fopToUse stays null and the
        // add-payment-method dialog is shown instead.
        Fop fopToUse = rideFop;

        // Get Fop
        if(rideFop == null && selectPaymentFragment.tempFop != null) {
            // The clone is what later receives setPrepayType and is stored on the trip.
            try {
                fopToUse = (Fop) selectPaymentFragment.tempFop.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // A price without a fare leaves every amount at 0. basePrice is kept apart from price so
        // the trip's fare can be reset to it at the end.
        double total = 0.0;
        double basePrice = selectedPrice.getFare() != null? selectedPrice.getFare().getFare():0;
        double price = selectedPrice.getFare() != null? selectedPrice.getFare().getFare():0;
        double congestionFee = selectedPrice.getFare() != null? selectedPrice.getFare().getCongestionFee():0;
        double tolls = selectedPrice.getFare() != null? selectedPrice.getFare().getTolls():0;
        double fees = selectedPrice.getFare() != null? selectedPrice.getFare().getFees():0;
        // The tip starts as the payment fragment's tipAmt, which onTipSelected and
        // onOtherTipSelected keep up to date.
        double gratuity = selectPaymentFragment.tipAmt;

        // Fare plus congestion fee is the starting amount. Example: a 20.00 fare with a 2.00
        // congestion fee gives 22.00.
        total += price + congestionFee;

        if(fopToUse != null) {
            // haveAutoChargeCard was set in onCarSelected. Without an auto-charge card, the user's
            // selections in the payment fragment drive the calculation.
            if (!haveAutoChargeCard){
                // For the codes "CH" and "CA" the amount comes straight from the payment
                // fragment's price. Car cash, gratuity percentage, tip, tolls and fees are all
                // cleared.
                if (fopToUse.getFopCode().equals("CH") || fopToUse.getFopCode().equals("CA")) {
                    total = selectPaymentFragment.price;
                    tripToCreate.setUseCarCash(false);
                    tripToCreate.getFare().setCarCashAmt(0);
                    tripToCreate.getFare().setGratuityPct(null);
                    gratuity = 0;
                    tolls = 0;
                    fees = 0;
                }
                else {

                    // isAllIncludeInd selects "AI", which adds tip, tolls and fees. Otherwise
                    // "BASE" drops them. Example: 22.00 + tip 4.00 + tolls 3.00 + fees 1.00 =
                    // 30.00 under "AI", and 22.00 under "BASE".
                    if (selectPaymentFragment.isAllIncludeInd) {
                        fopToUse.setPrepayType("AI");
                        total += (selectPaymentFragment.tipAmt + tolls + fees);
                    } else {
                        fopToUse.setPrepayType("BASE");
                        tripToCreate.getFare().setGratuityPct(null);
                        gratuity = 0;
                        tolls = 0;
                        fees = 0;
                    }

                    // When the car cash row is hidden, the checkbox is forced off, so the check
                    // below always takes the no-car-cash branch.
                    if (selectPaymentFragment.carCashLayout.getVisibility() != View.VISIBLE) {
                        selectPaymentFragment.carCashCheckBox.setChecked(false);
                        tripToCreate.getFare().setCarCashAmt(0);
                        tripToCreate.setUseCarCash(false);
                    }

                    // A checked box with a zero balance still turns car cash off.
                    if (selectPaymentFragment.carCashCheckBox.isChecked()) {
                        if (selectPaymentFragment.carCashAAvailable == 0) {
                            tripToCreate.setUseCarCash(false);
                            tripToCreate.getFare().setCarCashAmt(0);
                        } else {
                            // use Carmel Cash
                            tripToCreate.setUseCarCash(true);

                            // The balance is applied to the total already built. Example: total
                            // 30.00 with 10.00 available sets carCashAmt 10.00 and leaves 20.00;
                            // with 50.00 available, carCashAmt becomes 30.00 and total becomes 0.
                            if (total <= selectPaymentFragment.carCashAAvailable) {
                                // cover the rest of the fare
                                tripToCreate.getFare().setCarCashAmt(total);
                                total = 0;
                            } else {
                                // get Carmel Cost and continue with card
                                tripToCreate.getFare().setCarCashAmt(selectPaymentFragment.carCashAAvailable);
                                total = total - selectPaymentFragment.carCashAAvailable;
                            }
                        }
                    } else {
                        tripToCreate.setUseCarCash(false);
                        tripToCreate.getFare().setCarCashAmt(0);
                    }
                }
            }
            else {
                // With an auto-charge card, the prepay type comes from the payment method itself.
                // The gratuity is recomputed from the trip's fare times the trip's current payment
                // method percentage: for example 20.00 × 0.15 = 3.00. This applies only when the
                // price offers tip options.
                if (fopToUse.getPrepayType().equals("AI")){
                    if (selectedPrice.getTipOptions() != null){
                        tripToCreate.getFare().setGratuityPct(tripToCreate.getFop().getGratuityPct());
                        gratuity = tripToCreate.getFare().getFare() * tripToCreate.getFop().getGratuityPct();
                    }
                    else {
                        tripToCreate.getFare().setGratuityPct(0.0);
                        gratuity = 0;
                    }

                    total += (gratuity + tolls + fees);
                }
                else if (fopToUse.getPrepayType().equals("BASE")) {
                    tripToCreate.getFare().setGratuityPct(0.0);
                    total = selectPaymentFragment.price;
                    gratuity = 0;
                    tolls = 0;
                    fees = 0;
                }

                // In this branch any nonzero car cash balance is applied, with no checkbox
                // involved. The split follows the same rule as above.
                if (selectPaymentFragment.carCashAAvailable == 0) {
                    tripToCreate.setUseCarCash(false);
                } else {
                    // use Carmel Cash
                    tripToCreate.setUseCarCash(true);

                    if (total <= selectPaymentFragment.carCashAAvailable) {
                        // cover the rest of the fare
                        tripToCreate.getFare().setCarCashAmt(total);
                        total = 0;
                    } else {
                        // get Carmel Cost and continue with card
                        tripToCreate.getFare().setCarCashAmt(selectPaymentFragment.carCashAAvailable);
                        total = total - selectPaymentFragment.carCashAAvailable;
                    }
                }
            }

            // The chosen payment method and the computed amounts are written onto the trip. The
            // fare is reset to the price's base fare, so edits made to it earlier do not carry
            // over.
            tripToCreate.setFop(fopToUse);

            tripToCreate.getFare().setFare(basePrice);

            tripToCreate.getFare().setTolls(tolls);
            tripToCreate.getFare().setFees(fees);
            tripToCreate.getFare().setGratuity(gratuity);
            tripToCreate.getFare().setTotal(total);

            // Reward program details are copied from the Cust singleton, so the request carries
            // the signed-in customer's values.
            tripToCreate.setRecentTrip(null);

            tripToCreate.getCust().setRewardProgramId(Cust.getInstance().getRewardProgramId());
            tripToCreate.getCust().setRewardProgramMember(Cust.getInstance().getRewardProgramMember());

            // Send request
            if (getContext() == null) return;

            // The busy indicator stays up until the reply is handled in
            // connectionManagerDidReceiveResponse or handleTripUpdateErrors.
            IndicatorManager.showIndication(getContext(), getContext().getResources().getString(R.string.reserving_car));

            // Passing this makes the reply arrive in connectionManagerDidReceiveResponse.
            ConnectionManager.instance.createTrip(getContext(), tripToCreate, this);
        }
        // Show Dialog that user need to add FOP
        else {
            // Without any payment method, a dialog is shown instead of sending a request.
            if(getContext() == null) return;

            // noFopAvailable
            CustomDialog dialog = new CustomDialog(getContext(),
                    getContext().getResources().getString(R.string.payment_method),
                    getContext().getResources().getString(R.string.payment_method_body));

            // Hides the dialog and opens the payment fragment's add-card flow, if the fragment
            // still exists.
            dialog.addButton(CustomDialog.ButtonType.Cancel, getContext().getResources().getString(R.string.add_new_card), view -> {
                dialog.hide();
                if(selectPaymentFragment != null) {
                    selectPaymentFragment.addCreditCardClickListner();
                }
            });
            // Only dismisses the dialog, leaving the payment panel as it was.
            dialog.addButton(CustomDialog.ButtonType.Cancel, getContext().getResources().getString(R.string.choose_other_payment), view -> {
                dialog.hide();
            });

            dialog.showDialog(getContext());
        }
    }

    /**
     * Requests prices for the current trip. The reply comes to
     * connectionManagerDidReceiveResponse, which fills the car list or shows
     * handlePriceListErrors. NEXT_CAR acceptance calls this again.
     */
    private void getAvailableCars(){
        ConnectionManager.instance.priceList(getContext(), tripToCreate, this);
    }

    /**
     * Handles the LocationByTrip reply and hides the indicator shown in the Trip branch. A trip
     * must parse from results[0].data.trip before navigating. A failure shows the server's title
     * and message unless the call was silent.
     */
    private void responseOfCarLocation(JSONObject serverResponse, boolean success, boolean silent) {
        IndicatorManager.hideIndication();

        if(serverResponse != null)
            if(success)
            {
                Trip tempTrip = null;
                // Get the trip from server data
                try {

                    // A missing key or an empty results array throws JSONException, which is
                    // logged, leaving tempTrip null, so no navigation happens.
                    tempTrip = new Trip(serverResponse.getJSONArray("results")
                            .getJSONObject(0)
                            .getJSONObject("data")
                            .getJSONObject("trip"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if(tempTrip != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("serverResponse", serverResponse.toString());
                    bundle.putBoolean("makeRequestCarLocation", false);
                    // The bundle carries the whole raw response, and makeRequestCarLocation is
                    // false. The trip id comes from tripToCreate, not from the parsed trip.
                    int singleTripIdInCarLocationTrip = tripToCreate.getTripId();
                    bundle.putInt("tripId", singleTripIdInCarLocationTrip);

                    mListener.moveToShowMyCar(bundle);
                }

            }
            else if(!silent) IndicatorManager.showSimpleDialog(getContext(),
                    new JSONParser(serverResponse).getResultTitle(),
                    new JSONParser(serverResponse).getResultMessage(),
                    false);
    }

    /**
     * Returns true for displays 800 px tall or less, and false when no activity is attached.
     */
    private boolean chackScreenSize() {
        if(getActivity() == null) return false;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics( metrics);

        return metrics.heightPixels <= 800;
    }

    // CAR SELECTION DELAGATE CLOSURES
    private void changePreviewClickLInaner() {
        // Toggles the ride details panel based on the icon's selected state.
        if(previewIcon.isSelected())
            hideRideDetailsFragment();
        else
            showRideDetailsFragment();
    }

    /**
     * A null price is replaced by an empty Price, so the steps below always have an object.
     */
    @Override
    public void onCarSelected(Price value) {
        // Car
        selectedPrice = value == null? new Price() : value;

        // Set fromCarSelection flag
        selectPaymentFragment.fromCarSelection = true;
        // fromCarSelection is true only while updatePaymentMethodOptions runs.
        // openSelectPaymentFragment sets it back to false.
        selectPaymentFragment.updatePaymentMethodOptions(selectedPrice);

        // The car is rebuilt from the price's JSON, and a clone of it is placed on the trip. A
        // failed clone is only logged and leaves the trip's car unchanged.
        Car carToSet = new Car(selectedPrice.toJson());

        try {
            tripToCreate.setCar((Car)carToSet.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Set default FOP selection to auto-charge Card
        haveAutoChargeCard = false;
        // The loop does not break, so when several payment methods are auto-charge, the last one
        // in fopList is the one shown and stored on the trip.
        for(int i = 0; i < DataManager.getInstance().fopList.size(); ++i) {
            if(DataManager.getInstance().fopList.get(i).isAutoCharge()) {
                selectPaymentFragment.updateFopCard(DataManager.getInstance().fopList.get(i));
                // Set TripToCreate FOP
                tripToCreate.setFop(DataManager.getInstance().fopList.get(i));
                haveAutoChargeCard = true;
            }
        }

        // Set Modify Fare
        try {
            // The trip gets its own copy of the price's fare. payForRide and the tip callbacks
            // then edit that copy.
            tripToCreate.setFare((Fare)selectedPrice.getFare().clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // With an auto-charge card and a CC payment option, pay right away
        if (haveAutoChargeCard) {
            // With an auto-charge card and an allowed CC price option, the pay button is clicked right
            // away. That runs payForRide(null), which reads selectPaymentFragment.tempFop, and the
            // return skips opening the payment panel.
            for (int i = 0; i < selectedPrice.getPriceFopTypes().length; ++i) {
                if (selectedPrice.getPriceFopTypes()[i].getFopTypeCode().equals("CC") && selectedPrice.getPriceFopTypes()[i].getStatus().equals("A")) {
                    // Press pay button
                    payBtn.performClick();
                    return;
                }
            }
        }

        // Go to Select Payment Fragment
        openSelectPaymentFragment();
    }

    /**
     * Closes the payment panel and detaches the car from the trip. Fare and payment method stay on
     * the trip.
     */
    @Override
    public void onCarDeselected() {
        closeSelectPaymentFragment();
        tripToCreate.setCar(null);
    }

    /**
     * The account chosen in the payment fragment is stored on the trip sent by payForRide.
     */
    @Override
    public void onHouseAccountSuccessful(Account account) {
        tripToCreate.setAccount(account);
    }

    /**
     * With usePrice, the value is formatted to two decimals in Locale.ENGLISH after the "pay"
     * string, so 25.5 becomes "25.50" with a dot in every locale. Otherwise the given text is
     * used, or the cash-or-card string when it is null.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void updatePayButtonText(boolean usePrice, double value, @Nullable String otherText) {
        if(getContext() == null) return;

        if(usePrice) {
            payBtn.setText(getContext().getResources().getString(R.string.pay) + String.format(Locale.ENGLISH, "%.2f", value));
        }
        else {
            if(otherText != null) {
                payBtn.setText(otherText);
            }
            else {
                payBtn.setText(getContext().getResources().getString(R.string.cash_or_card_in_car));
            }
        }
    }

    // Local
    public void showRideDetailsFragment() {
        // Does nothing when the panel is already shown. It expands the panel, then marks the icon
        // selected and sets the label's top-rounded background.
        if (getContext() == null) return;

        // Already shown
        if(previewIcon.isSelected()) return;

        expandRideDetailFragment();
        previewIcon.setSelected(true);
        previewIcon.setImageResource(R.drawable.no_preview_eye_icon);
        label.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.black_gray_top_rounded_corners));
    }

    /**
     * Does nothing when the panel is already hidden. This collapse also animates the car list
     * container.
     */
    @Override
    public void hideRideDetailsFragment() {
        // Already hide
        if(!previewIcon.isSelected()) return;

        collapseRideDetailFragment(true);
        previewIcon.setImageResource(R.drawable.preview_eye_icon);
        previewIcon.setSelected(false);
    }

    /**
     * Resets the car list and clears the adapter's selection. Used when a card or profile error
     * needs a new choice.
     */
    public void unCheckCar() {
        carSelectionFragment.resetRecyclerView(null, false);

        carSelectionFragment.priceListAdapter.diSelect();
    }

    // Delegate
    @SuppressLint("ApplySharedPref")
    @Override
    public void connectionManagerDidReceiveResponse(JSONObject serverResponse, boolean success, ConnectionManager.ConnectionType type, boolean silent) {
        // CustArrived replies come from the terminal check started in the Trip branch below.
        if(type == ConnectionManager.ConnectionType.CustArrived) {
            CustArrivedJSONParser cap = new CustArrivedJSONParser(serverResponse);

            if (success) {
                // Hide Indicator
                IndicatorManager.hideIndication();

                CustArrived custArrived = new CustArrived(cap.getData());

                // When the server asks for terminal verification, its terminal list is stored in
                // DataManager for the terminal selection screen.
                if (custArrived.isVerifyTerminal()) {
                    DataManager.getInstance().currentAvailableTerminals = new ArrayList<>(Arrays.asList(custArrived.getTerminalList()));
                    mListener.moveToTerminalSelection(tripToCreate);
                } else {
                    mListener.moveToBookingConfirmation(tripToCreate);
                }
            }
            else {
                IndicatorManager.hideIndication();
                // A failed, non-silent check still moves on to booking confirmation. A silent
                // failure stays on this screen.
                if (!silent) mListener.moveToBookingConfirmation(tripToCreate);
            }
        }
        else if (type == ConnectionManager.ConnectionType.PriceList) {
            // Hide Indicator
            IndicatorManager.hideIndication();

            // Every price list reply hides the indicator. Success fills the car list if that
            // fragment still exists.
            PriceListJSONParser plp = new PriceListJSONParser(serverResponse);

            if(success) {
                if(carSelectionFragment != null)
                    carSelectionFragment.setCarsListAdapter(plp);
            }
            // Instead silent Event
            else if(!silent) {
                handlePriceListErrors(plp);
            }
        }
        else if(type == ConnectionManager.ConnectionType.Trip) {
            // Trip replies follow a create-trip request from payForRide or from a retry in
            // handleTripUpdateErrors.
            JSONParser parser = new JSONParser(serverResponse);
            if (success) {
                // Update Last Trip
                Trip trip = new Trip(parser.getData());
                // The saved trip list is updated from the server's trip, but the branches below
                // read options from tripToCreate.
                GlobalFunctionManager.updateTripList(getContext(), trip);

                // VerifyTerminal takes priority over DisplayCarLocation. With neither option, the
                // indicator is hidden and booking confirmation opens.
                if(tripToCreate.getTripOptions() != null && Arrays.asList(tripToCreate.getTripOptions()).contains("VerifyTerminal")) {
                    // Enable Custom Terminal Selection
                    CustArrived custArrives = new CustArrived();

                    // Requests verification only: terminal id 0, with marking the customer as
                    // arrived and updating the terminal both off.
                    custArrives.setAirlineCode(tripToCreate.getAddrPu().getAirlineCode());
                    custArrives.setAirportCode(tripToCreate.getAddrPu().getAirportCode());
                    custArrives.setTripId(tripToCreate.getTripId());
                    custArrives.setTerminalId(0);
                    custArrives.setVerifyTerminal(true);
                    custArrives.setMarkCustArrived(false);
                    custArrives.setUpdateTerminal(false);

                    // The indicator stays up until the CustArrived branch hides it.
                    ConnectionManager.instance.custArrived(getContext(), custArrives, this);
                }
                else if(tripToCreate.getTripOptions() != null && Arrays.asList(tripToCreate.getTripOptions()).contains("DisplayCarLocation")) {
                    if (getContext() != null) {
                        // The indicator stays up until responseOfCarLocation hides it.
                        ConnectionManager.instance.carLocationByTrip(getContext(), tripToCreate.getTripId(), this, false);
                        IndicatorManager.showIndication(getContext(), getContext().getResources().getString(R.string.looking_for_your_car));
                    }
                }
                else{
                    // Hide Indicator
                    IndicatorManager.hideIndication();

                    mListener.moveToBookingConfirmation(tripToCreate);
                }

            }
            else {
                IndicatorManager.hideIndication();
                // Failures hide the indicator. Only non-silent ones show a dialog.
                if (!silent) handleTripUpdateErrors(new TripUpdateJSONParser(serverResponse));
            }
        }
        else if (type == ConnectionManager.ConnectionType.TripUpdate) {
            // Handles TripUpdate replies. A success resets the MapActivity state and swaps
            // tripToCreate for the server's trip.
            TripUpdateJSONParser parser = new TripUpdateJSONParser(serverResponse);
            if (success) {
                // Clear Activity
                if(getActivity() == null) return;

                ((MapActivity) getActivity()).resetActivityInformation();

                // For the user's first trip in the app, the animation loop is updated and the
                // per-email first-trip flag is saved with commit(), which writes synchronously.
                if (GlobalFunctionManager.isUserDidntCreatedTripInThisApp(getContext())) {
                    mListener.updateLoopFunctionOfPickerLottieAnimation();

                    getContext().getSharedPreferences("flags", Context.MODE_PRIVATE).edit().
                            putBoolean("id:1_firstTrip_" + Cust.getInstance().getEmailAddr(), false).commit();
                }

                // tripToCreate is replaced by the server's trip, which is then fetched again by
                // id.
                tripToCreate = new Trip(parser.getData());
                ConnectionManager.instance.getSingleTrip(getContext(), tripToCreate.getTripId(), this);
            }
            else
            {
                // Instead silent Event
                if(!silent) {
                    handleTripUpdateErrors(parser);
                }
            }
        }

        // A separate if rather than another else-if. LocationByTrip matches none of the branches
        // above, so each reply is still handled only once.
        if(type == ConnectionManager.ConnectionType.LocationByTrip) {
            responseOfCarLocation(serverResponse, success, silent);
        }
    }

    /**
     * Multiple-call replies are not handled by this screen.
     */
    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject serverResponse, boolean success, boolean silent) {}

    /**
     * Accepts the request without changing the pay button.
     */
    @Override
    public void disablePayButton(boolean switchValue) {}

    // Select Tip Delegate
    @Override
    public void onTipSelected(TipOption tipOption) {
        // Ignores a missing option or one without an amount, which leaves the fare untouched.
        if(tipOption == null || tipOption.getTipAmt() == null) return;

        // Update Fare
        tripToCreate.getFare().setGratuityPct(tipOption.getTipPct());
        // The percentage and amount are both kept, with the override flag cleared. The payment
        // fragment's tipAmt is updated too, since payForRide reads it from there.
        tipToPay = tipOption.getTipAmt();

        tripToCreate.getFare().setGratuity(tipOption.getTipAmt());

        tripToCreate.getFare().setGratuityOverride(false);

        // updatePayButton then refreshes the total shown on the pay button.
        selectPaymentFragment.tipAmt = tipOption.getTipAmt();
        selectPaymentFragment.updatePayButton();
    }

    /**
     * A custom amount sets the override flag and clears the percentage, the reverse of
     * onTipSelected. There is no null check on tipAmount here.
     */
    @Override
    public void onOtherTipSelected(Double tipAmount) {
        // Update Fare
        tripToCreate.getFare().setGratuity(tipAmount);
        tripToCreate.getFare().setGratuityOverride(true);

        tripToCreate.getFare().setGratuityPct(null);
        tipToPay = tipAmount;

        selectPaymentFragment.tipAmt = tipAmount;
        selectPaymentFragment.updatePayButton();
    }

    @Override
    public void tipHaveFocus(boolean switchValue) {
        // While the tip input has focus, the payment container gets a fixed computed height.
        // Otherwise it goes back to filling the remaining space with weight 1 and 8 dp side
        // margins.
        if(getContext() == null || getContext().getResources() == null) return;

        if(switchValue == true) {
            selectPaymentContainer.getLayoutParams().height = getSelectPaymentContainerHeight();
        }
        else {
            // Height 0 with weight 1 lets the LinearLayout give the container all leftover height.
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1);
            layout.setMargins(GlobalFunctionManager.dp2px(getContext().getResources(), 8), 0,GlobalFunctionManager.dp2px(getContext().getResources(), 8), 0);

            selectPaymentContainer.setLayoutParams(layout);
        }
    }

    // Expand Animation
    public void expandRideDetailFragment() {
        // Once a car is selected, both heights for the car list are 100 dp, so only the ride
        // details grow. Otherwise, with mainLayout at 1200 px and density 2, the list shrinks from
        // 1116 to 966 px while ride details grow from 0 to 150 px.
        if (getContext() == null || getContext().getResources() == null ) return;

        ValueAnimator selectCarAnimator = ValueAnimator.ofInt(getSelectCarContainerHeight(true,false), getSelectCarContainerHeight(true,true));
        GlobalFunctionManager.startBasicValueAnimation(carSelectionContainer,selectCarAnimator,500,true);

        ValueAnimator rideDetailAnimator = ValueAnimator.ofInt(0, GlobalFunctionManager.dp2px(getContext().getResources(), 75));
        rideDetailAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The icon cannot be clicked while the animation runs, so a second toggle cannot
                // start over it.
                previewIcon.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                previewIcon.setClickable(true);
            }
        });
        GlobalFunctionManager.startBasicValueAnimation(rideDetailsContainer,rideDetailAnimator,500,true);
    }

    /**
     * animateSelectCar is false when the caller animates the car list separately, as
     * openSelectPaymentFragment does.
     */
    public void collapseRideDetailFragment(boolean animateSelectCar) {
        if(getContext() == null || getContext().getResources() == null) return;

        if(animateSelectCar) {
            ValueAnimator selectCarAnim = ValueAnimator.ofInt(getSelectCarContainerHeight(true,true), getSelectCarContainerHeight(true,false));
            GlobalFunctionManager.startBasicValueAnimation(carSelectionContainer, selectCarAnim, 500, true);
        }

        ValueAnimator animator = ValueAnimator.ofInt(GlobalFunctionManager.dp2px(getContext().getResources(), 75), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                previewIcon.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                previewIcon.setClickable(true);
                // The label background is only swapped when the collapse finishes, and only if the
                // fragment still has a context.
                if(getContext() == null) return;

                label.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.black_gray_rounded_corners));
            }
        });
        GlobalFunctionManager.startBasicValueAnimation(rideDetailsContainer, animator, 500,true);
    }

    // SelectPayment
    public void openSelectPaymentFragment() {
        // carIsSelected is set before the height helpers run, and fromCarSelection is reset after
        // onCarSelected's update.
        carIsSelected = true;
        // Set fromCarSelection flag
        selectPaymentFragment.fromCarSelection = false;

        // On displays 800 px tall or less, the ride details close as the payment panel opens. The
        // car list is left to the collapse animation below.
        if(chackScreenSize() && previewIcon.isSelected()) {
            collapseRideDetailFragment(false);
            previewIcon.setImageResource(R.drawable.preview_eye_icon);
            previewIcon.setSelected(false);
        }

        // The three animations start together: the car list shrinks to 100 dp while the payment
        // panel and pay button grow.
        selectCarContainerCollapseAnimation();
        paymentContainerExpandAnimation();
        payButtonExpandAnimation();
    }

    private void selectCarContainerCollapseAnimation() {
        if(getContext() == null || getContext().getResources() == null) return;

        // The start height is the full, uncollapsed list height, whichever way carIsSelected is
        // set.
        ValueAnimator animator = ValueAnimator.ofInt(getSelectCarContainerHeight(false, previewIcon.isSelected()), GlobalFunctionManager.dp2px(getContext().getResources(), 100));
        GlobalFunctionManager.startBasicValueAnimation(carSelectionContainer, animator, 400,true);
    }

    private void paymentContainerExpandAnimation() {
        if(getContext() == null || getContext().getResources() == null) return;

        // The container is made visible when the animation starts. At the end it switches to
        // weight-1 layout params, so it keeps filling the space when mainLayout changes size.
        ValueAnimator animator = ValueAnimator.ofInt(0, getSelectPaymentContainerHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                selectPaymentContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (getContext() == null) return;

                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1);
                layout.setMargins(GlobalFunctionManager.dp2px(getContext().getResources(), 8), 0,GlobalFunctionManager.dp2px(getContext().getResources(), 8), 0);

                selectPaymentContainer.setLayoutParams(layout);
            }
        });
        GlobalFunctionManager.startBasicValueAnimation(selectPaymentContainer, animator, 400, true);
    }

    private void payButtonExpandAnimation() {
        if(getContext() == null || getContext().getResources() == null) return;

        // Grows the pay button from 0 to 38 dp and makes it visible at the start.
        ValueAnimator animator = ValueAnimator.ofInt(0, GlobalFunctionManager.dp2px(getContext().getResources(), 38));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                payBtn.setVisibility(View.VISIBLE);
            }
        });
        GlobalFunctionManager.startBasicValueAnimation(payBtn, animator, 400, true);
    }

    /**
     * Reverses openSelectPaymentFragment. The car list grows back while the payment panel and pay
     * button shrink and are set to GONE at the end.
     */
    public void closeSelectPaymentFragment() {
        carIsSelected = false;

        selectCarExpandAnimation();
        paymentContainerCollapseAnimation();
        payButtonCollapseAnimation();
    }

    private void selectCarExpandAnimation() {
        if(getContext() == null || getContext().getResources() == null) return;

        // The target height is computed after carIsSelected was cleared. It subtracts the ride
        // details height only while the preview icon is selected.
        ValueAnimator animator = ValueAnimator.ofInt(GlobalFunctionManager.dp2px(getContext().getResources(), 100), getSelectCarContainerHeight(false, previewIcon.isSelected()));
        GlobalFunctionManager.startBasicValueAnimation(carSelectionContainer, animator, 400, true);
    }

    /**
     * There is no context check here. Without a context the start height is 0, so the animation
     * just ends by hiding the container.
     */
    private void paymentContainerCollapseAnimation() {
        ValueAnimator animator = ValueAnimator.ofInt(getSelectPaymentContainerHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                selectPaymentContainer.setVisibility(View.GONE);
            }
        });
        GlobalFunctionManager.startBasicValueAnimation(selectPaymentContainer, animator, 400, true);
    }

    private void payButtonCollapseAnimation() {
        if(getContext() == null || getContext().getResources() == null) return;

        ValueAnimator animator = ValueAnimator.ofInt(GlobalFunctionManager.dp2px(getContext().getResources(), 38), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                payBtn.setVisibility(View.GONE);
            }
        });
        GlobalFunctionManager.startBasicValueAnimation(payBtn, animator, 400, true);
    }

    // Extra for Price List Response
    public void handlePriceListErrors(PriceListJSONParser priceListResponse)
    {
        // NEXT_CAR offers to book at the server's next available time. Any other result code
        // offers changing the trip details, calling support or aborting. Dialogs are shown only
        // while the fragment is visible.
        if(getActivity() == null || getContext() == null || getContext().getResources() == null) return;

        switch(priceListResponse.getResultCode())
        {
            case "NEXT_CAR":
            {
                // Display Dialog
                CustomDialog dialog = new CustomDialog(getContext(),
                        getContext().getResources().getString(R.string.attention),
                        priceListResponse.getResultMessage());

                dialog.addButton(CustomDialog.ButtonType.Normal, getContext().getResources().getString(R.string.accept_book), view -> {
                    dialog.hide();

                    Credentials.getInstance().setDebugArgs("");

                    // The new time is read from data.result.nextCarTime. The trip time is updated,
                    // the ride details are refreshed and the price list is requested again.
                    String nextCarDateTimeString = priceListResponse.getData().optJSONObject("result").optString("nextCarTime");

                    tripToCreate.setTripTime(FormatManager.formatNextCarTime(getContext(), nextCarDateTimeString));

                    // Update Trip Details
                    rideDetailsFragment.updateTripDetails(tripToCreate);

                    getAvailableCars();
                });

                if (getContext() != null)
                    dialog.addButton(CustomDialog.ButtonType.Destructive, getContext().getResources().getString(R.string.abort), view -> {

                        dialog.hide();

                        // true here asks the host to close the whole trip flow, while false
                        // (change details, call support) only closes car selection.
                        mListener.closeCarSelection(true);
                    });

                if(isVisible())
                    dialog.showDialog(getContext());

                break;
            }
            default:
            {
                CustomDialog dialog = new CustomDialog(getContext(),
                        getContext().getResources().getString(R.string.attention),
                        priceListResponse.getResultMessage());

                dialog.addButton(CustomDialog.ButtonType.Normal, getContext().getResources().getString(R.string.change_trip_details), view -> {
                    dialog.hide();

                    mListener.closeCarSelection(false);
                });

                dialog.addButton(CustomDialog.ButtonType.Normal, getContext().getResources().getString(R.string.call_support), view -> {

                    dialog.hide();

                    mListener.closeCarSelection(false);

                    IndicatorManager.showCallCompanyDialog(getContext());
                });

                if (getContext() != null)
                    dialog.addButton(CustomDialog.ButtonType.Destructive, getContext().getResources().getString(R.string.abort_trip), view -> {

                        dialog.hide();

                        mListener.closeCarSelection(true);
                    });

                if(isVisible())
                    dialog.showDialog(getContext());
            }
        }
    }

    // Extra for Trip Update JSON Parser
    public void handleTripUpdateErrors(TripUpdateJSONParser tripUpdateResponse)
    {
        // Hide Indicator
        IndicatorManager.hideIndication();

        // Hides the indicator first, so every error path ends the busy state even when the
        // fragment has lost its activity.
        if(getActivity() == null || getContext() == null || getContext().getResources() == null) return;

        switch(tripUpdateResponse.getResultCode())
        {
            // Accepting the next car time sends the create-trip request again right away, instead
            // of asking for a new price list.
            case "NEXT_CAR":
            {
                // Display Dialog
                CustomDialog dialog = new CustomDialog(getContext(),
                        getContext().getResources().getString(R.string.attention),
                        tripUpdateResponse.getResultMessage());

                dialog.addButton(CustomDialog.ButtonType.Normal, getContext().getResources().getString(R.string.accept_book), view -> {
                    dialog.hide();

                    Credentials.getInstance().setDebugArgs("");

                    String nextCarDateTimeString = tripUpdateResponse.getData().optJSONObject("result").optString("nextCarTime");

                    tripToCreate.setTripTime(FormatManager.formatNextCarTime(getContext(), nextCarDateTimeString));

                    // Update Trip Details
                    rideDetailsFragment.updateTripDetails(tripToCreate);

                    // Indicator
                    IndicatorManager.showIndication(getContext(), getContext().getResources().getString(R.string.reserving_car));

                    ConnectionManager.instance.createTrip(getContext(), tripToCreate, this);
                });

                if (getContext() != null)
                    dialog.addButton(CustomDialog.ButtonType.Destructive, getContext().getResources().getString(R.string.abort), view -> {

                        dialog.hide();

                        mListener.closeCarSelection(true);
                    });

                if(isVisible())
                    dialog.showDialog(getContext());

                break;
            }

            // A card error with an auto-charge card clears the car selection. The payment fragment
            // then opens the card edit flow for the trip's payment method.
            case "CARD_ERROR":
            {
                // Here FOP have a problem need to disconnect the Car from trip
                // and open the FOP Dialog

                // Unchecked auto-charge cards
                if(tripToCreate.getFop().isAutoCharge()) {
                    unCheckCar();
                }

                // Edit Card Dialog
                selectPaymentFragment.editCardFromError(tripToCreate.getFop(), tripUpdateResponse);
                break;
            }

            // Same clearing rule as above, then the host moves to the profile screen with the
            // server's message.
            case "CUST_PROFILE_ERROR":
            {
                // Unchecked auto-charge cards
                if(tripToCreate.getFop().isAutoCharge()) {
                    unCheckCar();
                }

                // move to profile page with message
                mListener.moveToProfileInformation(tripUpdateResponse.getResultMessage());
                break;
            }

            // TIMEOUT offers a retry with the same trip, calling support or aborting. This dialog
            // is shown without the isVisible check.
            case "TIMEOUT":
            {
                // Display Dialog
                CustomDialog dialog = new CustomDialog(getContext(),
                        getContext().getResources().getString(R.string.attention),
                        getContext().getResources().getString(R.string.reserving_take_long_time));

                // Retry
                dialog.addButton(CustomDialog.ButtonType.Normal, getContext().getResources().getString(R.string.retry), view -> {
                    dialog.hide();

                    // Indication
                    IndicatorManager.showIndication(getContext(), getContext().getResources().getString(R.string.working_on_request));

                    // Retries with the same tripToCreate, including its fare and payment method,
                    // under a different busy message.
                    ConnectionManager.instance.createTrip(getContext(), tripToCreate, this);
                });

                // Extra for Call Company
                dialog.addButton(CustomDialog.ButtonType.Normal, getContext().getResources().getString(R.string.call_support), view -> {
                    dialog.hide();

                    IndicatorManager.showCallCompanyDialog(getContext());
                });

                if (getContext() != null)
                    dialog.addButton(CustomDialog.ButtonType.Destructive, getContext().getResources().getString(R.string.abort_trip), view -> {

                        dialog.hide();

                        mListener.closeCarSelection(true);
                    });

                dialog.showDialog(getContext());
                break;
            }

            // Other codes give the same three choices as the default price list error.
            default:
            {
                CustomDialog dialog = new CustomDialog(getContext(),
                        getContext().getResources().getString(R.string.attention),
                        tripUpdateResponse.getResultMessage());

                dialog.addButton(CustomDialog.ButtonType.Normal, getContext().getResources().getString(R.string.change_trip_details), view -> {
                    dialog.hide();

                    mListener.closeCarSelection(false);
                });

                dialog.addButton(CustomDialog.ButtonType.Normal, getContext().getResources().getString(R.string.call_support), view -> {
                    dialog.hide();

                    mListener.closeCarSelection(false);

                    IndicatorManager.showCallCompanyDialog(getContext());
                });

                if (getContext() != null)
                    dialog.addButton(CustomDialog.ButtonType.Destructive, getContext().getResources().getString(R.string.abort_trip), view -> {
                        dialog.hide();

                        mListener.closeCarSelection(true);
                    });

                if(isVisible())
                    dialog.showDialog(getContext());
            }
        }
    }

    // Heights
    private int getSelectCarContainerHeight(boolean carChecked, boolean previewSelected) {
        // Returns 0 without a context. Example with mainLayout 1200 px at density 2: a selected
        // car with carChecked gives 200 px; otherwise 1200 − 84 = 1116 px, or 966 px when
        // previewSelected.
        if(getContext() == null || getContext().getResources() == null) return 0;

        if(carChecked && carIsSelected) {
            return GlobalFunctionManager.dp2px(getContext().getResources(), 100);
        }
        else {
            int height = mainLayout.getHeight();
            height -= GlobalFunctionManager.dp2px(getContext().getResources(),42);
            if(previewSelected) {
                height -= GlobalFunctionManager.dp2px(getContext().getResources(),75);
            }
            return height;
        }
    }

    /**
     * The open payment panel height. Example with mainLayout 1200 px at density 2: 1200 − 534 =
     * 666 px while ride details show, else 1200 − 392 = 808 px. It is 0 without a context or
     * before layout.
     */
    private int getSelectPaymentContainerHeight() {
        if(getContext() == null || getContext().getResources() == null) return 0;

        if(previewIcon.isSelected()) return mainLayout.getHeight() - GlobalFunctionManager.dp2px(getContext().getResources(), 267);
        else return mainLayout.getHeight() - GlobalFunctionManager.dp2px(getContext().getResources(), 196);
    }

    /**
     * The root view is hidden before super.onStop and shown again after super.onStart, so it stays
     * hidden while the fragment is stopped.
     */
    @Override
    public void onStop() {
        if(getView() != null) {
            getView().setVisibility(View.GONE);
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        if(getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }
}
