/*
 * Shows a user's booked trips as a scrolling list, one card per trip, taking each trip from the
 * DataManager singleton's past or future list as chosen by a flag when the adapter is built.
 * Binding fills in the status badge, driver rating faces, addresses and date, then calls the
 * holder's updateOptions. updateOptions rebuilds a row of action buttons from the trip's option
 * strings. The item, rating and option clicks call methods on the hosting MyTripsActivity, passing
 * the bound trip. getItemCount and onBindViewHolder read the same list, so positions always index
 * the list that was counted.
 */
package com.norlazo.clientLibrary.MyTrips.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.CustomedViews.OptionButton;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.FormatManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.Addr;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.MyTrips.MyTripsActivity;
import com.norlazo.clientLibrary.R;

import java.util.Arrays;

public class BookedTripAdapter extends RecyclerView.Adapter<BookedTripAdapter.SingleTripViewHolder> {

    /**
     * Used to inflate views, read resources and reach the hosting activity; click handlers cast it
     * to MyTripsActivity.
     */
    Context ctx;
    /**
     * Fixed at construction. When true, every lookup reads pastTripList, otherwise futureTripList.
     */
    boolean isItPastTrip;

    public BookedTripAdapter(Context context, boolean isItPast) {
        this.ctx = context;
        isItPastTrip = isItPast;
    }

