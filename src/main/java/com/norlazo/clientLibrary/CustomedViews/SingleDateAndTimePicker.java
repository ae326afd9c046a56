/*
 * Keeps one selected moment as a Calendar in the picker's time zone and mirrors it on four
 * NumberPicker wheels. Every setter stores its value, clamps the selection to the minimum where
 * needed and calls updateWheels, which rebuilds each wheel's range and labels from minDate, the
 * day count, the hour mode and the minute step, then sets each wheel from the selection. A user
 * scroll goes the other way: readWheels rebuilds the moment from the wheel indices, clamps it and
 * calls updateWheels again, so the wheels and the selection stay in step. The two getters format
 * the selection with US digits in the picker's zone.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date-and-time wheel: day, hour, minute and (in 12-hour mode) AM/PM wheels side by side.
 * The minimum date is the earliest moment that can be picked; turning a wheel to an earlier
 * moment moves the selection back up to it. The day wheel starts at the minimum date's day and
 * runs DAYS_SHOWN days on, or to the maximum date's day when that is later than the minimum.
 * Dates and times are read and formatted in the picker's time zone, as the trip is booked:
 * "MM/dd/yyyy" and "HH:mm".
 */
public class SingleDateAndTimePicker extends LinearLayout {

    /**
     * Day count used when no maximum date later than the minimum is set.
     */
    private static final int DAYS_SHOWN = 60;

    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker amPmPicker;

    /**
     * Every Calendar here is kept in this zone; setTimeZone re-expresses them without changing
     * their instants, so only the labels move.
     */
    private TimeZone timeZone = TimeZone.getDefault();
    /**
     * Earliest selectable moment; its day is index 0 of the day wheel.
     */
    private Calendar minDate;
    /**
     * Optional; only its day is used, as the last day-wheel entry when it is after minDate.
     */
    private Calendar maxDate;
    private Calendar selected;
    /**
     * Minute wheel interval, kept in 1..30 by setStepMinutes.
     */
    private int stepMinutes = 1;
    private boolean amPm = false;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Weight 2 gives the day wheel twice the width of the others for its longer labels.
        dayPicker = addWheel(2f);
        hourPicker = addWheel(1f);
        minutePicker = addWheel(1f);
        amPmPicker = addWheel(1f);

