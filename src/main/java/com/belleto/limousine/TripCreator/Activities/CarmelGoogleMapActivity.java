/*
 * Builds and shows a first-run tutorial overlay over the map screen, and hosts the drawer menu
 * fragment. When the map loads, one-shot layout listeners on the menu, booking, airport and
 * pickup-address views each compute a spotlight from that view's measured position, and add it to
 * the shared spotlights list. The address listener then builds the overlay from that list plus its
 * own highlight, and shows it with a Next button. Pressing Next makes the window ignore touches
 * again, dismisses the overlay, marks the tutorial as shown and hands control to
 * onCoachMarksFinished. Drawer events, resume and map start/stop are passed on to the
 * DrawerMenuFragment.
 */
package com.belleto.limousine.TripCreator.Activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norlazo.clientLibrary.Managers.AppUtils;
import com.norlazo.clientLibrary.Managers.TutorialManager;
import com.norlazo.clientLibrary.TripCreator.Activities.map.GoogleMapBaseActivity;
import com.belleto.limousine.R;

import drawer.DrawerMenuFragment;

import java.util.ArrayList;
import java.util.Objects;

import overlay.CoachMarkOverlay;
import session.Session;

public class CarmelGoogleMapActivity extends GoogleMapBaseActivity
implements
DrawerMenuFragment.Callback
{
    /**
     * Tag used for every debug log line in this activity.
     */
    String logTag = "MapActivityMethodsA";

    /**
     * Circles the airport button and draws a two-segment leader line from its top-left corner,
     * first up and to the left, then horizontally to a fixed x of 80dp where the text sits. The
     * spotlight is added to the list before its callouts and text are set, and the list holds that
     * same object, so those later settings still reach it. Example: a 40×40 px button at (600,
     * 900) puts the elbow at (570, 864).
     */
    private void showAirportHint() {
        float airPortViewX = airportButton.getX();
        float airPortViewY = airportButton.getY();

        coachmark.Spotlight spotlight = new coachmark.Spotlight();
        // Width/2 is integer division, so an odd width such as 45 puts the centre 22 px in and
        // gives a radius of 22.
        spotlight.setCenterX(airPortViewX + (airportButton.getWidth() / 2));
        spotlight.setCenterY(airPortViewY + (airportButton.getHeight() / 2));
        spotlight.setRadius((airportButton.getWidth() / 2));
        spotlights.add(spotlight);

        // Each hint creates a fresh list, so each spotlight keeps its own callouts even though the
        // next hint reassigns this field.
        callouts = new ArrayList<coachmark.CalloutLine>();
        coachmark.CalloutLine callout1 = new coachmark.CalloutLine();
        callout1.setStartX(airPortViewX);
        // Starts 5dp above the button's top edge.
        callout1.setStartY(airPortViewY - AppUtils.dpToPx(getResources(), 5));
        callout1.setEndX(airPortViewX - (float) (airportButton.getWidth() * 0.75));
        callout1.setEndY(airPortViewY - (float) (airportButton.getHeight() * 0.9));

        callouts.add(callout1);

        coachmark.CalloutLine callout2 = new coachmark.CalloutLine();
        callout2.setStartX(airPortViewX - (float) (airportButton.getWidth() * 0.75));
        callout2.setStartY(airPortViewY - (float) (airportButton.getHeight() * 0.9));
        // This is an absolute x, not relative to the button: the horizontal segment always ends
        // 80dp from the left of the coordinate space that the button's X is measured in.
        callout2.setEndX(AppUtils.dpToPx(getResources(), 80));
        callout2.setEndY(airPortViewY - (float) (airportButton.getHeight() * 0.9));

        callouts.add(callout2);

        spotlight.setCallouts(callouts);

        coachmark.CalloutText calloutTextFairMenu = new coachmark.CalloutText();
        calloutTextFairMenu.setText(getResources().getString(R.string.find_nearest_airport));
        calloutTextFairMenu.setX(callout2.getEndX());
        // The text sits 5dp above the end of the horizontal line.
        calloutTextFairMenu.setY(callout2.getEndY() - AppUtils.dpToPx(getResources(), 5));

        spotlight.setCalloutText(calloutTextFairMenu);
    }

    /**
     * Circles the menu button and leads a line from just below its bottom-right corner, diagonally
     * down and right by three quarters of the button's size, then 75dp further right. The "menu"
     * text starts 30dp past the elbow and 5dp above the line. Example: a 48×48 px button at (16,
     * 40) puts the elbow at (100, 124).
     */
    private void showMenuHint() {
        float menuViewX = menuButton.getX();
        float menuViewY = menuButton.getY();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        coachmark.Spotlight spotlight = new coachmark.Spotlight();
        spotlight.setCenterX(menuViewX + (menuButton.getWidth()/2));
        spotlight.setCenterY(menuViewY + (menuButton.getHeight()/2));
        spotlight.setRadius(menuButton.getWidth()/2);

        callouts = new ArrayList<coachmark.CalloutLine>();
        coachmark.CalloutLine callout1 = new coachmark.CalloutLine();
        callout1.setStartX(menuViewX + menuButton.getWidth());
        callout1.setStartY(menuViewY + menuButton.getHeight() + AppUtils.dpToPx(getResources(), 5));
        callout1.setEndX(menuViewX + menuButton.getWidth() + (float) (menuButton.getWidth() * 0.75));
        callout1.setEndY(menuViewY + menuButton.getHeight() + (float) (menuButton.getHeight() * 0.75));
        callouts.add(callout1);

        coachmark.CalloutLine callout2 = new coachmark.CalloutLine();
        callout2.setStartX(menuViewX + menuButton.getWidth() + (float) (menuButton.getWidth() * 0.75));
        callout2.setStartY(menuViewY + menuButton.getHeight() + (float) (menuButton.getHeight() * 0.75));
        callout2.setEndX(menuViewX + menuButton.getWidth() + (float) (menuButton.getWidth() * 0.75) + AppUtils.dpToPx(getResources(), 75));
        callout2.setEndY(menuViewY + menuButton.getHeight() + (float) (menuButton.getHeight() * 0.75));
        callouts.add(callout2);

        spotlight.setCallouts(callouts);

        coachmark.CalloutText calloutTextFairMenu = new coachmark.CalloutText();
        calloutTextFairMenu.setText(getResources().getString(R.string.menu));
        calloutTextFairMenu.setX(menuViewX + menuButton.getWidth() + (float) (menuButton.getWidth() * 0.75) + AppUtils.dpToPx(getResources(), 30));
        calloutTextFairMenu.setY(menuViewY + menuButton.getHeight() + (float) (menuButton.getHeight() * 0.75) - AppUtils.dpToPx(getResources(), 5));
        spotlight.setCalloutText(calloutTextFairMenu);
        // Added after all its parts are set, unlike the airport hint; either order reaches the
        // overlay because the list stores the object itself.
        spotlights.add(spotlight);
    }

    /**
     * Circles the booking button and leads a line down and to the left, to a point 0.7 of its
     * width left of the button and 1.65 of its height below its bottom, then 75dp further left.
     * The text starts 110dp left of the elbow. Example: a 50×50 px button at (300, 40) puts the
     * elbow at (265, 172.5).
     */
    private void showViewBookingHint() {
        coachmark.Spotlight spotlight = new coachmark.Spotlight();

        float viewBookingX = viewBookingButton.getX();
        float viewBookingY = viewBookingButton.getY();

        spotlight.setCenterX(viewBookingX + (viewBookingButton.getWidth()/2));
        spotlight.setCenterY(viewBookingY + (viewBookingButton.getHeight()/2));
        spotlight.setRadius(viewBookingButton.getWidth()/2);

        callouts = new ArrayList<coachmark.CalloutLine>();
        coachmark.CalloutLine callout1 = new coachmark.CalloutLine();
        // Uses the layout left position, while the other coordinates use getX(), which also
        // includes any translation.
        callout1.setStartX(viewBookingButton.getLeft());
        callout1.setStartY(viewBookingY + viewBookingButton.getHeight() + AppUtils.dpToPx(getResources(), 5));
        callout1.setEndX(viewBookingX - (float) (viewBookingButton.getWidth() * 0.7));
        callout1.setEndY(viewBookingY + viewBookingButton.getHeight() + (float) (viewBookingButton.getHeight() * 1.65));

        callouts.add(callout1);

        coachmark.CalloutLine callout2 = new coachmark.CalloutLine();
        callout2.setStartX(viewBookingX - (float) (viewBookingButton.getWidth() * 0.7));
        callout2.setStartY(viewBookingY + viewBookingButton.getHeight() + (float) (viewBookingButton.getHeight() * 1.65));
        callout2.setEndX(viewBookingX - (float) (viewBookingButton.getWidth() * 0.7) - AppUtils.dpToPx(getResources(), 75));
        callout2.setEndY(viewBookingY + viewBookingButton.getHeight() + (float) (viewBookingButton.getHeight() * 1.65));

        callouts.add(callout2);

        coachmark.CalloutText calloutTextFairMenu = new coachmark.CalloutText();
        calloutTextFairMenu.setText(getResources().getString(R.string.view_booking));
        calloutTextFairMenu.setX(viewBookingX - (float) (viewBookingButton.getWidth() * 0.7) - AppUtils.dpToPx(getResources(), 110));
        calloutTextFairMenu.setY(viewBookingY + viewBookingButton.getHeight() + (float) (viewBookingButton.getHeight() * 1.65) - AppUtils.dpToPx(getResources(), 5));

        spotlight.setCalloutText(calloutTextFairMenu);
        spotlight.setCallouts(callouts);

        spotlights.add(spotlight);
    }

    /**
     * Final step of the tutorial setup: highlights the pickup address bar, builds the overlay from
     * the spotlights collected so far and shows it with a Next button. The pickup fragment must
     * have a view, or Objects.requireNonNull throws a NullPointerException.
     */
    private void showSelectAddressHint() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        coachmark.HighlightTarget coachMark = new coachmark.HighlightTarget();
        coachmark.HighlightBounds addressBounds = new coachmark.HighlightBounds();

        View view = pickupFragment.getView();
        Objects.requireNonNull(view);

        // The address bar is treated as starting at the fragment root's Y within its parent, so
        // that Y becomes the highlight's top.
        float fragmentY = view.getY();

        addressBounds.setBottom(fragmentY + pickupFragment.addressView.getHeight());//bottom
        addressBounds.setTop(fragmentY);//top
        addressBounds.setLeft(0);//l

        // The right edge is pulled in by half the bar's height, so a circle of that radius centred
        // there reaches exactly the bar's width. Example: a 300×60 px bar at fragmentY 100 gives
        // top 100, bottom 160 and right 270, hence a centre of (270, 130) and a radius of 30.
        addressBounds.setRight((pickupFragment.addressView.getWidth()) - ((addressBounds.getBottom() - addressBounds.getTop())/2));//right

        coachmark.Spotlight spotlight = new coachmark.Spotlight();
        spotlight.setCenterX(addressBounds.getRight());
        spotlight.setCenterY(addressBounds.getBottom() - ((addressBounds.getBottom() - addressBounds.getTop())/2));
        spotlight.setRadius((addressBounds.getBottom() - addressBounds.getTop())/2);

        callouts = new ArrayList<coachmark.CalloutLine>();
        coachmark.CalloutLine callout1 = new coachmark.CalloutLine();
        // The leader line begins 40dp right of the circle centre and 8dp above the bar, rises 30dp
        // over 100dp, then runs flat for 123dp. The text starts at the x of the first segment, 5dp
        // above the flat segment.
        callout1.setStartX(addressBounds.getRight() + AppUtils.dpToPx(getResources(), 40));
        callout1.setStartY(addressBounds.getTop() - AppUtils.dpToPx(getResources(), 8));
        callout1.setEndX(callout1.getStartX() + AppUtils.dpToPx(getResources(), 100));
        callout1.setEndY(callout1.getStartY() - AppUtils.dpToPx(getResources(), 30));

        callouts.add(callout1);

        coachmark.CalloutLine callout2 = new coachmark.CalloutLine();
        callout2.setStartX(callout1.getEndX());
        callout2.setStartY(callout1.getEndY());
        callout2.setEndX(callout1.getEndX() + AppUtils.dpToPx(getResources(), 123));
        callout2.setEndY(callout1.getEndY());

        callouts.add(callout2);

        spotlight.setCallouts(callouts);

        coachmark.CalloutText calloutTextFairMenu = new coachmark.CalloutText();
        calloutTextFairMenu.setText(getResources().getString(R.string.set_selected_address));
        calloutTextFairMenu.setX(callout1.getStartX());
        calloutTextFairMenu.setY(callout1.getEndY() - AppUtils.dpToPx(getResources(), 5));
        spotlight.setCalloutText(calloutTextFairMenu);

        coachMark.setBounds(addressBounds);
        coachMark.setSpotlight(spotlight);

        // Built in code as a 100×38dp label with white text on a rounded background; the overlay
        // displays it, and tapping it ends the tutorial.
        nextButton = new TextView(this);
        nextButton.setText(getResources().getString(R.string.next_caps));
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setTextColor(getResources().getColor(R.color.white));
        nextButton.setBackground(getResources().getDrawable(R.drawable.drop_off_red_color_19_rounded_corners));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(AppUtils.dpToPx(getResources(), 100), AppUtils.dpToPx(getResources(), 38));
        nextButton.setLayoutParams(layoutParams);

        // Built from whatever spotlights the other listeners have added by this moment, together
        // with the address highlight.
        coachMarks = new CoachMarkOverlay(CarmelGoogleMapActivity.this, 1, spotlights, coachMark);

        nextButton.setOnClickListener(this::onNextClicked);
        coachMarks.show(nextButton, CarmelGoogleMapActivity.this);

        // Clearing FLAG_NOT_TOUCHABLE lets the window receive touches, so the Next button can be
        // pressed; onNextClicked sets the flag again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Ends the tutorial: makes the window ignore touches again, removes the overlay, records in
     * TutorialManager that the tutorial was shown, then calls onCoachMarksFinished. It relies on
     * showSelectAddressHint having set coachMarks and nextButton.
     */
    private void onNextClicked(View view) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        coachMarks.dismiss(nextButton);
        TutorialManager.getInstance().tutorialShown = true;
        onCoachMarksFinished();
    }

    /**
     * Assigned in initViews and used in onCreate for the key and drawer listeners.
     */
    DrawerLayout drawerLayout;
    /**
     * Spotlights shared by the four hint builders; onMapLoaded replaces it with an empty list, so
     * a reload does not keep earlier entries.
     */
    protected ArrayList spotlights;
    /**
     * Scratch callout list that each hint builder reassigns.
     */
    protected  ArrayList callouts;
    CoachMarkOverlay coachMarks;
    TextView nextButton;

    /**
     * Replaces whatever the navigation view holds with a new DrawerMenuFragment stored in
     * mapFragment, which the drawer listener, onResume and the map start/stop hooks use.
     * commitAllowingStateLoss lets the add go through even if the activity state has already been
     * saved.
     */
    @Override
    public void initViews() {
        super.initViews();
        Log.d(logTag, "initViews: ");

        drawerLayout = findViewById(R.id.drawer_layout);
        navView = findViewById(R.id.nav_view);
        navView.removeAllViews();
        mapFragment = new DrawerMenuFragment();
        fragmentManager.beginTransaction().add(navView.getId(), mapFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // drawerLayout must already be set here, so this relies on initViews running inside
        // super.onCreate. The listener consumes the back key while the tutorial blocks it.
        drawerLayout.setOnKeyListener((v, keyCode, event) -> shouldConsumeBackKey(v, keyCode, event));

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                Log.d(logTag, "onDrawerSlide: " + Session.getInstance().getState());
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                Log.d(logTag, "onDrawerOpened: " + Session.getInstance().getState());
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                Log.d(logTag, "onDrawerClosed: ");
                // Scrolls the drawer menu back to the top each time the drawer closes, so it
                // reopens at its start.
                mapFragment.scrollView.scrollTo(0, 0);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, "onResumeA: ");
        // Refreshes the drawer menu every time the activity resumes.
        mapFragment.refreshMenu();
    }

    /**
     * Rebuilds the tutorial each time the map loads. Button sizes and positions are valid only
     * after layout, so each hint is computed in a global layout listener that removes itself after
     * its first call. The address listener is registered last and builds the overlay from whatever
     * the spotlights list holds when it runs.
     */
    @Override
    public void onMapLoaded(boolean wasGesture) {
        super.onMapLoaded(wasGesture);

        TutorialManager.getInstance().prepare();

        spotlights = new ArrayList();

        menuButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showMenuHint();
                menuButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        viewBookingButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showViewBookingHint();
                viewBookingButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        airportButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showAirportHint();
                airportButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // With no pickup fragment, showSelectAddressHint never runs, so no overlay is built or
        // shown.
        if (pickupFragment != null) {
            pickupFragment.addressView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    showSelectAddressHint();

                    // Checked again because the field may change before the layout pass runs.
                    if (pickupFragment != null) {
                        pickupFragment.addressView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

    }

    @Override
    public void onMapStart() {
        super.onMapStart();
        // Any exception from the cast or the call is printed and ignored, so map start still
        // completes.
        try {
            ((DrawerMenuFragment) mapFragment).onMapStarted();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapStop() {
        super.onMapStop();
        try {
            ((DrawerMenuFragment) mapFragment).onMapStopped();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true consumes the event, so a key is swallowed only when it is the back key and
     * TutorialManager's blockBackKey is set; every other key passes through.
     */
    private static boolean shouldConsumeBackKey(View v, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK && TutorialManager.getInstance().blockBackKey);
    }
}
