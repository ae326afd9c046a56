/*
 * Lets the user add a tip, tolls and an extra amount to a trip charge, then pays it with the
 * selected card. onCreate decodes the charge from the "tripCharge" intent extra as JSON before
 * initViews, which wires the views and the two embedded fragments and then fills in the trip info.
 * Checkbox toggles, text edits and tip callbacks all funnel into updateBtnInfo. It recomputes the
 * total from the shared fields tipToPay, tollsToPay and otherExtraToPay and writes it on the pay
 * button. The pay click copies the card, car cash, tolls and extra onto the TripCharge and passes
 * it to SelectTipAmountFragment.chargeUser.
 */
package com.norlazo.clientLibrary.Payment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
 * Implements the listener interfaces of both fragments: the tip callbacks feed tipToPay and the
 * fare, and the card callbacks switch the pay button on or off.
 */
public class AddTipsAndTollsActivity extends BaseActivity implements SelectTipAmountFragment.OnTipSelectionInteractionListener, CardsAndTripDetailsFragment.OnCardAndInfoInteractionListener {

    public SelectTipAmountFragment selectTipFragment;
    protected CardsAndTripDetailsFragment cardAndInfoFragment;

    // layout ref
    protected LinearLayout mainLayout;
    protected TextView payTollsBtn;


    // trip Data objects
    protected TripCharge tripToPay;
    /**
     * totalToPay is rebuilt from zero on every updateBtnInfo call. tipToPay persists between calls
     * and changes only in the tip callbacks. tollsToPay and otherExtraToPay are re-parsed from
     * their fields each time.
     */
    protected double totalToPay, tipToPay, tollsToPay, otherExtraToPay;

    // trip data views
    protected TextView tripId, tripFare;

    // ui for add tolls
    CheckBox tollsCheckbox;
    ImageView tollsIv;
    EditText tollAmountEt;

    // ui for add amounts options
    CheckBox otherCheckbox;
    ImageView otherIv;
    EditText addOtherEt;

    // ui for car cash
    CheckBox carCashChackBox;
    TextView carCashText;
    /**
     * Stays 0 when the trip has no car cash, so subtracting it later changes nothing.
     */
    double carCashAAvailable;
    LinearLayout carCashLayout;
    /**
     * A boxed Double so that null can mean the fare total has not been captured yet; the first pay
     * click fills it.
     */
    private Double fareTotalBeforeCarCash;

