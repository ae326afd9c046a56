/*
 * Shows the details of one Perk: a header logo, title, name, address, an optional call button and
 * a scrolling list of description, operation hours and offers. onCreate reads the perk from the
 * launching intent, then initViews binds views, builds the list and fills in the data, so the perk
 * must be set before any of that runs. The app bar's offset listener, its drag callback and the
 * OnOverScrollListener callbacks share the scrollOffset field. Together they enlarge the header
 * image while the list is pulled down at the top and shrink it back toward scale 1 as the app bar
 * collapses.
 */
package com.norlazo.clientLibrary.Menu.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.CustomedViews.OperationHoursLayout;
import com.norlazo.clientLibrary.CustomedViews.OverScrollBounceBehavior;
import com.norlazo.clientLibrary.CustomedViews.PerkOfferLayout;
import com.norlazo.clientLibrary.Interfaces.OnOverScrollListener;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.Perk;
import com.norlazo.clientLibrary.R;

public class PerkDetailsActivity extends BaseActivity implements OnOverScrollListener {

    TextView toolbarText;
    ImageView businessImg;

    CoordinatorLayout mainCoordinatorLayout;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;

    NestedScrollView nestedScrollView;
    LinearLayout nestedScrollViewContainer;

    TextView businessName;
    TextView addressTv;
    ImageView callImageView;

