/*
 * Lets a rider choose how to pay for one selected car: a stored card, cash or swipe in the car, or
 * a house account, and for card payment whether the charge is the base fare or an all-inclusive
 * amount with tolls, fees and tip. updatePaymentMethodOptions reads the car's Price and its
 * payment types, shows and wires the matching buttons, then hands off to updateCreditCardDetails,
 * which shows the first card in DataManager's fopList and picks a default by calling performClick
 * on a button. Each selection listener sets the selected flags on the three buttons and then calls
 * updatePayButton, which works out the amount and passes it to the host through
 * OnSelectedPaymentMethodInteractionListener. Card add and edit results come back through
 * onActivityResult, and house account checks come back through
 * connectionManagerDidReceiveResponse; both end by refreshing the shared selection state.
 */
package com.norlazo.clientLibrary.CarAndPaymentSelection.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.JSONParsers.TripUpdateJSONParser;
import com.norlazo.clientLibrary.Managers.CarmelDialog;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.Account;
import com.norlazo.clientLibrary.Modules.Price;
import com.norlazo.clientLibrary.Modules.PriceFopType;
import com.norlazo.clientLibrary.Modules.TripObjects.Fop;
import com.norlazo.clientLibrary.Payment.Activities.AddingCardActivity;
import com.norlazo.clientLibrary.Payment.Activities.PaymentInformation;
import com.norlazo.clientLibrary.Payment.Fragments.SelectTipAmountFragment;
import com.norlazo.clientLibrary.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConnectionManagerDelegate so the validateAccount request sent from the house account
 * dialog reports its result to this fragment.
 */
public class SelectPaymentMethodFragment extends Fragment implements ConnectionManagerDelegate {

    /**
     * Request codes passed to startActivityForResult; onActivityResult does not compare them and
     * handles every returned "fop" extra in the same way.
     */
    public static final int ADD_CARD = 10;
    public static final int CHANGE_CARD = 11;
    public static final int CHANGE_ERROR = 12;

    /**
     * These codes are compared with PriceFopType codes and prepay types; each is a final String
     * set from a literal, which is what lets the switch statements use them as case labels.
     */
    public final String CREDIT_CARD_PAYMENT_FORM = "CC";
    public final String CASH_PAYMENT_FORM = "CA";
    public final String SWIPE_PAYMENT_FORM = "SW";
    public final String HOUSE_ACCOUNT_PAYMENT_FORM = "CH";
    public final String BASE_FARE = "BASE";
    public final String All_INCLUSIVE = "AI";

    /**
     * Set in onAttach and cleared in onDetach; most methods call it without a null check, so they
     * must run while the fragment is attached.
     */
    protected OnSelectedPaymentMethodInteractionListener mListener;
    /**
     * Created in initViews and placed into selectTipFragmentLayout; closeCurrentCreditCardLayout
     * and showAllInclusive reach into it directly.
     */
    public SelectTipAmountFragment selectTipOptionFragment;
    /**
     * Holds the payment form now chosen: the first stored card, a new Fop coded "CA" for cash, a
     * new Fop coded "CH" after house account validation, or null when no card is stored.
     */
    public Fop tempFop;
    /**
     * The car last passed to updatePaymentMethodOptions; pricing, tip options and car cash are all
     * read from it.
     */
    public Price selectedCar;
    /**
     * First set to the fare total, then replaced in updatePayButton by fare plus congestion fee
     * before car cash and extras are applied.
     */
    public Double price;
    /**
     * isAllIncludeInd is set by the two prepay indicator handlers and decides whether
     * updatePayButton adds tolls, tip and fees; fromCarSelection chooses whether the card section
     * opens and closes instantly or with an animation.
     */
    public boolean isAllIncludeInd, fromCarSelection = true;
    /**
     * Car cash balance of the selected car, used both to reduce the card amount and to build the
     * car cash label.
     */
    public double carCashAAvailable;
    /**
     * Added on top of the fare in updatePayButton only when all-inclusive is selected.
     */
    public double tollAmt = 0.0, tipAmt = 0.0, feesAmt = 0.0;

