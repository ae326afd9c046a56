/*
 * Hosts one menu screen chosen by the intent. onCreate reads the serializable menuItem extra,
 * begins a single fragment transaction and calls the matching show method. That method replaces
 * the container's contents with its fragment and commits. A missing extra, or an item with no case
 * in the switch, leaves the container empty.
 */
package com.norlazo.clientLibrary.Menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.Ratings.Fragments.FeedbackFragment;
import com.norlazo.clientLibrary.TripCreator.Fragments.NavigationFragment;

public class MenuActivity extends BaseActivity {
    protected LinearLayout fragmentContainer;
    FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Begun once in onCreate and committed by whichever show method runs, so each onCreate
     * performs at most one replace.
     */
    FragmentTransaction ft;

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        fragmentContainer = findViewById(R.id.fragmentContainer);
        NavigationFragment.MenuItemTitles menuItem = (NavigationFragment.MenuItemTitles) getIntent().getSerializableExtra("menuItem");

        if (fragmentManager != null) {
            ft = fragmentManager.beginTransaction();
            if (menuItem == null){
                // Returning here leaves the transaction begun but never committed.
                return;
            }

            switch (menuItem){
                case faqMenuItem:{
                    showFAQ();
                    break;
                }
                case feedbackMenuItem:{
                    showFeedback();
                    break;
                }
                case aboutMenuItem:{
                    showAbout();
                    break;
                }
                case perksMenuItem:{
                    showPerks();
                    break;
                }
            }
        }
    }

    public void showFAQ(){
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, at the cost of that change not being restored.
        ft.replace(fragmentContainer.getId(),new FAQFragment()).commitAllowingStateLoss();
    }

    public void showFeedback(){
        ft.replace(fragmentContainer.getId(),new FeedbackFragment()).commitAllowingStateLoss();
    }

    public void showAbout(){
         ft.replace(fragmentContainer.getId(),new AboutCarmelFragment()).commitAllowingStateLoss();
    }

    public void showPerks(){
        PerksFragment perksFragment = new PerksFragment();
        Bundle bundle = new Bundle();
        // Only the perks screen gets arguments: a request_perks flag set to true.
        bundle.putBoolean("request_perks", true);
        perksFragment.setArguments(bundle);
        ft.replace(fragmentContainer.getId(), perksFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
