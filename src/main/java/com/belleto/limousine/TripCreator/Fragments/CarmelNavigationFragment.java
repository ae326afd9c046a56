/*
 * Adds this app's own rows to the navigation drawer on top of the base NavigationFragment: the
 * referral, spread-the-word, car-cash, reward-program and perks rows. Each row's click is wired
 * according to whether the current customer is a guest. Guests get a register label in each row,
 * and any tap closes the drawer and then, after a short pause, opens the connect screen;
 * registered users get the normal menu actions. showTutorial measures where the edit-profile
 * button, the perks switch and the spread-the-word row sit and passes highlight shapes with
 * pointer lines and captions to a TutorialLayout overlay. The host activity must implement the
 * nested listener, through which the fragment closes the drawer.
 */
package com.belleto.limousine.TripCreator.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedViews.RegisterButton;
import com.norlazo.clientLibrary.CustomedViews.TutorialLayout;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Lines;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Points;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Rectangle;
import com.norlazo.clientLibrary.Modules.TutorialModuls.RectangleWithSideCircle;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Text;
import com.norlazo.clientLibrary.TripCreator.Fragments.NavigationFragment;
import com.belleto.limousine.R;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;

public class CarmelNavigationFragment extends NavigationFragment {

    private final String TAG = "navigationFragment";
    private LinearLayout referralCodeLinearLayout;
    private LinearLayout spreadTheWordLinearLayout;
    private LinearLayout carCashLinearLayout;
    private LinearLayout rewardProgramLinearLayout;

    //tutorial objects
    protected RectangleWithSideCircle rectangleWithSideCircle;
    /**
     * Reused as scratch slots by showTutorial: each highlight shape reassigns them, so after a
     * call they hold only the last shape's objects, while the earlier ones live on in the list
     * passed to TutorialLayout.
     */
    protected Rectangle rectangle;
    protected Points point1;
    protected Points point2;
    protected Lines line1;
    protected Lines line2;
    protected ArrayList<Lines> linesArrayList;
    protected Text pointText;
    private View perksItem;


    /**
     * Set in onAttach and cleared in onDetach, so callers that run later (such as the delayed
     * guest redirect or the tutorial's next button) depend on the fragment still being attached.
     */
    private CarmelNavigationFragmentInteractionListener mCListener;

    public CarmelNavigationFragment() {
        Log.d(TAG, "CarmelNavigationFragment: ");
    }


    /**
     * Looks up this app's drawer rows after the base class has bound its own views, then refreshes
     * their labels and click handlers; without a context it leaves the fields unset, so
     * updateInformation must not be called on its own in that case.
     */
    @Override
    public void initViews(View v) {
        super.initViews(v);
        if (getContext() != null) {
            referralCodeLinearLayout = v.findViewById(R.id.referal_code_item);
            spreadTheWordLinearLayout = v.findViewById(R.id.spread_the_word_item);
            carCashLinearLayout = v.findViewById(R.id.car_cash_item);
            rewardProgramLinearLayout = v.findViewById(R.id.reward_program_item);
            perksItem = v.findViewById(R.id.carmel_perks_item);

            // The shimmer is started once here and never stopped in this class.
            ShimmerLayout shimmerLayout = v.findViewById(R.id.shimmer_effect_layout);
            shimmerLayout.startShimmerAnimation();
            // Called only after the four row fields above are found, because updateInformation
            // dereferences each of them without a null check.
            updateInformation();
        }
    }