        minDate = Calendar.getInstance(timeZone);
        selected = (Calendar) minDate.clone();
        updateWheels();
    }

    private NumberPicker addWheel(float weight) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Only user scrolls reach readWheels: NumberPicker.setValue does not call this listener,
        // so updateWheels setting the wheels does not loop back here.
        picker.setOnValueChangedListener((p, oldValue, newValue) -> readWheels());
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return picker;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        minDate = copyInZone(minDate);
        if (maxDate != null)
            maxDate = copyInZone(maxDate);
        selected = copyInZone(selected);
        updateWheels();
    }

    public void setMinDate(Calendar minDate) {
        this.minDate = copyInZone(minDate);
        if (selected.before(this.minDate))
            selected = (Calendar) this.minDate.clone();
        updateWheels();
    }

    public void setMaxDate(Calendar maxDate) {
        this.maxDate = copyInZone(maxDate);
        updateWheels();
    }

    public void setStepMinutes(int stepMinutes) {
        // Example: 0 becomes 1 and 45 becomes 30, so the minute wheel has at least two entries.
        this.stepMinutes = Math.max(1, Math.min(30, stepMinutes));
        updateWheels();
    }

    /**
     * Shows the hour as 1-12 with an AM/PM wheel when true, as 0-23 otherwise.
     */
    public void displayAmPm(boolean amPm) {
        this.amPm = amPm;
        updateWheels();
    }

    public void selectDate(Calendar calendar) {
        selected = copyInZone(calendar);
        if (selected.before(minDate))
            selected = (Calendar) minDate.clone();
        updateWheels();
    }

    /**
     * Back to the earliest moment that can be picked.
     */
    public void resetDatePicker() {
        selected = (Calendar) minDate.clone();
        updateWheels();
    }

    public String getSelectedDateString() {
        return format("MM/dd/yyyy");
    }

    public String getSelectedTimeString() {
        return format("HH:mm");
    }

    private String format(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        sdf.setTimeZone(timeZone);
        return sdf.format(selected.getTime());
    }

    private Calendar copyInZone(Calendar calendar) {
        Calendar copy = Calendar.getInstance(timeZone);
        // Same instant in the picker's zone; seconds and milliseconds are dropped, matching the
        // wheel-built times, which have none, so before() compares by minute.
        copy.setTimeInMillis(calendar.getTimeInMillis());
        copy.set(Calendar.SECOND, 0);
        copy.set(Calendar.MILLISECOND, 0);
        return copy;
    }

    private Calendar startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * Counts days inclusively from minDate's day to maxDate's day: minimum Monday 15:00 and
     * maximum Wednesday 09:00 give 3.
     */
    private int daysShown() {
        if (maxDate != null && maxDate.after(minDate)) {
            Calendar day = startOfDay(minDate);
            Calendar last = startOfDay(maxDate);
            int count = 1;
            while (day.before(last)) {
                day.add(Calendar.DAY_OF_MONTH, 1);
                count++;
            }
            return count;
        }
        return DAYS_SHOWN;
    }

    /**
     * Reads the wheels into the selection, then clamps it to the minimum and redraws.
     */
    private void readWheels() {
        // The day index is an offset from minDate's day. Example: with the minimum at 14:30 today,
        // picking today at 10:00 is earlier, so the selection goes back to 14:30.
        Calendar day = startOfDay(minDate);
        day.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
        int hour = hourPicker.getValue();
        if (amPm) {
            // Index 0 is labelled 12, so index 0 with AM gives hour 0 and with PM gives 12; index
            // 3 with PM gives 15.
            hour = hour % 12 + (amPmPicker.getValue() == 1 ? 12 : 0);
        }
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minutePicker.getValue() * stepMinutes);
        selected = day;
        if (selected.before(minDate))
            selected = (Calendar) minDate.clone();
        updateWheels();
    }

    private void updateWheels() {
        Calendar firstDay = startOfDay(minDate);
        int days = daysShown();
        String[] dayLabels = new String[days];
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d MMM", getResources().getConfiguration().locale);
        dayFormat.setTimeZone(timeZone);
        Calendar day = (Calendar) firstDay.clone();
        for (int i = 0; i < days; i++) {
            dayLabels[i] = dayFormat.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        setValues(dayPicker, dayLabels);

        // Walks from the first day to the selected day; a selection after the last label stops at
        // the last entry, while the selection itself keeps its date.
        int dayIndex = 0;
        Calendar selectedDay = startOfDay(selected);
        Calendar walk = (Calendar) firstDay.clone();
        while (walk.before(selectedDay) && dayIndex < days - 1) {
            walk.add(Calendar.DAY_OF_MONTH, 1);
            dayIndex++;
        }
        dayPicker.setValue(dayIndex);

        int hour = selected.get(Calendar.HOUR_OF_DAY);
        if (amPm) {
            String[] hours = new String[12];
            for (int i = 0; i < 12; i++)
                hours[i] = String.valueOf(i == 0 ? 12 : i);
            setValues(hourPicker, hours);
            // Hour 15 shows as index 3 (labelled 3) with PM below.
            hourPicker.setValue(hour % 12);
            setValues(amPmPicker, new String[]{"AM", "PM"});
            amPmPicker.setValue(hour < 12 ? 0 : 1);
            amPmPicker.setVisibility(VISIBLE);
        } else {
            String[] hours = new String[24];
            for (int i = 0; i < 24; i++)
                hours[i] = String.format(Locale.US, "%02d", i);
            setValues(hourPicker, hours);
            hourPicker.setValue(hour);
            amPmPicker.setVisibility(GONE);
        }

        // One entry for each multiple of the step below 60: step 15 gives 4 (00, 15, 30, 45), step
        // 7 gives 9 (00 to 56).
        String[] minutes = new String[(59 / stepMinutes) + 1];
        for (int i = 0; i < minutes.length; i++)
            minutes[i] = String.format(Locale.US, "%02d", i * stepMinutes);
        setValues(minutePicker, minutes);
        // The minute is floored to the step for display: 59 with step 15 shows 45, and the next
        // wheel read stores 45.
        minutePicker.setValue(Math.min(minutes.length - 1, selected.get(Calendar.MINUTE) / stepMinutes));
    }

    private static void setValues(NumberPicker picker, String[] values) {
        // The displayed values are cleared first, since they must never be shorter than the range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
    }
}
