/*
 * Shows a booked trip's car on a map and keeps it current by polling. The map callback reads the
 * launching Intent's "bundle" for the trip id. It then either fetches the trip first or parses a
 * server response passed in with the Intent. Each car-location answer goes through
 * responseToLocationByTrip, which queues the next poll on the shared Handler, fills either the
 * pickup-instructions panel or the driver-and-car panel, and applies the server's route mode. That
 * mode decides which markers stay, where the camera goes and whether a directions request is sent;
 * its answer comes back as a GetRoute response and is drawn as a polyline.
 */
package com.norlazo.clientLibrary.Booking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.CustomedViews.CustomTypefaceSpan;
import com.norlazo.clientLibrary.CustomedViews.RoundedImageView;
import com.norlazo.clientLibrary.DebugArgs.DebugArgs;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.CarLocationByTripJSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Managers.LocationAndMapManager;
import com.norlazo.clientLibrary.Modules.CarLocationByTrip;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Phone;
import com.norlazo.clientLibrary.Modules.Trace;
import com.norlazo.clientLibrary.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowMyCarActivity extends BaseActivity implements ConnectionManagerDelegate, OnMapReadyCallback {
    /**
     * Map host; initViews asks it for the map, and onMapReady also waits on its view's first
     * layout before loading trip data.
     */
    protected SupportMapFragment mapFragment;
    /**
     * Parser of the latest location answer, replaced on every LocationByTrip response even when it
     * failed; setDriversAndCarsInfo reads the result message and the driver-phone flag from it.
     */
    protected CarLocationByTripJSONParser parser;
    /**
     * Null until onMapReady runs; moveMap checks for that, while the marker and bounds code rely
     * on their try blocks.
     */
    protected GoogleMap mMap;
    TextView pickUpText;
    ConstraintLayout pickUpMainLayout;
    /**
     * When non-null, the next car update animates this marker to the new spot instead of creating
     * one.
     */
    protected Marker carMarker;
    /**
     * Created in initViews and used only to queue refreshCarLocationRequest; onStop, onBackPressed
     * and makeCarLocationRequest remove pending posts from it.
     */
    protected Handler handler;
    /**
     * Model of the latest answer; it stays null until the first response, and the click handlers
     * read it.
     */
    protected CarLocationByTrip carLocationByTrip;
    protected TextView toolbarText;
    private TextView carTimeDesc;
    private LinearLayout pickUpCallLayout;
    private RoundedImageView driverProfile;
    private RoundedImageView carProfile;
    private TextView driverName;
    private TextView carName;
    private AutofitTextView callButton;
    private FrameLayout driverProfileFrame;
    private TextView carCompany;
    private ConstraintLayout safetyPingDescriptionLayout;
    private AutofitTextView safetyPingButton;
    private LinearLayout haveDriverLayout;
    private ConstraintLayout noDriverLayout;
    private TextView safetyPingDescriptionText;
    private TextView tlcAndCarNumber;
    private CustomDialog custDialog;
    protected ImageView driverCallIcon;
    /**
     * Written by callButtonClickListner from the model; setDriversAndCarsInfo uses a local of the
     * same name instead.
     */
    private boolean showDriverPhone = false;
    protected ImageView poweredByGoogleImageView;
    FrameLayout showMyCarLayout;
    /**
     * One poll step; each successful answer calls responseToLocationByTrip, which posts this
     * again, so polling is a chain of request, answer and delayed post.
     */
    protected final Runnable refreshCarLocationRequest = new Runnable() {
        public void run() {
            makeCarLocationRequest(currentTripId);
        }
    };

    /**
     * Cleared by the first handled answer, so onResume only starts polling once onMapReady has
     * done the initial load.
     */
    protected boolean isFirstTimeEnterThisPage = true;
    /**
     * Set in onMapReady from the bundle's "tripId" (0 when absent) and reused by every poll and by
     * the safety ping.
     */
    private int currentTripId;
    /**
     * The drawn route; addRouteToTheMap removes it before drawing a new one, so only one route is
     * on the map.
     */
    protected Polyline tripRoute;
    protected int routeColor;
    /**
     * Set by handleRouteMode before it sends a route request, and read when the route arrives:
     * true draws it red, false blue.
     */
    protected boolean isItDropOff;
    protected Marker pickUpMarker;
    protected Marker dropOffMarker;
    protected Marker myLocationMarker;
    /**
     * Ids of the last images Glide actually delivered; a poll with the same id skips reloading,
     * and they start empty so the first non-empty id loads.
     */
    protected String driverImageUrlId = "";
    protected String carImageIdUrl = "";
    /**
     * True until the first setDriversAndCarsInfo picks a button, so that first pick shows it
     * without animation.
     */
    boolean firstTimeEnter = true;

    /**
     * Inflates the layout and views, then does two one-time cleanups driven by the Intent and by
     * stored notification data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_my_car);
        initViews();
        // handle clean fragments
        if (getIntent().getBooleanExtra("resetMapActivity", false)) {
            // send broadcast of finish all fragments
            Intent i = new Intent();
            // Receivers of REMOVE_FRAGMENTS_ACTIVITY_ACTION get this class name, so they can tell
            // which screen asked for the cleanup.
            i.putExtra("className", "ShowMyCar");
            i.setAction(Constatns.REMOVE_FRAGMENTS_ACTIVITY_ACTION);
            sendBroadcast(i);
        }
        // clean notification
        if (getSharedPreferences("notification", MODE_PRIVATE).getString("notificationData", null) != null) {
            // Clears the whole "notification" preferences file, not just the notificationData key,
            // once any notification data is stored.
            getSharedPreferences("notification", MODE_PRIVATE).edit().clear().apply();
        }
    }

    /**
     * Only defers to the base class; there is no extra work when the enter transition ends.
     */
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
    }

    /**
     * Binds every view field and the two button listeners, creates the poll Handler and asks for
     * the map; it must run before anything reads these fields.
     */
    protected void initViews() {
        toolbarText = findViewById(R.id.toolbar_text);
        carTimeDesc = findViewById(R.id.car_time_desc);
        driverProfile = findViewById(R.id.driver_profile);
        carProfile = findViewById(R.id.car_profile);
        driverName = findViewById(R.id.driver_name);
        carName = findViewById(R.id.car_name);
        callButton = findViewById(R.id.call_button);
        driverCallIcon = findViewById(R.id.driver_call_icon);
        driverProfileFrame = findViewById(R.id.driver_profile_frame);
        callButton.setOnClickListener( view -> callButtonClickListner());
        // Both buttons get their two-line bold-first-line text here, before any answer decides
        // which of them is visible.
        updateCallButtonText(true);
        carCompany = findViewById(R.id.car_company);
        safetyPingDescriptionLayout = findViewById(R.id.safety_ping_description_layout);
        safetyPingButton = findViewById(R.id.safety_ping_button);
        safetyPingButton.setOnClickListener( view -> safetyPingButtonClickListner());
        updateCallButtonText(false);
        // The Handler exists before getMapAsync, so the map callback and the first answer can
        // always queue polls.
        handler = new Handler();
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later with the map; trip loading starts from there, not from
        // onCreate.
        mapFragment.getMapAsync(this);

        pickUpMainLayout = findViewById(R.id.pick_up_main_layout);
        pickUpCallLayout = findViewById(R.id.pick_up_call_layout);
        ImageView pickUpCallImage = findViewById(R.id.pick_up_call_image);
        // The white_cell drawable is tinted white by the shared helper before it is set on the
        // pickup call image.
        GlobalFunctionManager.changeColorOfDrawable(getResources().getDrawable(R.drawable.white_cell),getResources().getColor(R.color.white));
        pickUpCallImage.setImageDrawable(getResources().getDrawable(R.drawable.white_cell));
        pickUpText = findViewById(R.id.pick_up_text);
        safetyPingDescriptionText = findViewById(R.id.safety_ping_description_text);
        // Builds the safety description as the for_safety string in bold followed by
        // safety_ping_message in the regular font; if the font asset fails, whatever was appended
        // before the failure is still shown.
        SpannableStringBuilder str = new SpannableStringBuilder();
        try {
            // for safety
            str.append(getResources().getString(R.string.for_safety));
            Typeface assistantSrbBold = Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_bold.ttf");
            str.setSpan(new CustomTypefaceSpan("", assistantSrbBold), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.append(getResources().getString(R.string.safety_ping_message));
        }catch (Exception e){
            e.printStackTrace();
        }
        safetyPingDescriptionText.setText(str);
        poweredByGoogleImageView = findViewById(R.id.powered_by_google_image_view);
        haveDriverLayout = findViewById(R.id.have_driver_layout);
        noDriverLayout = findViewById(R.id.no_driver_layout);
        tlcAndCarNumber = findViewById(R.id.tlc_and_car_number);
        showMyCarLayout =findViewById(R.id.show_my_car_layout);

    }

    /**
     * update call driver or safety ping button text
     * @param isDriverButton if true call driver button else safety ping
     */
    private void updateCallButtonText(boolean isDriverButton) {
        // Splits the two-line resource at "\n" and bolds only the first line, adding the break
        // back after it; "Call\nDriver" becomes a bold "Call", a newline, then "Driver". Only the
        // first break is restored, so any third line joins the second.
        String[] strings;
        if (isDriverButton) {
            strings = getString(R.string.call_driver_2_lins).split("\n");
        }else {
            strings = getString(R.string.safety_ping_2_lins).split("\n");
        }
        SpannableStringBuilder str = new SpannableStringBuilder();
        try {
            for (int i = 0; i < strings.length; i++) {
                str.append(strings[i]);
                if (i == 0) {
                    Typeface assistantSrbBold = Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_bold.ttf");
                    // The span starts at the length before the line was appended, so it covers
                    // exactly the text just added.
                    str.setSpan(new CustomTypefaceSpan("", assistantSrbBold), str.length() - strings[i].length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.append("\n");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (isDriverButton){
            callButton.setText(str);
        }else {
            safetyPingButton.setText(str);
        }
    }

    /**
     * method that set on call driver button.
     */
    private void callButtonClickListner() {
        // The outer try also covers a tap before the first answer, while carLocationByTrip is
        // still null.
        try {
            if (carLocationByTrip.getTrip() != null && carLocationByTrip.getTrip().getDriver() != null) {
                Phone phone = carLocationByTrip.getTrip().getDriver().getPhoneDevice();
                showDriverPhone = carLocationByTrip.getShowDriverPhone();
                // The number dialog opens only when the server allows showing the phone and the
                // driver has a phone; otherwise an attention dialog says the call cannot be made.
                if (showDriverPhone && phone != null) {
                    IndicatorManager.showCallDriverDialog(this, phone.getFormatNumber(this));
                }else {
                    CustomDialog dialog = new CustomDialog(this,getResources().getString(R.string.attention),getResources().getString(R.string.cant_make_call));
                    dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), view1 -> dialog.hide());
                    dialog.showDialog(this);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * method that set listener to safety ping button.
     */
    private void safetyPingButtonClickListner() {
        // Sends the ping for the current trip first, then opens the safety ping screen with the
        // latest model as an extra.
        ConnectionManager.instance.safetyPing(this, currentTripId,this,false);
        Intent i = new Intent(ShowMyCarActivity.this, SafetyPingActivity.class);
        i.putExtra("carLocationObject",carLocationByTrip);
        startActivity(i);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Removes any queued poll and cancels the in-flight request tagged "CarLocationByTrip", so
     * neither restarts the chain while the screen is hidden.
     */
    @Override

    protected void onStop() {
        handler.removeCallbacks(refreshCarLocationRequest);
        ConnectionManager.instance.cancelRequest(ShowMyCarActivity.this, "CarLocationByTrip");
        super.onStop();
    }

    /**
     * Restarts polling at once rather than after the delay, but only after the first answer has
     * been handled.
     */
    @Override
    protected void onResume() {
        if(!isFirstTimeEnterThisPage) {
                handler.post(refreshCarLocationRequest);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Removes the queued poll before leaving, so it does not fire after the screen is closed.
        handler.removeCallbacks(refreshCarLocationRequest);
        super.onBackPressed();
    }


    /**
     * set driver information and car information
     */
    protected void setDriversAndCarsInfo() {
        // Fills the driver panel from parser and carLocationByTrip, so both must be set first; it
        // also picks which action button shows and animates any change.
        SpannableStringBuilder str = new SpannableStringBuilder();
        // Each all-caps word of the server message is bolded; "Car ARRIVES in 5 min" bolds
        // "ARRIVES" and also "5", since digits equal their upper case.
        String[] strings = parser.getResultMessage().split(" ");
        try {
            for (String string :strings) {
                str.append(string);
                str.append(" ");
                if (string.equals(string.toUpperCase())){
                    int strLength;
                    if (str.length() == 0) {
                        strLength = 0;
                    }else {
                        // After appending a word and a space, length minus one ends just before
                        // that space, and the span runs back by the word's length; for "Car
                        // ARRIVES " that is 11, so the span is 4 to 11.
                        strLength = str.length() - 1;
                    }
                    Typeface assistantSrbBold = Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_bold.ttf");
                    str.setSpan(new CustomTypefaceSpan("", assistantSrbBold), strLength - string.length(),strLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        carTimeDesc.setText(str);
        // The picture URL's id query parameter (else the whole URL) identifies the image, so an
        // unchanged id skips reloading.
        String newUrlId = "";
        try {
            if(carLocationByTrip.getTrip() != null && carLocationByTrip.getTrip().getDriver()!= null) {
                URL url = new URL(carLocationByTrip.getTrip().getDriver().getPictureUrl());
                Map<String, String> map = splitQuery(url);
                newUrlId = map.get("id") != null ? map.get("id") : url.toString();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Glide is only called when the id changed; the id is stored in onResourceReady, so a
        // failed load is retried on the next poll.
        if (!newUrlId.equals(driverImageUrlId)) {
            String finalNewUrlId = newUrlId;
            Glide.with(this)
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .placeholder(R.drawable.default_profile_image)).asBitmap()
                    .load(carLocationByTrip.getTrip().getDriver() != null ?
                            carLocationByTrip.getTrip().getDriver().getPictureUrl() : "").listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    driverImageUrlId = finalNewUrlId;
                    return false;
                }
            }).into(driverProfile);
           }
        // Same id check for the car photo, kept in carImageIdUrl.
        newUrlId = "";
        try {
            if(carLocationByTrip.getTrip() != null) {
                URL url = new URL(carLocationByTrip.getTrip().getCar().getCarPictureUrl());
                Map<String, String> map = splitQuery(url);
                newUrlId = map.get("id") != null ? map.get("id") : url.toString();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (!newUrlId.equals(carImageIdUrl)) {
            String finalNewUrlId = newUrlId;
            Glide.with(this)
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .placeholder(R.drawable.default_car)).asBitmap()
                    .load(carLocationByTrip.getTrip().getCar().getCarPictureUrl()).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    carImageIdUrl = finalNewUrlId;
                    return false;
                }
            }).into(carProfile);
        }
        // A driver with an empty nickname is shown as last name then first name; in every other
        // case the nickname itself is shown.
        if (carLocationByTrip.getTrip() != null && carLocationByTrip.getTrip().getDriver() != null && carLocationByTrip.getTrip().getDriver().getNickName() != null && carLocationByTrip.getTrip().getDriver().getNickName().isEmpty()) {
            String driverNameStr = carLocationByTrip.getTrip().getDriver().getLastName() + " " + carLocationByTrip.getTrip().getDriver().getFirstName();
            driverName.setText(driverNameStr);
        } else {
            driverName.setText(carLocationByTrip.getTrip().getDriver().getNickName());
        }

        String carNameStr = carLocationByTrip.getTrip().getCar().getCarMake() + " " + carLocationByTrip.getTrip().getCar().getCarModel();
        carName.setText(carNameStr);
        SpannableStringBuilder tlcBuilder = new SpannableStringBuilder(carLocationByTrip.getTrip().getCar().getCompanyBaseID());
        try{
            // The full one-line text is measured with the view's paint, to decide whether it fits
            // on one line.
            String s = carLocationByTrip.getTrip().getCar().getCompanyBaseID() + " || " + getResources().getString(R.string.car_number) + " #" + carLocationByTrip.getTrip().getCar().getCarID();
            Rect bounds = new Rect();
            TextPaint textPaint = tlcAndCarNumber.getPaint();
            textPaint.getTextBounds(s, 0,s.length(), bounds);
            int width = bounds.width();
            if(carLocationByTrip.getTrip().getCar().getCompanyBaseID().toLowerCase().startsWith("tlc")) {
                // When the base id starts with "tlc" in any case, its first four characters are
                // bolded.
                tlcBuilder.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_bold.ttf")), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // If the view is no wider than the one-line text, the car number goes on a new line
            // instead of after " || "; a view not yet laid out has width 0 and takes the newline
            // branch.
            if(tlcAndCarNumber.getWidth() <= width){
                tlcBuilder.append("\n");
            }else{
                tlcBuilder.append(" || ");
            }
            String interText = getResources().getString(R.string.car_number);
            tlcBuilder.append(interText);
            // Only the car number label is bolded, found by counting back its length from the end
            // of the text.
            tlcBuilder.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_bold.ttf")), tlcBuilder.length()-interText.length(),tlcBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tlcBuilder.append(" #").append(carLocationByTrip.getTrip().getCar().getCarID());
        }catch (Exception e){
            e.printStackTrace();
        }
        tlcAndCarNumber.setText(tlcBuilder);
        String carCompanyString = getResources().getString(R.string.company) + " " + carLocationByTrip.getTrip().getCar().getCompanyName();
        carCompany.setText(carCompanyString);
        // Safety ping wins over the call button; with neither flag, whichever button is visible is
        // animated away.
        boolean showSafetyPing = carLocationByTrip.isShowSafetyPing();
        boolean showDriverPhone = parser.showDriverPhone();
        if (showSafetyPing) {
            // Swapping from the call button, or the first pick, shows the ping button at once;
            // only a change from no button at all grows it with the animation.
            if (callButton.getVisibility() == View.VISIBLE || firstTimeEnter) {
                firstTimeEnter = false;
                safetyPingButton.setVisibility(View.VISIBLE);
            }else {
                if (safetyPingButton.getVisibility() != View.VISIBLE) {
                    showSafetyPingButton(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            safetyPingButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            safetyPingDescriptionLayout.setVisibility(View.VISIBLE);
            callButton.setVisibility(View.GONE);
        }else if(showDriverPhone){
            // Mirror of the ping branch: swapping from the ping button or the first pick shows the
            // call button at once, otherwise it grows in.
            if (safetyPingButton.getVisibility() == View.VISIBLE || firstTimeEnter) {
                firstTimeEnter = false;
                callButton.setVisibility(View.VISIBLE);
            }else {
                if (callButton.getVisibility() != View.VISIBLE) {
                    showCallButton(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            callButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            safetyPingDescriptionLayout.setVisibility(View.GONE);
            safetyPingButton.setVisibility(View.GONE);
        }else {
            if (safetyPingButton.getVisibility() == View.VISIBLE) {
               // After shrinking, the button is hidden and its weight reset to 1, so a later
               // direct show draws it full size.
               hideSafetyPingButton(new AnimatorListenerAdapter() {
                   @Override
                   public void onAnimationEnd(Animator animation) {
                       super.onAnimationEnd(animation);
                       safetyPingButton.setVisibility(View.GONE);
                       safetyPingDescriptionLayout.setVisibility(View.GONE);
                       safetyPingButton.setLayoutParams(new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                   }
               });
            }else if(callButton.getVisibility() == View.VISIBLE) {
                // Same as the ping case: hide at the end of the shrink and restore weight 1 for
                // later direct shows.
                hideCallButton(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        callButton.setVisibility(View.GONE);
                        callButton.setLayoutParams(new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                    }
                });
            }
        }
        // The driver photo acts as a second call button, with its call icon, only when both flags
        // are set.
        if(showSafetyPing && showDriverPhone){
            driverProfile.setOnClickListener( view -> callButtonClickListner());
            driverCallIcon.setVisibility(View.VISIBLE);
        }else{
            driverProfile.setOnClickListener(null);
            driverCallIcon.setVisibility(View.GONE);
        }
        // The photo's 5 dp corners and 1 dp margins are applied when either button shows and are
        // not undone when both go away.
        if(carLocationByTrip.isShowSafetyPing() || parser.showDriverPhone()){
            driverProfile.setCornerRadius(GlobalFunctionManager.dp2px(getResources(),5),false);
            ((LinearLayout.LayoutParams)driverProfileFrame.getLayoutParams()).setMargins(GlobalFunctionManager.dp2px(getResources(),1),GlobalFunctionManager.dp2px(getResources(),1),0,GlobalFunctionManager.dp2px(getResources(),1));
        }
    }

    /**
     * run animation on call driver button for hide it from screen.
     * @param animatorListenerAdapter animation complite listener
     */
    private void hideCallButton(AnimatorListenerAdapter animatorListenerAdapter){
        // Shrinks the button by animating its layout weight from 1 to 0 over 500 ms; its width is
        // 0, so the weight alone sets its share of the row.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1,0);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            float animatedValue = (float) valueAnimator1.getAnimatedValue();
            callButton.setLayoutParams(new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT, animatedValue));
            callButton.requestLayout();
        });
        // The caller's listener hides the button at the end and resets its weight.
        valueAnimator.addListener(animatorListenerAdapter);
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * run animation on call button for display it for screen.
     * @param animatorListenerAdapter animation complite listener
     */
    private void showCallButton(AnimatorListenerAdapter animatorListenerAdapter){
        // Grows the button by animating its weight from 0 to 1 over 500 ms; the caller's listener
        // makes it visible as the animation starts.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,1);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            float animatedValue = (float) valueAnimator1.getAnimatedValue();
            callButton.setLayoutParams(new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT, animatedValue));
            callButton.requestLayout();
        });
        valueAnimator.addListener(animatorListenerAdapter);
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * method that display safety ping button.
     * @param animatorListenerAdapter animation complite listener
     */
    public void showSafetyPingButton(Animator.AnimatorListener animatorListenerAdapter) {
        // Same weight animation for the ping button, 0 to 1 over 500 ms, rebuilding its layout
        // params on each frame.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(animation -> {
            float animatedValue = (float)animation.getAnimatedValue();
            safetyPingButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, animatedValue));
            safetyPingButton.requestLayout();
        });
        valueAnimator.addListener(animatorListenerAdapter);
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * method that hide safety ping button.
     * @param animatorListenerAdapter animation complite listener
     */
    public void hideSafetyPingButton(Animator.AnimatorListener animatorListenerAdapter) {
        // Reverse of showSafetyPingButton, weight 1 to 0 over 500 ms; the caller's listener hides
        // it at the end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.addUpdateListener(animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            safetyPingButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, animatedValue));
            safetyPingButton.requestLayout();
        });
        valueAnimator.addListener(animatorListenerAdapter);
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }


    /**
     * Stores the map, turns off the location button, compass and indoor maps, then waits for the
     * map view's first layout before loading trip data.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.setIndoorEnabled(false);
        if (mapFragment != null && mapFragment.getView() != null) {
            // Waiting for layout gives the map view a size before camera bounds are set; the
            // listener removes itself, so loading happens once.
            mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mapFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Bundle bundle = getIntent().getBundleExtra("bundle");
                    if (bundle == null) {
                        // A missing "bundle" extra acts as an empty one: trip id 0 and the
                        // "serverResponse" branch.
                        bundle = new Bundle();
                    }
                    currentTripId = bundle.getInt("tripId",0);
                    // Either fetch the trip first (its Trip answer then starts the location
                    // request) or handle the location answer passed in as a JSON string.
                    if (bundle.getBoolean("makeRequestCarLocation")) {
                        IndicatorManager.showIndication(ShowMyCarActivity.this, getResources().getString(R.string.loading_trip_info));
                        ConnectionManager.instance.getSingleTrip(ShowMyCarActivity.this, currentTripId, ShowMyCarActivity.this);
                    }else {
                        try {
                            JSONObject jsonObject = new JSONObject(bundle.getString("serverResponse"));
                            responseToLocationByTrip(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles all answers; it returns at once when the activity is destroyed, so no view or dialog
     * is touched after that.
     */
    @Override
    public void connectionManagerDidReceiveResponse(JSONObject jsonObject, boolean success, ConnectionManager.ConnectionType type, boolean isAutoReq) {

        if (isDestroyed())
            return;
        IndicatorManager.hideIndication();
        if (type == ConnectionManager.ConnectionType.LocationByTrip) {
            parser = new CarLocationByTripJSONParser(jsonObject);
            if (success) {
                responseToLocationByTrip(jsonObject);
            }else{
                // Only a failure the user started shows a dialog; closing it finishes the screen,
                // and an earlier dialog is hidden first so only one is shown.
                if (!isAutoReq) {
                    CarLocationByTripJSONParser parser = new CarLocationByTripJSONParser(jsonObject);
                    if (custDialog != null){
                        custDialog.hide();
                    }
                    custDialog = new CustomDialog(this, getResources().getString(R.string.attention), parser.getResultMessage());
                    custDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), view -> {
                        custDialog.hide();
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    });
                    if (!ShowMyCarActivity.this.isFinishing()) {
                        custDialog.showDialog(this);
                    }
                }
            }
        }else if(type == ConnectionManager.ConnectionType.Trip){
            IndicatorManager.hideIndication();
            if (success){
                // A loaded trip is followed by the first car location request; a failed trip load
                // closes the screen.
                makeCarLocationRequest(ShowMyCarActivity.this.currentTripId);
            }else {
                finish();
            }

        }
        // Route answers are drawn only on success; the route color depends on isItDropOff as it
        // was when the request was sent.
        if (type == ConnectionManager.ConnectionType.GetRoute) {
            if (success) {
                addRouteToTheMap(jsonObject);
            }
        }
    }

    /**
     * method for get current car location.
     */
    public void makeCarLocationRequest(int currentTripId) {
        // Removes any queued poll first, so calling this directly does not leave a second poll
        // queued beside the new request.
        handler.removeCallbacks(refreshCarLocationRequest);
        ConnectionManager.instance.carLocationByTrip(this, currentTripId, ShowMyCarActivity.this,false);
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject jsonObject, boolean success, boolean isAutoReq) {

    }

    /**
     * method for create route between two point.
     */
    protected void makeRouteRequest(LatLng startPoint, LatLng endPoint) {
        // The directions URL comes from LocationAndMapManager; the answer arrives as a GetRoute
        // response and is drawn by addRouteToTheMap.
        double lat1 = startPoint.latitude;
        double lon1 = startPoint.longitude;
        double lat2 = endPoint.latitude;
        double lon2 = endPoint.longitude;

        String url = LocationAndMapManager.getInstance().getMapsApiDirectionsUrl(this, lat1, lon1, lat2, lon2);
        ConnectionManager.instance.getRoute(ShowMyCarActivity.this, url, this);
    }

    /**
     * method for move camera to lat lon bound.
     */
    public void changeLatLonBounds(LatLng startPoint, LatLng endPoint) {
        // Fits both points on screen with 40 dp side and 75 dp top padding plus a bottom padding
        // that keeps the area under the panel clear.
        try{
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int bottomPadding;
            if(height >= 800){
                // The bottom padding is the screen height plus a margin minus the attribution
                // image's top; for height 1920, top 1500 and 80 dp as 240 px, it is 1920 + 240 -
                // 1500 = 660. Screens under 800 px use 100 dp.
                bottomPadding = height + GlobalFunctionManager.dp2px(getResources(), 80) - poweredByGoogleImageView.getTop();
            }else {
                bottomPadding = height + GlobalFunctionManager.dp2px(getResources(), 100) - poweredByGoogleImageView.getTop();
            }
            mMap.setPadding(GlobalFunctionManager.dp2px(getResources(), 40), GlobalFunctionManager.dp2px(getResources(), 75), GlobalFunctionManager.dp2px(getResources(), 40), bottomPadding);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(startPoint);
            builder.include(endPoint);
            LatLngBounds bounds = builder.build();
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            // The padding only matters for the camera move just made; resetting it to 0 keeps
            // later moveMap centering unpadded.
            mMap.setPadding(0, 0, 0, 0);
        }catch (Exception e){
            // Any failure, such as a null map or a map without size, is written to the error log
            // instead of being thrown.
            GlobalFunctionManager.writeToLogFile(this,"",e.toString(),GlobalFunctionManager.logFileType.error,"newLatLngBounds");
        }
    }

    /**
     * method that handle data from server.
     * @param jsonObject server response.
     */
    @SuppressLint("SetTextI18n")
    public void responseToLocationByTrip(JSONObject jsonObject) {
        // Handles one location answer: it marks the first answer as handled, parses it, queues the
        // next poll, then fills one of the two panels.
        isFirstTimeEnterThisPage = false;
        parser = new CarLocationByTripJSONParser(jsonObject);
        carLocationByTrip = parser.getCarLocationByTrip();
        int refreshTime;
        if(DebugArgs.IS_DEBUG){
            refreshTime = DebugArgs.CAR_LOCATION_BY_TRIP_REFRESH_TIME;
        }else{
            // The delay comes from DebugArgs in debug builds and from the server's refresh
            // frequency otherwise; postDelayed reads it in milliseconds.
            refreshTime = parser.getRefreshFrequency();
        }
        handler.postDelayed(refreshCarLocationRequest, refreshTime);
        // With pickup instructions the map follows the route mode, but only the instructions panel
        // shows; its call area dials the first instructions number.
        if(parser.isPuInstructions()){
            toolbarText.setText(getResources().getString(R.string.pickup_instructions));
            pickUpMainLayout.setVisibility(View.VISIBLE);
            showMyCarLayout.setVisibility(View.GONE);
            ShowMyCarActivity.this.handleRouteMode(parser.getRouteMode());
            pickUpCallLayout.setOnClickListener(view -> {
                IndicatorManager.showCallDriverDialog(ShowMyCarActivity.this, GlobalFunctionManager.getFormatNumber(ShowMyCarActivity.this, carLocationByTrip.getPuInstructions() != null ? carLocationByTrip.getPuInstructions().getPuInstructionsTel1() : ""));
            });
            pickUpText.setText(carLocationByTrip.getPuInstructions() != null ? carLocationByTrip.getPuInstructions().getPuInstructionsText() : "");
        }else {
            toolbarText.setText(getResources().getString(R.string.show_me_my_car));
            pickUpMainLayout.setVisibility(View.GONE);
            showMyCarLayout.setVisibility(View.VISIBLE);
            // The driver panel needs trip, driver location, driver and car all present; otherwise
            // the no-driver panel shows and the map centers on the pickup address.
            if (carLocationByTrip.getTrip() != null && carLocationByTrip.getDriverLocation() != null && carLocationByTrip.getTrip().getDriver() != null && carLocationByTrip.getTrip().getCar() != null) {
                showHaveDriverLayout();
                setDriversAndCarsInfo();
                ShowMyCarActivity.this.handleRouteMode(parser.getRouteMode());
            } else {
                showNoDriverLayout();
                if (carLocationByTrip.getTrip() != null) {
                    moveMap(new LatLng(carLocationByTrip.getTrip().getAddrPu().getLatitude(), carLocationByTrip.getTrip().getAddrPu().getLongitude()));
                }
            }
        }
    }

    private void showNoDriverLayout() {
        noDriverLayout.setVisibility(View.VISIBLE);
        haveDriverLayout.setVisibility(View.GONE);
    }

    private void showHaveDriverLayout() {
        haveDriverLayout.setVisibility(View.VISIBLE);
        noDriverLayout.setVisibility(View.GONE);
    }

    /**
     * First removes the markers this mode does not use, then places the rest and moves the camera.
     * Single-point modes center at zoom 15, while two-point modes fit both points and ask for a
     * route.
     */
    protected void handleRouteMode(String routeMode) {
        removeMarkers(routeMode);
        switch (routeMode) {
            case "Cust":
                // The customer's own location needs a non-null latitude and longitude; without
                // them this mode leaves the map unchanged.
                if (Credentials.getInstance().getCustLocation() != null && Credentials.getInstance().getCustLocation().getLatitude() != null && Credentials.getInstance().getCustLocation().getLongitude() != null) {
                    changeMarkersPosition(MarkersType.myLocation);
                    moveMap(new LatLng(Credentials.getInstance().getCustLocation().getLatitude(), Credentials.getInstance().getCustLocation().getLongitude()));
                }
                break;
            case "Driver":
                changeMarkersPosition(MarkersType.car);
                if (carLocationByTrip.getDriverLocation() != null) {
                    moveMap(new LatLng(carLocationByTrip.getDriverLocation().getLatitude(), carLocationByTrip.getDriverLocation().getLongitude()));
                }
                break;
            case "Pu":
                changeMarkersPosition(MarkersType.pickUp);
                if (carLocationByTrip.getTrip() != null) {
                    moveMap(new LatLng(carLocationByTrip.getTrip().getAddrPu().getLatitude(), carLocationByTrip.getTrip().getAddrPu().getLongitude()));
                }
                break;
            case "Do":
                changeMarkersPosition(MarkersType.dropOff);
                if (carLocationByTrip.getTrip() != null) {
                    moveMap(new LatLng(carLocationByTrip.getTrip().getAddrDo().getLatitude(), carLocationByTrip.getTrip().getAddrDo().getLongitude()));
                }
                break;
            case "DriverCust":
                if (Credentials.getInstance().getCustLocation() != null && Credentials.getInstance().getCustLocation().getLatitude() != null && Credentials.getInstance().getCustLocation().getLongitude() != null) {
                    changeMarkersPosition(MarkersType.car);
                    changeMarkersPosition(MarkersType.myLocation);
                    // Every mode that requests a route sets isItDropOff first; only DriverDo sets
                    // it true, which draws the route red.
                    isItDropOff = false;
                    if (carLocationByTrip.getDriverLocation() != null) {
                        makeRouteRequest(carLocationByTrip.getDriverLocation().getLatLng(), new LatLng(Credentials.getInstance().getCustLocation().getLatitude(), Credentials.getInstance().getCustLocation().getLongitude()));
                        changeLatLonBounds(new LatLng(Credentials.getInstance().getCustLocation().getLatitude(), Credentials.getInstance().getCustLocation().getLongitude()),
                                new LatLng(carLocationByTrip.getDriverLocation().getLatitude(), carLocationByTrip.getDriverLocation().getLongitude()));
                    }
                }
                break;
            case "DriverPu":
                changeMarkersPosition(MarkersType.car);
                changeMarkersPosition(MarkersType.pickUp);
                isItDropOff = false;
                if (carLocationByTrip.getDriverLocation() != null && carLocationByTrip.getTrip() != null) {
                    makeRouteRequest(carLocationByTrip.getDriverLocation().getLatLng(), carLocationByTrip.getTrip().getAddrPu().getLatLng());
                    changeLatLonBounds(new LatLng(carLocationByTrip.getTrip().getAddrPu().getLatitude(), carLocationByTrip.getTrip().getAddrPu().getLongitude()),
                            new LatLng(carLocationByTrip.getDriverLocation().getLatitude(), carLocationByTrip.getDriverLocation().getLongitude()));
                }
                break;
            case "DriverDo":
                changeMarkersPosition(MarkersType.car);
                changeMarkersPosition(MarkersType.dropOff);
                isItDropOff = true;
                if (carLocationByTrip.getDriverLocation() != null && carLocationByTrip.getTrip() != null) {
                    makeRouteRequest(carLocationByTrip.getDriverLocation().getLatLng(), carLocationByTrip.getTrip().getAddrDo().getLatLng());
                    changeLatLonBounds(new LatLng(carLocationByTrip.getTrip().getAddrDo().getLatitude(), carLocationByTrip.getTrip().getAddrDo().getLongitude()),
                            new LatLng(carLocationByTrip.getDriverLocation().getLatitude(), carLocationByTrip.getDriverLocation().getLongitude()));
                }
                break;
            case "PuDo":
                changeMarkersPosition(MarkersType.pickUp);
                changeMarkersPosition(MarkersType.dropOff);
                isItDropOff = false;
                if (carLocationByTrip.getTrip() != null) {
                    makeRouteRequest(carLocationByTrip.getTrip().getAddrPu().getLatLng(), carLocationByTrip.getTrip().getAddrDo().getLatLng());
                    changeLatLonBounds(new LatLng(carLocationByTrip.getTrip().getAddrDo().getLatitude(), carLocationByTrip.getTrip().getAddrDo().getLongitude()),
                            new LatLng(carLocationByTrip.getTrip().getAddrPu().getLatitude(), carLocationByTrip.getTrip().getAddrPu().getLongitude()));
                }
                break;
            // An unknown mode centers on pickup and removes no markers, since removeMarkers has no
            // default case.
            default:
                if (carLocationByTrip.getTrip() != null) {
                    moveMap(new LatLng(carLocationByTrip.getTrip().getAddrPu().getLatitude(), carLocationByTrip.getTrip().getAddrPu().getLongitude()));
                }
                break;
        }
    }

    /**
     * Moves an existing marker or creates it with its icon. Only the car marker glides there; the
     * others jump. A new marker keeps its icon until it is removed.
     */
    protected void changeMarkersPosition(MarkersType markersType) {
        try {
            switch (markersType) {
                case car:
                    if ( carMarker != null && carLocationByTrip.getDriverLocation() != null) {
                        // The car glides from its current spot to the new driver location over 500
                        // ms, one step per animation frame.
                        final ValueAnimator valueAnimator = ValueAnimator.ofObject(new LatLngEvaluator(), carMarker.getPosition(), new LatLng(carLocationByTrip.getDriverLocation().getLatitude(), carLocationByTrip.getDriverLocation().getLongitude()));
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(animation -> carMarker.setPosition((LatLng) animation.getAnimatedValue()));
                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The model can change during the 500 ms, so it is checked again
                                // at the end; if the driver location is gone, a log file and a
                                // trace are sent and the rotation is skipped.
                                if (carLocationByTrip.getDriverLocation() == null){
                                    NullPointerException exception = new NullPointerException("carLocationByTrip.getDriverLocation() == null. reproduced issue - CAR-1585");
                                    GlobalFunctionManager.sendLogFile(ShowMyCarActivity.this, ShowMyCarActivity.this);
                                    Trace trace = new Trace();
                                    trace.setErrorMsg(exception.getMessage());
                                    trace.setStacktrace(Arrays.toString(exception.getStackTrace()));
                                    ConnectionManager.instance.sendTrace(ShowMyCarActivity.this, Credentials.getInstance(), trace, ShowMyCarActivity.this);
                                    return;
                                }
                                try {
                                    // Rotation is set only once the move ends, using the bearing
                                    // in the model at that moment.
                                    carMarker.setRotation((float) carLocationByTrip.getDriverLocation().getBearing());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        valueAnimator.start();
                    } else {
                        if (carLocationByTrip.getDriverLocation() != null) {
                            // A new car marker starts at the driver location already rotated to
                            // its bearing.
                            carMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(carLocationByTrip.getDriverLocation().getLatitude(), carLocationByTrip.getDriverLocation().getLongitude())).rotation((float) carLocationByTrip.getDriverLocation().getBearing()));
                        }
                        carMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.small_car_marker));
                    }

                    break;
                case pickUp:
                    // An existing pickup marker is moved to the trip's pickup address; a new one
                    // gets the marker_01 icon.
                    if (pickUpMarker != null) {
                        if (carLocationByTrip.getTrip() != null) {
                            pickUpMarker.setPosition(new LatLng(carLocationByTrip.getTrip().getAddrPu().getLatitude(), carLocationByTrip.getTrip().getAddrPu().getLongitude()));
                        }
                    } else {
                        if (carLocationByTrip.getTrip() != null) {
                            pickUpMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(carLocationByTrip.getTrip().getAddrPu().getLatitude(), carLocationByTrip.getTrip().getAddrPu().getLongitude())));
                        }
                        pickUpMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_01));
                    }
                    break;
                case dropOff:
                    // Drop-off follows the same pattern, with the red pin icon.
                    if (dropOffMarker != null) {
                        if (carLocationByTrip.getTrip() != null) {
                            dropOffMarker.setPosition(new LatLng(carLocationByTrip.getTrip().getAddrDo().getLatitude(), carLocationByTrip.getTrip().getAddrDo().getLongitude()));
                        }
                    } else {
                        if (carLocationByTrip.getTrip() != null) {
                            dropOffMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(carLocationByTrip.getTrip().getAddrDo().getLatitude(), carLocationByTrip.getTrip().getAddrDo().getLongitude())));
                        }
                        dropOffMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.dropoff_red_pin));
                    }
                    break;
                case myLocation:
                    // The customer marker follows Credentials' customer location and uses the
                    // g_locator icon.
                    if (myLocationMarker != null) {
                        if (Credentials.getInstance().getCustLocation() != null) {
                            myLocationMarker.setPosition(new LatLng(Credentials.getInstance().getCustLocation().getLatitude(), Credentials.getInstance().getCustLocation().getLongitude()));
                        }
                    } else {
                        if (Credentials.getInstance().getCustLocation() != null) {
                            myLocationMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(Credentials.getInstance().getCustLocation().getLatitude(), Credentials.getInstance().getCustLocation().getLongitude())));
                        }
                        myLocationMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.g_locator));

                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lists, for each route mode, the markers that mode does not show. "Do" keeps the drop-off
     * marker, so the next step moves it. An unknown mode removes none.
     */
    protected void removeMarkers(String routeMode) {
        switch (routeMode) {
            case "Cust":
                removeMarker(MarkersType.pickUp);
                removeMarker(MarkersType.dropOff);
                removeMarker(MarkersType.car);
                break;
            case "Driver":
                removeMarker(MarkersType.pickUp);
                removeMarker(MarkersType.dropOff);
                removeMarker(MarkersType.myLocation);
                break;
            case "Pu":
                removeMarker(MarkersType.car);
                removeMarker(MarkersType.dropOff);
                removeMarker(MarkersType.myLocation);
                break;
            case "Do":
                removeMarker(MarkersType.car);
                removeMarker(MarkersType.myLocation);
                removeMarker(MarkersType.pickUp);
                break;
            case "DriverCust":
                removeMarker(MarkersType.dropOff);
                removeMarker(MarkersType.pickUp);
                break;
            case "DriverPu":
                removeMarker(MarkersType.dropOff);
                removeMarker(MarkersType.myLocation);
                break;
            case "DriverDo":
                removeMarker(MarkersType.pickUp);
                removeMarker(MarkersType.myLocation);
                break;
            case "PuDo":
                removeMarker(MarkersType.myLocation);
                removeMarker(MarkersType.car);
                break;
        }
    }

    /**
     * Removes the marker from the map and nulls its field, so the next changeMarkersPosition
     * creates a fresh one with its icon; a missing marker is ignored.
     */
    protected void removeMarker(MarkersType markersType) {
        switch (markersType) {
            case car:
                if (carMarker != null) {
                    carMarker.remove();
                    carMarker = null;
                }
                break;
            case pickUp:
                if (pickUpMarker != null) {
                    pickUpMarker.remove();
                    pickUpMarker = null;
                }
                break;
            case dropOff:
                if (dropOffMarker != null) {
                    dropOffMarker.remove();
                    dropOffMarker = null;
                }
                break;
            case myLocation:
                if (myLocationMarker != null) {
                    myLocationMarker.remove();
                    myLocationMarker = null;
                }
                break;
        }
    }

    protected void addRouteToTheMap(JSONObject object) {
        // The previous route is removed first, so an answer without "points" leaves no stale route
        // on the map.
        if (tripRoute != null) {
            tripRoute.remove();
        }
        if (object != null) {
                String encodedPoly = null;
                try {
                    encodedPoly = object.getString("points");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(encodedPoly != null) {
                    // The encoded "points" string is decoded by LocationAndMapManager into the
                    // polyline's coordinates.
                    List<LatLng> list = LocationAndMapManager.getInstance().decodePoly(encodedPoly);
                    if (isItDropOff) {
                        routeColor = getResources().getColor(R.color.drop_off_red);
                    } else  {
                        routeColor = getResources().getColor(R.color.pick_up_blue);
                    }
                    // Drawn 3 dp wide as a geodesic line, and only once the map exists.
                    if (mMap != null) {
                        tripRoute = mMap.addPolyline(new PolylineOptions().addAll(list).width(GlobalFunctionManager.dp2px(getResources(), 3)).color(routeColor).geodesic(true));
                    }
                }
            }
        }

    /**
     * Splits the query on "&" and each pair at its first "=", decoding both sides as UTF-8. A
     * later duplicate key overwrites an earlier one. For "?id=12&s=a%20b" the result is {id=12,
     * s=a b}. A pair with no "=" is skipped, and a URL with no query gives an empty map.
     */
    public Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        String query = url.getQuery();
        if (query == null) {
            return query_pairs;
        }
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx < 0) {
                continue;
            }
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }


    /**
     * Centers the camera on the point at zoom 15; with no map yet it does nothing, and a remote
     * map error is logged, not thrown.
     */
    public void moveMap(LatLng lat) {
        if (mMap != null) {
            try {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lat, 15));
            }catch (RuntimeRemoteException e){
                GlobalFunctionManager.writeToLogFile(this,"",e.toString(),GlobalFunctionManager.logFileType.error,"newLatLngBounds");
            }
        }
    }

    /**
     * One value per marker field; removeMarkers, removeMarker and changeMarkersPosition switch on
     * it to pick the field.
     */
    public enum MarkersType {
        car,
        pickUp,
        dropOff,
        myLocation
    }

}
