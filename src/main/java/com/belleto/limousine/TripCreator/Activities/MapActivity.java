/*
 * Extends the library map screen for this app: it swaps the drawer's contents for a
 * CarmelNavigationFragment and draws a step-by-step tutorial overlay over the map controls.
 * initViews finds the drawer and creates the fragment. onCreate, onResume and the drawer overrides
 * then use these fields, so initViews must have run before them. showMapTutorial starts an empty
 * pointsArrayList and queues one-shot layout callbacks. Each callback appends a highlight once its
 * view has real coordinates. The pick-up callback builds the TutorialLayout from whatever points
 * exist at that moment and shows it with a NEXT button.
 */
package com.belleto.limousine.TripCreator.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.norlazo.clientLibrary.CustomedViews.TutorialLayout;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Lines;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Points;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Rectangle;
import com.norlazo.clientLibrary.Modules.TutorialModuls.RectangleWithSideCircle;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Text;
import com.belleto.limousine.R;
import com.belleto.limousine.TripCreator.Fragments.CarmelNavigationFragment;

import java.util.ArrayList;

public class MapActivity extends com.norlazo.clientLibrary.TripCreator.Activities.MapActivity implements CarmelNavigationFragment.CarmelNavigationFragmentInteractionListener {

    DrawerLayout drawerLayout;

    /**
     * Replaced with a new list for each highlight, so every Points keeps its own pair of leader
     * segments and later builds do not change earlier ones.
     */
    protected ArrayList<Lines> linesArrayList;
    /**
     * Collects one Points per highlighted icon; it is reset on each showMapTutorial call and
     * handed to the TutorialLayout.
     */
    protected ArrayList<Points> pointsArrayList;
    CarmelNavigationFragment navigationFragment;

    TutorialLayout tutorialLayout;
    TextView textView;
    String TAG = "MapActivityMethodsA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Swallow the back key while the tutorial is shown
        drawerLayout.setOnKeyListener((v, keyCode, event) -> {
            // Returning true consumes the back key so the tutorial cannot be left with it; false
            // lets the default back handling run.
            if (keyCode == KeyEvent.KEYCODE_BACK && DataManager.getInstance().isTutorialMode) {
                return true;
            } else {
                return false;
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                Log.d(TAG, "onDrawerSlide: " + Cust.getInstance().toJson());
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                Log.d(TAG, "onDrawerOpened: " + Cust.getInstance().toJson());
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                Log.d(TAG, "onDrawerClosed: ");
                // Resets the menu's scroll position on close so the drawer always reopens at the
                // top of the menu.
                navigationFragment.menuScrollView.scrollTo(0,0);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();

        Log.d(TAG, "initViews: ");
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The NavigationView's own children are cleared so the fragment added below is its only
        // content.
        navigationView.removeAllViews();

        navigationFragment = new CarmelNavigationFragment();
        // Uses the navigation view's id as the fragment container; commitAllowingStateLoss lets
        // this commit even if the activity state has already been saved.
        fragmentManager.beginTransaction().add(navigationView.getId(), navigationFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResumeA: ");
        // Refreshes the header on every resume, so changes made on other screens show up when the
        // user returns.
        navigationFragment.loadInfoIntoNavigationHeader();
    }

    @Override
    public void showMapTutorial(boolean moveToCurrentLocationTutorialStatus) {

        super.showMapTutorial(moveToCurrentLocationTutorialStatus);
        DataManager.getInstance().loadTutorialData();
        // Cleared before the listeners below are registered, so a repeated tutorial does not keep
        // highlights from an earlier run.
        pointsArrayList = new ArrayList<>();

        navigationIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                addMenuIconTutorial();
                // Removing the listener makes this callback one-shot; otherwise every later layout
                // pass would append a duplicate highlight.
                navigationIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        myTripsIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                addMyTripIconTutorial();
                myTripsIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        airPlainWhiteCircle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                addAirportsIconTutorial();
                airPlainWhiteCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The pick-up highlight, and with it the whole overlay, is only set up when a pick-up
        // controller exists.
        if (pickupController != null) {
            pickupController.pickUpButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    addPickUpControllerTutorial();

                    // Re-checked because the controller field may have changed between
                    // registration and the layout pass.
                    if (pickupController != null)
                        pickupController.pickUpButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                }
            });
        }
    }

    @Override
    public void startNavigationTutorial() {
        super.startNavigationTutorial();
        navigationFragment.showTutorial();
    }

    @Override
    public void updateDrawerInfo() {
        super.updateDrawerInfo();
        navigationFragment.updateInformation();
    }