    /*
     ***********************************************************************************************
     ******** Override *******
     ***********************************************************************************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews calls findViewById, and tripToPay is decoded
        // next because initViews reads it at once.
        setContentView(R.layout.activity_add_tips_and_tolls);

        // initViews obj
        tripToPay = new Gson().fromJson(getIntent().getStringExtra("tripCharge"), TripCharge.class);

        //make view
        initViews();

    }

    /*
     ***********************************************************************************************
     ******** Action Methods *******
     ***********************************************************************************************
     */
    @SuppressLint("SetTextI18n")
    protected void initViews() {
        mainLayout = findViewById(R.id.main_layout);
        mainLayout.requestFocus();
        // setting up top buttons
        payTollsBtn = findViewById(R.id.pay_tolls_btn);
        if(tripToPay.getFare() != null) {
            // Locale.ENGLISH keeps a dot as the decimal separator, so a fare total of 12.5 shows
            // as the pay text followed by "12.50".
            payTollsBtn.setText(getResources().getString(R.string.pay) + String.format(Locale.ENGLISH,"%.2f",tripToPay.getFare().getTotal()));
        }
        payTollsBtn.setOnClickListener(payTollsClickListener);
        // With no stored cards the button starts disabled; updatePayButton and the card callback
        // can enable it later.
        if (DataManager.getInstance().fopList.size() == 0) disablePayButton(true);

        // init ui for other/add tips
        otherCheckbox = findViewById(R.id.checkbox_add_amounts);
        otherCheckbox.setOnCheckedChangeListener(addAmountCheckboxChangeListener);
        otherIv = findViewById(R.id.other);
        AddTipsAndTollsActivity activity = this;
        // performClick toggles the checkbox and so also fires its checked-change listener, exactly
        // as tapping the box would.
        otherIv.setOnClickListener(view -> activity.otherCheckbox.performClick());
        addOtherEt = findViewById(R.id.otherEditText);
        // Unsigned with decimals allowed: digits and a decimal point can be typed, but no minus
        // sign.
        addOtherEt.setKeyListener(DigitsKeyListener.getInstance(false,true));
        addOtherEt.clearFocus();
        // On focus gain, the listener ticks the box and moves the cursor to the end after the
        // current event is handled. On focus loss, it reformats the entry as the dollar_sign
        // string plus two decimals, so "7.5" becomes "7.50" after the sign.
        addOtherEt.setOnFocusChangeListener((view, b) -> {
            if (b){
                GlobalFunctionManager.showKeyboard(activity);
                // check box if not already on
                if(!otherCheckbox.isChecked())
                    otherCheckbox.performClick();

                // move the cursor to the end of the text
                addOtherEt.post(() -> addOtherEt.setSelection(addOtherEt.getText().toString().length()));
            } else{
                // format input
                if(addOtherEt.getText().length() != 0){
                    mainLayout.requestFocus();
                    String s = addOtherEt.getText().toString().replace(getResources().getString(R.string.dollar_sign),"");
                    try{
                        // setText fires the TextWatcher below, so updateBtnInfo runs again on the
                        // reformatted text.
                        addOtherEt.setText(getResources().getString(R.string.dollar_sign) + String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(s)));
                    } catch (NumberFormatException e){
                        // Reached for input such as a lone "." that Double.parseDouble rejects.
                        // updateBtnInfo counts any text it cannot parse as 0.
                        addOtherEt.setText(getResources().getString(R.string.total_text));
                    }
                } else {
                    addOtherEt.setText(getResources().getString(R.string.total_text));
                }
                // update button info
                updateBtnInfo();
            }

        });
        addOtherEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke recomputes the button total, so it tracks the field before focus
                // leaves.
                updateBtnInfo();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // init ui for tolls
        tollsCheckbox = findViewById(R.id.checkbox_add_tolls);
        tollsIv = findViewById(R.id.tolls);
        tollsCheckbox.setOnCheckedChangeListener(tollsCheckboxChangeListener);
        tollsIv.setOnClickListener(view -> activity.tollsCheckbox.performClick());
        tollAmountEt = findViewById(R.id.toll_amount_et);
        tollAmountEt.setKeyListener(DigitsKeyListener.getInstance(false,true));
        tollAmountEt.clearFocus();
        // Same focus handling as the extra-amount field: gaining focus ticks the tolls box, and
        // losing it reformats the entry to two decimals.
        tollAmountEt.setOnFocusChangeListener((view, b) -> {
            if (b){
                GlobalFunctionManager.showKeyboard(activity);
                // check box if not already on
                if(!tollsCheckbox.isChecked())
                    tollsCheckbox.performClick();

                // move the cursor to the end of the text
                addOtherEt.post(() -> tollAmountEt.setSelection(tollAmountEt.getText().toString().length()));
            } else{
                // format input
                if(tollAmountEt.getText().length() != 0){
                    mainLayout.requestFocus();
                    String s = tollAmountEt.getText().toString().replace(getResources().getString(R.string.dollar_sign),"");
                    try{
                        tollAmountEt.setText(getResources().getString(R.string.dollar_sign) + String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(s)));
                    } catch (NumberFormatException e){
                        tollAmountEt.setText(getResources().getString(R.string.total_text));
                    }
                } else {
                    tollAmountEt.setText(getResources().getString(R.string.total_text));
                }
                // update button info
                updateBtnInfo();
            }

        });
        tollAmountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateBtnInfo();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // for checkbox
        // init ui for car cash
        carCashText = findViewById(R.id.car_cash_text);
        carCashChackBox = findViewById(R.id.car_cash_check_box);
        carCashLayout = findViewById(R.id.car_cash_layout);

        if(tripToPay.getCarCashAvailable() > 0) {
            // set car cash option
            carCashAAvailable = tripToPay.getCarCashAvailable();
            // Car cash is ticked by default. The checked listener is attached only further down,
            // so this setChecked does not trigger updateBtnInfo.
            carCashChackBox.setChecked(true);
            carCashText.setText(getResources().getString(R.string.car_cash_applied) + String.format(Locale.ENGLISH,"%.2f",carCashAAvailable) + getResources().getString(R.string.pay));
            if(tripToPay.getFare() != null) {
                // Shows the fare net of car cash, e.g. fare 20.00 with 5.00 car cash gives the pay
                // text followed by "15.00".
                payTollsBtn.setText(getResources().getString(R.string.pay) + String.format(Locale.ENGLISH,"%.2f",tripToPay.getFare().getTotal() - carCashAAvailable));
            }
        } else {
            // Without car cash the option is hidden. The pay click checks this visibility to force
            // the box off.
            carCashLayout.setVisibility(View.GONE);
            carCashChackBox.setChecked(false);
        }
        // Toggling recomputes the pay total, which has car cash taken off while ticked.
        carCashChackBox.setOnCheckedChangeListener((compoundButton, b) -> {
            activity.carCashText.setText(activity.getResources().getString(R.string.car_cash_applied) + String.format(Locale.ENGLISH,"%.2f",carCashAAvailable) + activity.getResources().getString(R.string.pay));
            activity.updateBtnInfo();
        });


        // setting the select tip fragment
        selectTipFragment = (SelectTipAmountFragment) getSupportFragmentManager().findFragmentById(R.id.select_tip_option_fragment);
        // Tip choices made in the fragment come back through onTipSelected or onOtherTipSelected.
        selectTipFragment.setTipOptions(tripToPay.getTipOptions());
        selectTipFragment.mainLayout.requestFocus();

        // caching of card and info fragment
        cardAndInfoFragment = (CardsAndTripDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.card_and_info_fragment);
        cardAndInfoFragment.isTipAndToll = true;

        // setting of trip data
        tripId = findViewById(R.id.trip_id);
        tripFare = findViewById(R.id.trip_fare);

        //setting of trip information...
        setTripInfo();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public void updateBtnInfo() {
        totalToPay = 0.0;
        // tipToPay is 0 until a tip callback sets it.
        totalToPay = totalToPay + tipToPay;
        // for toll
        if (tollsCheckbox.isChecked() && tollAmountEt.getText().toString().length() > 0) {

            // format
            String s = tollAmountEt.getText().toString().replace(getResources().getString(R.string.dollar_sign),"");
            try{
                tollsToPay = Double.parseDouble(s);
            } catch (NumberFormatException e){
                tollsToPay = 0.0;
            }
            totalToPay = totalToPay + tollsToPay;
        } else {
            // An unticked box or empty field zeroes the value, so a stale toll is not counted.
            tollsToPay = 0.0;
        }

        // for add other checkbox
        if (otherCheckbox.isChecked() && addOtherEt.getText().toString().length() > 0) {
            // format
            String s = addOtherEt.getText().toString().replace(getResources().getString(R.string.dollar_sign),"");
            try{
                otherExtraToPay = Double.parseDouble(s);
            } catch (NumberFormatException e){
                otherExtraToPay = 0.0;
            }
            totalToPay = totalToPay + otherExtraToPay;
        } else {
            otherExtraToPay = 0.0;
        }
        if(tripToPay.getFare() != null) {
            // Keeps the fare's tolls and misc in step with what the button shows on every
            // recompute.
            tripToPay.getFare().setTolls(tollsToPay);
            tripToPay.getFare().setMisc(otherExtraToPay);
        }
        payTollsBtn.setText(getResources().getString(R.string.pay) + String.format(Locale.ENGLISH,"%.2f",totalToPay));
        if(carCashChackBox.isChecked()){
            // Overrides the text set just above whenever car cash is ticked.
            payTollsBtn.setText(getResources().getString(R.string.pay) + String.format(Locale.ENGLISH,"%.2f",totalToPay - carCashAAvailable));
        }
    }

    // action listeners
    CompoundButton.OnCheckedChangeListener tollsCheckboxChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            tollsIv.setSelected(b);
            if (!b) {
                // Clearing the field also fires its TextWatcher, so updateBtnInfo runs once there
                // and once more below.
                tollAmountEt.setText("");
            }
            updateBtnInfo();
        }
    };

    CompoundButton.OnCheckedChangeListener addAmountCheckboxChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            otherIv.setSelected(b);
            if (!b) {
                addOtherEt.setText("");
            }
            updateBtnInfo();
        }
    };


    // selected tip interaction
    @Override
    public void onTipSelected(TipOption tipOption) {
        if(tripToPay.getFare() != null) {
            // The percentage is always written, but the amount only when present. A null amount
            // leaves tipToPay at its previous value, and a null fare ignores the selection
            // entirely.
            tripToPay.getFare().setGratuityPct(tipOption.getTipPct());
            if (tipOption.getTipAmt() != null) {
                tripToPay.getFare().setGratuity(tipOption.getTipAmt());
                tipToPay = tipOption.getTipAmt();
            }
            updateBtnInfo();
        }
    }

    // other tip amount interaction
    @Override
    public void onOtherTipSelected(Double amt) {
        if (tripToPay.getFare() != null) {
            // Unlike onTipSelected, tipToPay is updated even when the fare is null.
            tripToPay.getFare().setGratuity(amt);
        }
        tipToPay = amt;
        updateBtnInfo();
    }

    // card and info interaction
    // when no card available
    @Override
    public void disablePayButton(boolean disable) {
        if (disable) {
            // The button is made non-clickable and restyled gray, so payTollsClickListener cannot
            // run until it is re-enabled.
            payTollsBtn.setClickable(false);
            payTollsBtn.setBackgroundResource(R.drawable.disable_button_gray_color_rounded_corners);
            payTollsBtn.setTextColor(getResources().getColor(R.color.black));
        } else {
            payTollsBtn.setClickable(true);
            payTollsBtn.setBackgroundResource(R.drawable.turquoise_color_rounded_corners);
            payTollsBtn.setTextColor(getResources().getColor(R.color.white));
        }
    }

    // when user changes default card
    @Override
    public void onCardChangeListenerInteraction(Fop fop) {
        // A null card means no payment method is chosen, so paying is blocked.
        if (fop == null) {
            disablePayButton(true);
        } else {
            disablePayButton(false);
        }
    }

    @Override
    public void updatePayButton() {
        // Same rule as the check in initViews, reapplied when the fragment reports a change in
        // stored cards.
        if (DataManager.getInstance().fopList.size() == 0) {
            disablePayButton(true);
        } else {
            disablePayButton(false);
        }
    }

    @Override
    public void tipHaveFocus(boolean flag) {

    }


    View.OnClickListener payTollsClickListener = view -> {

        // Taking focus from a focused amount field runs its focus-lost branch, which reformats the
        // text and recomputes before the values are read below.
        AddTipsAndTollsActivity.this.mainLayout.requestFocus();
        Fop selectedFop = cardAndInfoFragment.returnFopForPayment();

        if (selectedFop == null) {
            // No card selected: nothing is written to the charge and no payment is sent.
            return;
        }

        // set the selected fop on the charge
        tripToPay.setFop(selectedFop);

        // check if car cash is applicable or not
        if (carCashLayout.getVisibility() != View.VISIBLE) {
            // Car cash is never applied when its option was hidden for lack of available car cash.
            carCashChackBox.setChecked(false);
        }

        // The fare total is captured once, so every click reduces it from the same base.
        if (tripToPay.getFare() != null && fareTotalBeforeCarCash == null)
            fareTotalBeforeCarCash = tripToPay.getFare().getTotal();

        //car cash required or not
        if (carCashChackBox.isChecked()) {
            tripToPay.setUseCarCash(true);
            // With a fare total of 20.00 and 5.00 car cash, the total becomes 15.00 on every
            // click, not 10.00 on the second.
            if (tripToPay.getFare() != null)
                tripToPay.getFare().setTotal(fareTotalBeforeCarCash - carCashAAvailable);
        }

        // tolls set
        if (tripToPay.getFare() != null && tollsCheckbox.isChecked() && tollAmountEt.getText().length() > 0) {
            try {
                // Tolls are re-parsed from the field at click time; unparseable text is stored as
                // 0.0.
                tripToPay.getFare().setTolls(Double.parseDouble(tollAmountEt.getText().toString().replace(getResources().getString(R.string.dollar_sign),"")));
            } catch (NumberFormatException e) {
                tripToPay.getFare().setTolls(0.0);
            }
        }

        // others set
        if (tripToPay.getFare() != null && otherCheckbox.isChecked() && addOtherEt.getText().length() > 0) {
            try {
                // Same parse for the extra amount, which the fare holds as misc.
                tripToPay.getFare().setMisc(Double.parseDouble(addOtherEt.getText().toString().replace(getResources().getString(R.string.dollar_sign),"")));
            } catch (NumberFormatException e) {
                tripToPay.getFare().setMisc(0.0);
            }
        }

        // send charge user
        selectTipFragment.chargeUser(tripToPay,true);


    };

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public void setTripInfo(){
        // Concatenating with "" turns the trip id into its string form.
        tripId.setText("" + tripToPay.getTripId());
        if (tripToPay.getFare() != null) {
            tripFare.setText(getResources().getString(R.string.dollar_sign) + String.format(Locale.ENGLISH, "%.2f", tripToPay.getFare().getFareForDisplay()));
            if(tripToPay.getFare().getTolls() > 0) {
                // Pre-fills existing tolls, e.g. 3 becomes "3.00" after the dollar sign. Setting
                // the text fires the TextWatcher, and the amount counts toward the total only once
                // the tolls box is ticked.
                tollAmountEt.setText(getResources().getString(R.string.dollar_sign) + String.format(Locale.ENGLISH,"%.2f",tripToPay.getFare().getTolls()));
            }
        }
    }
}