    /**
     * Rebuilds each row's guest or member state so the drawer can be refreshed after login
     * changes; it first clears old register labels, then either inflates new ones and routes taps
     * to the connect screen, or hides the logout row and wires the real menu actions.
     */
    public void updateInformation() {
        Log.d(TAG, "updateInformation: ");
        // Each of these loops strips RegisterButton children left by an earlier guest pass, so
        // labels are not stacked when this method runs again.
        for (int i = 0; i < referralCodeLinearLayout.getChildCount(); i++) {
            if (referralCodeLinearLayout.getChildAt(i) instanceof RegisterButton) {
                referralCodeLinearLayout.removeView(referralCodeLinearLayout.getChildAt(i));
            }
        }

        for (int i = 0; i < spreadTheWordLinearLayout.getChildCount(); i++) {
            if (spreadTheWordLinearLayout.getChildAt(i) instanceof RegisterButton) {
                spreadTheWordLinearLayout.removeView(spreadTheWordLinearLayout.getChildAt(i));
            }
        }


        for (int i = 0; i < carCashLinearLayout.getChildCount(); i++) {
            if (carCashLinearLayout.getChildAt(i) instanceof RegisterButton) {
                carCashLinearLayout.removeView(carCashLinearLayout.getChildAt(i));
            }
        }

        for (int i = 0; i < rewardProgramLinearLayout.getChildCount(); i++) {
            if (rewardProgramLinearLayout.getChildAt(i) instanceof RegisterButton) {
                rewardProgramLinearLayout.removeView(rewardProgramLinearLayout.getChildAt(i));
            }
        }

        // myPaymentInformation, logoutLayout and editProfile come from the base class, not from
        // initViews here.
        for (int i = 0; i < myPaymentInformation.getChildCount(); i++) {
            if (myPaymentInformation.getChildAt(i) instanceof RegisterButton) {
                myPaymentInformation.removeView(myPaymentInformation.getChildAt(i));
            }
        }

        // The -1 passed with each label is forwarded unchanged to inflateRegisterLabel.
        if (Cust.getInstance().isGuestUser()) {
            logoutLayout.setVisibility(View.VISIBLE);
            GlobalFunctionManager.inflateRegisterLabel(getActivity(), referralCodeLinearLayout, -1, getString(R.string.register));
            GlobalFunctionManager.inflateRegisterLabel(getActivity(), spreadTheWordLinearLayout, -1, getString(R.string.register));
            GlobalFunctionManager.inflateRegisterLabel(getActivity(), carCashLinearLayout, -1, getString(R.string.register));
            GlobalFunctionManager.inflateRegisterLabel(getActivity(), rewardProgramLinearLayout, -1, getString(R.string.register));
            GlobalFunctionManager.inflateRegisterLabel(getActivity(), myPaymentInformation, -1, getString(R.string.register));

            // Every guest tap, including edit profile, takes the same path: close the drawer and
            // go to the connect screen.
            referralCodeLinearLayout.setOnClickListener(view -> moveGuestToConnect());
            spreadTheWordLinearLayout.setOnClickListener(view -> moveGuestToConnect());
            carCashLinearLayout.setOnClickListener(view -> moveGuestToConnect());
            rewardProgramLinearLayout.setOnClickListener(view -> moveGuestToConnect());
            myPaymentInformation.setOnClickListener(view -> moveGuestToConnect());
            editProfile.setOnClickListener(view -> moveGuestToConnect());
        } else {
            // Registered users lose the guest logout row, and each menu row forwards its
            // MenuItemTitles value to onSelectedMenuItem.
            logoutLayout.setVisibility(View.GONE);
            referralCodeLinearLayout.setOnClickListener(view -> onSelectedMenuItem(MenuItemTitles.referralCodeItem));
            spreadTheWordLinearLayout.setOnClickListener(view -> onSelectedMenuItem(MenuItemTitles.spreadTheWordItem));
            carCashLinearLayout.setOnClickListener(view -> onSelectedMenuItem(MenuItemTitles.carCashItem));
            rewardProgramLinearLayout.setOnClickListener(view -> onSelectedMenuItem(MenuItemTitles.rewardProgramItem));
            // Payment and edit profile use the base class's own handlers rather than a menu item
            // value.
            myPaymentInformation.setOnClickListener(view -> paymentInfoClickListener());
            editProfile.setOnClickListener(view -> editProfileClickListener());
        }


    }