    /**
     * Every row uses the same layout, so viewType is ignored. Inflating with a null parent means
     * the layout's root layout parameters are not applied against the RecyclerView.
     */
    @Override
    public SingleTripViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.canceled_future_trip_layout, null);
        return new SingleTripViewHolder(view);
    }

    /**
     * Holders are recycled, so every branch below sets each view it touches, or hides it, to clear
     * state left over from an earlier trip. The lint suppression covers the driver name built by
     * string concatenation.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(SingleTripViewHolder holder,
                                 int position) {

        Trip trip;
        if (isItPastTrip) {
            trip = DataManager.getInstance().pastTripList.get(position);
        } else {
            trip = DataManager.getInstance().futureTripList.get(position);
        }
        holder.updateOptions(trip, position);

        // The exact status "Canceled" is checked before isCompleted, so a trip that is both
        // canceled and completed shows the red canceled badge with no rating section.
        if (trip.getTripStatus() != null && trip.getTripStatus().equals("Canceled")) {
            holder.canceledIcon.setVisibility(View.VISIBLE);
            holder.canceledIcon.setText(ctx.getResources().getString(R.string.canceled_caps));
            holder.canceledIcon.setTextColor(ctx.getResources().getColor(R.color.white));
            holder.canceledIcon.setBackground(ctx.getResources().getDrawable(R.drawable.drop_off_red_color_rounded_corners_4dp));
            holder.driverRatingMainLayout.setVisibility(View.GONE);
        } else if (trip.isCompleted()) {
            holder.canceledIcon.setVisibility(View.VISIBLE);
            holder.canceledIcon.setText(ctx.getResources().getString(R.string.completed_caps));
            holder.canceledIcon.setTextColor(ctx.getResources().getColor(R.color.dark_gray));
            holder.canceledIcon.setBackground(ctx.getResources().getDrawable(R.drawable.order_green_color_rounded_corners_dark_gray_stroke));
            holder.driverRatingMainLayout.setVisibility(View.VISIBLE);

            holder.driverRatingLayout.setOnClickListener(view -> ((MyTripsActivity) ctx).rateMyDriverClick(trip));

            // Without a driver the name is cleared, not left as it was, so a recycled row does not
            // show the previous trip's driver.
            if (trip.getDriver() != null) {
                holder.driverNameTextView.setText(trip.getDriver().getFirstName() + " " + trip.getDriver().getLastName());
            } else {
                holder.driverNameTextView.setText("");
            }



            // Rating ids 1 to 4 each select exactly one face, in the order sad, dull, small,
            // angle. For example, an id of 3 selects only smallFaceIV. Every case sets all four
            // faces, because a recycled holder may still have another face selected.
            if (trip.getDriverRating() != null) {
                switch (trip.getDriverRating().getRatingId()) {
                    case 1:
                        holder.sadFaceIV.setSelected(true);
                        holder.dullFaceIV.setSelected(false);
                        holder.smallFaceIV.setSelected(false);
                        holder.angleFaceIV.setSelected(false);
                        break;
                    case 2:
                        holder.sadFaceIV.setSelected(false);
                        holder.dullFaceIV.setSelected(true);
                        holder.smallFaceIV.setSelected(false);
                        holder.angleFaceIV.setSelected(false);
                        break;
                    case 3:
                        holder.sadFaceIV.setSelected(false);
                        holder.dullFaceIV.setSelected(false);
                        holder.smallFaceIV.setSelected(true);
                        holder.angleFaceIV.setSelected(false);
                        break;
                    case 4:
                        holder.sadFaceIV.setSelected(false);
                        holder.dullFaceIV.setSelected(false);
                        holder.smallFaceIV.setSelected(false);
                        holder.angleFaceIV.setSelected(true);
                        break;
                    // Any id outside 1 to 4 clears every face, the same as having no rating at
                    // all.
                    default:
                        holder.sadFaceIV.setSelected(false);
                        holder.dullFaceIV.setSelected(false);
                        holder.smallFaceIV.setSelected(false);
                        holder.angleFaceIV.setSelected(false);
                        break;
                }
            } else {
                holder.sadFaceIV.setSelected(false);
                holder.dullFaceIV.setSelected(false);
                holder.smallFaceIV.setSelected(false);
                holder.angleFaceIV.setSelected(false);
            }

        } else {
            // Trips that are neither canceled nor completed show neither the badge nor the rating
            // section.
            holder.canceledIcon.setVisibility(View.GONE);
            holder.driverRatingMainLayout.setVisibility(View.GONE);
        }

        // The Addr returned for the pickup address is used for display. A non-null, non-empty
        // nickname is preferred over the address description. The drop-off address below follows
        // the same rule.
        Addr adrPU = GlobalFunctionManager.isAddressIsFavoriteAddress(trip.getAddrPu());
        if (adrPU.getAddressNickName() != null && adrPU.getAddressNickName().length() != 0) {
            holder.fromAddress.setText(adrPU.getAddressNickName());
        } else {
            holder.fromAddress.setText(adrPU.getAddressDescription());
        }

        Addr adrDO = GlobalFunctionManager.isAddressIsFavoriteAddress(trip.getAddrDo());
        if (adrDO.getAddressNickName() != null && adrDO.getAddressNickName().length() != 0) {
            holder.toAddress.setText(adrDO.getAddressNickName());
        } else {
            holder.toAddress.setText(adrDO.getAddressDescription());
        }

        // The date text is built by FormatManager from both the trip's date and its time.
        holder.tripDate.setText(FormatManager.formatToDate(ctx, trip.getTripDate(), trip.getTripTime()));

        // The click listener is set again on every bind so that it captures the trip now shown,
        // not the one this holder showed before. The instanceof check means clicks do nothing when
        // the context is not a MyTripsActivity.
        holder.itemView.setOnClickListener(view -> {
            if (ctx instanceof MyTripsActivity) {
                ((MyTripsActivity) ctx).onTripClicked(trip);
            }
        });
    }

    /**
     * Must read the same list as onBindViewHolder, or positions would index past the end of the
     * bound list.
     */
    @Override
    public int getItemCount() {
        if (isItPastTrip) {
            return DataManager.getInstance().pastTripList.size();
        } else {
            return DataManager.getInstance().futureTripList.size();
        }
    }

    /**
     * Inner, not static, because it needs the adapter's ctx to read strings and build its option
     * buttons.
     */
    class SingleTripViewHolder extends RecyclerView.ViewHolder {

        protected TextView fromAddress;
        protected TextView toAddress;
        protected TextView tripDate;
        protected Integer tag;
        LinearLayout tripOptionsLayout;

        //Canceled layout
        protected TextView canceledIcon;
        ConstraintLayout driverRatingLayout;
        LinearLayout driverRatingMainLayout;
        protected TextView driverNameTextView;
        protected ImageView sadFaceIV;
        protected ImageView dullFaceIV;
        protected ImageView smallFaceIV;
        protected ImageView angleFaceIV;

        //OptionButtons
        OptionButton showMyCarBtn;
        OptionButton puInstructionBtn;
        OptionButton payForRideBtn;
        OptionButton tipsAndTollsBtn;
        OptionButton readyToGoBtn;
        OptionButton cancelTripBtn;

        public SingleTripViewHolder(View view) {
            super(view);
            fromAddress = view.findViewById(R.id.from_address);
            toAddress = view.findViewById(R.id.to_address);
            tripDate = view.findViewById(R.id.trip_date);
            tripOptionsLayout = view.findViewById(R.id.trip_options_layout);

            canceledIcon = view.findViewById(R.id.canceled_icon);
            driverRatingLayout = view.findViewById(R.id.driver_rating_layout);
            driverRatingMainLayout = view.findViewById(R.id.driver_rating_main_layout);
            driverNameTextView = view.findViewById(R.id.driver_name_text_view);
            sadFaceIV = view.findViewById(R.id.sad_faceIV);
            dullFaceIV = view.findViewById(R.id.dull_faceIV);
            smallFaceIV = view.findViewById(R.id.small_faceIV);
            angleFaceIV = view.findViewById(R.id.angle_faceIV);

            // The theme wrapper gives each OptionButton the option_button style. The buttons are
            // created once per holder and only placed in tripOptionsLayout later, by
            // updateOptions.
            ContextThemeWrapper styledContext = new ContextThemeWrapper(ctx, R.style.option_button);

            showMyCarBtn = new OptionButton(styledContext, ctx.getResources().getString(R.string.show_my_car_caps));
            puInstructionBtn = new OptionButton(styledContext, ctx.getResources().getString(R.string.pickup_instructions));
            payForRideBtn = new OptionButton(styledContext, ctx.getResources().getString(R.string.pay_for_ride));
            tipsAndTollsBtn = new OptionButton(styledContext, ctx.getResources().getString(R.string.add_tip_others));
            readyToGoBtn = new OptionButton(styledContext, ctx.getResources().getString(R.string.ready_to_go));
            cancelTripBtn = new OptionButton(styledContext, ctx.getResources().getString(R.string.cancel_caps));
            // Only the cancel button gets a different, red background.
            cancelTripBtn.setBackground(ContextCompat.getDrawable(ctx, R.drawable.red_rounded_corners));
        }

        /**
         * Each present option detaches its button from whatever parent it has and appends it
         * again. Android refuses to add a view that already has a parent, and re-appending makes
         * the on-screen order follow the order of the checks below, not the order of the array.
         * For example, options {"CancelTrip", "CarLocation"} show the car button first and the
         * cancel button last. Absent options have their button removed, and removing a button that
         * is not in the layout changes nothing.
         */
        public void updateOptions(Trip trip, int position) {

            // Shows one button per option the trip offers and removes the rest
            if (trip.getTripOptions() != null && trip.getTripOptions().length > 0) {

                if (Arrays.asList(trip.getTripOptions()).contains("CarLocation")) {
                    if (showMyCarBtn.getParent() != null)
                        ((ViewGroup) showMyCarBtn.getParent()).removeView(showMyCarBtn);
                    tripOptionsLayout.addView(showMyCarBtn);
                    showMyCarBtn.invalidate();
                    // Listeners are reassigned on each update so that they act on this trip even
                    // when the holder has been reused.
                    showMyCarBtn.setOnClickListener(view -> ((MyTripsActivity) ctx).showMyCarClick(trip));
                } else {
                    tripOptionsLayout.removeView(showMyCarBtn);
                }

                if (Arrays.asList(trip.getTripOptions()).contains("PickUpInstructions")) {
                    if (puInstructionBtn.getParent() != null)
                        ((ViewGroup) puInstructionBtn.getParent()).removeView(puInstructionBtn);
                    tripOptionsLayout.addView(puInstructionBtn);
                    puInstructionBtn.invalidate();
                    puInstructionBtn.setOnClickListener(view -> {
                        if (ctx instanceof MyTripsActivity) {
                            ((MyTripsActivity) ctx).showInstructionsClick(trip);
                        }
                    });
                } else {
                    tripOptionsLayout.removeView(puInstructionBtn);
                }

                if (Arrays.asList(trip.getTripOptions()).contains("CustArrived")) {
                    if (readyToGoBtn.getParent() != null)
                        ((ViewGroup) readyToGoBtn.getParent()).removeView(readyToGoBtn);
                    tripOptionsLayout.addView(readyToGoBtn);
                    readyToGoBtn.invalidate();
                    readyToGoBtn.setOnClickListener(view -> {
                        if (ctx instanceof MyTripsActivity) {
                            ((MyTripsActivity) ctx).readyToGoClick(trip);
                        }
                    });
                } else {
                    tripOptionsLayout.removeView(readyToGoBtn);
                }

                if (Arrays.asList(trip.getTripOptions()).contains("ExtraCharge")) {
                    if (tipsAndTollsBtn.getParent() != null)
                        ((ViewGroup) tipsAndTollsBtn.getParent()).removeView(tipsAndTollsBtn);
                    tripOptionsLayout.addView(tipsAndTollsBtn);
                    tipsAndTollsBtn.invalidate();
                    tipsAndTollsBtn.setOnClickListener(view -> {
                        if (ctx instanceof MyTripsActivity) {
                            ((MyTripsActivity) ctx).addTipAndOtherClick(trip);
                        }
                    });
                } else {
                    tripOptionsLayout.removeView(tipsAndTollsBtn);
                }

                if (Arrays.asList(trip.getTripOptions()).contains("PrepayTrip")) {
                    if (payForRideBtn.getParent() != null)
                        ((ViewGroup) payForRideBtn.getParent()).removeView(payForRideBtn);
                    tripOptionsLayout.addView(payForRideBtn);
                    payForRideBtn.invalidate();
                    payForRideBtn.setOnClickListener(view -> {
                        if (ctx instanceof MyTripsActivity) {
                            ((MyTripsActivity) ctx).payForRideClick(trip);
                        }
                    });
                } else {
                    tripOptionsLayout.removeView(payForRideBtn);
                }

                // The cancel check runs last, so when it is offered the cancel button is always
                // the final button in the row.
                if (Arrays.asList(trip.getTripOptions()).contains("CancelTrip")) {
                    if (cancelTripBtn.getParent() != null)
                        ((ViewGroup) cancelTripBtn.getParent()).removeView(cancelTripBtn);
                    tripOptionsLayout.addView(cancelTripBtn);
                    cancelTripBtn.invalidate();
                    cancelTripBtn.setOnClickListener(view -> {
                        if (ctx instanceof MyTripsActivity) {
                            ((MyTripsActivity) ctx).cancelTripClickListener(trip);
                        }
                    });
                } else {
                    tripOptionsLayout.removeView(cancelTripBtn);
                }

            } else {
                // A null or empty option array clears the row entirely, including any buttons left
                // by a previously bound trip.
                tripOptionsLayout.removeAllViews();
            }
        }
    }

    /**
     * Callbacks for the actions in a trip row, each taking the trip involved. The adapter calls
     * methods with these same names directly on MyTripsActivity, casting ctx.
     */
    public interface OnTripClickListener {
        void onTripClicked(Trip trip);

        void showMyCarClick(Trip trip);

        void showInstructionsClick(Trip trip);

        void readyToGoClick(Trip trip);

        void payForRideClick(Trip trip);

        void addTipAndOtherClick(Trip trip);

        void cancelTripClickListener(Trip trip);

        void addTripToFavorite(Trip trip);

        void bookTripAgain(Trip trip);

        void rateMyDriverClick(Trip trip);
    }
}
