/*
 * Shows a tabbed payment screen for a ride, built from the "price" and "tripCharge" intent extras,
 * which Gson parses into PriceOptions and TripCharge. The boolean extra "isTipAndTolls" chooses
 * the title and which fragments fill the ViewPager: either one tips-and-tolls page, or a credit
 * card page followed by a crypto page. onCreate binds the views and reads that flag before
 * setupViewPager runs. Pages and tabs are added in matching order, and two listeners keep tab and
 * pager selection in step, with the crypto tab gated on the price options.
 */
package com.norlazo.clientLibrary.Payment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Managers.AppUtils;
import com.norlazo.clientLibrary.Modules.PriceOptions;
import com.norlazo.clientLibrary.Modules.TripCharge;
import com.norlazo.clientLibrary.Payment.Fragments.CreditCardFragment;
import com.norlazo.clientLibrary.Payment.Fragments.CryptoFragment;
import com.norlazo.clientLibrary.Payment.Fragments.TipsTollsFragment;
import com.google.android.material.tabs.TabLayout;

import adapters.TabPagerAdapter;

import dialogs.PaymentDialog;

import res.Colors;
import res.Ids;
import res.Layouts;
import res.Strings;

public class PayForRideActivityRoot extends BaseActivity {

    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    TabLayout tabLayout;


    TextView titleText;

    /**
     * Parsed from the "price" extra; the tab listener reads its crypto entry, so it must be
     * non-null when position 1 is selected.
     */
    protected PriceOptions priceOptions;
    protected TripCharge tripCharge;

    CreditCardFragment creditCardFragment;
    TipsTollsFragment tipsTollsFragment;
    CryptoFragment cryptoFragment;
    /**
     * Stays false unless the intent says otherwise, which gives the two-tab card and crypto
     * layout.
     */
    boolean isTipAndTolls = false;

    /**
     * Each page goes into the adapter and the TabLayout at the same index, so tab position N shows
     * adapter page N; adding one without the other would break the position mapping used by both
     * listeners.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());


        if (isTipAndTolls) {

            // In tip mode this is the only page, and it still carries the credit card label.
            tipsTollsFragment = new TipsTollsFragment();
            pagerAdapter.addFragment(tipsTollsFragment, "CREDIT CARD");
            tabLayout.addTab(tabLayout.newTab().setText("CREDIT CARD"));

        } else {
            creditCardFragment = new CreditCardFragment();
            pagerAdapter.addFragment(creditCardFragment, "CREDIT CARD");
            tabLayout.addTab(tabLayout.newTab().setText("CREDIT CARD"));


            // Crypto sits at index 1, the position the tab listener gates.
            cryptoFragment = new CryptoFragment();
            pagerAdapter.addFragment(cryptoFragment, "CRYPTO");
            tabLayout.addTab(tabLayout.newTab().setText("CRYPTO"));

        }


        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityPayForRide);

        // Gson returns null for a null string, so a missing "price" extra leaves priceOptions
        // null.
        priceOptions = AppUtils.getGson().fromJson(
            getIntent().getStringExtra("price"),
            PriceOptions.class
        );
        tripCharge = AppUtils.getGson().fromJson(
            getIntent().getStringExtra("tripCharge"),
            TripCharge.class
        );
        Log.d(
            "PayForRideActivityRoot",
            "priceOptions: " +
            getIntent().getStringExtra("price")
        );
        Log.d(
            "PayForRideActivityRoot",
            "tripCharge: " +
            getIntent().getStringExtra("tripCharge")
        );

        viewPager = findViewById(Ids.payForRidePager);
        tabLayout = findViewById(Ids.payForRideTabs);
        titleText = findViewById(Ids.payForRideTitle);

        isTipAndTolls = getIntent().getBooleanExtra("isTipAndTolls", false);

        if (isTipAndTolls) {
            titleText.setText(Strings.tipsAndTolls);
        } else {
            titleText.setText(Strings.payForRide);
        }
        setupViewPager(viewPager);


        tabLayout.setBackgroundColor(getResources().getColor(Colors.tabBackground));
        tabLayout.setTabTextColors(getResources().getColor(Colors.tabText), getResources().getColor(Colors.tabSelected));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(Colors.tabSelected));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The crypto tab is only opened when crypto payment is available
                if (tab.getPosition() == 1){
                    Log.e("getCryptoFopType",priceOptions.getCrypto().getFopType());
                    // Only fop type "A" lets the pager move to the crypto page; any other value
                    // shows the crypto message in a dialog and reselects tab 0.
                    if(priceOptions.getCrypto().getFopType().equals("A")){

                        viewPager.setCurrentItem(tab.getPosition());
                    }else {
                        // Built with the application context but shown against this activity; its
                        // single button just dismisses it.
                        PaymentDialog paymentDialog = new PaymentDialog(getApplicationContext(), "Crypto Payment", priceOptions.getCrypto().getMessage());
                        paymentDialog.addButton(PaymentDialog.DialogButton.Cancel, getApplicationContext().getResources().getString(Strings.cancel), (v) -> onCancelPayment(paymentDialog, v));
                        paymentDialog.show(PayForRideActivityRoot.this, null);
                        // Selecting tab 0 fires onTabSelected again, which moves the pager back to
                        // page 0.
                        tabLayout.getTabAt(0).select();

                    }


                }else {
                    viewPager.setCurrentItem(tab.getPosition());
                }



            }

            private static void onCancelPayment(PaymentDialog dialog, View v) {
                dialog.dismiss();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // A swipe selects the matching tab, so the tab listener above decides what is shown.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe to page 1 therefore passes through the same crypto gate and can bounce
                // back to page 0.
                tabLayout.getTabAt(position).select();
            }
        });

        // The TabLayout's first child is its tab strip; a 1x1 coloured drawable set as its
        // divider, with zero padding, draws a thin line between tabs.
        LinearLayout tabStrip = ((LinearLayout)this.tabLayout.getChildAt(0));
        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(Colors.tabDivider));
        drawable.setSize(1, 1);
        tabStrip.setDividerPadding(0);
        tabStrip.setDividerDrawable(drawable);

    }

}