    /**
     * Fails fast at attach time if the host activity cannot close the drawer, since the guest
     * redirect and the tutorial both call mCListener without checking it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CarmelNavigationFragmentInteractionListener) {
            mCListener = (CarmelNavigationFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CarmelNavigationFragmentInteractionListener");
        }
    }


    /**
     * Clears both the base listener and this class's listener so the detached fragment no longer
     * holds the host activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mCListener = null;
    }

    /**
     * Closes the drawer first, then on a background thread waits 100 ms before opening the connect
     * screen; the null check on getActivity covers a fragment that detached during the wait.
     */
    private void moveGuestToConnect() {
        mCListener.closeNavigationDrawer();
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Activity activity = getActivity();
            if (activity != null)
                GlobalFunctionManager.moveGuestToConnectActivity(activity);
        }).start();
    }

    @Override
    public void onSelectedMenuItem(MenuItemTitles menuItem) {
        super.onSelectedMenuItem(menuItem);
    }


    /**
     * Builds three highlight shapes (edit profile, perks switch, spread-the-word row), each made
     * of a rectangle, a circle at its left and right edges, a two-segment pointer line and a
     * caption, then shows them with a next button; getContext must be an Activity because of the
     * cast below.
     */
    @SuppressLint("SetTextI18n")

    public void showTutorial() {

        if (getContext() == null)
            return;
        ArrayList<RectangleWithSideCircle> rectangleWithSideCircleArrayList = new ArrayList<>();

        // Outside the about-screen tutorial, and only when finishMapActivity is set, a demo
        // picture replaces the profile image.
        if (!DataManager.getInstance().tutorialFromAbout) {
            if (DataManager.getInstance().finishMapActivity)
                Glide.with(getContext()).load(R.drawable.demo_profile_pic).into(profileImage);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Rows inside the scroll view report Y relative to it, so this offset is added to convert
        // their positions into drawer coordinates.
        float menuViewPosition = menuScrollView.getY();

        rectangleWithSideCircle = new RectangleWithSideCircle();
        rectangle = new Rectangle();
        point1 = new Points();
        point2 = new Points();

        // The edit-profile highlight is inset 4 dp from each side and grows 2 dp above and below
        // the button.
        rectangle.setTop(editProfile.getY() - GlobalFunctionManager.dp2px(getContext().getResources(), 2));
        rectangle.setRight(editProfile.getX() + editProfile.getWidth() - GlobalFunctionManager.dp2px(getContext().getResources(), 4));
        rectangle.setLeft(editProfile.getX() + GlobalFunctionManager.dp2px(getContext().getResources(), 4));
        rectangle.setBotton(editProfile.getY() + editProfile.getHeight() + GlobalFunctionManager.dp2px(getContext().getResources(), 2));

        point1.setPointX(rectangle.getLeft());
        // Circle centre sits at the rectangle's vertical middle and its radius is half the height,
        // so both ends look rounded; for top 100 and bottom 140 the centre Y is 140 - 40/2 = 120
        // and the radius is 20.
        point1.setPointY(rectangle.getBotton() - (rectangle.getBotton() - rectangle.getTop()) / 2);
        point1.setRadius((rectangle.getBotton() - rectangle.getTop()) / 2);

        linesArrayList = new ArrayList<>();
        line1 = new Lines();
        line1.setStartX(rectangle.getLeft());
        // Pointer starts 10 dp below the box's left edge and runs diagonally 25 dp right and 25 dp
        // down.
        line1.setStartY(rectangle.getBotton() + GlobalFunctionManager.dp2px(getResources(), 10));
        line1.setEndX(line1.getStartX() + GlobalFunctionManager.dp2px(getResources(), 25));
        line1.setEndY(line1.getStartY() + GlobalFunctionManager.dp2px(getResources(), 25));
        linesArrayList.add(line1);

        line2 = new Lines();
        // Second segment continues from the first segment's end and runs 150 dp to the right at
        // the same height.
        line2.setStartX(line1.getEndX());
        line2.setStartY(line1.getEndY());
        line2.setEndX(line2.getStartX() + GlobalFunctionManager.dp2px(getResources(), 150));
        line2.setEndY(line1.getEndY());
        linesArrayList.add(line2);

        pointText = new Text();
        pointText.setText(getContext().getResources().getString(R.string.profile_logout));
        pointText.setPointX(line2.getStartX());
        // Caption sits at the start of the horizontal segment, 10 dp above it.
        pointText.setPointY(line2.getStartY() - GlobalFunctionManager.dp2px(getResources(), 10));
        point1.setText(pointText);


        point1.setLinesArrayList(linesArrayList);

        // Right-hand circle mirrors the left one at the rectangle's right edge.
        point2.setPointX(rectangle.getRight());
        point2.setPointY(point1.getPointY());
        point2.setRadius(point1.getRadius());

        rectangleWithSideCircle.setPoint1(point1);
        rectangleWithSideCircle.setPoint2(point2);
        rectangleWithSideCircle.setRectangle(rectangle);
        rectangleWithSideCircleArrayList.add(rectangleWithSideCircle);


        // Fresh objects for the perks highlight, so the edit-profile shape already in the list is
        // not changed.
        rectangleWithSideCircle = new RectangleWithSideCircle();
        rectangle = new Rectangle();
        point1 = new Points();
        point2 = new Points();

        int[] location = new int[2];
        perksSwitch.getLocationOnScreen(location);

        // The perks row's Y plus its parent's Y gives its position inside the scroll content;
        // menuViewPosition is added below to reach drawer coordinates.
        float perksItemTopPosition = ((View) perksSwitch.getParent()).getY() + perksItem.getY();
        float perksItemStartPos = (perksSwitch.getX() + ((View) perksSwitch.getParent()).getX());


        // The perks highlight is inset 10 dp horizontally and spans the switch's full height.
        rectangle.setTop(perksItemTopPosition + menuViewPosition);
        rectangle.setRight(perksItemStartPos + perksSwitch.getWidth() - GlobalFunctionManager.dp2px(getContext().getResources(), 10));
        rectangle.setLeft(perksItemStartPos + GlobalFunctionManager.dp2px(getContext().getResources(), 10));
        rectangle.setBotton(perksItemTopPosition + menuViewPosition + perksSwitch.getHeight());

        point1.setPointX(rectangle.getLeft());
        point1.setPointY(rectangle.getBotton() - (rectangle.getBotton() - rectangle.getTop()) / 2);
        point1.setRadius((rectangle.getBotton() - rectangle.getTop()) / 2);


        linesArrayList = new ArrayList<>();
        line1 = new Lines();
        // This pointer points left: it starts 25 dp left of the box at its bottom, goes 45 dp left
        // and 25 dp up, then runs horizontally to x = 10 dp.
        line1.setStartX(rectangle.getLeft() - GlobalFunctionManager.dp2px(getResources(), 25));
        line1.setStartY(rectangle.getBotton());
        line1.setEndX(line1.getStartX() - GlobalFunctionManager.dp2px(getResources(), 45));
        line1.setEndY(line1.getStartY() - GlobalFunctionManager.dp2px(getResources(), 25));
        linesArrayList.add(line1);

        line2 = new Lines();
        line2.setStartX(line1.getEndX());
        line2.setStartY(line1.getEndY());
        line2.setEndX(GlobalFunctionManager.dp2px(getResources(), 10));
        line2.setEndY(line1.getEndY());
        linesArrayList.add(line2);

        pointText = new Text();
        pointText.setText(getContext().getResources().getString(R.string.show_hide_perks));
        // Caption is anchored at the left end of the horizontal segment, unlike the first shape,
        // which anchors at its start.
        pointText.setPointX(line2.getEndX());
        pointText.setPointY(line2.getStartY() - GlobalFunctionManager.dp2px(getResources(), 10));
        point1.setText(pointText);


        point1.setLinesArrayList(linesArrayList);

        point2.setPointX(rectangle.getRight());
        point2.setPointY(point1.getPointY());
        point2.setRadius(point1.getRadius());

        rectangleWithSideCircle.setPoint1(point1);
        rectangleWithSideCircle.setPoint2(point2);
        rectangleWithSideCircle.setRectangle(rectangle);
        rectangleWithSideCircleArrayList.add(rectangleWithSideCircle);

        //find spread the word object...........................................................................
        rectangleWithSideCircle = new RectangleWithSideCircle();
        rectangle = new Rectangle();
        point1 = new Points();
        point2 = new Points();

        // The spread-the-word shape is added only while the fragment's view exists, so the overlay
        // may get two shapes instead of three.
        if (getView() != null) {

            View spreadTheWordText = getView().findViewById(R.id.spread_the_word_text);
            // Child X is relative to its row, so the row's X is added; the right edge ends 5 dp
            // inside the text's right edge.
            float x_ = spreadTheWordText.getX() + spreadTheWordLinearLayout.getX();
            rectangle.setRight(x_ + spreadTheWordText.getWidth() - GlobalFunctionManager.dp2px(getContext().getResources(), 5));

            View spreadTheWordIcon = getView().findViewById(R.id.spread_the_word_icon);
            float x2_ = spreadTheWordIcon.getX() + spreadTheWordLinearLayout.getX();
            // Left edge and vertical bounds come from the icon: left 5 dp inside it, top and
            // bottom 4 dp beyond it, shifted by the scroll view offset.
            float y_ = spreadTheWordIcon.getY() + spreadTheWordLinearLayout.getY();

            rectangle.setTop(y_ + menuViewPosition - GlobalFunctionManager.dp2px(getContext().getResources(), 4));
            rectangle.setLeft(x2_ + GlobalFunctionManager.dp2px(getContext().getResources(), 5));
            rectangle.setBotton(y_ + menuViewPosition + getView().findViewById(R.id.spread_the_word_icon).getHeight() +
                    GlobalFunctionManager.dp2px(getContext().getResources(), 4));

            point1.setPointX(rectangle.getLeft());
            point1.setPointY(rectangle.getBotton() - (rectangle.getBotton() - rectangle.getTop()) / 2);
            point1.setRadius((rectangle.getBotton() - rectangle.getTop()) / 2);

            linesArrayList = new ArrayList<>();
            line1 = new Lines();
            // Pointer starts 25 dp right of the box at its vertical middle, goes 20 dp left and 30
            // dp up, then runs horizontally to x = 20 dp.
            line1.setStartX(rectangle.getRight() + GlobalFunctionManager.dp2px(getResources(), 25));
            line1.setStartY(rectangle.getBotton() - (rectangle.getBotton() - rectangle.getTop()) / 2);
            line1.setEndX(line1.getStartX() - GlobalFunctionManager.dp2px(getResources(), 20));
            line1.setEndY(line1.getStartY() -  GlobalFunctionManager.dp2px(getResources(), 30));
            linesArrayList.add(line1);

            line2 = new Lines();
            line2.setStartX(line1.getEndX());
            line2.setStartY(line1.getEndY());
            line2.setEndX(GlobalFunctionManager.dp2px(getResources(), 20));
            line2.setEndY(line1.getEndY());
            linesArrayList.add(line2);

            pointText = new Text();
            pointText.setText(getContext().getResources().getString(R.string.tap_on_selection));
            pointText.setPointX(line2.getEndX());
            pointText.setPointY(line2.getStartY() - GlobalFunctionManager.dp2px(getResources(), 10));
            point1.setText(pointText);


            point1.setLinesArrayList(linesArrayList);

            point2.setPointX(rectangle.getRight());
            point2.setPointY(point1.getPointY());
            point2.setRadius(point1.getRadius());


            rectangleWithSideCircle.setPoint1(point1);
            rectangleWithSideCircle.setPoint2(point2);
            rectangleWithSideCircle.setRectangle(rectangle);
            rectangleWithSideCircleArrayList.add(rectangleWithSideCircle);
        }


        // The next button is 100 dp by 38 dp with white text on a rounded red background, and is
        // handed to the overlay to display.
        TextView next = new TextView(getContext());
        next.setText(getContext().getResources().getString(R.string.next_caps));
        next.setGravity(Gravity.CENTER);
        next.setTextColor(getResources().getColor(R.color.white));
        next.setBackground(getResources().getDrawable(R.drawable.drop_off_red_color_19_rounded_corners));
        next.setLayoutParams(new ViewGroup.LayoutParams(GlobalFunctionManager.dp2px(getResources(), 100), GlobalFunctionManager.dp2px(getResources(), 38)));

        // The overlay receives every collected shape in order; the value 2 is passed through
        // unchanged.
        TutorialLayout tutorialLayout = new TutorialLayout(getContext(), 2, rectangleWithSideCircleArrayList);

        // Pressing next hides the overlay, closes the drawer and broadcasts
        // START_FAVORITE_TUTORIAL so the next tutorial step can begin elsewhere.
        next.setOnClickListener(view -> {
            tutorialLayout.hide(next);
            mCListener.closeNavigationDrawer();
            if (getContext() != null)
                getContext().sendBroadcast(new Intent().setAction(Constatns.START_FAVORITE_TUTORIAL));
        });

        tutorialLayout.show(next, getActivity());

        // Clears FLAG_NOT_TOUCHABLE on the activity window so touches reach the overlay and its
        // next button.
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Implemented by the host activity and checked in onAttach; the fragment uses it to close the
     * drawer before leaving it or moving on in the tutorial.
     */
    public interface CarmelNavigationFragmentInteractionListener {
        void closeNavigationDrawer();
    }
}
