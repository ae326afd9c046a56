/*
 * Shows how soon a car can arrive and lets the user pick a trip date and time, with an order
 * button that forwards to the host activity. setPickerHeading builds an HTML heading from the
 * arrival minutes and then calls setDatePickerCurrentTime, which sets the picker's minimum and
 * maximum to now plus that delay. The pickerSet flag makes the first call always select that
 * instant, while later calls select it only when animation is true. The host must implement
 * DatPickerFragmentInteractionListener, which is bound in onAttach and released in onDetach.
 */
package com.norlazo.clientLibrary.TripCreator.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.norlazo.clientLibrary.CustomedViews.SingleDateAndTimePicker;
import com.norlazo.clientLibrary.DebugArgs.DebugArgs;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.R;

import java.util.Calendar;
import java.util.TimeZone;

public class TripCreationDatePickerFragment extends Fragment {

    TextView pickerTextDisplay;
    public SingleDateAndTimePicker dateAndTimePicker;
    public LottieAnimationView lottieAnimationView;
    public View orderButton;

    private DatPickerFragmentInteractionListener mListener;
    public boolean pickerSet = false;

    public TripCreationDatePickerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_creation_date_picker, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        pickerTextDisplay = view.findViewById(R.id.picker_text_display);
        lottieAnimationView = view.findViewById(R.id.lotty_animation_view);
        // This animation is replaced straight away by setNormalIconForAnimation at the end of
        // initViews, which loads getLottieAnimationName instead.
        lottieAnimationView.setAnimation("order.json");
        dateAndTimePicker = view.findViewById(R.id.customed_date_picker);
        // A one-minute step allows the picker to land on any minute.
        dateAndTimePicker.setStepMinutes(1);
        orderButton = view.findViewById(R.id.order_button);
        orderButton.setOnClickListener(v -> {
            mListener.orderButtonClick();
        });
        setNormalIconForAnimation(true);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DatPickerFragmentInteractionListener) {
            mListener = (DatPickerFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement NavigationFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void setPickerHeading(int minutesToCome, TimeZone timeZone, boolean animation) {

        // When the debug flag is on, the fixed debug value replaces the caller's minutes for both
        // the heading and the picker time.
        if (DebugArgs.USE_DEBUG_CUSTOM_TIME_TO_COME) {
            minutesToCome = DebugArgs.CUSTOM_TIME_TO_COME;
        }


        if (getActivity() == null || getContext() == null) return;

        String headingString = "";
        // Zero means no cars are available. The picker offset is then zero, so it shows the
        // current time.
        if (minutesToCome == 0) {
            headingString = "<b>" + getContext().getResources().getString(R.string.no_available_cars) + "<b>";
        } else {
            if (minutesToCome > 0 && minutesToCome < 60) {
                headingString = "<b>" + minutesToCome + " " + getContext().getResources().getString(R.string.minutes_caps) + "</b> "
                        + getContext().getResources().getString(R.string.or_caps) + " <b>"
                        + getContext().getResources().getString(R.string.for_later_caps) + "</b>";
            } else if (minutesToCome > 60) {
                // Example: 125 minutes gives 2 hours and rest 5, which is padded to " 05". 130
                // gives rest 10 and takes the else branch unpadded. 120 gives rest 0, which also
                // takes the else branch and shows " 0".
                int rest = minutesToCome % 60;
                if (rest > 0 && rest < 10) {
                    headingString = "<b>" + minutesToCome / 60 + getContext().getResources().getString(R.string.hour_short) + " 0" + rest + getContext().getResources().getString(R.string.minutes_short) + "</b> "
                            + getContext().getResources().getString(R.string.or_caps) + " <b> "
                            + getContext().getResources().getString(R.string.for_later_caps) + "</b>";
                } else {
                    headingString = "<b>" + minutesToCome / 60 + getContext().getResources().getString(R.string.hour_short) + " " + rest + getContext().getResources().getString(R.string.minutes_short) + "</b> "
                            + getContext().getResources().getString(R.string.or_caps) + " <b> "
                            + getContext().getResources().getString(R.string.for_later_caps) + "</b>";
                }
            } else if (minutesToCome == 60) {
                headingString = "<b>" + getContext().getResources().getString(R.string.one_hour) + "</b> "
                        + getContext().getResources().getString(R.string.or_caps) + " <b>"
                        + getContext().getResources().getString(R.string.for_later_caps) + "</b>";
            }

        }

        // Negative minutes match no branch, so the heading is set to empty text.
        pickerTextDisplay.setText(Html.fromHtml(headingString));

        // Converts minutes to milliseconds, for example 15 minutes becomes 900000.
        setDatePickerCurrentTime(minutesToCome * 60 * 1000, timeZone, animation);


    }

    public void setDatePickerCurrentTime(long currentTimeInMills, TimeZone timeZone, boolean animation) {
        Calendar calendar = Calendar.getInstance(timeZone);
        long currentTime = calendar.getTimeInMillis();
        // The offset is added to the current time read from a Calendar in the given zone.
        long time = currentTime + currentTimeInMills;
        calendar.setTimeInMillis(time);
        dateAndTimePicker.setTimeZone(timeZone);
        dateAndTimePicker.setMinDate(calendar);
        // Minimum and maximum are set to the same instant.
        dateAndTimePicker.setMaxDate(calendar);
        // The first call always selects the computed date. After that, the selection is only moved
        // when animation is true.
        if (!pickerSet | animation)
            dateAndTimePicker.selectDate(calendar);
        pickerSet = true;
    }

    public String getTripDateString() {
        return dateAndTimePicker.getSelectedDateString();
    }

    public String getTripTimeString() {
        return dateAndTimePicker.getSelectedTimeString();
    }

    public void invalidateDatePicker() {
        // AM/PM is shown only when the device is not using the 24-hour format.
        dateAndTimePicker.displayAmPm(!DateFormat.is24HourFormat(getContext()));
    }

    public interface DatPickerFragmentInteractionListener {
        void orderButtonClick();
    }

    /**
     * The animation restarts from frame 0 and loops only while GlobalFunctionManager reports that
     * the user has not yet created a trip in this app. It plays only when state is true.
     */
    public void setNormalIconForAnimation(Boolean state) {
        lottieAnimationView.setAnimation(getLottieAnimationName());
        lottieAnimationView.setProgress(0);
        lottieAnimationView.loop(GlobalFunctionManager.isUserDidntCreatedTripInThisApp(getContext()));
        if (state) {
            lottieAnimationView.playAnimation();
        }
    }

    /**
     * Subclasses can override this name. Because setNormalIconForAnimation calls it during
     * initViews, an override changes the animation that is actually shown.
     */
    public String getLottieAnimationName() {
        return "order.json";
    }

}
