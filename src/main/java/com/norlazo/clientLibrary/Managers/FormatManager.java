/*
 * Converts date, time, month and weekday strings from one fixed text pattern to another. Each
 * method parses with one SimpleDateFormat and reformats with a second, both built with the
 * application locale from GlobalFunctionManager.LocalizationManger. Every method is static and
 * keeps no state. Parse errors are caught and printed, and the method returns an empty string, or
 * 0 for the weekday, instead of throwing.
 */
package com.norlazo.clientLibrary.Managers;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FormatManager {

    /**
     * Joins date and time with a space so that the single "MM/dd/yyyy HH:mm" pattern can read
     * both. The 24-hour time comes back as 12-hour with an AM/PM marker, and the context argument
     * is never read.
     */
    public static String formatToDate(Context context, String date, String time) {
        String formatedDate = "";

        String dateTime = date + " " + time;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", GlobalFunctionManager.LocalizationManger.getApplicationLocal());
        try {
            Date d = sdf.parse(dateTime);
            sdf = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm aa", GlobalFunctionManager.LocalizationManger.getApplicationLocal());
            formatedDate = sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatedDate;
    }

    public static String formatNextCarTime(Context context, String time) {
        String formatedTime = "";

        // Reads a 12-hour time with no space before the marker, such as "05:30PM", and returns it
        // in 24-hour form, here "17:30".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mmaa", GlobalFunctionManager.LocalizationManger.getApplicationLocal());
        try {
            Date d = sdf.parse(time);
            sdf = new SimpleDateFormat("HH:mm", GlobalFunctionManager.LocalizationManger.getApplicationLocal());
            formatedTime = sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatedTime;
    }

    public static String formatToMonth(String date) {
        String formatedMonth = "";
        try {
            // In an English locale, "Mar" parses to a date in March, which the "M" pattern prints
            // as "3" with no leading zero.
            Date d = new SimpleDateFormat("MMM", GlobalFunctionManager.LocalizationManger.getApplicationLocal()).parse(date);
            SimpleDateFormat sdf1 = new SimpleDateFormat("M", GlobalFunctionManager.LocalizationManger.getApplicationLocal());
            formatedMonth = sdf1.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatedMonth;
    }

    public static int getCalenderDayOfTheWeek(String day) {
        SimpleDateFormat format = new SimpleDateFormat("E", GlobalFunctionManager.LocalizationManger.getApplicationLocal());
        Date date = null;
        try {
            date = format.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();

            // If the application locale cannot read the name, English weekday names are tried
            // next. If that also fails, the method returns 0, which lies outside Calendar's 1 to 7
            // weekday range.
            try {
                SimpleDateFormat format2 = new SimpleDateFormat("E", Locale.ENGLISH);
                date = format2.parse(day);
            } catch (Exception ee) {
                ee.printStackTrace();
                return 0;
            }
        }
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        // Only the weekday of the parsed date is kept, so "Mon" gives Calendar.MONDAY, which is 2.
        return cal.get(Calendar.DAY_OF_WEEK);
    }
}
