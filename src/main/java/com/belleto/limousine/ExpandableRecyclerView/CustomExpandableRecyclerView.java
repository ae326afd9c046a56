/*
 * Builds a collapsible panel: a title row above a RecyclerView of CarCash entries. initViews
 * inflates the layout, fills the list through updateRecyclerViewContact and the title from the
 * ExpandableRecyclerViewObject, then collapses the list body to zero height. openRecyclerView and
 * closeRecyclerView grow or shrink the body to a height derived from the list length, rotate the
 * title image and record the state in IS_IT_OPEN. The object must be set before initViews runs,
 * because the title and every height come from it.
 */
package com.belleto.limousine.ExpandableRecyclerView;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.Modules.CarCash;
import com.norlazo.clientLibrary.Modules.ExpandableRecyclerViewObject;
import com.belleto.limousine.R;

public class CustomExpandableRecyclerView extends LinearLayout {
    public FrameLayout titleFrameLayout;
    LinearLayout mainLinearLayout;
    ImageView titleImgView;
    Activity mCtx;
    TextView titleTextView;
    /**
     * Set at the start of each open or close call, before any animation ends, so it reports the
     * requested state rather than what is on screen.
     */
    public boolean IS_IT_OPEN;
    int positionInTheArray;
    ExpandableRecyclerViewObject expandableRecyclerViewObject;
    RecyclerView recyclerView;

    public CustomExpandableRecyclerView(Activity context, ExpandableRecyclerViewObject expandableRecyclerViewObject) {
        super(context);
        this.mCtx = context;
        // Assigned before initViews because that method reads this object's list and title.
        this.expandableRecyclerViewObject = expandableRecyclerViewObject;
        initViews();
    }

    public CustomExpandableRecyclerView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = context;
        initViews();
    }

    public CustomExpandableRecyclerView(Activity context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mCtx = context;
        initViews();
    }

    private void initViews() {

//        Building the main view
        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout parameters from XML are dropped; they are
        // set by hand before the view is added.
        final View view = inflater.inflate(R.layout.custom_expandable_recycler_view, null);
//        finding the main view widgets
        titleTextView = view.findViewById(R.id.title_text_view);
        titleImgView = view.findViewById(R.id.title_img_view);
        titleFrameLayout = view.findViewById(R.id.title_frame_layout);
        mainLinearLayout = view.findViewById(R.id.main_linear_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        updateRecyclerViewContact(expandableRecyclerViewObject.getList());
        setInformation();

        // Starts collapsed: the body gets zero height with no animation, and the title image
        // rotation goes back to 0.
        closeRecyclerView(false);

        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(view);
    }

    private void setInformation() {
        titleTextView.setText(expandableRecyclerViewObject.getTitle());
    }

    public void openRecyclerView(boolean animated) {
        IS_IT_OPEN = true;

        if (animated) {
            titleImgView.animate().rotation(180).setDuration(400);
            // Full open height is 25 dp plus 40 dp per item; at densityDpi 320 (factor 2) with 3
            // items that is 50 + 3 × 80 = 290 px.
            final int height = (int) (convertDpToPixel(25) + convertDpToPixel(40) * expandableRecyclerViewObject.getList().length);
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // interpolatedTime goes from 0 to 1, so the height climbs from 0 to the full
                    // height; new layout params and requestLayout on each frame make the parent
                    // measure again.
                    int newHeight = (int) (height * interpolatedTime);
                    mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight));
                    mainLinearLayout.requestLayout();
                }
            };
            a.setDuration(400);
            mainLinearLayout.startAnimation(a);
            ((LinearLayout) mainLinearLayout.getParent()).invalidate();
        } else {
            titleImgView.animate().rotation(180);
            final int height = (int) (convertDpToPixel(25) + convertDpToPixel(40) * expandableRecyclerViewObject.getList().length);
            mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

    }

    public void closeRecyclerView(boolean animated) {
        IS_IT_OPEN = false;

        if (animated) {
            titleImgView.animate().rotation(0).setDuration(400);
            final int height = (int) (convertDpToPixel(25) + convertDpToPixel(40) * expandableRecyclerViewObject.getList().length);
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Shrinks from the full computed height down to 0, whatever the body's current
                    // height is, so a partly open body first jumps to full height.
                    int newHeight = height - (int) (height * interpolatedTime);
                    mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight));
                    mainLinearLayout.requestLayout();
                }
            };
            a.setDuration(400);
            mainLinearLayout.startAnimation(a);
            ((LinearLayout) mainLinearLayout.getParent()).invalidate();

        } else {
            titleImgView.animate().rotation(0);
            mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
    }

    public int getPositionInTheArray() {
        return positionInTheArray;
    }

    public void setPositionInTheArray(int positionInTheArray) {
        this.positionInTheArray = positionInTheArray;
        // The index is also stored as the title frame's tag, so code holding only the title view
        // can recover the position.
        titleFrameLayout.setTag(positionInTheArray);
    }

    public float convertDpToPixel(float dp) {
        // Scales by densityDpi / 160 from the system display metrics, then rounds to whole pixels;
        // 40 dp at densityDpi 480 gives 120.
        return Math.round(dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / 160));
    }

    public void updateRecyclerViewContact(CarCash[] carCashArray) {
        recyclerView.setLayoutManager(new LinearLayoutManager(mCtx));
        // Nested scrolling is off, so the list does not scroll on its own inside a scrolling
        // parent; its height is set by open and close instead.
        recyclerView.setNestedScrollingEnabled(false);
        // Each call builds a fresh adapter over the given array and replaces the previous one.
        ExpandableRecyclerViewCustomAdapter adapter = new ExpandableRecyclerViewCustomAdapter(carCashArray);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