    Perk perk;
    /**
     * Last vertical offset reported by the app bar: 0 while fully expanded and negative as it
     * collapses, so "less than zero" means the header is partly hidden.
     */
    int scrollOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perk_details);
        // The launcher must put a Perk under "perk", as PerksListAdapter does on a row click;
        // every later step dereferences this field.
        perk = (Perk) getIntent().getSerializableExtra("perk");
        initViews();

    }

    private void initViews() {

        toolbarText = (TextView) findViewById(R.id.toolbar_text);
        businessImg = (ImageView) findViewById(R.id.business_img);
        businessName = (TextView) findViewById(R.id.business_name);
        addressTv = (TextView) findViewById(R.id.address_tv);
        callImageView = (ImageView) findViewById(R.id.call_image_view);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        mainCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_coordinator_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        // Needs nestedScrollView to be found first, since the new layout params are set on it; it
        // starts at MATCH_PARENT height.
        updateNestedScrollViewParams(true);
        nestedScrollViewContainer = (LinearLayout) findViewById(R.id.nested_scroll_view_container);
        // Must follow the container lookup because each section is added to
        // nestedScrollViewContainer; the views are filled in only after the list is built.
        addPerkDetailsList();
        setDataInToViews();
    }

    /**
     * Appends up to three sections in a fixed order: description, hours, then offers. Each has its
     * own try, so a failure in one is printed and the rest are still added; sections with null or
     * empty data are skipped.
     */
    private void addPerkDetailsList() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);

        try {

            if (perk.getBusinessDesc() != null && !perk.getBusinessDesc().isEmpty()) {

                View currentView = layoutInflater.inflate(R.layout.perk_description_layout, null);
                ((TextView) currentView.findViewById(R.id.text_view)).setText(perk.getBusinessDesc());
                nestedScrollViewContainer.addView(currentView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (perk.getOperationHours() != null && perk.getOperationHours().length > 0) {

                View currentView = layoutInflater.inflate(R.layout.empty_vertical_linear_layout, null);

                ((LinearLayout) currentView.findViewById(R.id.main_layout)).addView(new OperationHoursLayout(PerkDetailsActivity.this,
                        perk.getOperationHours(), perk));
                nestedScrollViewContainer.addView(currentView);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (perk.getPerkOffers() != null && perk.getPerkOffers().length > 0) {

                View currentView = layoutInflater.inflate(R.layout.empty_vertical_linear_layout, null);

                // Every offer gets its own PerkOfferLayout in one shared container; the boolean
                // flag is true only when there is exactly one offer.
                for (int i = 0; i < perk.getPerkOffers().length; i++) {

                    ((LinearLayout) currentView.findViewById(R.id.main_layout)).addView(new PerkOfferLayout(PerkDetailsActivity.this,
                            perk.getPerkOffers()[i], perk.getPerkOffers().length == 1));
                }
                nestedScrollViewContainer.addView(currentView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * true gives a MATCH_PARENT height, false WRAP_CONTENT; each call replaces the params with a
     * fresh object and attaches a new OverScrollBounceBehavior.
     */
    private void updateNestedScrollViewParams(boolean show) {
        try {
            CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, show ? ViewGroup.LayoutParams.MATCH_PARENT :
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setBehavior(new OverScrollBounceBehavior(PerkDetailsActivity.this));
            nestedScrollView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDataInToViews() {
        toolbarText.setText(perk.getPerkTitle());
        Glide.with(PerkDetailsActivity.this).load(perk.getBusinessLogoUrl())
                .apply(RequestOptions.placeholderOf(R.drawable.perk_header)).into(businessImg);
        businessName.setText(perk.getBusinessName());

        // The isEmpty check guards substring(0, 1); only the first character is capitalised, e.g.
        // "main st" becomes "Main st".
        if (perk.getAddr() != null && perk.getAddr().getAddressDescription() != null &&
                !perk.getAddr().getAddressDescription().isEmpty()) {
            String address = perk.getAddr().getAddressDescription().substring(0, 1).toUpperCase() +
                    perk.getAddr().getAddressDescription().substring(1);
            addressTv.setText(address);
        } else {
            addressTv.setVisibility(View.GONE);
        }

        // The call button is made visible only when the formatted number is non-empty; otherwise
        // its visibility is left as the layout sets it.
        if (perk.getPhone() != null) {
            String formatNumber = perk.getPhone().getFormatNumber(PerkDetailsActivity.this);
            if (!formatNumber.isEmpty()) {
                callImageView.setVisibility(View.VISIBLE);
                callImageView.setOnClickListener(view -> IndicatorManager.showCallDriverDialog(PerkDetailsActivity.this,
                        formatNumber));
            }
        }

        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            scrollOffset = verticalOffset;

            // Passes true once the app bar has collapsed at all (MATCH_PARENT scroll view) and
            // false at offset 0 (WRAP_CONTENT).
            updateNestedScrollViewParams(isBusinessImgIsNotFull());

            // shrink the header image back towards its normal size while the app bar collapses
            if (scrollOffset < 0) {
                // Shrinks from the current scale, e.g. scaleX 1.2 at offset -50 gives 1.2 - 0.05 =
                // 1.15; the clamp on the next line keeps it from dropping below 1.
                float scale = businessImg.getScaleX() - (Math.abs((float) scrollOffset) / 1000);
                scale = scale < 1 ? (float) 1 : scale;
                scaleTheBusinessImg(scale, false);
            }
        });

        // The app bar may be dragged only when the list is taller than the screen or the bar is
        // already partly collapsed, so a short list cannot be collapsed by dragging the header.
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {

            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return (isNestedScrollViewScrollable() || isBusinessImgIsNotFull());
            }
        });
        // The cast throws if the app bar's params are not CoordinatorLayout params; the error is
        // printed and the custom drag rule is not installed.
        try {
            ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(behavior);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With animate true the scale argument is ignored and the image eases back to 1 over 200 ms;
     * otherwise both axes are set at once.
     */
    private void scaleTheBusinessImg(float scale, boolean animate) {
        if (animate) {
            businessImg.animate().scaleX(1).scaleY(1).setDuration(200).start();
        } else {
            businessImg.setScaleX(scale);
            businessImg.setScaleY(scale);
        }
    }

    private boolean isBusinessImgIsNotFull() {
        return scrollOffset < 0;
    }

    /**
     * True when the scroll view's bottom edge extends past the coordinator's height, meaning its
     * content does not fit on screen.
     */
    private boolean isNestedScrollViewScrollable() {
        return mainCoordinatorLayout.getHeight() < nestedScrollView.getBottom();
    }

    @Override
    public void reset() {
        // The 0 is ignored because the animated branch always returns to scale 1.
        scaleTheBusinessImg(0, true);
    }

    @Override
    public boolean onScrollChange(float offset) {

        if (isBusinessImgIsNotFull()) {
            return true;
        }

        if (offset < 0) {
            return true;

        } else {
            scaleTheBusinessImg((1 + (offset / 1000)), false);
            return false;
        }
    }

}
