/*
 * Shows three preset tip choices and a free-typed custom dollar amount, reports the chosen tip to
 * the host activity, and can also charge a trip over the network. onAttach takes the host as
 * OnTipSelectionInteractionListener, onCreateView builds the views and wires listeners, and
 * setTipOptions later fills the preset labels from optionList. Taps go through selectTipListener
 * or otherClickListener, which set the selected flags and call makeSelectedTextViewBold to restyle
 * every tip view. chargeUser starts a ConnectionManager request, and the result comes back through
 * connectionManagerDidReceiveResponse, which picks its message using the stored isTipAndToll flag.
 */
package com.norlazo.clientLibrary.Payment.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedViews.EditTextForBackPressListener;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.TipOption;
import com.norlazo.clientLibrary.Modules.TripCharge;
import com.norlazo.clientLibrary.R;

import java.util.Locale;

import org.json.JSONObject;

public class SelectTipAmountFragment extends Fragment implements ConnectionManagerDelegate {
    /**
     * Null until setTipOptions supplies it; entries 0, 1 and 2 back the first, second and third
     * preset buttons.
     */
    private TipOption[] optionList;
    /**
     * Last custom amount parsed from the edit field, in dollars; falls back to 0 whenever the text
     * does not parse.
     */
    private double otherAmount = 0;

    /**
     * Host activity, set in onAttach and cleared in onDetach; every selection callback goes
     * through it.
     */
    private OnTipSelectionInteractionListener mListener;
    public ConstraintLayout mainLayout;
    private TextView firstPct, secondPct, thirdPct, firstAmt, secondAmt, thirdAmt, personalOtherTv;
    public EditTextForBackPressListener otherPercentEt;

    /**
     * Names which tip group makeSelectedTextViewBold should highlight after resetting all of them.
     */
    public enum TipAmount {
        firstAmount, secondAmount, thirdAmount, otherAmount
    }

