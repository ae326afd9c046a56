/*
 * Shows one booked trip: fare, driver or car class, pickup and drop-off, date, car capacity,
 * reward program, car cash, tolls text, status badge, driver-rating faces, and a column of action
 * buttons built from the trip's option strings. The trip arrives through newInstance as a
 * serialized argument, onCreate reads it back, and onCreateView inflates the layout and calls
 * initViews, which binds every view and then renders through updateTripDetails. Rendering runs
 * displayData first and then updateTripOptionsButtons. Button and rating clicks are forwarded to
 * the host activity, which each handler casts to MyTripsActivity.
 */
package com.norlazo.clientLibrary.Booking.Fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.norlazo.clientLibrary.CustomedViews.DoubleClickTextView;
import com.norlazo.clientLibrary.Managers.FormatManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.Addr;
import com.norlazo.clientLibrary.Modules.RewardProgram;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.MyTrips.MyTripsActivity;
import com.norlazo.clientLibrary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class TripDetailsFragment extends Fragment {
    //UI
    public View mainView;
    TextView priceTv;
    TextView priceTvNoDriver;
    ImageView carImage;
    ImageView carImageNoDriver;
    TextView carTypeTv;
    TextView carTypeTvNoDriver;
    ImageView rewardProgramIcon;
    TextView suitcaseText;
    TextView wheelchairText;
    TextView driverName;
    ImageView driverImg;
    private TextView dateTv;
    private TextView pickupTv;
    private TextView dropoffTv;
    private TextView tripNoTv;
    /**
     * Child 0 holds the driver name, photo and car block, and child 1 holds the car-only block
     * used when the trip has no driver; displayData picks one per render.
     */
    ViewSwitcher carImgViewSwitcher;
    TextView tripStatusLabel;
    private TextView carCashTextView;
    private TextView rewardProgramTextView;
    private TextView tollsText;
    ConstraintLayout carCashLayout;
    private TextView capacityText;
    protected LinearLayout wheelchairLayout;
    private TextView itineraryMessageTv;
    //rating
    ConstraintLayout driverRatingMainLayout;
    ImageView sadFaceIV;
    ImageView dullFaceIV;
    ImageView smallFaceIV;
    ImageView angleFaceIV;

    //Trip
    protected Trip currentTrip = new Trip();

    /**
     * Container for the action buttons, emptied and refilled on each updateTripOptionsButtons
     * call.
     */
    protected LinearLayout tripDetailsActionsLayout;

    /**
     * Each constant carries a localization key that createOptionButton resolves to the button
     * label; driverRating has an empty key because it is only sent when the rating area is tapped
     * and never becomes a button.
     */
    public enum ButtonOptionType {
        showMyCar("show_my_car"),
        pickUpInstruction("pickup_instructions"),
        payForRide("pay_for_ride"),
        tipAndToll("add_tip_and_others"),
        cancelTrip("cancel_trip"),
        readyToGo("ready_to_go"),
        bookAgain("book_again"),
        saveToFavorite("save_as_favorite"),
        driverRating("");

        private final String buttonTextKey;

        ButtonOptionType(String buttonTextKey) {
            this.buttonTextKey = buttonTextKey;
        }

        /**
         * Returns the raw key, not display text;
         * GlobalFunctionManager.LocalizationManger.getStringIdFromKey turns it into the visible
         * label.
         */
        public String getButtonText() {
            return buttonTextKey;
        }
    }

    /**
     * Stores the trip under the "trip" key, which onCreate reads back, so the trip is restored
     * when the system recreates the fragment.
     */
    public static TripDetailsFragment newInstance(Trip trip) {
        TripDetailsFragment fragment = new TripDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("trip", trip);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, currentTrip keeps its default empty Trip rather than becoming null.
        if (getArguments() != null) {
            this.currentTrip = (Trip) getArguments().getSerializable("trip");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.activity_trip_details, container, false);
        this.mainView = v;
        // initViews also performs the first render, so the view is filled before it is returned.
        initViews(v);
        return v;
    }

    public void initViews(View v) {
        // When the fragment has no context, nothing is bound and nothing is rendered, but
        // onCreateView still returns the inflated view.
        if (getContext() == null || getContext().getResources() == null) {
            return;
        }
        carImgViewSwitcher = v.findViewById(R.id.car_img_view_switcher);
        driverName = v.findViewById(R.id.driver_name);
        driverImg = v.findViewById(R.id.driver_img);
        carTypeTv = v.findViewById(R.id.car_type_tv);
        carImage = v.findViewById(R.id.car_type_image);
        priceTv = v.findViewById(R.id.price_tv);
        carTypeTvNoDriver = v.findViewById(R.id.car_type_tv_no_driver);
        carImageNoDriver = v.findViewById(R.id.car_type_image_no_driver);
        priceTvNoDriver = v.findViewById(R.id.price_tv_no_driver);
        tripNoTv = v.findViewById(R.id.trip_no_tv);
        pickupTv = v.findViewById(R.id.pickup_tv);
        dropoffTv = v.findViewById(R.id.dropoff_tv);
        dateTv = v.findViewById(R.id.date_tv);
        tripStatusLabel = v.findViewById(R.id.trip_status_label);
        rewardProgramIcon = v.findViewById(R.id.reward_program_icon);
        rewardProgramTextView = (TextView) v.findViewById(R.id.reward_program_text_view);
        carCashTextView = (TextView) v.findViewById(R.id.car_cash_text_view);
        carCashLayout = v.findViewById(R.id.car_cash_layout);
        capacityText = v.findViewById(R.id.capacity_text);
        suitcaseText = v.findViewById(R.id.suitcase_text);
        wheelchairLayout = v.findViewById(R.id.wheelchair_layout);
        wheelchairText = v.findViewById(R.id.wheelchair_text);
        itineraryMessageTv = v.findViewById(R.id.itineraryMessageTv);
        tollsText = v.findViewById(R.id.tolls_text);
        //Rating
        driverRatingMainLayout = v.findViewById(R.id.driver_rating_main_layout);
        sadFaceIV = v.findViewById(R.id.sad_faceIV);
        dullFaceIV = v.findViewById(R.id.dull_faceIV);
        smallFaceIV = v.findViewById(R.id.small_faceIV);
        angleFaceIV = v.findViewById(R.id.angle_faceIV);
        //bottom button group
        tripDetailsActionsLayout = v.findViewById(R.id.trip_details_actions_layout);

        // Runs only after every view reference above is assigned, because displayData and
        // updateTripOptionsButtons use them without null checks.
        updateTripDetails();
    }

    /**
     * Only replaces the trip; the screen keeps the old data until updateTripDetails is called. The
     * arguments still hold the earlier trip, so a recreated fragment shows that one.
     */
    public void setTrip(Trip currentTrip) {
        this.currentTrip = currentTrip;
    }

    /**
     * Safe to call repeatedly: the text fields are overwritten and the button container is cleared
     * before new buttons are added.
     */
    public void updateTripDetails() {
        displayData();
        updateTripOptionsButtons();
    }

    @SuppressLint({"SetTextI18n", "CheckResult"})
    private void displayData() {
        if (getContext() == null || getContext().getResources() == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        double amount = currentTrip.getFare().getTotal();
        // Locale.ENGLISH forces a dot as the decimal separator whatever the device locale, e.g. a
        // total of 12.5 becomes "12.50" and then the dollar_sign string, a space, and "12.50".
        String s = String.format(Locale.ENGLISH, "%.2f", amount);
        String strTotal = getResources().getString(R.string.dollar_sign) + " " + s;

        // Region driver image, name & car class
        if (currentTrip.getDriver() != null) {
            // Driver branch: shows the driver's full name and photo together with the car class
            // image, description and price.
            carImgViewSwitcher.setDisplayedChild(0);
            driverName.setText(currentTrip.getDriver().getFirstName() + " " + currentTrip.getDriver().getLastName());
            // The photo is loaded only for a non-empty URL; otherwise driverImg keeps whatever
            // image it already had.
            if (currentTrip.getDriver().getPictureUrl() != null && currentTrip.getDriver().getPictureUrl().length() > 0) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.default_profile_image);
                // Crops the photo to fill the view and then rounds its corners by 6dp converted to
                // pixels for the current screen density.
                requestOptions.transforms(new CenterCrop(),
                        new RoundedCorners(GlobalFunctionManager.dp2px(getContext().getResources(), 6)));
                Glide.with(getContext())
                        .setDefaultRequestOptions(requestOptions)
                        .load(currentTrip.getDriver().getPictureUrl())
                        .into(driverImg);
            }
            String carClassChosenImage = currentTrip.getCar().getCarClassPictureUrl();
            if (carClassChosenImage != null && !carClassChosenImage.isEmpty()) {
                Glide.with(this).load(carClassChosenImage).into(carImage);
            }
            carTypeTv.setText(currentTrip.getCar().getCarClassDesc());
            priceTv.setText(strTotal);
        } else {
            // No-driver branch fills the second switcher child with the same car and price data.
            carImgViewSwitcher.setDisplayedChild(1);
            String carClassChosenImage = currentTrip.getCar().getCarClassPictureUrl();
            if (carClassChosenImage != null && !carClassChosenImage.isEmpty()) {
                Glide.with(this).load(carClassChosenImage).into(carImageNoDriver);
            }
            carTypeTvNoDriver.setText(currentTrip.getCar().getCarClassDesc());
            priceTvNoDriver.setText(strTotal);
        }
        //End region driver image,name & car class

        String strTripId = "" + currentTrip.getTripId();
        tripNoTv.setText(strTripId);

        // The lookup result replaces the raw address: a non-empty nickname wins, otherwise the
        // address description is shown. Its getters are called directly, so the lookup must return
        // an object. The same rule runs again below for the drop-off address.
        Addr addressIsFavorite = GlobalFunctionManager.isAddressIsFavoriteAddress(currentTrip.getAddrPu());
        if (addressIsFavorite.getAddressNickName() != null &&
                addressIsFavorite.getAddressNickName().length() != 0) {
            pickupTv.setText(addressIsFavorite.getAddressNickName());
        } else {
            pickupTv.setText(addressIsFavorite.getAddressDescription());
        }

        addressIsFavorite = GlobalFunctionManager.isAddressIsFavoriteAddress(currentTrip.getAddrDo());
        if (addressIsFavorite.getAddressNickName() != null &&
                addressIsFavorite.getAddressNickName().length() != 0) {
            dropoffTv.setText(addressIsFavorite.getAddressNickName());
        } else {
            dropoffTv.setText(addressIsFavorite.getAddressDescription());
        }

        // The date text is built from both the trip date and the trip time.
        dateTv.setText(FormatManager.formatToDate(getActivity(), currentTrip.getTripDate(), currentTrip.getTripTime()));

        String passengersDescription = currentTrip.getCar().getMaxPassengers() + " " + getContext().getResources().getString(R.string.people);
        capacityText.setText(passengersDescription);

        String luggageDescription = currentTrip.getCar().getMaxLuggage() + " " + getContext().getResources().getString(R.string.luggage);
        suitcaseText.setText(luggageDescription);

        itineraryMessageTv.setText(currentTrip.getItineraryMessage());

        // A car with zero wheelchair places hides the whole row; otherwise the count is shown with
        // the label, e.g. 2 gives "2" plus the wheelchair string.
        if (currentTrip.getCar().getMaxWeelchairs() == 0) {
            wheelchairLayout.setVisibility(View.GONE);
        } else {
            String wheelchairDescription = currentTrip.getCar().getMaxWeelchairs() + " " + getContext().getResources().getString(R.string.wheelchair);
            wheelchairText.setText(wheelchairDescription);
            wheelchairLayout.setVisibility(View.VISIBLE);
        }

        // A null reward program id is looked up as 0, and getName is then called on the result, so
        // the lookup must return a non-null program.
        RewardProgram rewardProgram = GlobalFunctionManager.getRewardProgramFromListById(currentTrip.getCust().getRewardProgramId() != null ? currentTrip.getCust().getRewardProgramId() : 0);
        // The reward row is shown when either a program name or a member number exists, and hidden
        // only when both are missing.
        if (rewardProgram.getName() != null || currentTrip.getCust().getRewardProgramMember() != null) {
            StringBuilder rewardProgramText = new StringBuilder();
            if (rewardProgram.getName() != null) {
                rewardProgramText.append(rewardProgram.getName());
            }

            if (currentTrip.getCust().getRewardProgramMember() != null) {
                // The comma goes in only when a name came first, e.g. a program name and member
                // 123 give the name, ", ", the id string, a space and "123", while a member alone
                // gives the id string, a space and "123".
                rewardProgramText.append(rewardProgramText.length() > 0 ? ", " : "");
                rewardProgramText.append(getContext().getResources().getString(R.string.id));
                rewardProgramText.append(" ");
                rewardProgramText.append(currentTrip.getCust().getRewardProgramMember());
            }

            rewardProgramTextView.setText(rewardProgramText.toString());
            rewardProgramIcon.setVisibility(View.VISIBLE);
            rewardProgramTextView.setVisibility(View.VISIBLE);
        } else {
            rewardProgramIcon.setVisibility(View.GONE);
            rewardProgramTextView.setVisibility(View.GONE);
        }

        // The car cash row appears only for a positive amount; zero or a negative value hides it.
        if (currentTrip.getFare().getCarCashAmt() > 0) {
            carCashTextView.setText(currentTrip.getFare().getCarCashDescription());
            carCashLayout.setVisibility(View.VISIBLE);
        } else {
            carCashLayout.setVisibility(View.GONE);
        }

        tollsText.setText(currentTrip.getFare().getPriceQuotesIncludes());

        // The status is compared with the exact string "Canceled", and this check runs before
        // isCompleted, so a canceled trip always shows the red badge and never the rating area.
        if (currentTrip.getTripStatus() != null && currentTrip.getTripStatus().equals("Canceled")) {
            tripStatusLabel.setVisibility(View.VISIBLE);
            tripStatusLabel.setText(getContext().getResources().getString(R.string.canceled_caps));
            tripStatusLabel.setTextColor(getContext().getResources().getColor(R.color.white));
            tripStatusLabel.setBackground(getContext().getResources().getDrawable(R.drawable.drop_off_red_color_rounded_corners_4dp));

            driverRatingMainLayout.setVisibility(View.GONE);
        } else if (currentTrip.isCompleted()) {
            tripStatusLabel.setVisibility(View.VISIBLE);
            tripStatusLabel.setText(getContext().getResources().getString(R.string.completed_caps));
            tripStatusLabel.setTextColor(getContext().getResources().getColor(R.color.dark_gray));
            tripStatusLabel.setBackground(getContext().getResources().getDrawable(R.drawable.order_green_color_rounded_corners_dark_gray_stroke));
            driverRatingMainLayout.setVisibility(View.VISIBLE);
            // Tapping the rating area sends driverRating to the host activity, which must be a
            // MyTripsActivity for the cast to succeed.
            driverRatingMainLayout.setOnClickListener(v -> ((MyTripsActivity) getActivity()).tripDetailsButtonClick(ButtonOptionType.driverRating));

            // With no rating on the trip, the four faces keep whatever selected state they already
            // had.
            if (currentTrip.getDriverRating() != null) {
                // Rating ids 1 to 4 each select exactly one face, from sad to the highest; any
                // other id clears all four.
                switch (currentTrip.getDriverRating().getRatingId()) {

                    case 1:
                        sadFaceIV.setSelected(true);
                        dullFaceIV.setSelected(false);
                        smallFaceIV.setSelected(false);
                        angleFaceIV.setSelected(false);
                        break;
                    case 2:
                        sadFaceIV.setSelected(false);
                        dullFaceIV.setSelected(true);
                        smallFaceIV.setSelected(false);
                        angleFaceIV.setSelected(false);
                        break;
                    case 3:
                        sadFaceIV.setSelected(false);
                        dullFaceIV.setSelected(false);
                        smallFaceIV.setSelected(true);
                        angleFaceIV.setSelected(false);
                        break;
                    case 4:
                        sadFaceIV.setSelected(false);
                        dullFaceIV.setSelected(false);
                        smallFaceIV.setSelected(false);
                        angleFaceIV.setSelected(true);
                        break;
                    default:
                        sadFaceIV.setSelected(false);
                        dullFaceIV.setSelected(false);
                        smallFaceIV.setSelected(false);
                        angleFaceIV.setSelected(false);
                        break;
                }
            }
        } else {
            // Trips that are neither canceled nor completed show no badge and no rating area.
            tripStatusLabel.setVisibility(View.GONE);
            driverRatingMainLayout.setVisibility(View.GONE);
        }
    }

    public void updateTripOptionsButtons() {
        if (getContext() == null || getContext().getResources() == null) {
            return;
        }
        ArrayList<View> tripOptionsViewsArray = new ArrayList<>();

        // Each known option string adds one button, unknown strings are skipped, and a repeated
        // string adds a second button with the same view id.
        if (currentTrip.getTripOptions().length > 0) {
            for (int i = 0; i < currentTrip.getTripOptions().length; i++) {
                switch (currentTrip.getTripOptions()[i]) {
                    case "CancelTrip":
                        // The second argument is a sort weight, where lower weights sit higher in
                        // the column; it is stored as the view tag for the sort below.
                        tripOptionsViewsArray.add(createOptionButton(ButtonOptionType.cancelTrip, 5, R.id.cancel_trip_button));
                        break;
                    case "RecentTrip":
                        tripOptionsViewsArray.add(createOptionButton(ButtonOptionType.saveToFavorite, 4, R.id.recent_trip_button));
                        break;
                    case "CopyTrip":
                        tripOptionsViewsArray.add(createOptionButton(ButtonOptionType.bookAgain, 3, R.id.copy_trip_button));
                        break;
                    case "ExtraCharge":
                        // ExtraCharge and PrepayTrip share weight 2, so their relative order comes
                        // from the order of the options array.
                        tripOptionsViewsArray.add(createOptionButton(ButtonOptionType.tipAndToll, 2, R.id.extra_charge_button));
                        break;
                    case "PrepayTrip":
                        tripOptionsViewsArray.add(createOptionButton(ButtonOptionType.payForRide, 2, R.id.prepay_trip_button));
                        break;
                    case "PickUpInstructions":
                        tripOptionsViewsArray.add(createOptionButton(ButtonOptionType.pickUpInstruction, 1, R.id.pick_up_instructions_button));
                        break;
                    case "CustArrived":
                        tripOptionsViewsArray.add(createOptionButton(ButtonOptionType.readyToGo, 1, R.id.cust_arrived_button));
                        break;
                    case "CarLocation":
                        tripOptionsViewsArray.add(createOptionButton(ButtonOptionType.showMyCar, 1, R.id.car_location_button));
                        break;
                }
            }

            // Orders buttons by their Integer tags, and Collections.sort is stable, so equal
            // weights keep their array order. For example, options CancelTrip, CarLocation and
            // CopyTrip get tags 5, 1 and 3 and end up as CarLocation, CopyTrip, CancelTrip.
            Collections.sort(tripOptionsViewsArray, (o1, o2) -> Integer.compare((Integer) o1.getTag(), (Integer) o2.getTag()));
        }

        // Clearing first keeps buttons from piling up across repeated renders; when the trip has
        // no options, the container is simply left empty.
        tripDetailsActionsLayout.removeAllViews();
        if (tripOptionsViewsArray.size() > 0) {
            for (int i = 0; i < tripOptionsViewsArray.size(); i++) {
                tripDetailsActionsLayout.addView(tripOptionsViewsArray.get(i), i);
            }
        }
    }

    /**
     * Builds one full-width button 38dp tall with 4dp top and bottom margins. It returns null when
     * there is no context, but updateTripOptionsButtons checks the context before calling it.
     */
    protected TextView createOptionButton(final ButtonOptionType buttonOptionType, int sortOrder, int id) {
        if (getContext() == null || getContext().getResources() == null) {
            return null;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                GlobalFunctionManager.dp2px(getContext().getResources(), 38));
        layoutParams.setMargins(0, GlobalFunctionManager.dp2px(getContext().getResources(), 4), 0,
                GlobalFunctionManager.dp2px(getContext().getResources(), 4));
        TextView optionButton = new DoubleClickTextView(getContext());
        optionButton.setLayoutParams(layoutParams);
        // The typeface is loaded from the assets folder each time a button is created.
        final Typeface mTypeFace = Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf");
        optionButton.setTypeface(mTypeFace);
        optionButton.setAllCaps(true);
        // Only the cancel button gets the red background; every other option uses the blue one.
        optionButton.setBackground(buttonOptionType.equals(ButtonOptionType.cancelTrip) ?
                getContext().getResources().getDrawable(R.drawable.drop_off_red_color_rounded_corners) :
                getContext().getResources().getDrawable(R.drawable.pick_up_blue_color_rounded_corners));
        optionButton.setTextColor(getContext().getResources().getColor(R.color.white));
        optionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        optionButton.setGravity(Gravity.CENTER);
        // The tag is autoboxed to an Integer, which the comparator in updateTripOptionsButtons
        // casts back to compare weights.
        optionButton.setTag(sortOrder);
        optionButton.setId(id);
        // The label comes from the enum's localization key, so each button's text follows the
        // app's localized strings.
        optionButton.setText(GlobalFunctionManager.LocalizationManger.getStringIdFromKey(getContext(),
                buttonOptionType.getButtonText()));
        optionButton.setOnClickListener(view -> optionButtonClickListner(buttonOptionType));
        return optionButton;
    }

    /**
     * Clicks that arrive after the fragment is detached are ignored; otherwise the button type is
     * passed to MyTripsActivity to handle.
     */
    private void optionButtonClickListner(ButtonOptionType buttonOptionType) {
        if(getActivity() != null){
            ((MyTripsActivity) getActivity()).tripDetailsButtonClick(buttonOptionType);
        }
    }
}
