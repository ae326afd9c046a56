/*
 * Shows a full-screen page for one in-app notification held in the shared DataManager and lets the
 * user act on it. onCreate reads the notification's type and dispatches to one handler per type.
 * Each handler inflates its own layout, fills it from the notification's trip, and hides option
 * buttons whose option name is missing. The "ready to go" and "show me my car" buttons start
 * ConnectionManager requests whose replies come back through connectionManagerDidReceiveResponse.
 * Those replies lead to the show-my-car screen, to terminal selection, or to an error dialog; a
 * confirmed terminal choice loops back into the car-location request through onActivityResult.
 */
package com.norlazo.clientLibrary.AppNotifi;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.CarAndPaymentSelection.Fragments.RideDetailsFragment;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.CustArrivedJSONParser;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.CustArrived;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Activities.MapActivity;
import com.norlazo.clientLibrary.TripCreator.Activities.TerminalSelectionActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class AppNotifyActivity extends BaseActivity implements ConnectionManagerDelegate
{
    /**
     * Request code for the terminal-selection screen, matched again in onActivityResult to
     * continue with the car-location request.
     */
    int TERMINAL_SELECTION_REQUEST_CODE = 100;

    private ImageView  previewIconImageView;

    private TextView  nameTextView;
    private TextView  messageTextView;
    private TextView  toolBarTextView;

    /**
     * Replaced by the notification's trip in every handler except the web-page one, where it keeps
     * this empty default. Button actions and network calls read the trip ID from here rather than
     * from DataManager.appNotifyObject, because onCreate clears that shared object right after
     * dispatch.
     */
    private Trip appNotifyTripObject = new Trip();
    /**
     * Root of the most recently inflated type-specific layout; each handler assigns it, fills it,
     * then attaches it as its last step.
     */
    private View childView;
    private ImageView coverImageImageView;
    private FrameLayout rideDetailsContainer;
    private FrameLayout appNotifyContainer;
    /**
     * The collapsible ride-details panel and its label are set only by the on-location handler, so
     * the preview and animation methods below assume that handler ran first.
     */
    private ConstraintLayout rideDetailsLayout;
    private View rideDetailsLabelBackground;
    private ConstraintLayout pageMainLayout;


    /**
     * Maps each header picture to its drawable; setBasicInformation reads imageRecourse to paint
     * the cover image. Several notification types share an entry: both airport-live types use
     * airportLiveCar, and both city-live types use cityLive.
     */
    public enum PageMainImage
    {
        airPortStandByImage(R.drawable.airport_stand_by),airportLiveCar(R.drawable.airport_live_car),cityTooEarly(R.drawable.city_too_early),
        cityLive(R.drawable.city_live),onLocation(R.drawable.on_location);

        private final int imageRecourse;
        PageMainImage(int imageRecourse)
        {
            this.imageRecourse = imageRecourse;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_notifi);


        // Sets the map screen's static pick-up animation flag before any notification content is
        // built.
        MapActivity.startPickUpAnimation = true;
        // Views must be bound before dispatch, because every handler writes into the cover image,
        // greeting and container fields.
        initViews();

        // If the shared notification or its type is null, no handler runs and the page stays on
        // the bare layout from initViews.
        if(DataManager.getInstance().appNotifyObject != null && DataManager.getInstance().appNotifyObject.getAppNotifyType() != null)
            handleAppNotifyType(DataManager.getInstance().appNotifyObject.getAppNotifyType());

        // Cleared only after dispatch, since every handler reads the title, options, trip, message
        // and URL synchronously from this object. Anything a later click needs has already been
        // copied into appNotifyTripObject or into view listeners.
        DataManager.getInstance().appNotifyObject = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TERMINAL_SELECTION_REQUEST_CODE)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // A RESULT_OK from terminal selection continues the arrival flow by asking for the
                // car location; any other result, or another request code, leaves the page as it
                // is.
                makeCarLocationByTripCall(false);
            }
        }
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed()
    {

    }

    private void initViews()
    {
        coverImageImageView = findViewById(R.id.img_iv);
        toolBarTextView = findViewById(R.id.toolbar_text);
        appNotifyContainer = findViewById(R.id.frame_layout);
        nameTextView = findViewById(R.id.name_text_view);
        messageTextView = findViewById(R.id.message_text_view);
        pageMainLayout = findViewById(R.id.main_layout);

        // The toolbar home button closes this page; with back navigation disabled, this and the
        // book-again button are the only ways to leave.
        findViewById(R.id.home_btn).setOnClickListener(v -> finish());
    }

    private void handleAppNotifyType(String appNotifyType)
    {
        if(appNotifyType == null)
            return;

        // The title is set before the switch, so even an unknown type writes it briefly before
        // finish() runs.
        toolBarTextView.setText(DataManager.getInstance().appNotifyObject.getTitle());

        // Type names are matched exactly and case-sensitively; for example "citylive" falls
        // through to default and closes the page.
        switch (appNotifyType)
        {
            case "AirportStandBy":
                handleAirportStandByNotifyType();
                break;
            case "AirportLive":
                handleAirportLiveNotifyType();
                break;
            case "AirportLiveCar":
                handleAirportLiveCarNotifyType();
                break;
            case "CityTooEarly":
                handleCityTooEarlyNotifyType();
                break;
            case "CityLive":
                handleCityLiveNotifyType();
                break;
            case "CityLiveCar":
                handleCityLiveCarNotifyType();
                break;
            case "OnLocation":
                handleOnLocationNotifyType();
                break;
            case "Message":
                handleMessageNotifyType();
                break;
            case "WebPage":
                handleWbPageNotifyType();
                break;
            default: finish();
        }
    }

    /**
     * Airport stand-by page: shows the ready-to-go and book-again buttons, each shown only if its
     * option name is present.
     */
    private void handleAirportStandByNotifyType()
    {
        appNotifyTripObject = DataManager.getInstance().appNotifyObject.getTrip();
        // Uses the trip assigned on the line above; setBasicInformation needs it for the pickup
        // city in the airport welcome text.
        setBasicInformation(PageMainImage.airPortStandByImage,true);

        // Inflated against the container so its layout parameters resolve, but not attached until
        // addView at the end, after the buttons are configured.
        childView = getLayoutInflater().inflate(R.layout.airport_stand_by_layout,appNotifyContainer,false);

        TextView readyToGoButton = childView.findViewById(R.id.ready_to_go_btn);
        readyToGoButton.setOnClickListener(v -> readyToGoButtonClick());
        TextView bookAgainButton = childView.findViewById(R.id.book_again_btn);
        bookAgainButton.setOnClickListener(v -> bookAgainButtonClick());

        // Options act as a whitelist of actions. For example, options ["NewTrip"] hide ready-to-go
        // and keep book-again; options ["CustArrived","NewTrip"] keep both.
        if(!Arrays.asList(DataManager.getInstance().appNotifyObject.getAppNotifyOptions()).contains("CustArrived"))
            readyToGoButton.setVisibility(View.GONE);

        if(!Arrays.asList(DataManager.getInstance().appNotifyObject.getAppNotifyOptions()).contains("NewTrip"))
            bookAgainButton.setVisibility(View.GONE);

        appNotifyContainer.addView(childView);
    }

    /**
     * Live airport page: the show-me-my-car button needs the "CarLocation" option and book-again
     * needs "NewTrip".
     */
    private void handleAirportLiveNotifyType()
    {
        appNotifyTripObject = DataManager.getInstance().appNotifyObject.getTrip();
        setBasicInformation(PageMainImage.airportLiveCar,true);
        childView = getLayoutInflater().inflate(R.layout.airport_live_layout,appNotifyContainer,false);

        TextView showMeMyCarButton = childView.findViewById(R.id.show_me_my_car_btn);
        showMeMyCarButton.setOnClickListener(v -> makeCarLocationByTripCall(false));

        TextView bookAgainButton = childView.findViewById(R.id.book_again_btn);
        bookAgainButton.setOnClickListener(v -> bookAgainButtonClick());

        if(!Arrays.asList(DataManager.getInstance().appNotifyObject.getAppNotifyOptions()).contains("CarLocation"))
            showMeMyCarButton.setVisibility(View.GONE);

        if(!Arrays.asList(DataManager.getInstance().appNotifyObject.getAppNotifyOptions()).contains("NewTrip"))
            bookAgainButton.setVisibility(View.GONE);

        appNotifyContainer.addView(childView);
    }

    /**
     * Airport page with the assigned car: like the live airport page, plus the car location
     * message, driver name, driver photo, car name and car photo.
     */
    private void handleAirportLiveCarNotifyType()
    {
        appNotifyTripObject = DataManager.getInstance().appNotifyObject.getTrip();
        setBasicInformation(PageMainImage.airportLiveCar,true);
        childView = getLayoutInflater().inflate(R.layout.airport_live_car_layout,appNotifyContainer,false);

        TextView showMeMyCarButton = childView.findViewById(R.id.show_me_my_car_btn);
        showMeMyCarButton.setOnClickListener(v -> makeCarLocationByTripCall(false));

        TextView bookAgainButton = childView.findViewById(R.id.book_again_btn);
        bookAgainButton.setOnClickListener(v -> bookAgainButtonClick());

        TextView carInfoMessage = childView.findViewById(R.id.car_info_message);
        carInfoMessage.setText(appNotifyTripObject.getCarLocationMessage());

        TextView driverName = childView.findViewById(R.id.driver_name);
        // Uses the nickname when it is non-empty, otherwise "First Last". With no driver, the
        // layout's own text stays untouched.
        if(appNotifyTripObject.getDriver() != null)
        {
            if(appNotifyTripObject.getDriver().getNickName() != null && appNotifyTripObject.getDriver().getNickName().length() > 0)
                driverName.setText(appNotifyTripObject.getDriver().getNickName());
            else
                driverName.setText(appNotifyTripObject.getDriver().getFirstName() + " " + appNotifyTripObject.getDriver().getLastName());
        }

        ImageView driverImage = childView.findViewById(R.id.driver_profile);
        // The driver photo loads with the default profile image as placeholder and is
        // circle-cropped. An empty string is passed when there is no driver.
        Glide
                .with(AppNotifyActivity.this)
                .load(appNotifyTripObject.getDriver() != null ? appNotifyTripObject.getDriver().getPictureUrl() : "")
                .apply(RequestOptions.placeholderOf(R.drawable.default_profile_image))
                .apply(RequestOptions.circleCropTransform())
                .into(driverImage);

        TextView carName = childView.findViewById(R.id.car_name);
        // Car name is make and model joined by one space, e.g. make "Audi" and model "A4" give
        // "Audi A4".
        carName.setText(appNotifyTripObject.getCar().getCarMake() + " " + appNotifyTripObject.getCar().getCarModel());

        ImageView carImage = childView.findViewById(R.id.car_profile);
        Glide
                .with(AppNotifyActivity.this)
                .load(appNotifyTripObject.getCar().getCarPictureUrl())
                .apply(RequestOptions.placeholderOf(R.drawable.default_car))
                .apply(RequestOptions.circleCropTransform())
                .into(carImage);

        if(!Arrays.asList(DataManager.getInstance().appNotifyObject.getAppNotifyOptions()).contains("CarLocation"))
            showMeMyCarButton.setVisibility(View.GONE);

        if(!Arrays.asList(DataManager.getInstance().appNotifyObject.getAppNotifyOptions()).contains("NewTrip"))
            bookAgainButton.setVisibility(View.GONE);

        appNotifyContainer.addView(childView);
    }

    /**
     * City page for a trip that is too early for live tracking: confirmation text, embedded ride
     * details and an optional book-again button.
     */
    private void handleCityTooEarlyNotifyType()
    {
        appNotifyTripObject = DataManager.getInstance().appNotifyObject.getTrip();
        setBasicInformation(PageMainImage.cityTooEarly,false);
        // Inflated with no parent, unlike the other handlers, so addView below gives the root the
        // container's default layout parameters.
        childView = getLayoutInflater().inflate(R.layout.city_too_early_layout,null);
        TextView messageText = childView.findViewById(R.id.message_text);
        // Two-line message: the reservation-confirmed string, a newline, then the trip's car
        // location message.
        String text = getResources().getString(R.string.reservation_confirmed) + "\n" + appNotifyTripObject.getCarLocationMessage();
        messageText.setText(text);

        TextView bookAgainButton = childView.findViewById(R.id.book_again_btn);
        bookAgainButton.setOnClickListener(v -> bookAgainButtonClick());
        rideDetailsContainer = childView.findViewById(R.id.ride_details_container);
        RideDetailsFragment rideDetailsFragment = new RideDetailsFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the trip as a JSON string under "tripJson" rather than as an
        // object.
        bundle.putString("tripJson",appNotifyTripObject.toJson().toString());
        rideDetailsFragment.setArguments(bundle);
        // The container is still detached at commit time. This works because
        // commitAllowingStateLoss only schedules the transaction, and childView is added to the
        // page later in this same call, before the transaction executes.
        getSupportFragmentManager().beginTransaction()
                .add(rideDetailsContainer.getId(),rideDetailsFragment)
                .commitAllowingStateLoss();

        if(!Arrays.asList(DataManager.getInstance().appNotifyObject.getAppNotifyOptions()).contains("NewTrip"))
            bookAgainButton.setVisibility(View.GONE);

        appNotifyContainer.addView(childView);
    }

    /**
     * City live page: ride details fragment plus show-me-my-car ("CarLocation") and book-again
     * ("NewTrip") buttons.
     */
    private void handleCityLiveNotifyType()
    {
        appNotifyTripObject = DataManager.getInstance().appNotifyObject.getTrip();
        setBasicInformation(PageMainImage.cityLive,false);
        childView = getLayoutInflater().inflate(R.layout.city_live_layout,appNotifyContainer,false);

        TextView bookAgainButton = childView.findViewById(R.id.book_again_btn);
        bookAgainButton.setOnClickListener(v -> bookAgainButtonClick());

        TextView showMeMyCarButton = childView.findViewById(R.id.show_me_my_car_btn);
        showMeMyCarButton.setOnClickListener(v -> makeCarLocationByTripCall(false));

        rideDetailsContainer = childView.findViewById(R.id.ride_details_container);
        RideDetailsFragment rideDetailsFragment = new RideDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tripJson",appNotifyTripObject.toJson().toString());
        rideDetailsFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(rideDetailsContainer.getId(),rideDetailsFragment)
                .commitAllowingStateLoss();

        if(!Arrays.asList(DataManager.getInstance().appNotifyObject.getAppNotifyOptions()).contains("CarLocation"))
            showMeMyCarButton.setVisibility(View.GONE);

        if(!Arrays.asList(DataManager.getInstance().appNotifyObject.getAppNotifyOptions()).contains("NewTrip"))
            bookAgainButton.setVisibility(View.GONE);

        appNotifyContainer.addView(childView);
    }

    /**
     * Same structure as the city live page but inflates the live-car layout; it reuses the
     * cityLive header picture.
     */
    private void handleCityLiveCarNotifyType()
    {
        appNotifyTripObject = DataManager.getInstance().appNotifyObject.getTrip();
        setBasicInformation(PageMainImage.cityLive,false);
        childView = getLayoutInflater().inflate(R.layout.city_live_car_layout,appNotifyContainer,false);

        TextView bookAgainButton = childView.findViewById(R.id.book_again_btn);
        bookAgainButton.setOnClickListener(v -> bookAgainButtonClick());

        TextView showMeMyCarButton = childView.findViewById(R.id.show_me_my_car_btn);
        showMeMyCarButton.setOnClickListener(v -> makeCarLocationByTripCall(false));

        rideDetailsContainer = childView.findViewById(R.id.ride_details_container);
        RideDetailsFragment rideDetailsFragment = new RideDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tripJson",appNotifyTripObject.toJson().toString());
        rideDetailsFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(rideDetailsContainer.getId(),rideDetailsFragment)
                .commitAllowingStateLoss();

        if(!Arrays.asList(DataManager.getInstance().appNotifyObject.getAppNotifyOptions()).contains("CarLocation"))
            showMeMyCarButton.setVisibility(View.GONE);

        if(!Arrays.asList(DataManager.getInstance().appNotifyObject.getAppNotifyOptions()).contains("NewTrip"))
            bookAgainButton.setVisibility(View.GONE);

        appNotifyContainer.addView(childView);
    }

    /**
     * Driver-on-location page: driver and car details plus a ride-details panel that the eye icon
     * collapses and expands.
     */
    private void handleOnLocationNotifyType()
    {
        appNotifyTripObject = DataManager.getInstance().appNotifyObject.getTrip();
        // setBasicInformation then sets the same drawable again through PageMainImage.onLocation.
        coverImageImageView.setBackgroundResource(R.drawable.on_location);
        setBasicInformation(PageMainImage.onLocation,false);
        childView = getLayoutInflater().inflate(R.layout.on_location_layout,appNotifyContainer,false);
        TextView bookAgainButton = childView.findViewById(R.id.book_again_btn);
        bookAgainButton.setOnClickListener(v -> bookAgainButtonClick());
        TextView showMeMyCarButton = childView.findViewById(R.id.show_me_my_car_btn);
        showMeMyCarButton.setOnClickListener(v -> makeCarLocationByTripCall(false));
        previewIconImageView = childView.findViewById(R.id.preview_eye);
        // Marked selected (details shown) only briefly; hideRideDetailsFragment(false) below
        // collapses the panel and clears the selection, so the page opens collapsed and the first
        // tap expands it.
        previewIconImageView.setSelected(true);
        previewIconImageView.setOnClickListener(v -> previewIconClickEvent());
        rideDetailsLabelBackground = childView.findViewById(R.id.top_label);
        rideDetailsLayout = childView.findViewById(R.id.ride_details_layout);
        rideDetailsContainer = childView.findViewById(R.id.ride_details_container);

        RideDetailsFragment rideDetailsFragment = new RideDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tripJson",appNotifyTripObject.toJson().toString());
        rideDetailsFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(rideDetailsContainer.getId(),rideDetailsFragment)
                .commitAllowingStateLoss();

        // Writes the full trip JSON to the log through showLongLog.
        GlobalFunctionManager.showLongLog("onLocationTrip",appNotifyTripObject.toJson().toString());
        TextView driverName = childView.findViewById(R.id.driver_name);
        if(appNotifyTripObject.getDriver() != null)
        {
            if(appNotifyTripObject.getDriver().getNickName() != null && appNotifyTripObject.getDriver().getNickName().length() > 0)
                driverName.setText(appNotifyTripObject.getDriver().getNickName());
            else
                driverName.setText(appNotifyTripObject.getDriver().getFirstName() + " " + appNotifyTripObject.getDriver().getLastName());
        }

        CircleImageView driverImage = childView.findViewById(R.id.driver_profile);
        Glide
                .with(AppNotifyActivity.this)
                .load(appNotifyTripObject.getDriver() != null ? appNotifyTripObject.getDriver().getPictureUrl() : "")
                .apply(RequestOptions.placeholderOf(R.drawable.default_profile_image))
                .apply(RequestOptions.circleCropTransform())
                .into(driverImage);

        TextView carName = childView.findViewById(R.id.car_name);
        carName.setText(appNotifyTripObject.getCar().getCarMake() + " " + appNotifyTripObject.getCar().getCarModel());

        CircleImageView carImage = childView.findViewById(R.id.car_profile);
        Glide
                .with(AppNotifyActivity.this)
                .load(appNotifyTripObject.getCar().getCarPictureUrl())
                .apply(RequestOptions.placeholderOf(R.drawable.default_car))
                .apply(RequestOptions.circleCropTransform())
                .into(carImage);

        if(!Arrays.asList(DataManager.getInstance().appNotifyObject.getAppNotifyOptions()).contains("NewTrip"))
            bookAgainButton.setVisibility(View.GONE);

        // Collapses instantly, without animation, before the view is attached, so the panel never
        // appears expanded on first display.
        hideRideDetailsFragment(false);

        appNotifyContainer.addView(childView);
    }

    /**
     * General message page: builds its own greeting instead of calling setBasicInformation and
     * hides the secondary welcome text. The notification's free-text message goes into the
     * inflated layout.
     */
    private void handleMessageNotifyType()
    {
        appNotifyTripObject = DataManager.getInstance().appNotifyObject.getTrip();
        coverImageImageView.setBackgroundResource(R.drawable.on_location);
        // Greeting order is last name then first name: hi-string, space, last name, space, first
        // name, comma.
        String helloMessage = getString(R.string.hi) + " " + Cust.getInstance().getLastName() + " " + Cust.getInstance().getFirstName() + ",";
        nameTextView.setText(helloMessage);
        messageTextView.setVisibility(View.GONE);
        childView = getLayoutInflater().inflate(R.layout.message_layout,appNotifyContainer,false);
        TextView messageText = childView.findViewById(R.id.message_text_view);
        messageText.setText(DataManager.getInstance().appNotifyObject.getMessage());
        TextView bookAgainButton = childView.findViewById(R.id.book_again_btn);
        bookAgainButton.setOnClickListener(v -> bookAgainButtonClick());

        if(!Arrays.asList(DataManager.getInstance().appNotifyObject.getAppNotifyOptions()).contains("NewTrip"))
            bookAgainButton.setVisibility(View.GONE);

        appNotifyContainer.addView(childView);
    }

    /**
     * Web page type: the inflated layout goes into the page's main layout instead of the
     * notification container, and carries its own toolbar title, home button and book-again
     * button. appNotifyTripObject is not updated here.
     */
    private void handleWbPageNotifyType()
    {
        childView = getLayoutInflater().inflate(R.layout.webpage_layout,pageMainLayout,false);
        WebView webView = childView.findViewById(R.id.web_view);
        // The notification's URL is loaded as given.
        webView.loadUrl(DataManager.getInstance().appNotifyObject.getUrl());
        TextView toolbarText = childView.findViewById(R.id.toolbar_text);
        childView.findViewById(R.id.home_btn).setOnClickListener(v -> finish());
        toolbarText.setText(DataManager.getInstance().appNotifyObject.getTitle());
        TextView bookAgainButton = childView.findViewById(R.id.book_again_btn);
        bookAgainButton.setOnClickListener(v -> bookAgainButtonClick());

        if(!Arrays.asList(DataManager.getInstance().appNotifyObject.getAppNotifyOptions()).contains("NewTrip"))
            bookAgainButton.setVisibility(View.GONE);

        pageMainLayout.addView(childView);
    }

    /**
     * Shows a blocking indicator, then requests the trip's car location. The reply arrives in
     * connectionManagerDidReceiveResponse as LocationByTrip, which hides the indicator. true
     * selects the "updating info" text, used after the arrival reply; false selects "looking for
     * your car", used by buttons and after terminal selection.
     */
    private void makeCarLocationByTripCall(boolean isNotConnectionManagerCall)
    {
        IndicatorManager.showIndication(AppNotifyActivity.this,isNotConnectionManagerCall ? getResources().getString(R.string.updating_info) : getResources().getString(R.string.looking_for_your_car));
        ConnectionManager.instance.carLocationByTrip(AppNotifyActivity.this,appNotifyTripObject.getTripId(),AppNotifyActivity.this,false);
    }

    /**
     * Book-again closes this page with a slide-down exit animation; no booking request is made
     * here.
     */
    private void bookAgainButtonClick()
    {
        overridePendingTransition(R.anim.no_change,R.anim.slide_down);
        finish();
    }

    /**
     * Tells the server the customer has arrived for this trip, without verifying or updating a
     * terminal. The indicator stays up until the CustArrived reply is handled.
     */
    private void readyToGoButtonClick()
    {
        IndicatorManager.showIndication(AppNotifyActivity.this,getResources().getString(R.string.updating_info));
        CustArrived custArrivedObj = new CustArrived();
        custArrivedObj.setTripId(appNotifyTripObject.getTripId());
        custArrivedObj.setVerifyTerminal(false);
        custArrivedObj.setMarkCustArrived(true);
        custArrivedObj.setUpdateTerminal(false);
        ConnectionManager.instance.custArrived(AppNotifyActivity.this,custArrivedObj,AppNotifyActivity.this);
    }

    /**
     * The icon's selected state records whether the details panel is expanded, so each tap flips
     * between show and hide.
     */
    private void previewIconClickEvent()
    {
        if(previewIconImageView.isSelected())
            hideRideDetailsFragment(true);
        else
            showRideDetailsFragment();
    }

    /**
     * Expands the panel with animation, switches to the "no preview" icon, and uses a top-only
     * rounded label so it joins the open panel below.
     */
    public void showRideDetailsFragment()
    {
        rideDetailAnimation(true);
        previewIconImageView.setImageResource(R.drawable.no_preview_eye_icon);
        rideDetailsLabelBackground.setBackground(ContextCompat.getDrawable(AppNotifyActivity.this, R.drawable.black_gray_top_rounded_corners));
        previewIconImageView.setSelected(true);
    }

    /**
     * animate true runs the collapse animation; false sets height 0 at once. Either way the icon,
     * the fully rounded label and the cleared selection are set immediately, not at the end of the
     * animation.
     */
    public void hideRideDetailsFragment(boolean animate)
    {

        if(animate)
            rideDetailAnimation(false);
        else
        {
            // A fresh LayoutParams carries no constraints, so the container is reconnected to the
            // panel's left, right and the label's bottom. Width 0 means match constraints, and
            // height 0 collapses it.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
            rideDetailsContainer.setLayoutParams(params);

            ConstraintSet constraintSet = new ConstraintSet();
            // The clone reads the container's new, unconstrained params, which is why the three
            // connect calls must follow before applyTo.
            constraintSet.clone(rideDetailsLayout);
            constraintSet.connect(rideDetailsContainer.getId(), ConstraintSet.RIGHT, R.id.ride_details_layout, ConstraintSet.RIGHT, 0);
            constraintSet.connect(rideDetailsContainer.getId(), ConstraintSet.LEFT, R.id.ride_details_layout, ConstraintSet.LEFT, 0);
            constraintSet.connect(rideDetailsContainer.getId(), ConstraintSet.TOP, R.id.top_label, ConstraintSet.BOTTOM, 0);
            constraintSet.applyTo(rideDetailsLayout);
        }

        previewIconImageView.setImageResource(R.drawable.preview_eye_icon);
        rideDetailsLabelBackground.setBackground(ContextCompat.getDrawable(AppNotifyActivity.this, R.drawable.black_gray_rounded_corners));
        previewIconImageView.setSelected(false);
    }

    /**
     * Animates the panel height between 0 and 75 dp (converted by dp2px) over 500 ms; show grows
     * it and hide shrinks it. ValueAnimator's default accelerate-decelerate interpolator makes the
     * change slowest at both ends.
     */
    private void rideDetailAnimation(boolean show)
    {
        final ValueAnimator valueAnimator;
        if (show)
            valueAnimator = ValueAnimator.ofInt(0, GlobalFunctionManager.dp2px(getResources(), 75));
        else
            valueAnimator = ValueAnimator.ofInt(GlobalFunctionManager.dp2px(getResources(), 75), 0);

        valueAnimator.addUpdateListener(valueAnimator1 ->
        {
            // Each frame replaces the layout params with the current animated height, and so must
            // rebuild the constraints exactly as the instant-hide path does.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, (int) valueAnimator1.getAnimatedValue());
            rideDetailsContainer.setLayoutParams(params);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rideDetailsLayout);
            constraintSet.connect(rideDetailsContainer.getId(), ConstraintSet.RIGHT, R.id.ride_details_layout, ConstraintSet.RIGHT, 0);
            constraintSet.connect(rideDetailsContainer.getId(), ConstraintSet.LEFT, R.id.ride_details_layout, ConstraintSet.LEFT, 0);
            constraintSet.connect(rideDetailsContainer.getId(), ConstraintSet.TOP, R.id.top_label, ConstraintSet.BOTTOM, 0);
            constraintSet.applyTo(rideDetailsLayout);
            rideDetailsContainer.requestLayout();
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * Handles both request types started from this page; other connection types are ignored.
     */
    @Override
    public void connectionManagerDidReceiveResponse(JSONObject response, boolean isSuccess, ConnectionManager.ConnectionType connectionType, boolean isCanceled)
    {
        if(connectionType == ConnectionManager.ConnectionType.LocationByTrip)
        {
            // The indicator is hidden first for every LocationByTrip reply. A null response ends
            // here silently, and a cancelled failure shows no dialog.
            IndicatorManager.hideIndication();
            if(response != null)
            {
                if(isSuccess)
                    moveToShowMyCar(appNotifyTripObject.getTripId(),response);
                else if(!isCanceled)
                {
                    JSONParser jsonParser = new JSONParser(response);
                    IndicatorManager.showSimpleDialog(AppNotifyActivity.this,jsonParser.getResultTitle(),jsonParser.getResultMessage(),false);
                }
            }
        }

        if(connectionType == ConnectionManager.ConnectionType.CustArrived)
        {
            if(response != null)
            {
                // The reply is parsed before checking success so the failure branch can show the
                // server's result message.
                CustArrivedJSONParser jsonParser = new CustArrivedJSONParser(response);
                CustArrived custArrivedObj = new CustArrived(jsonParser.getData());

                if(isSuccess)
                {
                    // Server asks for terminal verification: the terminal list is stored in the
                    // shared DataManager rather than in the intent, then terminal selection opens
                    // and its RESULT_OK resumes the flow in onActivityResult.
                    if(custArrivedObj.isVerifyTerminal())
                    {
                        DataManager.getInstance().currentAvailableTerminals = new ArrayList<>(Arrays.asList(custArrivedObj.getTerminalList()));
                        moveToTerminalSelection();
                        // Hidden only after the next screen starts, so the indicator covers the
                        // whole hand-off.
                        IndicatorManager.hideIndication();
                    }
                    else
                        makeCarLocationByTripCall(true);
                }
                else
                {
                    IndicatorManager.hideIndication();
                    if(!isCanceled)
                        IndicatorManager.showSimpleDialog(AppNotifyActivity.this,null,jsonParser.getResultMessage(),false);
                }
            }
            else
                IndicatorManager.hideIndication();
        }
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject response, boolean isProgress, boolean isSuccess)
    {

    }

    /**
     * Passes the trip ID and raw server response in a nested bundle under the "bundle" extra.
     * makeRequestCarLocation is true only when response is null; the one call here always passes a
     * non-null response, so it is false.
     */
    public void moveToShowMyCar(int tripId,JSONObject response)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("tripId",tripId);
        bundle.putString("serverResponse",response != null ? response.toString() : "");
        bundle.putBoolean("makeRequestCarLocation",response == null);

        Intent intent = GlobalFunctionManager.getShowMyCarIntent(AppNotifyActivity.this);
        intent.putExtra("bundle",bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in,R.anim.slow_left_out);
    }

    public void moveToTerminalSelection()
    {
        Intent intent = new Intent(AppNotifyActivity.this,TerminalSelectionActivity.class);
        // The trip object itself goes into the intent; the origin marker tells the next screen it
        // was opened from this page.
        intent.putExtra("trip",appNotifyTripObject);
        intent.putExtra("fromActivity", TerminalSelectionActivity.FromActivity.appNotifyActivity);
        startActivityForResult(intent, TERMINAL_SELECTION_REQUEST_CODE);
    }

    /**
     * Fills the cover picture, greeting and welcome line shared by the airport and city handlers,
     * so appNotifyTripObject must already be set. For last name L and first name F the greeting
     * reads "<hi> L F,".
     */
    public void setBasicInformation(PageMainImage pageMainImage,boolean isAirport)
    {
        coverImageImageView.setBackground(AppNotifyActivity.this.getResources().getDrawable(pageMainImage.imageRecourse));
        String helloMessage = getResources().getString(R.string.hi) + " " + Cust.getInstance().getLastName() + " " + Cust.getInstance().getFirstName() + ",";
        nameTextView.setText(helloMessage);
        // Airport pages read "<welcome_to> <pickup city>, " using the pickup address; city pages
        // use the fixed thank-you string and never touch the pickup address.
        String welcomeMessage = isAirport ? getResources().getString(R.string.welcome_to) + " " + appNotifyTripObject.getAddrPu().getCityName() + ", " : getResources().getString(R.string.thank_you_for_using_carmel);
        messageTextView.setText(welcomeMessage);
    }
}