    private void addMenuIconTutorial() {


        float x = navigationIcon.getX();
        float y = navigationIcon.getY();

        Points p1 = new Points();
        // getWidth()/2 is integer division: a 45px-wide icon gives 22, so the centre is rounded
        // down by half a pixel.
        p1.setPointX(x + navigationIcon.getWidth() / 2);
        p1.setPointY(y + navigationIcon.getHeight() / 2);
        p1.setRadius(navigationIcon.getWidth() / 2);

        linesArrayList = new ArrayList<>();
        // Builds an elbow leader from the icon's lower-right corner. For a 48x48 icon at (16,24),
        // l1 runs from (64, 72+5dp) down to (100,108), and l2 then runs flat from (100,108) to the
        // right by 75dp.
        Lines l1 = new Lines();
        l1.setStartX(x + navigationIcon.getWidth());
        l1.setStartY(y + navigationIcon.getHeight() + GlobalFunctionManager.dp2px(getResources(), 5));
        l1.setEndX(x + navigationIcon.getWidth() + (float)(navigationIcon.getWidth() * 0.75));
        l1.setEndY(y + navigationIcon.getHeight() + (float)(navigationIcon.getHeight() * 0.75));
        linesArrayList.add(l1);

        Lines l2 = new Lines();
        l2.setStartX(x + navigationIcon.getWidth() + (float)(navigationIcon.getWidth() * 0.75));
        l2.setStartY(y + navigationIcon.getHeight() + (float)(navigationIcon.getHeight() * 0.75));
        l2.setEndX(x + navigationIcon.getWidth() + (float)(navigationIcon.getWidth() * 0.75) + GlobalFunctionManager.dp2px(getResources(), 75));
        l2.setEndY(y + navigationIcon.getHeight() + (float)(navigationIcon.getHeight() * 0.75));
        linesArrayList.add(l2);

        p1.setLinesArrayList(linesArrayList);

        Text m1 = new Text();
        m1.setText(getResources().getString(R.string.menu));
        // Puts the label 30dp past the elbow and 5dp above the flat segment, so the text sits on
        // top of the line.
        m1.setPointX(x + navigationIcon.getWidth() + (float)(navigationIcon.getWidth() * 0.75) + GlobalFunctionManager.dp2px(getResources(), 30));
        m1.setPointY(y + navigationIcon.getHeight() + (float)(navigationIcon.getHeight() * 0.75) - GlobalFunctionManager.dp2px(getResources(), 5));
        p1.setText(m1);

        pointsArrayList.add(p1);
    }

    private void addMyTripIconTutorial() {


        Points p1 = new Points();


        float x = myTripsIcon.getX();
        float y = myTripsIcon.getY();

        p1.setPointX(x + myTripsIcon.getWidth() / 2);
        p1.setPointY(y + myTripsIcon.getHeight() / 2);
        p1.setRadius(myTripsIcon.getWidth() / 2);

        linesArrayList = new ArrayList<>();
        Lines l1 = new Lines();
        // The leader for this icon heads down and to the left: the elbow is 0.7 icon widths left
        // of x and 1.65 icon heights below the icon's bottom edge.
        l1.setStartX(myTripsIcon.getLeft());
        l1.setStartY(y + myTripsIcon.getHeight() + GlobalFunctionManager.dp2px(getResources(), 5));
        l1.setEndX(x - (float)(myTripsIcon.getWidth() * 0.7));
        l1.setEndY(y + myTripsIcon.getHeight() + (float)(myTripsIcon.getHeight() * 1.65));
        linesArrayList.add(l1);

        Lines l2 = new Lines();
        l2.setStartX(x - (float)(myTripsIcon.getWidth() * 0.7));
        l2.setStartY(y + myTripsIcon.getHeight() + (float)(myTripsIcon.getHeight() * 1.65));
        l2.setEndX(x - (float)(myTripsIcon.getWidth() * 0.7) - GlobalFunctionManager.dp2px(getResources(), 75));
        l2.setEndY(y + myTripsIcon.getHeight() + (float)(myTripsIcon.getHeight() * 1.65));
        linesArrayList.add(l2);

        Text m1 = new Text();
        m1.setText(getResources().getString(R.string.view_booking));
        // The label starts 110dp left of the elbow, which is 35dp beyond the end of the 75dp flat
        // segment.
        m1.setPointX(x - (float)(myTripsIcon.getWidth() * 0.7) - GlobalFunctionManager.dp2px(getResources(), 110));
        m1.setPointY(y + myTripsIcon.getHeight() + (float)(myTripsIcon.getHeight() * 1.65) - GlobalFunctionManager.dp2px(getResources(), 5));
        p1.setText(m1);

        p1.setLinesArrayList(linesArrayList);

        pointsArrayList.add(p1);
    }

