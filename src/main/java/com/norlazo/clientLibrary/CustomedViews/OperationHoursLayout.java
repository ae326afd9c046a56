/*
 * Builds a collapsible list of weekly opening hours. The constructor stores the hours array and
 * calls initLayout, which inflates operation_hours_layout, makes the title row toggle the list and
 * fills daysLinearLayout with one row and one divider per entry. The row whose day matches the
 * device's current day of week is highlighted, and its hours are copied into the title. IS_IT_OPEN
 * is the open or closed flag that the title click reads and that openRecyclerView and
 * closeRecyclerView set. Both methods size daysLinearLayout at 31dp per entry, either animated
 * over 400ms or applied at once.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.Managers.FormatManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.OperationHours;
import com.norlazo.clientLibrary.Modules.Perk;
import com.norlazo.clientLibrary.R;

import java.util.Calendar;

public class OperationHoursLayout extends LinearLayout {
    private Context mCtx;
    /**
     * Public open or closed flag; it is set at the start of openRecyclerView and
     * closeRecyclerView, so the next tap on the title goes the other way even while an animation
     * is still running.
     */
    public boolean IS_IT_OPEN;
    /**
     * Each entry becomes one row, and the array length also sets the expanded height, so the array
     * must be non-null before initLayout runs.
     */
    OperationHours[] operationHoursArray;
    Perk currentPerk;
    LinearLayout daysLinearLayout;
    ImageView titleArrow;
    TextView titleDayTextView, titleHourTextView;

    public OperationHoursLayout(Context context, OperationHours[] operationHoursArray, Perk currentPerk) {
        super(context);
        this.mCtx = context;
        this.operationHoursArray = operationHoursArray;
        this.currentPerk = currentPerk;
        initLayout();
    }


    private void initLayout() {
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Inflating with a null root drops the layout_ attributes of the XML root; the view gets
        // this LinearLayout's default params when it is added at the end of the method.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.operation_hours_layout, null);


        titleArrow = view.findViewById(R.id.title_arrow);

        LinearLayout titleLinearLayout = view.findViewById(R.id.title_linear_layout);
        titleLinearLayout.setOnClickListener(view1 -> {
            if (IS_IT_OPEN) {
                closeRecyclerView(true);
            } else {
                openRecyclerView(true);
            }
        });

        titleDayTextView = view.findViewById(R.id.title_day_text_view);


        titleHourTextView = view.findViewById(R.id.title_hour_text_view);

        daysLinearLayout = view.findViewById(R.id.days_linear_layout);

        // This must come after the title views and daysLinearLayout are looked up, because the
        // matching day writes into the title and every row goes into daysLinearLayout.
        addOperationHours();

        addView(view);
    }


    /**
     * Puts the localized "today" string plus ": " in the day view and the given hours in the hour
     * view; only addOperationHours calls this, for the row matching the current day.
     */
    private void updateTitleDayText(String hourText) {
        String todayStr = mCtx.getResources().getString(R.string.today) + ": ";

        titleDayTextView.setText(todayStr);
        titleHourTextView.setText(hourText);
    }


    /**
     * Expands the list to dp2px(31) times the entry count, which is one 30dp row plus one 1dp
     * divider per entry; for example, 7 entries give 217dp. With user true the height and the
     * arrow animate over 400ms; otherwise the height is set at once.
     */
    public void openRecyclerView(boolean user) {

        IS_IT_OPEN = true;

        if (user) {
            titleArrow.animate().rotation(180).setDuration(400);


            final int initialHeight = GlobalFunctionManager.dp2px(mCtx.getResources(), 31) * (operationHoursArray.length);

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // The height grows linearly from 0; halfway through (interpolatedTime 0.5) a
                    // 217px target gives 108px. Each frame sets new LayoutParams and requests
                    // layout.
                    int mHeight = (int) (initialHeight * interpolatedTime);
                    daysLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                    daysLinearLayout.requestLayout();
                }
            };

            a.setDuration(400);
            // The animation runs on this outer layout, but its transformation resizes the inner
            // daysLinearLayout.
            startAnimation(a);

            // The cast requires daysLinearLayout's parent in the inflated XML to be a
            // LinearLayout; any other parent type throws ClassCastException.
            LinearLayout parentLayout = ((LinearLayout) daysLinearLayout.getParent());
            parentLayout.invalidate();
        } else {
            // No duration is given here, so the arrow turns with the ViewPropertyAnimator default
            // duration.
            titleArrow.animate().rotation(180);

            final int initialHeight = GlobalFunctionManager.dp2px(mCtx.getResources(), 31) * (operationHoursArray.length);
            daysLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, initialHeight));
        }
    }

    public void closeRecyclerView(boolean user) {
        IS_IT_OPEN = false;
        if (user) {
            titleArrow.animate().rotation(0).setDuration(400);


            final int initialHeight = GlobalFunctionManager.dp2px(mCtx.getResources(), 31) * (operationHoursArray.length);

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // The height shrinks from the full height to 0; at interpolatedTime 0.25 a
                    // 217px target gives 217 - 54 = 163px.
                    int mHeight = initialHeight - (int) (initialHeight * interpolatedTime);
                    daysLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                    daysLinearLayout.requestLayout();
                }
            };

            a.setDuration(400);
            startAnimation(a);

            LinearLayout parentLayout = ((LinearLayout) daysLinearLayout.getParent());
            parentLayout.invalidate();
        } else {
            titleArrow.animate().rotation(0);
            // Collapsed means an explicit height of 0, not GONE.
            daysLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
    }


    /**
     * For each entry, adds a 30dp horizontal row holding a bold 45dp-wide day label with a 16dp
     * start margin and a regular-font hour label, then a 1dp divider.
     */
    private void addOperationHours() {
        for (OperationHours operationHour : operationHoursArray) {
            LinearLayout hourRowLayout = new LinearLayout(mCtx);
            hourRowLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, GlobalFunctionManager.dp2px(mCtx.getResources(), 30)));
            hourRowLayout.setGravity(Gravity.START);
            hourRowLayout.setVerticalGravity(Gravity.CENTER);
            hourRowLayout.setOrientation(HORIZONTAL);

            TextView dayTextView = new TextView(mCtx);
            dayTextView.setTextColor(Color.BLACK);
            dayTextView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_bold.ttf"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(GlobalFunctionManager.dp2px(getResources(), 45), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(GlobalFunctionManager.dp2px(getResources(), 16), 0, 0, 0);

            dayTextView.setLayoutParams(layoutParams);

            if (operationHour.getDay() != null) {
                // The day name is cut to its first three characters, so "Monday" becomes "Mon: ".
                // A null day leaves the label empty, and a non-null day shorter than three
                // characters throws.
                dayTextView.setText(operationHour.getDay().substring(0, 3) + ": ");
            }
            dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            hourRowLayout.addView(dayTextView);

            TextView hourTextView = new TextView(mCtx);

            hourTextView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));

            hourTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            hourTextView.setGravity(Gravity.CENTER);
            hourTextView.setTextColor(Color.BLACK);
            hourTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

            String hourText;
            // A closed entry shows the localized closed string; any other entry shows "from - to",
            // such as "09:00 - 17:00".
            if (operationHour.isClosed()) {
                hourText = getResources().getString(R.string.closed);
            } else {

                hourText = operationHour.getTimeFrom();
                hourText += " - ";
                hourText += operationHour.getTimeTo();

            }

            // Compares the device's Calendar.DAY_OF_WEEK with the value FormatManager gives for
            // this entry's day. An exception anywhere in the block is printed and skipped, so that
            // row is not highlighted and building goes on. If several entries match, the title
            // keeps the last one's hours.
            try {

                if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == FormatManager.getCalenderDayOfTheWeek(operationHour.getDay())) {
                    dayTextView.setTextColor(Color.WHITE);
                    hourTextView.setTextColor(Color.WHITE);
                    updateTitleDayText(hourText);
                    hourRowLayout.setBackgroundColor(getContext().getResources().getColor(R.color.primary_color_alpha_0_7));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The hour text is set after the try, so it still shows when the day comparison
            // throws.
            hourTextView.setText(hourText);
            hourRowLayout.addView(hourTextView);

            daysLinearLayout.addView(hourRowLayout);

            // A divider follows every row, the last one too; it accounts for the extra 1dp in the
            // 31dp per entry used by open and close.
            View view = new View(mCtx);
            view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, GlobalFunctionManager.dp2px(getResources(), 1)));
            view.setBackgroundColor(getResources().getColor(R.color.lite_gray_app_background));
            daysLinearLayout.addView(view);
        }
    }
}
