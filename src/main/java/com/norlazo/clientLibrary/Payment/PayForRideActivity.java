/*
 * Screen for paying a trip: it reads a TripCharge passed as JSON in the launching intent, offers a
 * base-fare or all-inclusive option, can apply a car cash balance, and hands the filled-in charge
 * to the tip fragment to be charged. initViews wires the views and listeners, then shows options
 * from the trip's prepay types and clicks one, so the selection, tip section and button text start
 * consistent. Option clicks, tip callbacks and car cash toggles all end in updateBtnInfo, which
 * recomputes the payable total and writes the car cash amount onto the fare. The card fragment's
 * callbacks enable or disable the pay button.
 */
package com.norlazo.clientLibrary.Payment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.TipOption;
import com.norlazo.clientLibrary.Modules.TripCharge;
import com.norlazo.clientLibrary.Modules.TripObjects.Fop;
import com.norlazo.clientLibrary.Payment.Fragments.CardsAndTripDetailsFragment;
import com.norlazo.clientLibrary.Payment.Fragments.SelectTipAmountFragment;
import com.norlazo.clientLibrary.R;
import com.google.gson.Gson;

import java.util.Locale;

/**
 * Implements both fragment callback interfaces, so the tip fragment reports tip choices here and
 * the card fragment reports card and button state here.
 */