    public SelectTipAmountFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_tip_amount, container, false);
        GlobalFunctionManager.hideKeyboardFromFragment(getContext());

        initViews(view);
        setListeners();

        otherPercentEt.clearFocus();
        //  default to second button
        secondPct.setSelected(true);
        // On a first creation optionList is still null, so this call does nothing and only the
        // selected flag above marks the default.
        firstTipSelected();
        return view;
    }

    private void initViews(View view) {
        mainLayout = view.findViewById(R.id.main_layout);
        // Giving the container focus keeps the custom amount field from holding focus, and so from
        // opening the keyboard, when the screen appears.
        mainLayout.requestFocus();
        
        firstPct = view.findViewById(R.id.first_to_pct_tv);
        secondPct = view.findViewById(R.id.second_to_pct_tv);
        thirdPct = view.findViewById(R.id.third_to_pct_tv);
        firstAmt = view.findViewById(R.id.first_amnt_tv);
        secondAmt = view.findViewById(R.id.second_amnt_tv);
        thirdAmt = view.findViewById(R.id.third_amnt_tv);
        personalOtherTv = view.findViewById(R.id.personal_other_tv);
        otherPercentEt = view.findViewById(R.id.other_percent_et);
        // Unsigned input with decimals allowed, so the user can type digits and a decimal point
        // but no minus sign; the dollar prefix is added in code by validOtherAmount.
        otherPercentEt.setKeyListener(DigitsKeyListener.getInstance(false, true));
    }

    private void setListeners() {
        firstPct.setOnClickListener(v -> selectTipListener(v));
        secondPct.setOnClickListener(v -> selectTipListener(v));
        thirdPct.setOnClickListener(v -> selectTipListener(v));
        personalOtherTv.setOnClickListener(v -> otherClickListener());

        otherPercentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // Strips the dollar sign before parsing, e.g. "$12.50" gives 12.5, while "" or
                    // "." throw and give 0; the host is told on every change, including the
                    // setText in validOtherAmount.
                    otherAmount = Double.parseDouble(charSequence.toString().replace(getResources().getString(R.string.dollar_sign), ""));
                } catch (NumberFormatException nfe) {
                    otherAmount = 0;
                }
                mListener.onOtherTipSelected(otherAmount);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // On focus the keyboard opens after 100 ms and the cursor is posted to the end of the
        // text; on losing focus the text is reformatted by validOtherAmount.
        otherPercentEt.setOnFocusChangeListener((view1, isFocused) -> {
            mListener.tipHaveFocus(isFocused);
            if (isFocused) {
                //  show the keyboard after a short delay
                otherPercentEt.postDelayed(() -> GlobalFunctionManager.showKeyboard(getContext()), 100);

                //  move the cursor to the end of the text
                otherPercentEt.post(() -> otherPercentEt.setSelection(otherPercentEt.getText().toString().length()));

                makeSelectedTextViewBold(TipAmount.otherAmount);
            } else {
                validOtherAmount();
            }
        });
    }

    /**
     * Writes into the views, so it must run after onCreateView; a non-null array is read at
     * indexes 0 to 2 and must hold at least three entries.
     */
    public void setTipOptions(TipOption[] tipOption) {
        if (tipOption != null) {
            optionList = tipOption;
            // Reports option index 1 and highlights the second group before the labels below are
            // filled in.
            firstTipSelected();

            for (int i = 0; i < 3; i++) {
                Double percent = tipOption[i].getTipPct();
                Double amount = tipOption[i].getTipAmt();
                if (percent != null && amount != null) {
                    // Percent is a fraction truncated to an int, and the amount gets two decimals:
                    // 0.25 and 4.5 become "25%" and "$4.50". An entry with a null percent or
                    // amount keeps that button's previous text.
                    String percentStr = ((int) (percent * 100)) + "%";
                    String amountStr = getResources().getString(R.string.dollar_sign) + String.format(Locale.ENGLISH, "%.2f", amount);

                    switch (i) {
                        case 0:
                            firstPct.setText(percentStr);
                            firstAmt.setText(amountStr);
                            break;
                        case 1:
                            secondPct.setText(percentStr);
                            secondAmt.setText(amountStr);
                            break;
                        case 2:
                            thirdPct.setText(percentStr);
                            thirdAmt.setText(amountStr);
                            break;
                    }
                }
            }
        } else {
//          put height of zero, to make it disappear an not eats its space
            mainLayout.getLayoutParams().height = 0;
        }
    }

    /**
     * Reformats the field as a dollar amount with two decimals, e.g. "7.5" becomes "$7.50" and
     * empty text becomes "$0.00"; the setText also fires the text watcher, which reports the same
     * amount.
     */
    private void validOtherAmount() {
        String text = otherPercentEt.getText().toString().replace(getResources().getString(R.string.dollar_sign), "");

        try {
            otherAmount = Double.parseDouble(text);
        } catch (NumberFormatException nfe) {
            otherAmount = 0;
        }

        String amountStr = getResources().getString(R.string.dollar_sign) + String.format(Locale.ENGLISH, "%.2f", otherAmount);
        otherPercentEt.setText(amountStr);

        // if other button is selected then delegate that we need to apply the amount
        if (personalOtherTv.isSelected()) {
            mListener.onOtherTipSelected(otherAmount);
        }
        // Moving focus to the container and hiding the keyboard ends the editing session once the
        // text is normalized.
        mainLayout.requestFocus();
        GlobalFunctionManager.hideKeyboardFromFragment(getContext());
    }

    /**
     * Taking focus to the container first fires the field's focus-loss path if it was being
     * edited, so a typed amount is normalized before the preset is reported.
     */
    private void selectTipListener(View v) {
        mainLayout.requestFocus();
        GlobalFunctionManager.hideKeyboardFromFragment(getContext());

        // Each branch leaves exactly one of the four selectable labels selected and passes the
        // matching optionList entry to the host.
        if (v.getId() == R.id.first_to_pct_tv) {
            otherPercentEt.clearFocus();
            firstPct.setSelected(true);
            secondPct.setSelected(false);
            thirdPct.setSelected(false);
            personalOtherTv.setSelected(false);

            makeSelectedTextViewBold(TipAmount.firstAmount);
            mListener.onTipSelected(optionList[0]);

        } else if (v.getId() == R.id.second_to_pct_tv) {
            otherPercentEt.clearFocus();
            firstPct.setSelected(false);
            secondPct.setSelected(true);
            thirdPct.setSelected(false);
            personalOtherTv.setSelected(false);

            mListener.onTipSelected(optionList[1]);
            makeSelectedTextViewBold(TipAmount.secondAmount);

        } else if (v.getId() == R.id.third_to_pct_tv) {
            otherPercentEt.clearFocus();
            firstPct.setSelected(false);
            secondPct.setSelected(false);
            thirdPct.setSelected(true);
            personalOtherTv.setSelected(false);

            mListener.onTipSelected(optionList[2]);
            makeSelectedTextViewBold(TipAmount.thirdAmount);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails fast here, since all later callbacks
        // assume one.
        if (context instanceof OnTipSelectionInteractionListener) {
            mListener = (OnTipSelectionInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnTipSelectionInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Multiple-call responses are not used by this fragment.
     */
    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject response, boolean isSuccess, boolean isFromAPIBlock) {
    }

    /**
     * Stored by chargeUser so the later response handler can choose between the tip-and-tolls and
     * the trip success text.
     */
    boolean isTipAndToll = false;

    /**
     * The charge flag on the TripCharge is set even when the fragment is detached; only with a
     * context and activity are the progress indicator shown and the request sent, with this
     * fragment as the delegate.
     */
    public void chargeUser(TripCharge customer, boolean isTipAndToll) {
        this.isTipAndToll = isTipAndToll;
        customer.setCharge(true);

        if (getContext() != null && getActivity() != null) {
            if (isTipAndToll) {
                IndicatorManager.showIndication(getContext(), getActivity().getResources().getString(R.string.paying_your_tip_and_tolls));
            } else {
                IndicatorManager.showIndication(getContext(), getActivity().getResources().getString(R.string.paying_your_trip));
            }
            ConnectionManager.instance.tripCharge(getContext(), customer, this);
        }
    }

    @Override
    public void connectionManagerDidReceiveResponse(JSONObject response, boolean isSuccess, ConnectionManager.ConnectionType connectionType, boolean isFromAPIBlock) {
        // The indicator is hidden for every response type, but only TripCharge responses are
        // processed further.
        IndicatorManager.hideIndication();

        switch (connectionType) {
            case TripCharge:
                Log.d("gettingPaymentResponse", "connectionManagerDidReceiveResponse: " + response);
                onTripChargeResponse(response, isSuccess, isFromAPIBlock);
                break;
        }
    }

    /**
     * Does nothing when detached or when the response is null; the dialogs need a live context.
     */
    private void onTripChargeResponse(JSONObject response, boolean isSuccess, boolean isFromAPIBlock) {
        if (getContext() == null) return;
        
        if (response != null) {
            JSONParser parser = new JSONParser(response);
            if (isSuccess) {
                //   broadcast that the trip details need to be updated
                Intent intent = new Intent();
                intent.setAction(Constatns.UPDATE_TRIP_DETAILS_BROADCAST_ACTION);
                // The extra names the sender so receivers of the update broadcast can tell where
                // it came from.
                intent.putExtra("className", "SelectTipAmountFragment");
                getContext().sendBroadcast(intent);
                
                String message = "";

                // The title stays empty if the activity is gone, while the body always comes from
                // the parsed result message.
                if (getActivity() != null) {
                    message = this.isTipAndToll ? getActivity().getResources().getString(R.string.tip_tolls_paid) : getActivity().getResources().getString(R.string.trip_paid);
                }

                IndicatorManager.showSimpleDialog(getContext(), message, parser.getResultMessage(), true);
            } else {
                // Failures flagged as coming from the API block show no dialog here; other
                // failures show the result code as the title.
                if (!isFromAPIBlock) {
                    IndicatorManager.showSimpleDialog(getContext(), parser.getResultCode(), parser.getResultMessage(), false);
                }
            }
        }
    }

    /**
     * Reports the middle option, index 1, and highlights the second group; does nothing until
     * optionList is set.
     */
    public void firstTipSelected(){
        if (optionList != null) {
            mListener.onTipSelected(optionList[1]);
            makeSelectedTextViewBold(TipAmount.secondAmount);
        }
    }

    /**
     * Resets all seven labels and the edit field to the plain style first, so that the highlight
     * below is the only one left on screen; returns early when detached because fonts and colors
     * need resources.
     */
    public void makeSelectedTextViewBold(TipAmount tipAmount) {
        if (getContext() == null || getContext().getResources() == null) {
            return;
        }
        setNewTypeFaceToTipView(firstPct, true, false);
        setNewTypeFaceToTipView(firstAmt, true, false);
        setNewTypeFaceToTipView(secondPct, true, false);
        setNewTypeFaceToTipView(secondAmt, true, false);
        setNewTypeFaceToTipView(thirdPct, true, false);
        setNewTypeFaceToTipView(thirdAmt, true, false);
        setNewTypeFaceToTipView(personalOtherTv, true, false);
        otherPercentEt.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));
        otherPercentEt.setTextColor(getContext().getResources().getColor(R.color.black_no_alpha));
        otherPercentEt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        otherPercentEt.setSelected(false);

        // Preset cases mark the percent label selected with white text and make the amount bold at
        // 14dp; the custom case does the same for the "other" label and the edit field.
        switch (tipAmount) {
            case firstAmount:
                setNewTypeFaceToTipView(firstPct, false, true);
                setNewTypeFaceToTipView(firstAmt, false, false);
                break;
            case secondAmount:
                setNewTypeFaceToTipView(secondPct, false, true);
                setNewTypeFaceToTipView(secondAmt, false, false);
                break;
            case thirdAmount:
                setNewTypeFaceToTipView(thirdPct, false, true);
                setNewTypeFaceToTipView(thirdAmt, false, false);
                break;
            case otherAmount:
                setNewTypeFaceToTipView(personalOtherTv, false, true);
                otherPercentEt.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_bold.ttf"));
                otherPercentEt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                otherPercentEt.setTextColor(getContext().getResources().getColor(R.color.black_gray));
                break;
        }
    }

    /**
     * Styling happens before requestFocus, which fires the focus listener that also schedules the
     * keyboard and restyles the views; the label's selected flag is set last, and validOtherAmount
     * checks that flag.
     */
    public void otherClickListener() {
        makeSelectedTextViewBold(TipAmount.otherAmount);
        otherPercentEt.requestFocus();

        //  show the keyboard after a short delay
        otherPercentEt.postDelayed(() -> GlobalFunctionManager.showKeyboard(getContext()), 100);

        firstPct.setSelected(false);
        secondPct.setSelected(false);
        thirdPct.setSelected(false);
        personalOtherTv.setSelected(true);
    }

    /**
     * Three modes: a reset to semi-bold 13dp unselected, a selected mode that only sets selected
     * and white text over the reset style, and a bold 14dp mode; every view passed must be a
     * TextView.
     */
    private void setNewTypeFaceToTipView(View tipView, boolean needToBeNormal, boolean needSelected) {
        if (getContext() == null || getContext().getResources() == null) {
            return;
        }
        
        if (needToBeNormal) {
            ((TextView) tipView).setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_semi_bold.ttf"));
            ((TextView) tipView).setTextColor(getContext().getResources().getColor(R.color.black_gray));
            ((TextView) tipView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tipView.setSelected(false);
        } else {
            if (needSelected) {
                tipView.setSelected(true);
                ((TextView) tipView).setTextColor(getContext().getResources().getColor(R.color.white));
            } else {
                ((TextView) tipView).setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_bold.ttf"));
                ((TextView) tipView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                ((TextView) tipView).setTextColor(getContext().getResources().getColor(R.color.black_gray));
            }
        }
    }

    /**
     * Contract the host activity must implement: onTipSelected carries a preset option,
     * onOtherTipSelected a custom dollar amount, and tipHaveFocus the edit field's focus state.
     */
    public interface OnTipSelectionInteractionListener {
        void onTipSelected(TipOption tipOption);

        void onOtherTipSelected(Double tipAmount);

        void tipHaveFocus(boolean haveFocus);

        void disablePayButton(boolean isDisable);
    }
}
