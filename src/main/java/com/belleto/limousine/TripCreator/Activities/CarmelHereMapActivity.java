/*
 * Runs the same first-run tutorial and drawer handling as the Google-map screen, on top of
 * HereMapBaseActivity. After the map loads, self-removing layout listeners measure the menu,
 * booking, airport and pickup-address views, turning each into a spotlight in the shared
 * spotlights list. The address listener wraps that list and the address highlight in a
 * CoachMarkOverlay, shown with a Next button. Next restores the not-touchable window flag, hides
 * the overlay, marks the tutorial done and calls onCoachMarksFinished. Resume, drawer close and
 * map start/stop are forwarded to the DrawerMenuFragment.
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
import com.norlazo.clientLibrary.TripCreator.Activities.map.HereMapBaseActivity;
import com.belleto.limousine.R;

import drawer.DrawerMenuFragment;

import java.util.ArrayList;
import java.util.Objects;

import overlay.CoachMarkOverlay;
import session.Session;

public class CarmelHereMapActivity extends HereMapBaseActivity
implements DrawerMenuFragment.Callback
{
    /**
     * Tag for this activity's debug logs.
     */
    String logTag = "MapActivityMethodsA";

    /**
     * Circles the airport button and draws a leader line from its top-left corner, up and to the
     * left, then flat to an absolute x of 80dp, where the text is placed. Adding the spotlight
     * before filling it in still works, because the list keeps the same object. Example: a 40×40
     * px button at (600, 900) puts the elbow at (570, 864).
     */
    private void showAirportHint() {
        float airPortViewX = airportButton.getX();
        float airPortViewY = airportButton.getY();

        coachmark.Spotlight spotlight = new coachmark.Spotlight();
        // Integer division: a 45 px wide button gives a centre offset and radius of 22.
        spotlight.setCenterX(airPortViewX + (airportButton.getWidth() / 2));
        spotlight.setCenterY(airPortViewY + (airportButton.getHeight() / 2));
        spotlight.setRadius((airportButton.getWidth() / 2));
        spotlights.add(spotlight);

        // A new list per hint keeps each spotlight's callouts separate, even though this field is
        // overwritten by the next hint.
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
        // Not relative to the button: the flat segment always stops 80dp from the left of the
        // button's coordinate space.
        callout2.setEndX(AppUtils.dpToPx(getResources(), 80));
        callout2.setEndY(airPortViewY - (float) (airportButton.getHeight() * 0.9));

        callouts.add(callout2);

        spotlight.setCallouts(callouts);

        coachmark.CalloutText calloutTextFairMenu = new coachmark.CalloutText();
        calloutTextFairMenu.setText(getResources().getString(R.string.find_nearest_airport));
        calloutTextFairMenu.setX(callout2.getEndX());
        // Text baseline is 5dp above the end of the flat segment.
        calloutTextFairMenu.setY(callout2.getEndY() - AppUtils.dpToPx(getResources(), 5));

        spotlight.setCalloutText(calloutTextFairMenu);
    }

    /**
     * Circles the menu button; the line leaves just below its bottom-right corner, runs diagonally
     * down-right by 0.75 of its width and height, then 75dp right, and the text starts 30dp past
     * the elbow. Example: a 48×48 px button at (16, 40) puts the elbow at (100, 124).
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
        // Added once complete; the list stores the object, so the order relative to setup does not
        // matter.
        spotlights.add(spotlight);
    }

    /**
     * Circles the booking button; the line runs from below its bottom edge down-left to 0.7 of its
     * width left of it and 1.65 of its height below it, then 75dp further left, with the text
     * starting 110dp left of the elbow. Example: a 50×50 px button at (300, 40) gives the elbow
     * (265, 172.5).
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
        // Layout left position, whereas the other coordinates come from getX(), which adds any
        // translation.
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
     * Highlights the pickup address bar, then builds and shows the overlay from all spotlights
     * collected so far. Throws a NullPointerException through Objects.requireNonNull if the pickup
     * fragment has no view yet.
     */
    private void showSelectAddressHint() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        coachmark.HighlightTarget coachMark = new coachmark.HighlightTarget();
        coachmark.HighlightBounds addressBounds = new coachmark.HighlightBounds();

        View view = pickupFragment.getView();
        Objects.requireNonNull(view);

        // The fragment root's Y is used as the address bar's top.
        float fragmentY = view.getY();

        addressBounds.setBottom(fragmentY + pickupFragment.addressView.getHeight());//bottom
        addressBounds.setTop(fragmentY);//top
        addressBounds.setLeft(0);//l

        // Right edge is set in by half the bar's height, so a circle of that radius centred there
        // touches the bar's full width. Example: a 300×60 px bar at Y 100 gives top 100, bottom
        // 160, right 270, centre (270, 130) and radius 30.
        addressBounds.setRight((pickupFragment.addressView.getWidth()) - ((addressBounds.getBottom() - addressBounds.getTop())/2));//right

        coachmark.Spotlight spotlight = new coachmark.Spotlight();
        spotlight.setCenterX(addressBounds.getRight());
        spotlight.setCenterY(addressBounds.getBottom() - ((addressBounds.getBottom() - addressBounds.getTop())/2));
        spotlight.setRadius((addressBounds.getBottom() - addressBounds.getTop())/2);

        callouts = new ArrayList<coachmark.CalloutLine>();
        coachmark.CalloutLine callout1 = new coachmark.CalloutLine();
        // Line starts 40dp right of the circle centre and 8dp above the bar, climbs 30dp across
        // 100dp, then runs level for 123dp.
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
        // Text begins at the first segment's start x, 5dp above the level segment.
        calloutTextFairMenu.setY(callout1.getEndY() - AppUtils.dpToPx(getResources(), 5));
        spotlight.setCalloutText(calloutTextFairMenu);

        coachMark.setBounds(addressBounds);
        coachMark.setSpotlight(spotlight);

        // A 100×38dp label created in code; the overlay displays it, and tapping it ends the
        // tutorial.
        nextButton = new TextView(this);
        nextButton.setText(getResources().getString(R.string.next_caps));
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setTextColor(getResources().getColor(R.color.white));
        nextButton.setBackground(getResources().getDrawable(R.drawable.drop_off_red_color_19_rounded_corners));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(AppUtils.dpToPx(getResources(), 100), AppUtils.dpToPx(getResources(), 38));
        nextButton.setLayoutParams(layoutParams);

        // Uses the spotlights added by the other listeners up to this moment, plus the address
        // highlight.
        coachMarks = new CoachMarkOverlay(CarmelHereMapActivity.this, 1, spotlights, coachMark);

        nextButton.setOnClickListener(this::onNextClicked);
        coachMarks.show(nextButton, CarmelHereMapActivity.this);

        // The window accepts touches only after this clear, so the Next button becomes pressable;
        // onNextClicked sets the flag back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Makes the window ignore touches again, hides the overlay, sets TutorialManager's
     * tutorialShown and calls onCoachMarksFinished. Needs coachMarks and nextButton from
     * showSelectAddressHint.
     */
    private void onNextClicked(View view) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        coachMarks.dismiss(nextButton);
        TutorialManager.getInstance().tutorialShown = true;
        onCoachMarksFinished();
    }

    /**
     * Set in initViews and used by onCreate.
     */
    DrawerLayout drawerLayout;
    /**
     * Shared spotlight list, reset to empty in every onMapLoaded so reloads start fresh.
     */
    protected ArrayList spotlights;
    /**
     * Working callout list, reassigned by each hint.
     */
    protected  ArrayList callouts;
    CoachMarkOverlay coachMarks;
    TextView nextButton;

    /**
     * Clears the navigation view and adds a fresh DrawerMenuFragment, kept in mapFragment for
     * later drawer, resume and map hooks. The state-loss-tolerant commit avoids failing when the
     * state has already been saved.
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

        // Depends on initViews having assigned drawerLayout during super.onCreate; the key
        // listener drops back presses while the tutorial blocks them.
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
                // Each close resets the drawer menu's scroll to the top.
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
        // Reloads the drawer menu contents on every resume.
        mapFragment.refreshMenu();
    }

    /**
     * After the map loads, prepares TutorialManager and starts a new spotlight list. Each hint
     * waits for a global layout pass, so sizes and positions are measured, and each listener
     * unregisters itself after one call. The address listener comes last and builds the overlay
     * from the list as it stands when it runs.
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

        // If there is no pickup fragment, the overlay is never created.
        if (pickupFragment != null) {
            pickupFragment.addressView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    showSelectAddressHint();

                    // Rechecked because the field can change between registration and the layout
                    // callback.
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
        // Failures from the cast or the call are printed and ignored, so the map start hook still
        // finishes.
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
     * A true result consumes the event: only the back key is blocked, and only while blockBackKey
     * is set.
     */
    private static boolean shouldConsumeBackKey(View v, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK && TutorialManager.getInstance().blockBackKey);
    }

}