public class PayForRideActivity extends BaseActivity implements SelectTipAmountFragment.OnTipSelectionInteractionListener,
        CardsAndTripDetailsFragment.OnCardAndInfoInteractionListener{


    protected ImageView payBaseOnly, payAllInclusive, carCashImg;
    protected TextView payBaseOnlyFirstText, payAllInclusiveFirstText, payAllInclusiveSecondText,
            payBaseOnlySecondText, payTripBtn, carCashText, tripId, tripFare, tollAmtText, feesAmtText,congestionFeeTV;
    protected LinearLayout tipAndTollLayout, carCashLayout;
    protected ConstraintLayout tollsLayout, feesLayout;
    protected CardsAndTripDetailsFragment cardAndInfoFragment;
    /**
     * The charge being paid; the chosen option, tip, car cash and card are written onto it and its
     * fare before it goes to chargeUser.
     */
    protected TripCharge tripToPay;
    /**
     * baseFare is fare plus congestion fee and tollsToPay is tolls plus fees, both refreshed by
     * updateBtnInfo; totalToPay is the amount left after car cash, and carCashAAvailable stays 0
     * unless the trip reports a positive balance.
     */
    protected double baseFare, carCashAAvailable, tollsToPay,tipToPay, totalToPay;
    /**
     * isAllIncludeInd picks which total updateBtnInfo uses; isCarCashSelectet decides whether the
     * balance is deducted and is the flag sent with the charge.
     */
    protected boolean isAllIncludeInd, isCarCashSelectet;
    protected FrameLayout tipLlayout;
    /**
     * Prepay type codes, matched against the trip's prepay types and set on the card used for
     * payment.
     */
    public final String BASE_FARE = "BASE";
    public final String All_INCLUSIVE = "AI";
    public SelectTipAmountFragment selectTipFragment;
    /**
     * Pixel height of the tip and toll section, captured on the first hide so later shows and
     * hides can animate between it and 0.
     */
    int tipSectionHeight;
    boolean isTipSectionHeightAvailable = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_for_ride);
        // The charge arrives as JSON under the "tripCharge" extra; initViews and every later
        // method read it, so it has to be parsed first.
        tripToPay  = new Gson().fromJson(getIntent().getStringExtra("tripCharge"),TripCharge.class);
        initViews();
    }

    protected void initViews(){
        congestionFeeTV = findViewById(R.id.congestion_fee_tv_pfr);
        // The fare can be null; fare reads below are guarded the same way, and updateBtnInfo
        // returns early without it.
        if(tripToPay.getFare() != null){
            congestionFeeTV.setText(tripToPay.getFare().getCongestionDesc());
        }
        payTripBtn = findViewById(R.id.pay_ride_btn);
        payTripBtn.setOnClickListener(payForTripClickListener);

        selectTipFragment = (SelectTipAmountFragment) getSupportFragmentManager().findFragmentById(R.id.select_tip_option_fragment);
        tipLlayout = findViewById(R.id.tip_layout);
        cardAndInfoFragment = (CardsAndTripDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.card_and_info_fragment);
        cardAndInfoFragment.isTipAndToll = false;

        tripId = findViewById(R.id.trip_id);
        tripFare =  findViewById(R.id.trip_fare);
        setTripInfo();

        tollAmtText = findViewById(R.id.toll_amt_text);
        tollsLayout = findViewById(R.id.tolls_layout);

        feesAmtText = findViewById(R.id.fees_amt_text);
        feesLayout = findViewById(R.id.fees_layout);

        tipAndTollLayout = findViewById(R.id.tip_and_toll_layout);

        payBaseOnly = findViewById(R.id.pay_base_only);
        payAllInclusive = findViewById(R.id.pay_all_inclusive);

        payBaseOnlyFirstText = findViewById(R.id.pay_base_only_first_text);
        payAllInclusiveFirstText = findViewById(R.id.pay_all_inclusive_first_text);
        payAllInclusiveSecondText = findViewById(R.id.pay_all_inclusive_second_text);
        payBaseOnlySecondText = findViewById(R.id.pay_base_only_second_text);
        carCashText = findViewById(R.id.car_cash_text);
        carCashImg = findViewById(R.id.car_cash_img);
        carCashLayout = findViewById(R.id.car_cash_layout);


        // With no stored cards the pay button starts disabled; onCardChangeListenerInteraction and
        // updatePayButton switch it back later.
        if(DataManager.getInstance().fopList.size() == 0){
            disablePayButton(true);
        }

        // The isSelected guard makes repeat clicks do nothing, so hideTipSection and its animation
        // run only on a real switch away from all-inclusive.
        payBaseOnly.setOnClickListener(v -> {
            if(!payBaseOnly.isSelected()){
                // Moving focus to the tip fragment's layout and hiding the keyboard takes input
                // away from any tip field before the section collapses.
                selectTipFragment.mainLayout.requestFocus();
                GlobalFunctionManager.hideKeyboardFromActivity(PayForRideActivity.this);
                payAllInclusive.setSelected(false);
                payBaseOnly.setSelected(true);
                isAllIncludeInd = false;
                hideTipSection();
                updateBtnInfo();
            }
        });

        payAllInclusive.setOnClickListener(v -> {
            if(!payAllInclusive.isSelected()){
                payAllInclusive.setSelected(true);
                payBaseOnly.setSelected(false);
                isAllIncludeInd = true;
                showTipSection();
                updateBtnInfo();
            }
        });

        // Toggles car cash and recomputes the button text; the flag sent with the charge is copied
        // from isCarCashSelectet when paying.
        carCashImg.setOnClickListener(v -> {
            if(isCarCashSelectet){
                carCashImg.setImageResource(R.drawable.gray_border_white_background);
                isCarCashSelectet = false;
                updateBtnInfo();
                carCashImg.setSelected(false);
                tripToPay.setUseCarCash(true);
            }else{
                isCarCashSelectet = true;
                tripToPay.setUseCarCash(true);
                carCashImg.setSelected(true);
                carCashImg.setImageResource(R.drawable.tur_background_white_confirm_src);
                updateBtnInfo();
            }
        });

        // Car cash starts selected, but applyAvailableCarCash below keeps it only when the balance is
        // above zero. This first updateBtnInfo runs while carCashAAvailable is still 0, and
        // applyAvailableCarCash recomputes with the real balance.
        isCarCashSelectet = true;
        carCashImg.setSelected(true);
        updateBtnInfo();

        applyAvailableCarCash();

        // Both options are hidden first and only the listed prepay types are shown again; a type
        // matching neither constant shows nothing.
        if(tripToPay.getPrepayTypes() != null){
            showBaseFare(false, tripToPay);
            showAllInclusive(false, tripToPay);

            for(int i=0 ; i < tripToPay.getPrepayTypes().length ; i++) {
                switch (tripToPay.getPrepayTypes()[i]) {
                    case BASE_FARE:
                        showBaseFare(true, tripToPay);
                        break;
                    case All_INCLUSIVE:
                        showAllInclusive(true, tripToPay);
                        break;
                }
            }

            // A single listed type selects that option; with zero or several types base fare is
            // clicked. These clicks run the listeners above, which set isAllIncludeInd, size the
            // tip section and call updateBtnInfo.
            if(tripToPay.getPrepayTypes().length == 1){
                switch (tripToPay.getPrepayTypes()[0]){
                    case BASE_FARE:
                        payBaseOnly.performClick();
                        break;
                    case All_INCLUSIVE:
                        payAllInclusive.performClick();
                        break;
                }
            }else{
                payBaseOnly.performClick();
            }
        }else{
            // Without prepay types both options are offered and base fare starts selected.
            showBaseFare(true, tripToPay);
            showAllInclusive(true, tripToPay);
            payBaseOnly.performClick();
        }
    }


    @Override
    public void onTipSelected(TipOption tipOption) {
        // A percentage tip clears the override flag; when the option has no fixed amount, tipToPay
        // keeps its previous value and only the percentage changes on the fare.
        if( tripToPay.getFare() != null) {
            tripToPay.getFare().setGratuityPct(tipOption.getTipPct());
            tripToPay.getFare().setGratuityOverride(false);

            if(tipOption.getTipAmt() != null){
                tripToPay.getFare().setGratuity(tipOption.getTipAmt());
                tipToPay = tipOption.getTipAmt();
            }
            updateBtnInfo();
        }
    }

    @Override
    public void onOtherTipSelected(Double tipAmt) {
        // A typed tip replaces the percentage with a fixed amount and marks it as an override; it
        // is ignored when the fare is missing.
        if( tripToPay.getFare() != null){
            tripToPay.getFare().setGratuityPct(null);
            tripToPay.getFare().setGratuityOverride(true);
            tripToPay.getFare().setGratuity(tipAmt);
            tipToPay = tipAmt;
            updateBtnInfo();

        }
    }

    @Override
    public void disablePayButton(boolean disableButton) {
        // Besides clickability, the text color and background change so the disabled state is
        // visible.
        if(disableButton){
            payTripBtn.setClickable(false);
            payTripBtn.setTextColor(getResources().getColor(R.color.black));
            payTripBtn.setBackgroundResource(R.drawable.disable_button_gray_color_rounded_corners);
        }else{
            payTripBtn.setClickable(true);
            payTripBtn.setTextColor(getResources().getColor(R.color.white));
            payTripBtn.setBackgroundResource(R.drawable.turquoise_color_rounded_corners);
        }
    }

    @Override
    public void onCardChangeListenerInteraction(Fop fop) {
        // A null card from the card fragment leaves nothing to charge, so the button is disabled.
        if(fop == null){
            disablePayButton(true);
        }else{
            disablePayButton(false);
        }
    }

    @Override
    public void updatePayButton(){
        if(DataManager.getInstance().fopList.size() == 0){
            disablePayButton(true);
        }else {
            disablePayButton(false);
        }
    }

    /**
     * Focus changes from the tip fragment have no effect here.
     */
    @Override
    public void tipHaveFocus(boolean hasFocus) {

    }

    View.OnClickListener payForTripClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTipFragment.mainLayout.requestFocus();
            Fop fopForPayment = cardAndInfoFragment.returnFopForPayment();
            // Without a card the tap does nothing and the charge is left unchanged.
            if(fopForPayment == null){
                return;
            }

            // A hidden car cash row, which applyAvailableCarCash hides for a zero balance, forces
            // car cash off even if the flag was left set.
            if(carCashLayout.getVisibility() != View.VISIBLE){
                isCarCashSelectet = false;
            }


            if (isAllIncludeInd) {
                fopForPayment.setPrepayType(All_INCLUSIVE);
            } else {
                fopForPayment.setPrepayType(BASE_FARE);
            }
            // totalToPay is the amount after car cash from the last updateBtnInfo, e.g. 20.50 for
            // a 30.50 total with 10.00 of car cash.
            if(tripToPay.getFare() != null){
                tripToPay.getFare().setTotal(totalToPay);
            }
            tripToPay.setUseCarCash(isCarCashSelectet);
            tripToPay.setFop(fopForPayment);
            // The tip fragment performs the charge with the fully filled-in trip.
            selectTipFragment.chargeUser(tripToPay, false);
        }
    };

    /**
     * Recomputes the payable amount, the car cash portion stored on the fare and the button label.
     * Example: fare 20.00, congestion 2.50, tolls 3.00, fees 1.00, tip 4.00 gives 22.50 base-only
     * or 30.50 all-inclusive; with 10.00 of car cash the all-inclusive button reads 20.50 and
     * carCashAmt is 10.00, with 40.00 it reads 0.00 and carCashAmt is 30.50.
     */
    @SuppressLint("DefaultLocale")
    public void updateBtnInfo() {
        if(tripToPay.getFare() == null){
            return;
        }
        double totalWithOtherCharges = 0;
        baseFare = tripToPay.getFare().getFare();
        baseFare = baseFare + tripToPay.getFare().getCongestionFee();
        tollsToPay = tripToPay.getFare().getTolls() + tripToPay.getFare().getFees();
        double carCashDeduction = 0;
        if (!isAllIncludeInd) {
            totalWithOtherCharges = baseFare;
            this.totalToPay = totalWithOtherCharges;
        } else {
            totalWithOtherCharges = baseFare + tipToPay + tollsToPay;
            this.totalToPay = totalWithOtherCharges;
        }

        // The total before any deduction is kept for the car cash label.
        double originalAmtForCarCash = totalWithOtherCharges;
        if (isCarCashSelectet) {
            // A balance equal to the total counts as fully covering it, so nothing is left to pay.
            if (totalWithOtherCharges <= carCashAAvailable) {
                String displayPayText = getResources().getString(R.string.pay) + "0.00";
                tripToPay.getFare().setCarCashAmt(totalWithOtherCharges);
                payTripBtn.setText(displayPayText);
                this.totalToPay = 0.00;
            } else {
                // amount left to pay after the whole car cash balance is used
                carCashDeduction = totalWithOtherCharges - carCashAAvailable;
                String displayPayText = getResources().getString(R.string.pay) + String.format( Locale.ENGLISH,"%.2f", carCashDeduction);
                tripToPay.getFare().setCarCashAmt(this.carCashAAvailable);
                payTripBtn.setText(displayPayText);
                this.totalToPay = carCashDeduction;
            }
        } else {
            // With car cash off, 0 is stored on the fare so an amount set by an earlier call does
            // not remain.
            tripToPay.getFare().setCarCashAmt(0.0);
            String displayPayText = getResources().getString(R.string.pay) + String.format( Locale.ENGLISH,"%.2f", totalWithOtherCharges);
            payTripBtn.setText(displayPayText);
            this.totalToPay = totalWithOtherCharges;
        }
        // Guarded because carCashText is assigned in initViews.
        if(carCashText != null){
            updateCarCashText(originalAmtForCarCash);
        }
    }

    public void applyAvailableCarCash(){
        // Only a positive balance keeps car cash selectable; otherwise the row is hidden and the
        // flag cleared, and the pay listener enforces the same through the row's visibility.
        if (tripToPay.getCarCashAvailable() > 0.0) {
            carCashAAvailable = tripToPay.getCarCashAvailable();
            isCarCashSelectet = true;
        } else {
            carCashLayout.setVisibility(View.GONE);
            isCarCashSelectet = false;
        }
        updateBtnInfo();
        // After recomputing, the trip's available balance is cleared, so carCashAAvailable is the
        // only copy later calculations use.
        tripToPay.setCarCashAvailable(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows how much of the balance would be used: a total of 30.50 against 40.00 shows 30.50 of
     * 40.00; when the total equals or exceeds the balance, only the balance is shown, since all of
     * it is used.
     */
    public void updateCarCashText(double originalAmtForCarCash) {
        String selectCarCashText;
        if (originalAmtForCarCash < carCashAAvailable) {
            selectCarCashText = getResources().getString(R.string.use_car_cash)  + String.format( Locale.ENGLISH,"%.2f", originalAmtForCarCash)
                            + " "+ getResources().getString(R.string.of_dollar_sign) +
                            String.format( Locale.ENGLISH,"%.2f", carCashAAvailable) + ")";
        } else {
            selectCarCashText = getResources().getString(R.string.use_car_cash)  + String.format( Locale.ENGLISH,"%.2f", carCashAAvailable);
        }
        carCashText.setText(selectCarCashText);
    }

    /**
     * The description is set even when the option is hidden, so it is ready if the option is shown
     * later.
     */
    public void showBaseFare(boolean showIn, TripCharge tripToPay) {
        if(tripToPay.getFare() != null){
            payBaseOnlySecondText.setText(tripToPay.getFare().getBasicFareDesc());
        }
        if (showIn) {
            payBaseOnly.setVisibility(View.VISIBLE);
            payBaseOnlyFirstText.setVisibility(View.VISIBLE);
            payBaseOnlySecondText.setVisibility(View.VISIBLE);
        } else {
            payBaseOnly.setVisibility(View.GONE);
            payBaseOnlyFirstText.setVisibility(View.GONE);
            payBaseOnlySecondText.setVisibility(View.GONE);
        }
    }

    public void showAllInclusive(boolean showIn, TripCharge tripToPay) {
        if(tripToPay.getFare() != null) {
            payAllInclusiveSecondText.setText(tripToPay.getFare().getAllInclusiveFareDesc());
        }
        if (showIn) {
            payAllInclusive.setVisibility(View.VISIBLE);
            payAllInclusiveFirstText.setVisibility(View.VISIBLE);
            payAllInclusiveSecondText.setVisibility(View.VISIBLE);
            // The tip selector appears only when the trip has tip options; the options are loaded
            // into the fragment and firstTipSelected is called on it.
            if(tripToPay.getTipOptions() != null) {
                tipLlayout.setVisibility(View.VISIBLE);
                this.selectTipFragment.setTipOptions(tripToPay.getTipOptions());
                this.selectTipFragment.firstTipSelected();
            }else{
                tipLlayout.setVisibility(View.GONE);
            }
            if(tripToPay.getFare() != null) {
                showToolTextView(true, tripToPay.getFare().getTolls());
                showFeesTextView(true, tripToPay.getFare().getFees());
            }else{
                showToolTextView(false, 0);
                showFeesTextView(false, 0);
            }

        } else {
            // Hiding the option also hides the tip selector and the toll and fee rows.
            payAllInclusive.setVisibility(View.GONE);
            payAllInclusiveFirstText.setVisibility(View.GONE);
            payAllInclusiveSecondText.setVisibility(View.GONE);
            tipLlayout.setVisibility(View.GONE);
            showToolTextView(false, 0);
            showFeesTextView(false, 0);
        }
    }

    /**
     * A row appears only when requested and its amount is nonzero; the amount is prefixed with the
     * dollar_sign string and shown to two decimals, e.g. 3 as 3.00.
     */
    public void showToolTextView(boolean showIn, double toll) {
        if (showIn) {
            if(toll != 0){
                tollsLayout.setVisibility(View.VISIBLE);
                tollAmtText.setText(getResources().getString(R.string.dollar_sign) +
                        String.format(Locale.ENGLISH,"%.2f", toll));
            }else{
                tollsLayout.setVisibility(View.GONE);
            }
        }else{
            tollsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the toll row, applied to fees.
     */
    public void showFeesTextView(boolean showIn, double fees) {
        if (showIn) {
            if(fees != 0){
                feesLayout.setVisibility(View.VISIBLE);
                feesAmtText.setText(getResources().getString(R.string.dollar_sign) +
                        String.format(Locale.ENGLISH,"%.2f", fees));
            }else{
                feesLayout.setVisibility(View.GONE);
            }
        } else{
            feesLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Until the first hide has measured the section there is no height to animate to, so it is set
     * to wrap its content; otherwise it grows from 0 to the measured height over 250 ms.
     */
    public void showTipSection() {
        if(tipSectionHeight != 0){
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, tipSectionHeight);
            GlobalFunctionManager.startBasicValueAnimation(tipAndTollLayout, valueAnimator, 250, true);
        }else{
            tipAndTollLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    public void hideTipSection() {
        // Once measured, the section shrinks from that height to 0 over 250 ms.
        if(isTipSectionHeightAvailable){
            ValueAnimator valueAnimator = ValueAnimator.ofInt(tipSectionHeight, 0);
            GlobalFunctionManager.startBasicValueAnimation(tipAndTollLayout, valueAnimator, 250, true);
        }else{
            // measure the section once laid out, then collapse it
            tipAndTollLayout.getViewTreeObserver().
                    addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself at once, so later layouts don't
                            // re-measure the collapsed section as 0.
                            tipAndTollLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            tipSectionHeight = tipAndTollLayout.getHeight();
                            isTipSectionHeightAvailable = true;
                            tipAndTollLayout.getLayoutParams().height =0;
                            tipAndTollLayout.requestLayout();
                        }
                    });
        }

    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public void setTripInfo() {
        // Concatenating with an empty string turns any trip id value into text.
        tripId.setText(""+ this.tripToPay.getTripId());
        if(this.tripToPay.getFare() != null){
            // The header shows the fare's display amount, not the total computed by updateBtnInfo.
            tripFare.setText(getResources().getString(R.string.dollar_sign) +
                    String.format(Locale.ENGLISH, "%.2f", this.tripToPay.getFare().getFareForDisplay()));
        }
    }
}
