/*
 * Opens a single menu screen chosen by the caller: onCreate reads the serialized
 * NavigationFragment.MenuItemTitles extra named "menuItem" from the launching intent and swaps the
 * matching fragment into the fragmentContainer inherited from the library base activity. Each show
 * method replaces whatever fragment is in that container, so one of these screens is shown at a
 * time. The reward program fragment is also kept in a public field so it can be reached after it
 * is shown.
 */
package com.belleto.limousine;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norlazo.clientLibrary.TripCreator.Fragments.NavigationFragment;
import com.belleto.limousine.TripCreator.Fragments.RewardProgramFragment;

public class MenuActivity extends com.norlazo.clientLibrary.Menu.MenuActivity {

    //region ----- Variables -----
    public RewardProgramFragment rewardProgramFragment;

    //endregion


    //region ----- lifecycle Functions -----
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the switch so the layout is in place before any fragment
        // is swapped in.
        setContentView(R.layout.activity_menu);

        NavigationFragment.MenuItemTitles menuItem = (NavigationFragment.MenuItemTitles) getIntent().getSerializableExtra("menuItem");

        // Menu values not listed here fall to default, which adds no fragment.
        switch (menuItem) {
            case referralCodeItem:
                moveToReferralCode();
                break;
            case spreadTheWordItem:
                showSpreadTheWord();
                break;
            case carCashItem:
                showCarCash();
                break;
            case rewardProgramItem:
                showRewardProgram();
                break;
            case aboutMenuItem:
                showAbout();
                break;
            default:
                break;
        }
    }
    //endregion

    //region ----- Services and placement business -----
    public void showCarCash() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(fragmentContainer.getId(), new CarCashFragment());
        // commitAllowingStateLoss lets the swap go through even after the activity state was
        // saved, at the cost of the change possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }

    //endregion

    //region ----- Services -----
    public void moveToReferralCode() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(fragmentContainer.getId(), new ReferralCodeFragment());
        ft.commitAllowingStateLoss();

    }

    public void showSpreadTheWord() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(fragmentContainer.getId(), new SpreadTheWordFragment());
        ft.commitAllowingStateLoss();

    }

    //endregion

    //region ----- Reward Program -----

    public void showRewardProgram() {
        // A new instance is made on each call, and the field is repointed to the one now on
        // screen.
        rewardProgramFragment = new RewardProgramFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(fragmentContainer.getId(), rewardProgramFragment);
        ft.commitAllowingStateLoss();

    }

    //endregion

    @Override
    public void showAbout() {
        // Overrides the base activity's showAbout so this app's about fragment goes into the same
        // container.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(fragmentContainer.getId(), new AboutCarmelFragment());
        ft.commitAllowingStateLoss();
    }

}
