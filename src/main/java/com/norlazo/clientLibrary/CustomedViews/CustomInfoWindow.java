/*
 * Map info-window adapter that inflates one label layout once and returns that same view for every
 * marker, as both the whole window and its contents. Callers set time in minutes, then call
 * refreshedCarTimePrediction to render an HTML label: a bold time estimate, then the "or" string
 * and a bold "for later" string. setTime alone does not change the label; only
 * refreshedCarTimePrediction rewrites the text.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norlazo.clientLibrary.DebugArgs.DebugArgs;
import com.norlazo.clientLibrary.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {
    private TextView carTimePredictionTv;
    private View mWindow;
    Context mCtx;
    /**
     * Minutes until a car arrives; any value below 1 switches the label to the one-hour wording.
     */
    public int time;


    @SuppressLint("InflateParams")
    public CustomInfoWindow(Context ctx) {
        mCtx = ctx;
        // Inflating with a null parent applies no parent layout params; the SuppressLint
        // annotation silences the lint check for this.
        mWindow = LayoutInflater.from(ctx).inflate(R.layout.fragment_car_time_predition_lable, null);
        initViews();
    }

    public void setTime(int time) {
        this.time = time;

    }

    private void initViews() {
        carTimePredictionTv = (TextView) mWindow.findViewById(R.id.car_time_prediction_tv);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return mWindow;
    }

    public void refreshedCarTimePrediction() {
        // The debug flag overrides whatever setTime stored, and the override stays in the field.
        if (DebugArgs.USE_DEBUG_CUSTOM_TIME_TO_COME) {
            time = DebugArgs.CUSTOM_TIME_TO_COME;
        }
        String timePredictionText;
        // Values under 1 take this branch, so convertMinutesToDisplayTime never gets 0 or a
        // negative from here, and its no-cars case is not reached through this path.
        if (time < 1) {
            timePredictionText = "<b>" + mCtx.getResources().getString(R.string.one_hour) + "</b> " +
                    mCtx.getResources().getString(R.string.or_caps) + " <b>" + mCtx.getResources().getString(R.string.for_later_caps) + "</b>";
        } else {
            timePredictionText = "<b>" + convertMinutesToDisplayTime(time) + "</b> "
                    + mCtx.getResources().getString(R.string.or_caps) + " <b>" + mCtx.getResources().getString(R.string.for_later_caps) + "</b>";
        }
        carTimePredictionTv.setText(Html.fromHtml(timePredictionText));
    }

    private String convertMinutesToDisplayTime(int minutes) {
        StringBuilder stringBuilder = new StringBuilder();
        // Negative input matches no branch and returns an empty string.
        if (minutes == 0) {
            stringBuilder.append(mCtx.getResources().getString(R.string.no_available_cars));
        } else if (minutes > 0 && minutes < 60) {
            stringBuilder.append(minutes);
            stringBuilder.append(" ");
            stringBuilder.append(mCtx.getResources().getString(R.string.minutes_caps));
        } else if (minutes == 60) {
            stringBuilder.append(mCtx.getResources().getString(R.string.one_hour));
        } else if (minutes > 60) {
            // Splits into hours and a remainder in minutes. For example, 135 gives " 2" +
            // hour_short + " 15" + minutes_short, and 120 gives " 2" + hour; both results begin
            // with a space.
            int hours = minutes / 60;
            int secondsToAdd = minutes % 60;
            if (secondsToAdd != 0) {
                stringBuilder.append(" ");
                stringBuilder.append(hours);
                stringBuilder.append(mCtx.getResources().getString(R.string.hour_short));
                stringBuilder.append(" ");
                stringBuilder.append(secondsToAdd);
                stringBuilder.append(mCtx.getResources().getString(R.string.minutes_short));
            } else {
                stringBuilder.append(" ");
                stringBuilder.append(hours);
                stringBuilder.append(mCtx.getResources().getString(R.string.hour));
            }
        }
        return stringBuilder.toString();
    }
}