    protected ConstraintLayout mainLayout, creditCardSecLayout;
    protected FrameLayout mainFrameLayout, selectTipFragmentLayout;
    protected LinearLayout paymentOptionsLayout, carCashLayout, houseAccountMainLayout;
    protected TextView creditCardBtn, payCashBtn, houseAccountBtn, cardChangeBtn, cardNumberAndDateTv, errMsg;
    protected ImageView creditCardTypeImage;
    protected View middleView;
    protected TextView baseFareSecondText, allIncludeFirstText, allIncludeSecondText;
    LinearLayout toolsLayout, feesLayout;
    public TextView toolsTextView, feesTextView;
    CheckBox carCashCheckBox;
    TextView carCashText;
    protected ImageView baseFareInd, allIncludeInd;
    protected LinearLayout baseFaeAllInclusiveLayout;
    /**
     * Filled by updateCashPaymentText; they stay empty when the car offers neither cash nor swipe.
     */
    String explanationText = "", payButtonText = "";
    /**
     * The statuses start as "A" and are reset to "A" for each car in updatePaymentMethodOptions.
     * cardPaymentAllowed records whether the selected car lists card payment with status "A".
     */
    String cashStatus = "A", swipeStatus = "A", errorMassage = "";
    private boolean cardPaymentAllowed = true;
    protected TextView baseFareFirstText;
    protected TextView congestionFeeTv;
    protected NestedScrollView creditCardNestScrollView;
    protected TextView carCashTextTextView;
    /**
     * Non-null only while the house account dialog is open; the dismiss listener sets it back to
     * null, and houseAccountPayment uses it to block a second dialog.
     */
    protected CarmelDialog validAccountDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_payment_method, container, false);

        // Returning here skips initViews, so every view field stays null for this instance.
        if (getContext() == null) {
            return view;
        }

        initViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tip fragment was added through this same manager in initViews, so it is removed
        // through it; commitAllowingStateLoss lets the removal run even after state has been
        // saved.
        if (getFragmentManager() == null) {
            return;
        }

        getFragmentManager().beginTransaction().remove(selectTipOptionFragment).commitAllowingStateLoss();
        selectTipOptionFragment = null;
    }

    protected void initViews(View view) {

        mainFrameLayout = view.findViewById(R.id.main_frame_layout);
        paymentOptionsLayout = view.findViewById(R.id.payment_options_layout);
        creditCardBtn = view.findViewById(R.id.credit_card_btn);
        payCashBtn = view.findViewById(R.id.pay_cash_btn);
        houseAccountBtn = view.findViewById(R.id.house_account_btn);
        cardChangeBtn = view.findViewById(R.id.card_change_btn);
        creditCardTypeImage = view.findViewById(R.id.credit_card_type_image);
        cardNumberAndDateTv = view.findViewById(R.id.card_number_and_date_tv);
        mainLayout = view.findViewById(R.id.main_layout);
        middleView = view.findViewById(R.id.middle_view);
        carCashLayout = view.findViewById(R.id.car_cash_layout);
        carCashText = view.findViewById(R.id.car_cash_text);
        carCashCheckBox = view.findViewById(R.id.car_cash_check_box);
        baseFareSecondText = view.findViewById(R.id.base_fare_second_text);
        allIncludeFirstText = view.findViewById(R.id.all_include_first_text);
        allIncludeSecondText = view.findViewById(R.id.all_include_second_text);
        toolsLayout = view.findViewById(R.id.tools_layout);
        toolsTextView = view.findViewById(R.id.tools_text_View);
        feesLayout = view.findViewById(R.id.fees_layout);
        feesTextView = view.findViewById(R.id.fees_text_View);
        selectTipFragmentLayout = view.findViewById(R.id.select_tip_fragment_layout);
        creditCardNestScrollView = view.findViewById(R.id.credit_card_nest_scroll_view);
        baseFareFirstText = view.findViewById(R.id.base_fare_first_text);
        // The tip fragment is created before the manager check, so the field is set even when the
        // fragment is never added.
        selectTipOptionFragment = new SelectTipAmountFragment();

        // Returning here leaves the views below unassigned and their listeners unset.
        if (getFragmentManager() == null) {
            return;
        }

        // replace puts the tip fragment into selectTipFragmentLayout; the commit runs later, so
        // the tip fragment's views may not exist yet when this method returns.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(selectTipFragmentLayout.getId(), selectTipOptionFragment);
        transaction.commitAllowingStateLoss();
        creditCardSecLayout = view.findViewById(R.id.credit_card_sec_layout);
        baseFareInd = view.findViewById(R.id.base_fare_ind);
        allIncludeInd = view.findViewById(R.id.all_include_ind);
        baseFaeAllInclusiveLayout = view.findViewById(R.id.bf_ai_layout);

        // Taps on the two indicators switch between base fare and all-inclusive pricing.
        allIncludeInd.setOnClickListener(view1 -> allInclusiveClickListener());
        baseFareInd.setOnClickListener(view1 -> baseFareClickListener());
        // Starts with the tip area and the tolls and fees rows hidden.
        closeTipFragment();

        // Every check or uncheck recalculates the amount, including changes made by code through
        // setChecked.
        carCashCheckBox.setOnCheckedChangeListener((compoundButton, b) -> updatePayButton());

        carCashTextTextView = view.findViewById(R.id.car_cash_text_text_view);
        congestionFeeTv = view.findViewById(R.id.congestion_fee_tv_payment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSelectedPaymentMethodInteractionListener) {
            mListener = (OnSelectedPaymentMethodInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement NavigationFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Rebuilds the options for one car; nothing changes when the car or its fare is null. Ends by
     * selecting a default: the first stored card when there is one and the car allows card
     * payment, otherwise cash.
     */
    public void updatePaymentMethodOptions(Price selectedCar) {

        if (selectedCar == null || selectedCar.getFare() == null) {
            return;
        }

        // Stored before any listener runs, because the default selection below calls
        // updatePayButton, which reads this field.
        this.selectedCar = selectedCar;

        // Reports the plain total with no label first; the default selection below replaces it
        // with the amount for the chosen option.
        price = selectedCar.getFare().getTotal();

        mListener.updatePayButtonText(true, price, null);

        if (selectedCar != null) {

            tollAmt = this.selectedCar.getFare().getTolls();
            feesAmt = this.selectedCar.getFare().getFees();

            // Only the no-cash branch hides the car cash row; updateCreditCardDetails shows it
            // again when cash is available.
            if (selectedCar.getCarCashAvailable() > 0) {
                carCashAAvailable = selectedCar.getCarCashAvailable();
                carCashCheckBox.setChecked(true);
            } else {
                carCashAAvailable = 0;
                carCashCheckBox.setChecked(false);
                carCashLayout.setVisibility(View.GONE);
            }
            // All three buttons start hidden so only the types listed for this car reappear.
            creditCardBtn.setVisibility(View.GONE);
            payCashBtn.setVisibility(View.GONE);
            houseAccountBtn.setVisibility(View.GONE);

            congestionFeeTv.setText(selectedCar.getFare().getCongestionDesc());

            ArrayList<String> fops = new ArrayList<>();
            // Reset for each car; card payment counts as allowed only when a "CC" entry with
            // status "A" turns up in the loop.
            cashStatus = "A";
            swipeStatus = "A";
            cardPaymentAllowed = false;

            // Every code is collected into fops, including codes matched by no case below, which
            // show no button.
            for (PriceFopType type : selectedCar.getPriceFopTypes()) {

                fops.add(type.getFopTypeCode());

                switch (type.getFopTypeCode()) {
                    case CASH_PAYMENT_FORM:
                    case SWIPE_PAYMENT_FORM:

                        // Cash and swipe share one button but keep separate statuses, so a "D" on
                        // either sends taps to the error dialog whatever order the entries come
                        // in. Example: "CA" with "A" then "SW" with "D" sets the cash listener
                        // first, then replaces it with the error dialog.
                        if (type.getFopTypeCode().equals(CASH_PAYMENT_FORM)) {
                            cashStatus = type.getStatus();
                        } else {
                            swipeStatus = type.getStatus();
                        }

                        payCashBtn.setSelected(false);
                        payCashBtn.setVisibility(View.VISIBLE);
                        // A status other than "A" or "D" leaves the button visible with whatever
                        // listener it already had.
                        if (cashStatus.equals("A") && swipeStatus.equals("A")) {
                            payCashBtn.setOnClickListener(cashPaymentSelection);

                        } else if (cashStatus.equals("D") || swipeStatus.equals("D")) {

                            // An empty or null message keeps the earlier errorMassage, so the
                            // dialog may show a message from an earlier entry.
                            if (!(type.getStatusMessage() == null || type.getStatusMessage().isEmpty())) {
                                errorMassage = type.getStatusMessage();
                            }

                            payCashBtn.setOnClickListener(view -> IndicatorManager.showSimpleDialog(getContext(), getContext().getString(R.string.error_caps), errorMassage, false));

                        }

                        break;
                    case CREDIT_CARD_PAYMENT_FORM:

                        creditCardBtn.setSelected(false);

                        creditCardBtn.setVisibility(View.VISIBLE);
                        // The last "CC" entry decides the flag that updateCreditCardDetails uses
                        // to choose between card and cash as the default.
                        cardPaymentAllowed = type.getStatus().equals("A");
                        if (type.getStatus().equals("A")) {
                            creditCardBtn.setOnClickListener(creditCardPaymentSelection);
                        } else if (type.getStatus().equals("D") && getContext() != null) {
                            creditCardBtn.setOnClickListener(view -> IndicatorManager.showSimpleDialog(getContext(), getContext().getResources().getString(R.string.error_caps), type.getStatusMessage(), false));
                        }

                        // With no prepay list both options are shown and base fare is selected.
                        // With a list, both are hidden and only the listed ones are shown.
                        if (type.getPrepayTypes() == null) {

                            showBaseFare(true, selectedCar);
                            showAllInclusive(true, selectedCar);
                            baseFareClickListener();

                        } else {

                            showBaseFare(false, selectedCar);
                            showAllInclusive(false, selectedCar);

                            // Codes other than "BASE" and "AI" are skipped, so a list holding only
                            // unknown codes leaves both options hidden.
                            for (int p = 0; p < type.getPrepayTypes().length; p++) {

                                switch (type.getPrepayTypes()[p]) {
                                    case BASE_FARE:
                                        showBaseFare(true, selectedCar);
                                        break;
                                    case All_INCLUSIVE:
                                        showAllInclusive(true, selectedCar);
                                        break;
                                }
                            }

                            // A single entry selects that option. Example: ["AI"] shows and
                            // selects only all-inclusive. Two or more entries default to base
                            // fare.
                            if (type.getPrepayTypes().length == 1) {

                                switch (type.getPrepayTypes()[0]) {
                                    case BASE_FARE:
                                        baseFareClickListener();
                                        break;
                                    case All_INCLUSIVE:
                                        allInclusiveClickListener();
                                        break;
                                }
                            } else {
                                baseFareClickListener();
                            }
                        }
                        break;
                    case HOUSE_ACCOUNT_PAYMENT_FORM:

                        houseAccountBtn.setSelected(false);
                        houseAccountBtn.setVisibility(View.VISIBLE);
                        if (type.getStatus().equals("A")) {
                            houseAccountBtn.setOnClickListener(houseAccountPayment);
                        } else if (type.getStatus().equals("D")) {
                            houseAccountBtn.setOnClickListener(view -> IndicatorManager.showSimpleDialog(getContext(), getContext().getString(R.string.error_caps), type.getStatusMessage(), false));
                        }
                        break;
                }

            }

            // Runs after the loop so the labels reflect every cash and swipe code the car lists.
            updateCashPaymentText(fops);

            // Picks the default payment option now that the listeners and cardPaymentAllowed are
            // set.
            updateCreditCardDetails();

        }
    }

    /**
     * Sets the cash button label, the explanation shown when cash is picked, and the pay button
     * text; when neither "CA" nor "SW" is present, all three keep their previous values.
     */
    protected void updateCashPaymentText(ArrayList<String> fops) {

        if (getContext() == null) {
            return;
        }

        // Both codes present keep the pay-in-car strings. Only "CA" switches all three to cash
        // strings. Only "SW" changes the two texts but keeps the pay-in-car button label.
        if (fops.contains(CASH_PAYMENT_FORM) || fops.contains(SWIPE_PAYMENT_FORM)) {

            int indicatorBtnText = R.string.pay_in_car_caps;
            int indicatorCenterText = R.string.pay_in_cash_or_swipe_card;
            int indicatorPayButtonText = R.string.cash_or_card_in_car;

            if (fops.contains(CASH_PAYMENT_FORM) && !fops.contains(SWIPE_PAYMENT_FORM)) {
                indicatorBtnText = R.string.cash_caps;
                indicatorCenterText = R.string.pay_in_cash;
                indicatorPayButtonText = R.string.pay_with_cash_in_the_car;
            } else if (fops.contains(SWIPE_PAYMENT_FORM) && !fops.contains(CASH_PAYMENT_FORM)) {
                indicatorCenterText = R.string.swipe_card;
                indicatorPayButtonText = R.string.swipe_card_in_the_car;
            }

            payCashBtn.setText(getContext().getResources().getString(indicatorBtnText));
            explanationText = getContext().getResources().getString(indicatorCenterText);
            payButtonText = getContext().getResources().getString(indicatorPayButtonText);

        }
    }

    /**
     * Also called from onActivityResult after the card list changes, so it must cope with a card
     * added, reordered or still missing.
     */
    public void updateCreditCardDetails() {

        // Unlike updatePaymentMethodOptions, this branch also shows the car cash row again when
        // the car has a balance.
        if (selectedCar != null) {
            if (selectedCar.getCarCashAvailable() > 0) {
                carCashAAvailable = selectedCar.getCarCashAvailable();
                carCashCheckBox.setChecked(true);
                carCashLayout.setVisibility(View.VISIBLE);
            } else {
                carCashCheckBox.setChecked(false);
                carCashLayout.setVisibility(View.GONE);
            }
        }

        // A null or empty card list turns the card section into an add-card prompt and falls back
        // to cash.
        if (DataManager.getInstance().fopList == null || DataManager.getInstance().fopList.size() < 1) {

            if (getContext() == null || getContext().getResources() == null) {
                return;
            }

            String errorMessage = getContext().getResources().getString(R.string.no_credit_card_available);
            cardNumberAndDateTv.setText(errorMessage);
            String addCard = getContext().getResources().getString(R.string.add_card_caps);
            cardChangeBtn.setText(addCard);
            cardChangeBtn.setOnClickListener(view -> addCreditCardClickListner());
            creditCardTypeImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.default_cc_view));
            tempFop = null;
            baseFaeAllInclusiveLayout.setVisibility(View.INVISIBLE);

            // Replaces any selection listener, so tapping the card button opens AddingCardActivity
            // until a card exists.
            creditCardBtn.setOnClickListener(view -> addCreditCardClickListner());

            carCashCheckBox.setChecked(false);

            carCashLayout.setVisibility(View.GONE);

            // Runs whatever listener updatePaymentMethodOptions gave the cash button: cash
            // selection when both statuses are "A", the error dialog when either is "D".
            payCashBtn.performClick();
        } else {

            // When the car allows card payment, restores the selection listener, replacing the
            // add-card listener from the no-card case.
            if (cardPaymentAllowed) {
                creditCardBtn.setOnClickListener(creditCardPaymentSelection);
            }

            baseFaeAllInclusiveLayout.setVisibility(View.VISIBLE);

            // performClick runs creditCardPaymentSelection, which selects the card, points tempFop
            // at the first card and recalculates the amount.
            if (cardPaymentAllowed) {
                creditCardBtn.performClick();
            }
            // The first card in the list is the one shown; onActivityResult puts a newly returned
            // card at index 0 so it shows here.
            tempFop = DataManager.getInstance().fopList.get(0);

            if (getContext() == null) {
                return;
            }

            // Logos exist only for "AE", "MC" and "VI"; any other code keeps the image already in
            // the view.
            if (tempFop.getFopCode().equals("AE")) {
                Glide.with(getContext()).load(R.drawable.amex_flag_logo).into(creditCardTypeImage);
            }
            if (tempFop.getFopCode().equals("MC")) {
                Glide.with(getContext()).load(R.drawable.mastercard_flag_logo).into(creditCardTypeImage);
            }
            if (tempFop.getFopCode().equals("VI")) {
                Glide.with(getContext()).load(R.drawable.visa_flag_logo).into(creditCardTypeImage);
            }

            // Masks all but the last four digits. Example: card number "4111111111111111" gives
            // "XXXX XXXX XXXX 1111". A number shorter than four characters would make substring
            // throw.
            String details = "XXXX XXXX XXXX " + tempFop.getCardNumber().substring(tempFop.getCardNumber().length() - 4, tempFop.getCardNumber().length())
                    + "\n"
                    + getContext().getResources().getString(R.string.exp) + " " + tempFop.getCardExpMonth() + "/" + tempFop.getCardExpYear() + "\n"
                    + tempFop.getCardHolder();

            cardNumberAndDateTv.setText(details);

            if (DataManager.getInstance().fopList.size() >= 1) {
                String changeCard = getContext().getResources().getString(R.string.change_card_caps);
                cardChangeBtn.setText(changeCard);
                cardChangeBtn.setOnClickListener(changeCreditCardPayment);
                cardChangeBtn.setOnClickListener(changeCreditCardPayment);
            }

            // Cash becomes the default when the car does not allow card payment.
            if (!cardPaymentAllowed) {
                creditCardBtn.setSelected(false);
                tempFop = null;
                payCashBtn.performClick();
            }
        }
    }

    /**
     * Works out the amount for the selected option and sends it to the host; a missing car or fare
     * leaves the last reported amount in place.
     */
    public void updatePayButton() {

        if (selectedCar == null || selectedCar.getFare() == null) {
            return;
        }

        // The base is fare plus congestion fee, not the total read in updatePaymentMethodOptions.
        price = selectedCar.getFare().getFare();

        price = price + selectedCar.getFare().getCongestionFee();

        // Card selected: car cash is taken off and the result floored at zero. Example: fare 20
        // plus congestion 2.75 gives 22.75; with 10 car cash checked the card amount is 12.75.
        if (creditCardBtn.isSelected()) {
            // Amount left to charge to the card after the car cash is applied
            double price2 = 0;

            // The car cash label is first built from the base amount and rebuilt from the larger
            // amount when all-inclusive is on, so the second call wins.
            if (carCashCheckBox.isChecked()) {

                if (price < carCashAAvailable) {
                    price2 = 0;
                } else {
                    price2 = price - carCashAAvailable;
                }
                updateCarCashText(price);
                // All-inclusive adds tolls, tip and fees before car cash is taken off. Example:
                // 22.75 plus tolls 3 and fees 1 is 26.75; minus 10 car cash gives 16.75.
                if (isAllIncludeInd) {

                    if (price + tollAmt + tipAmt + feesAmt < carCashAAvailable) {
                        price2 = 0;
                    } else {
                        price2 = price - carCashAAvailable + tollAmt + tipAmt + feesAmt;
                    }
                    updateCarCashText(price + tollAmt + tipAmt + feesAmt);
                }
            } else {
                // Without car cash the card pays the whole base, or the base plus extras when
                // all-inclusive.
                price2 = price;
                updateCarCashText(price);
                if (isAllIncludeInd) {
                    price2 = price + tollAmt + tipAmt + feesAmt;
                    updateCarCashText(price + tollAmt + tipAmt + feesAmt);
                }
            }
            mListener.updatePayButtonText(true, price2, payButtonText);
        } else if (payCashBtn.isSelected()) {
            mListener.updatePayButtonText(false, 0, payButtonText);
        } else {
            // Reached when no button is selected yet, such as during setup, and reports the base
            // amount with no car cash taken off.
            mListener.updatePayButtonText(true, price, payButtonText);
        }
    }

    /**
     * Opens the card section by making the scroll view fill its parent.
     */
    protected void openCurrentCreditCardLayout() {

        // When not coming from car selection, the height grows from 0 to the frame height over 500
        // ms, then goes back to MATCH_PARENT so later size changes are followed rather than the
        // fixed pixel height.
        if (!fromCarSelection) {
            int startHeight = 0;
            int endHeight = mainFrameLayout.getHeight();
            ValueAnimator valueAnimator = ValueAnimator.ofInt(startHeight, endHeight);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    creditCardNestScrollView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            });
            GlobalFunctionManager.startBasicValueAnimation(creditCardNestScrollView, valueAnimator, 500, true);
        } else {
            creditCardNestScrollView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Collapses the card section to zero height, instantly when coming from car selection,
     * otherwise animated over 500 ms.
     */
    protected void closeCurrentCreditCardLayout() {

        // Moves focus to the tip fragment's layout before the section shrinks; this needs the tip
        // fragment's views to exist already.
        selectTipOptionFragment.mainLayout.requestFocus();

        if (!fromCarSelection) {
            int startHeight = creditCardNestScrollView.getHeight();
            int endHeight = 0;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(startHeight, endHeight);
            GlobalFunctionManager.startBasicValueAnimation(creditCardNestScrollView, valueAnimator, 500, true);
        } else {
            creditCardNestScrollView.getLayoutParams().height = 0;
        }
    }

    /**
     * Opens AddingCardActivity for a new card.
     */
    public void addCreditCardClickListner() {
        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), AddingCardActivity.class);
        // The fragment's own startActivityForResult is used, so the result arrives in
        // onActivityResult below.
        startActivityForResult(intent, ADD_CARD);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Opens PaymentInformation with "forSelection" set to true so the user can pick another stored
     * card.
     */
    protected View.OnClickListener changeCreditCardPayment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (getActivity() == null) {
                return;
            }

            Intent intent = new Intent(getActivity(), PaymentInformation.class);
            intent.putExtra("forSelection", true);
            // Started through the activity, so the result goes to the host activity's
            // onActivityResult and reaches this fragment only if the host passes it on.
            getActivity().startActivityForResult(intent, CHANGE_CARD);
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    };

    /**
     * Handles any request code the same way. It merges a returned card into the list, shows a
     * returned server message, sends a broadcast, and always refreshes the card section.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A missing intent or "fop" extra, as when the user backs out, skips the merge and dialog
        // but still refreshes below.
        if (data != null && data.getStringExtra("fop") != null) {

            try {
                JSONObject fop = new JSONObject(data.getStringExtra("fop"));
                Fop fops = new Fop(fop);
                // A card with a sequence number replaces the first stored card with the same
                // number and moves to the front. Example: [A seq 1, B seq 2] with B returned gives
                // [B, A]. A card without one is dropped.
                if (fops.getCardSeq() != null) {
                    for (int i = 0; i < DataManager.getInstance().fopList.size(); i++) {
                        if (fops.getCardSeq().equals(DataManager.getInstance().fopList.get(i).getCardSeq())) {
                            DataManager.getInstance().fopList.remove(i);
                            break;
                        }
                    }

                    DataManager.getInstance().fopList.add(0, fops);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A server response that does not parse as JSON shows no dialog.
            if (data.getStringExtra("serverResponse") != null) {
                JSONObject resultJson = null;
                try {
                    resultJson = new JSONObject(data.getStringExtra("serverResponse"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (resultJson != null) {
                    JSONParser parser = new JSONParser(resultJson);
                    CustomDialog dialog = new CustomDialog(getContext(), parser.getResultTitle(), parser.getResultMessage());

                    if (getContext() != null) {
                        dialog.addButton(CustomDialog.ButtonType.Cancel, getContext().getResources().getString(R.string.close), view -> dialog.hide());
                    }

                    dialog.showDialog(getContext());
                }
            }
        }

        // Sends the STOP_SERVICE_BY_ADDRESS_HENDLER action as a broadcast whenever a context is
        // available.
        if (getContext() != null) {
            getContext().sendBroadcast(new Intent().setAction(Constatns.STOP_SERVICE_BY_ADDRESS_HENDLER));
        }
        // Runs even when nothing was returned, so the default selection is worked out again from
        // the current list.
        updateCreditCardDetails();
    }

    /**
     * Selects card payment; it is attached only when the car lists "CC" with status "A" and at
     * least one card is stored.
     */
    View.OnClickListener creditCardPaymentSelection = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the section only when switching from another option, so repeated taps don't
            // replay the animation.
            if (!creditCardBtn.isSelected()) {
                openCurrentCreditCardLayout();
            }

            // Checking the box fires its listener, which recalculates before the selection flags
            // below are set; the call at the end settles the final amount.
            carCashCheckBox.setChecked(selectedCar != null && selectedCar.getCarCashAvailable() > 0);
            carCashCheckBox.setClickable(true);

            creditCardBtn.setSelected(true);
            houseAccountBtn.setSelected(false);
            payCashBtn.setSelected(false);

            if (DataManager.getInstance().fopList != null && DataManager.getInstance().fopList.size() > 0 && DataManager.getInstance().fopList.get(0) != null) {
                tempFop = DataManager.getInstance().fopList.get(0);
            }
            // Runs after the flags are set, so the card branch of updatePayButton is the one used.
            updatePayButton();
        }
    };

    /**
     * Hides the tip area and the tolls and fees rows, then scrolls the card section back to the
     * top.
     */
    protected void closeTipFragment() {

        selectTipFragmentLayout.setVisibility(View.GONE);
        showToolTextView(false, 0);
        showFeesTextView(false, 0);

        // The scroll waits 100 ms so it runs after the hidden rows have been laid out again.
        new Handler().postDelayed(() -> creditCardNestScrollView.smoothScrollTo(0, 0), 100);
    }

    /**
     * Shows the all-inclusive extras and scrolls the card section down to the lowest shown row.
     */
    private void openTipFragment() {

        if (selectedCar == null) {
            return;
        }

        // The tip area is shown only when the car has tip options; the host is asked to hide its
        // ride details first.
        if (selectedCar.getTipOptions() != null) {
            mListener.hideRideDetailsFragment();
            selectTipFragmentLayout.setVisibility(View.VISIBLE);
        }

        if (selectedCar.getFare() != null) {
            showToolTextView(true, selectedCar.getFare().getTolls());
            showFeesTextView(true, selectedCar.getFare().getFees());
        }

        // Animates scrollY over 500 ms to the position from getScrollBottomPosition.
        ObjectAnimator anim = ObjectAnimator.ofInt(creditCardNestScrollView, "scrollY", getScrollBottomPosition());
        anim.setDuration(500).start();
    }

    /**
     * Checks rows from the lowest up and returns the first bottom edge that is not zero; if all
     * three are zero it falls back to the all-inclusive indicator.
     */
    protected int getScrollBottomPosition() {

        if (feesLayout.getBottom() != 0) {
            return feesLayout.getBottom();
        } else if (toolsLayout.getBottom() != 0) {
            return toolsLayout.getBottom();
        } else if (selectTipFragmentLayout.getBottom() != 0) {
            return selectTipFragmentLayout.getBottom();
        }

        return allIncludeInd.getBottom();
    }

    /**
     * Reopens AddingCardActivity on the failing card with the title and message from the parser,
     * so the user can correct the card.
     */
    public void editCardFromError(Fop fop, TripUpdateJSONParser dialog) {

        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), AddingCardActivity.class);
        intent.putExtra("edit_card", fop);
        intent.putExtra("card_error", true);
        intent.putExtra("message_titel", dialog.getResultTitle());
        intent.putExtra("message_description", dialog.getResultMessage());
        // Uses the fragment's own startActivityForResult, so the edited card returns through
        // onActivityResult like a new one.
        startActivityForResult(intent, CHANGE_ERROR);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }


    /**
     * Builds the car cash checkbox label from the amount to be covered and the balance.
     */
    public void updateCarCashText(double amount) {
        if (getContext() == null) {
            return;
        }

        String carCaseText = "";
        // When the amount is below the balance, the label shows the part used and the balance,
        // such as 12.75 of 20.00; otherwise it shows the whole balance.
        if (amount < carCashAAvailable) {
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
            carCaseText = getContext().getResources().getString(R.string.use_car_cash) + String.format(Locale.ENGLISH, "%.2f", amount)
                    + " " + getContext().getResources().getString(R.string.of_dollar_sign) + String.format(Locale.ENGLISH, "%.2f", carCashAAvailable) + ")";
        } else {
            carCaseText = getContext().getResources().getString(R.string.use_car_cash) + String.format(Locale.ENGLISH, "%.2f", carCashAAvailable);
        }
        carCashText.setText(carCaseText);
    }

    /**
     * Shows or hides the three base fare views together.
     */
    public void showBaseFare(boolean isVisible, Price selectedCar) {

        // The description is updated even when the option is hidden, so it is ready if the option
        // is shown later.
        if (selectedCar.getFare() != null) {
            baseFareSecondText.setText(selectedCar.getFare().getBasicFareDesc());
        }

        if (isVisible) {
            baseFareInd.setVisibility(View.VISIBLE);
            baseFareFirstText.setVisibility(View.VISIBLE);
            baseFareSecondText.setVisibility(View.VISIBLE);
        } else {
            baseFareInd.setVisibility(View.GONE);
            baseFareFirstText.setVisibility(View.GONE);
            baseFareSecondText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the all-inclusive views; showing them also sets up tips and the tolls and
     * fees rows.
     */
    public void showAllInclusive(boolean isVisible, Price selectedCar) {

        if (selectedCar.getFare() != null) {
            allIncludeSecondText.setText(selectedCar.getFare().getAllInclusiveFareDesc());
        }

        if (isVisible) {
            allIncludeInd.setVisibility(View.VISIBLE);
            allIncludeFirstText.setVisibility(View.VISIBLE);
            allIncludeSecondText.setVisibility(View.VISIBLE);

            // Hands the car's tip options to the tip fragment and selects the first tip.
            if (selectedCar.getTipOptions() != null) {
                selectTipFragmentLayout.setVisibility(View.VISIBLE);
                selectTipOptionFragment.setTipOptions(selectedCar.getTipOptions());
                selectTipOptionFragment.firstTipSelected();
            } else {
                selectTipFragmentLayout.setVisibility(View.GONE);
            }

            // Tolls and fees fall back to 0 when the fare is missing, which hides their rows.
            showToolTextView(true, selectedCar.getFare() != null ? selectedCar.getFare().getTolls() : 0);
            showFeesTextView(true, selectedCar.getFare() != null ? selectedCar.getFare().getFees() : 0);

        } else {
            allIncludeInd.setVisibility(View.GONE);
            allIncludeFirstText.setVisibility(View.GONE);
            allIncludeSecondText.setVisibility(View.GONE);
            selectTipFragmentLayout.setVisibility(View.GONE);
            showToolTextView(false, 0);
            showFeesTextView(false, 0);
        }
    }

    /**
     * Shows the tolls row only in all-inclusive mode with a non-zero amount.
     */
    @SuppressLint("DefaultLocale")
    public void showToolTextView(boolean isAllinclude, double price) {

        if (getContext() == null) {
            return;
        }

        if (isAllinclude) {
            // Example: 3.5 is shown as a space, the dollar_sign string, then 3.50.
            if (price != 0) {
                toolsLayout.setVisibility(View.VISIBLE);
                String toolsString =
                        " " + getContext().getResources().getString(R.string.dollar_sign)
                                + String.format(Locale.ENGLISH, "%.2f", price);
                toolsTextView.setText(toolsString);
            } else {
                toolsLayout.setVisibility(View.GONE);
            }
        } else {
            toolsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as the tolls row, applied to the fees row and fees text.
     */
    @SuppressLint("DefaultLocale")
    public void showFeesTextView(boolean isAllinclude, double price) {

        if (getContext() == null) {
            return;
        }

        if (isAllinclude) {
            if (price != 0) {
                feesLayout.setVisibility(View.VISIBLE);
                String toolsString =
                        " " + getContext().getResources().getString(R.string.dollar_sign)
                                + String.format(Locale.ENGLISH, "%.2f", price);
                feesTextView.setText(toolsString);
            } else {
                feesLayout.setVisibility(View.GONE);
            }
        } else {
            feesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Selects all-inclusive pricing and swaps the two indicator images.
     */
    public void allInclusiveClickListener() {
        // Set before updatePayButton so the new amount includes tolls, tip and fees.
        isAllIncludeInd = true;
        allIncludeInd.setSelected(true);
        baseFareInd.setSelected(false);
        baseFareInd.setImageResource(R.drawable.turquise_border_white_background);
        allIncludeInd.setImageResource(R.drawable.tur_background_white_confirm_src);
        updatePayButton();
        // Opens the tip area after the amount is updated, then hides the keyboard.
        openTipFragment();
        GlobalFunctionManager.hideKeyboardFromFragment(getContext());
    }

    /**
     * Selects base fare pricing; the amount is worked out again without tolls, tip or fees.
     */
    public void baseFareClickListener() {
        GlobalFunctionManager.hideKeyboardFromFragment(getContext());
        isAllIncludeInd = false;
        allIncludeInd.setSelected(false);
        baseFareInd.setSelected(true);
        allIncludeInd.setImageResource(R.drawable.turquise_border_white_background);
        baseFareInd.setImageResource(R.drawable.tur_background_white_confirm_src);
        // Hides the tip area and the tolls and fees rows before the amount is recalculated.
        closeTipFragment();
        updatePayButton();
    }

    /**
     * Only swaps the chosen form of payment; the card text and logo are not refreshed here.
     */
    public void updateFopCard(Fop fop) {
        tempFop = fop;
    }

    /**
     * Selects cash or swipe in the car; it is attached only when both statuses are "A".
     */
    View.OnClickListener cashPaymentSelection = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (getContext() == null || getContext().getResources() == null) {
                return;
            }

            // Collapses the card section only when switching from another option.
            if (!payCashBtn.isSelected()) {
                closeCurrentCreditCardLayout();
            }

            // Car cash applies only to card charges, so the box is cleared and locked while cash
            // is chosen.
            carCashCheckBox.setChecked(false);
            carCashCheckBox.setClickable(false);
            payCashBtn.setSelected(true);
            creditCardBtn.setSelected(false);
            houseAccountBtn.setSelected(false);
            // A new Fop coded "CA" stands for cash, so the host receives a form of payment even
            // without a card.
            tempFop = new Fop();
            tempFop.setFopCode("CA");
            carCashTextTextView.setText(explanationText);
            // Passes a null account to the host when cash is picked.
            mListener.onHouseAccountSuccessful(null);
            updatePayButton();
        }
    };

    /**
     * Handles only ValidateAccount responses, sent from the house account dialog's request button;
     * other types are ignored.
     */
    @Override
    public void connectionManagerDidReceiveResponse(final JSONObject res, boolean isSuccess, ConnectionManager.ConnectionType type, boolean isTimeOut) {
        // On success it selects the house account, fades and closes the dialog, and starts
        // payment; on failure it shows the server message in the dialog.
        if (type == ConnectionManager.ConnectionType.ValidateAccount) {

            JSONParser parser = new JSONParser(res);
            IndicatorManager.hideIndication();
            if (isSuccess) {
                // Focus is moved only while the dialog exists, since houseAccountMainLayout
                // belongs to it.
                if (validAccountDialog != null) {
                    houseAccountMainLayout.requestFocus();
                }

                carCashCheckBox.setChecked(false);
                carCashCheckBox.setClickable(false);
                payCashBtn.setSelected(false);
                creditCardBtn.setSelected(false);
                houseAccountBtn.setSelected(true);

                // Fades the dialog over 250 ms and dismisses it on the last frame; the dismiss
                // listener then clears validAccountDialog.
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        if (interpolatedTime == 1) {
                            houseAccountMainLayout.setAlpha(0);
                            validAccountDialog.dismiss();
                        } else {
                            houseAccountMainLayout.setAlpha(1.0f - interpolatedTime);
                        }
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };

                animation.setDuration(250);
                houseAccountMainLayout.startAnimation(animation);

                // The account is built from the data part of the validation response.
                Account account = new Account(new JSONParser(res).getData());

                tempFop = new Fop();

                tempFop.setFopCode(HOUSE_ACCOUNT_PAYMENT_FORM);
                carCashCheckBox.setChecked(false);
                carCashCheckBox.setClickable(false);
                // The host gets the validated account before the pay button and payForRide calls
                // below.
                mListener.onHouseAccountSuccessful(account);
                if (selectedCar.getFare() != null) {
                    mListener.updatePayButtonText(true, selectedCar.getFare().getFareForDisplay(), null);
                }

                if (getContext() == null || getContext().getResources() == null) {
                    return;
                }

                carCashTextTextView.setText(getContext().getResources().getString(R.string.pay_house_account));

                closeCurrentCreditCardLayout();
                // Payment starts as soon as validation succeeds, with tempFop coded "CH".
                mListener.payForRide(tempFop);
            } else {
                // errMsg is the error view inside the open dialog, set up in houseAccountPayment.
                errMsg.setText(parser.getResultMessage());
                errMsg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Left empty because no multiple-call requests are made from this fragment.
     */
    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject res, boolean isSuccess, boolean isTimeOut) {

    }

    /**
     * Opens a dialog asking for house account email and password and sends them for validation.
     */
    protected View.OnClickListener houseAccountPayment = new View.OnClickListener() {
        @SuppressLint({"InflateParams", "SetTextI18n"})
        @Override
        public void onClick(View v) {
            // An open dialog blocks a second one until its dismiss listener runs.
            if (validAccountDialog != null) {
                return;
            }
            if (getContext() == null || getActivity() == null) {
                return;
            }

            GlobalFunctionManager.showKeyboard(getContext());
            // The window gets no title and a clear background before the content view is set.
            validAccountDialog = new CarmelDialog(getContext(), CarmelDialog.DialogType.popUp);
            if (validAccountDialog.getWindow() != null) {
                validAccountDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                validAccountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            LayoutInflater finalInflater = getActivity().getLayoutInflater();

            validAccountDialog.setContentView(finalInflater.inflate(R.layout.house_acount_dialog, null));
            // The dialog is 300 dp wide, converted to pixels for this screen.
            validAccountDialog.getWindow().setLayout(GlobalFunctionManager.dp2px(getContext().getResources(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
            validAccountDialog.setCancelable(true);

            // Clearing the field on dismiss, whether by cancel, close or success, allows the next
            // tap to open a new dialog.
            validAccountDialog.setOnDismissListener(dialogInterface -> {
                GlobalFunctionManager.hideKeyboardFromActivity(getContext());
                validAccountDialog = null;
            });

            houseAccountMainLayout = validAccountDialog.findViewById(R.id.main_layout);
            final EditText email = validAccountDialog.findViewById(R.id.house_account_email);

            // Focuses the email field when the dialog opens; the keyboard was already shown above.
            email.requestFocus();

            final EditText password = validAccountDialog.findViewById(R.id.house_account_password);
            // The Done key on the password field hides the keyboard.
            password.setOnEditorActionListener((v1, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (in != null) {
                        in.hideSoftInputFromWindow(password.getWindowToken(), 0);
                    }
                }
                // Returning false leaves the editor action to the default handling.
                return false;
            });

            final TextView requestBtn = validAccountDialog.findViewById(R.id.request_btn);
            final LinearLayout emailContainer = validAccountDialog.findViewById(R.id.email_container);
            final LinearLayout passwordContainer = validAccountDialog.findViewById(R.id.password_container);

            requestBtn.setClickable(true);
            TextView closeBtn = validAccountDialog.findViewById(R.id.close);
            // Close fades the dialog over 250 ms, then hides the keyboard and dismisses it.
            closeBtn.setOnClickListener(view -> {

                houseAccountMainLayout.requestFocus();
                houseAccountMainLayout.animate().alpha(0.0f).setDuration(250).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        GlobalFunctionManager.hideKeyboardFromActivity(getContext());
                        validAccountDialog.dismiss();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            });

            errMsg = validAccountDialog.findViewById(R.id.error_msg);
            // Fades the dialog content to full opacity over 500 ms.
            houseAccountMainLayout.animate().alpha(1.0f).setDuration(500).start();

            // Validates the two fields before any request is sent; the old error is cleared first.
            requestBtn.setOnClickListener(v12 -> {
                GlobalFunctionManager.hideKeyboardFromActivity(getContext());
                errMsg.setText("");
                errMsg.setVisibility(View.INVISIBLE);
                // Both fields filled: borders go back to white and the request is sent with this
                // fragment as delegate, while a progress indicator waits for the reply.
                if (!email.getText().toString().isEmpty() && !password.getText().toString().isEmpty()) {
                    Account account = new Account();

                    account.setAccountId(email.getText().toString());
                    account.setAccountPassword(password.getText().toString());

                    emailContainer.setBackgroundColor(getResources().getColor(R.color.white));
                    passwordContainer.setBackgroundColor(getResources().getColor(R.color.white));
                    ConnectionManager.instance.validateAccount(getContext(), account, SelectPaymentMethodFragment.this);
                    IndicatorManager.showIndication(getActivity(), getContext().getResources().getString(R.string.validating_account));
                } else {
                    // The message is set or cleared for email, then set again if the password is
                    // empty, so it shows whenever either field is empty.
                    if (email.getText().toString().isEmpty()) {
                        emailContainer.setBackgroundResource(R.drawable.white_background_red_borders);
                        errMsg.setText(getContext().getResources().getString(R.string.missing_information));
                        errMsg.setVisibility(View.VISIBLE);
                    } else {
                        emailContainer.setBackgroundColor(getResources().getColor(R.color.white));
                        errMsg.setText("");
                        errMsg.setVisibility(View.INVISIBLE);
                    }
                    if (password.getText().toString().isEmpty()) {
                        passwordContainer.setBackgroundResource(R.drawable.white_background_red_borders);
                        errMsg.setText(getContext().getResources().getString(R.string.missing_information));
                        errMsg.setVisibility(View.VISIBLE);
                    } else {
                        passwordContainer.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }
            });

            // Shown only after every listener is attached.
            validAccountDialog.show();
        }
    };

    /**
     * Contract the host activity must implement; onAttach throws when it doesn't.
     */
    public interface OnSelectedPaymentMethodInteractionListener {

        /**
         * payCarBtn is false only for cash, which passes 0; payButton is null when no label
         * applies.
         */
        void updatePayButtonText(boolean payCarBtn, double price, @Nullable String payButton);

        void hideRideDetailsFragment();

        /**
         * Receives the validated account, or null when cash is selected.
         */
        void onHouseAccountSuccessful(Account account);

        /**
         * Called right after house account validation succeeds, with the "CH" form of payment.
         */
        void payForRide(Fop mTempFop);
    }
}