    private void addAirportsIconTutorial() {

        float x = airPlainWhiteCircle.getX();
        float y = airPlainWhiteCircle.getY();

        Points p1 = new Points();
        p1.setPointX(x + airPlainWhiteCircle.getWidth() / 2);
        p1.setPointY(y + airPlainWhiteCircle.getHeight() / 2);
        p1.setRadius(airPlainWhiteCircle.getWidth() / 2);


        linesArrayList = new ArrayList<>();

        Lines l1 = new Lines();
        // This leader goes up and to the left from the icon's top-left corner, with its elbow 0.9
        // icon heights above it.
        l1.setStartX(x);
        l1.setStartY(y - GlobalFunctionManager.dp2px(getResources(), 5));
        l1.setEndX(x - (float)(airPlainWhiteCircle.getWidth() * 0.75));
        l1.setEndY(y - (float)(airPlainWhiteCircle.getHeight() * 0.90));
        linesArrayList.add(l1);

        Lines l2 = new Lines();
        l2.setStartX(x - (float)(airPlainWhiteCircle.getWidth() * 0.75));
        l2.setStartY(y - (float)(airPlainWhiteCircle.getHeight() * 0.90));
        // Ends at a fixed 80dp from the left edge rather than at an offset from the icon, so the
        // segment length depends on where the icon sits.
        l2.setEndX(GlobalFunctionManager.dp2px(getResources(), 80));
        l2.setEndY(y - (float)(airPlainWhiteCircle.getHeight() * 0.90));
        linesArrayList.add(l2);

        p1.setLinesArrayList(linesArrayList);

        Text m1 = new Text();
        m1.setText(getResources().getString(R.string.find_nearest_airport));
        // The label starts where the flat segment ends, 5dp above it.
        m1.setPointX(l2.getEndX());
        m1.setPointY(l2.getEndY() - GlobalFunctionManager.dp2px(getResources(), 5));
        p1.setText(m1);

        pointsArrayList.add(p1);
    }

    private void addPickUpControllerTutorial() {

        RectangleWithSideCircle rs = new RectangleWithSideCircle();

        Rectangle r1 = new Rectangle();
        float y = pickupController.getView().getY();
        // Forms a pill shape: a rectangle from the left edge plus a circle on its right end. For a
        // 300x60 button with a controller at y=500, top=500, bottom=560, right=300-30=270, and the
        // circle is centred at (270,530) with radius 30.
        r1.setBotton(pickupController.pickUpButton.getHeight() + y);
        r1.setTop(y);
        r1.setLeft(0);
        r1.setRight(pickupController.pickUpButton.getWidth() - (r1.getBotton() - r1.getTop()) / 2);

        Points p1 = new Points();
        p1.setPointX(r1.getRight());
        p1.setPointY(r1.getBotton() - (r1.getBotton() - r1.getTop()) / 2);
        p1.setRadius((r1.getBotton() - r1.getTop()) / 2);


        linesArrayList = new ArrayList<>();
        Lines l1 = new Lines();
        // The leader starts 40dp right of the rectangle and 8dp above its top. It rises 30dp over
        // 100dp, then runs flat for 123dp.
        l1.setStartX(r1.getRight() + GlobalFunctionManager.dp2px(getResources(), 40));
        l1.setStartY(r1.getTop() - GlobalFunctionManager.dp2px(getResources(), 8));
        l1.setEndX(l1.getStartX() + GlobalFunctionManager.dp2px(getResources(), 100));
        l1.setEndY(l1.getStartY() - GlobalFunctionManager.dp2px(getResources(), 30));
        linesArrayList.add(l1);

        Lines l2 = new Lines();
        l2.setStartX(l1.getEndX());
        l2.setStartY(l1.getEndY());
        l2.setEndX(l1.getEndX() + GlobalFunctionManager.dp2px(getResources(), 123));
        l2.setEndY(l1.getEndY());
        linesArrayList.add(l2);

        p1.setLinesArrayList(linesArrayList);

        Text m1 = new Text();
        m1.setText(getResources().getString(R.string.set_selected_address));
        // The label begins at l1's start x, 5dp above the flat segment, so it spans the rising
        // segment.
        m1.setPointX(l1.getStartX());
        m1.setPointY(l1.getEndY() - GlobalFunctionManager.dp2px(getResources(), 5));
        p1.setText(m1);

        rs.setRectangle(r1);
        rs.setPoint1(p1);


        textView = new TextView(this);
        textView.setText(getResources().getString(R.string.next_caps));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setBackground(getResources().getDrawable(R.drawable.drop_off_red_color_19_rounded_corners));
        // A fixed 100dp by 38dp button that advances the tutorial.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(GlobalFunctionManager.dp2px(getResources(), 100), GlobalFunctionManager.dp2px(getResources(), 38));
        textView.setLayoutParams(params);

        // pointsArrayList holds only the highlights whose layout callbacks ran before this one. A
        // highlight that is added later is not part of the overlay built here.
        tutorialLayout = new TutorialLayout(this
                , 1
                , pointsArrayList
                , rs);

        textView.setOnClickListener(v -> {
            // Blocks touches on the whole window while the overlay is hidden and the next tutorial
            // step starts. Nothing in this method clears the flag again.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            tutorialLayout.hide(textView);
            // The flag is set before navigationClickListener is called, so that handler already
            // sees the tutorial moving on to the next stage.
            DataManager.getInstance().moveToFavoriteTutorialStage = true;
            navigationClickListener();
        });

        tutorialLayout.show(textView, this);
        // Re-enables touches once the overlay is shown, in case an earlier step left the window
        // untouchable.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }


}
