/*
 * Side navigation drawer header and menu: it inflates the drawer layout, wires each row to a
 * handler and fills the header with the current Cust's picture and name. The host activity must
 * implement NavigationFragmentInteractionListener; it is captured in onAttach and cleared in
 * onDetach. Most row handlers first ask the host to close the drawer, then start a background
 * thread that waits 100 ms before asking the host for the chosen screen or launching an external
 * intent. The perks switch writes the static MapActivity.showPerksOnMap flag and tells the host to
 * show or hide perks.
 */
package com.norlazo.clientLibrary.TripCreator.Fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.PersonalInformation.Activities.PersonalInformation;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Activities.MapActivity;
import com.suke.widget.SwitchButton;

public class NavigationFragment extends Fragment {
    protected SwitchButton perksSwitch;
    protected ImageView profileImage;
    protected TextView usersName;
    protected TextView editProfile;
    /**
     * Public so the host can reach the menu's scroll container directly.
     */
    public ScrollView menuScrollView;
    protected LinearLayout logoutLayout;
    protected LinearLayout myPaymentInformation;

    private final String TAG = "navigationFragmentE";

    /**
     * Set only in onAttach and nulled in onDetach, so it is null whenever the fragment is
     * detached; the delayed threads re-check it for that reason.
     */
    public NavigationFragmentInteractionListener mListener;

    /**
     * Callbacks the host activity must provide; every row handler except logout ends in one of
     * these or in an intent launched from here.
     */
    public interface NavigationFragmentInteractionListener {
        void showPaymentInformation();

        void showMyTrips();

        void showSettings();

        void showPerksOnMap(Boolean showPerks);

        void closeNavigationDrawer();

        void showMenuItem(MenuItemTitles menuItem);
    }

    /**
     * Identifiers passed to showMenuItem; only perksMenuItem, faqMenuItem, aboutMenuItem and
     * feedbackMenuItem are sent from this fragment's own rows.
     */
    public enum MenuItemTitles {
        carmelPerksItem,
        spreadTheWordItem,
        carCashItem,
        referralCodeItem,
        rewardProgramItem,
        faqMenuItem,
        feedbackMenuItem,
        aboutMenuItem,
        perksMenuItem,
        settingsMenuItem,
    }

    public NavigationFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateViewCust: " + Cust.getInstance().toJson());

        // Inflated without attaching to the container, since the fragment framework adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.navigation_header, container, false);
        if (getActivity() != null)
            getActivity().getWindow().setBackgroundDrawable(null);
        // All view references are bound here, so loadInfoIntoNavigationHeader only works after
        // this view has been created.
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means every later mListener call can assume the host implements the
        // interface.
        if (context instanceof NavigationFragmentInteractionListener) {
            this.mListener = (NavigationFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement NavigationFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @SuppressLint("SetTextI18n")
    protected void initViews(View view) {
        profileImage = view.findViewById(R.id.profile_image);
        usersName = view.findViewById(R.id.users_name);
        logoutLayout = view.findViewById(R.id.logout_layout);
        editProfile = view.findViewById(R.id.edit_profile);
        menuScrollView = view.findViewById(R.id.scroll_view);

        logoutLayout.setOnClickListener(v -> logoutClickListener());

        LinearLayout myBookingsItem = view.findViewById(R.id.my_bookings_item);
        myBookingsItem.setOnClickListener(v -> myBookingsClickListener());

        myPaymentInformation = view.findViewById(R.id.payment_information_item);
        myPaymentInformation.setOnClickListener(v -> paymentInfoClickListener());

        FrameLayout carmelPerksItem = view.findViewById(R.id.carmel_perks_item);
        // The perks row reports perksMenuItem, not carmelPerksItem, to the host.
        carmelPerksItem.setOnClickListener(v -> onSelectedMenuItem(MenuItemTitles.perksMenuItem));

        LinearLayout faq = view.findViewById(R.id.faq_menu_item);
        faq.setOnClickListener(v -> onSelectedMenuItem(MenuItemTitles.faqMenuItem));

        LinearLayout about = view.findViewById(R.id.about_menu_item);
        about.setOnClickListener(v -> onSelectedMenuItem(MenuItemTitles.aboutMenuItem));

        TextView languageText = view.findViewById(R.id.language_text_view);
        if (getContext() != null) {
            // Maps the application locale's language code to a language entry and reads its name
            // resource, so the row reads the language label followed by that name.
            String languageName = getContext().getResources().getString(GlobalFunctionManager.LocalizationManger.getLanguagesFromLanguagesCode(GlobalFunctionManager.LocalizationManger.getApplicationLocal().getLanguage()).languagesNameResource);
            languageText.setText(getContext().getResources().getString(R.string.language) + " " + languageName);
        }

        LinearLayout languageView = view.findViewById(R.id.language_layout);
        // The language row opens the settings screen through showSettings rather than a dedicated
        // language handler.
        languageView.setOnClickListener(v -> settingsClickListener());

        LinearLayout likeUsItem = view.findViewById(R.id.like_us_layout);
        likeUsItem.setOnClickListener(v -> likeUsClickListener());

        LinearLayout rateUs = view.findViewById(R.id.rate_us_layout);
        rateUs.setOnClickListener(v -> rateUsClickListener());

        LinearLayout feedback = view.findViewById(R.id.feedback_layout);
        feedback.setOnClickListener(v -> onSelectedMenuItem(MenuItemTitles.feedbackMenuItem));

        perksSwitch = view.findViewById(R.id.perks_switch);
        TextView perksSwitchText = view.findViewById(R.id.perks_switch_text);

        // The switch is checked before the listener is attached, so this initial state does not
        // trigger a showPerksOnMap callback.
        perksSwitch.setChecked(true);
        // Each toggle updates the static map flag, the label under the switch and the host, in
        // that order; the static flag keeps the choice for MapActivity.
        perksSwitch.setOnCheckedChangeListener((b, isChecked) -> {
            if (isChecked) {
                MapActivity.showPerksOnMap = true;
                String showText = getContext().getResources().getString(R.string.show_markers);
                perksSwitchText.setText(showText);
                mListener.showPerksOnMap(true);
            } else {
                MapActivity.showPerksOnMap = false;
                perksSwitchText.setText(getContext().getResources().getString(R.string.hide_markers));
                mListener.showPerksOnMap(false);
            }
        });
    }

    /**
     * Fills the header from the Cust singleton; it does nothing while the fragment has no context.
     */
    public void loadInfoIntoNavigationHeader() {
        if (getContext() == null)
            return;
        // A null or empty picture URL falls back to the bundled default image; otherwise the
        // default is shown as a placeholder while the remote image loads.
        if (Cust.getInstance().getPictureUrl() != null && !Cust.getInstance().getPictureUrl().equals("")) {
            Glide.with(getContext()).load(Cust.getInstance().getPictureUrl()).apply(RequestOptions.placeholderOf(R.drawable.default_profile_image)).into(profileImage);
        } else
            Glide.with(getContext()).load(ContextCompat.getDrawable(getContext(), R.drawable.default_profile_image)).into(profileImage);
        String fullName = Cust.getInstance().getFirstName() + " " + Cust.getInstance().getLastName();
        // Guest users see the guest label instead of their first and last name joined by a space.
        if (Cust.getInstance().isGuestUser()) {
            usersName.setText(getContext().getResources().getString(R.string.guest_account));
        } else
            usersName.setText(fullName);

    }

    /**
     * Shared pattern for the listed rows: close the drawer on the calling thread, then pause 100
     * ms on a new thread before asking the host for the screen, so the host callback runs off the
     * main thread.
     */
    public void onSelectedMenuItem(MenuItemTitles menuItem) {
        mListener.closeNavigationDrawer();
        new Thread(() -> {
            try {
                //thread to sleep for the specified number of milliseconds
                Thread.sleep(100);
            } catch (java.lang.InterruptedException ie) {
                ie.printStackTrace();
            }
            // Reading mListener once into a local means an onDetach during the pause cannot null
            // it between the check and the call.
            NavigationFragmentInteractionListener listener = mListener;
            if (listener != null)
                listener.showMenuItem(menuItem);
        }).start();
    }

    protected void myBookingsClickListener() {
        mListener.closeNavigationDrawer();
        new Thread(() -> {
            try {
                //thread to sleep for the specified number of milliseconds
                Thread.sleep(100);
            } catch (java.lang.InterruptedException ie) {
                ie.printStackTrace();
            }
            NavigationFragmentInteractionListener listener = mListener;
            if (listener != null)
                listener.showMyTrips();
        }).start();
    }

    protected void settingsClickListener() {
        mListener.closeNavigationDrawer();
        new Thread(() -> {
            try {
                //thread to sleep for the specified number of milliseconds
                Thread.sleep(100);
            } catch (java.lang.InterruptedException ie) {
                ie.printStackTrace();
            }
            NavigationFragmentInteractionListener listener = mListener;
            if (listener != null)
                listener.showSettings();
        }).start();
    }

    protected void paymentInfoClickListener() {
        mListener.closeNavigationDrawer();
        new Thread(() -> {
            try {
                //thread to sleep for the specified number of milliseconds
                Thread.sleep(100);
            } catch (java.lang.InterruptedException ie) {
                ie.printStackTrace();
            }
            NavigationFragmentInteractionListener listener = mListener;
            if (listener != null)
                listener.showPaymentInformation();
        }).start();
    }

    /**
     * Same delayed pattern, but it opens the profile screen itself instead of going through the
     * listener; no view in initViews is wired to it.
     */
    protected void editProfileClickListener() {
        mListener.closeNavigationDrawer();
        new Thread(() -> {
            try {
                //thread to sleep for the specified number of milliseconds
                Thread.sleep(100);
            } catch (java.lang.InterruptedException ie) {
                ie.printStackTrace();
            }

            // The fragment may have been detached during the pause, in which case nothing is
            // launched.
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;

            Intent registerIntent;
            try {
                // First looks for an activity class under the host app's own package, e.g. a
                // package com.example.app gives
                // com.example.app.PersonalInformation.Activities.PersonalInformation, so an app
                // can provide its own profile screen.
                registerIntent = new Intent(activity, Class.forName(activity.getPackageName() +
                        ".PersonalInformation.Activities.PersonalInformation"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // When no such class exists, the library's own PersonalInformation activity is
                // used.
                registerIntent = new Intent(activity, PersonalInformation.class);
            }
            activity.startActivity(registerIntent);
            // Must follow startActivity so the slide animation applies to the transition just
            // started.
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }).start();
    }

    /**
     * Opens the store link from Constatns in whatever app handles a view intent for that URI.
     */
    protected void rateUsClickListener() {
        mListener.closeNavigationDrawer();
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (java.lang.InterruptedException ie) {
                ie.printStackTrace();
            }
            Uri uri = Uri.parse(Constatns.APP_STORE_LINK);
            Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(appStoreIntent);
            } catch (ActivityNotFoundException | IllegalStateException e) {
                Log.d(TAG, "run: " + e.getLocalizedMessage());
            }
        }).start();
    }

    /**
     * Opens the page named by the facebook_page_id string, preferring the native app and falling
     * back to the web page.
     */
    private void likeUsClickListener() {
        mListener.closeNavigationDrawer();
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (java.lang.InterruptedException ie) {
                ie.printStackTrace();
            }

            // Starts as an empty intent so that, if the native app is not found, the resolve check
            // below fails and the web fallback is used.
            Intent intentF = new Intent();
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;
            try {
                // getPackageInfo throws when that package is not installed, which skips the app
                // deep link and leaves intentF empty.
                activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                intentF = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + activity.getResources().getString(R.string.facebook_page_id)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Also covers an installed app that cannot handle the page URI; either way a plain web
            // URL built from the same page id replaces it.
            if (intentF.resolveActivity(activity.getPackageManager()) == null) {
                String facebookUrl = "https://facebook.com/" + activity.getResources().getString(R.string.facebook_page_id);
                intentF = new Intent(Intent.ACTION_VIEW);
                intentF.setData(Uri.parse(facebookUrl));
            }

            activity.startActivity(intentF);
        }).start();
    }

    /**
     * Unlike the other rows, logout does not close the drawer or delay; it immediately shows the
     * logout dialog for the host activity.
     */
    protected void logoutClickListener() {
        IndicatorManager.showLogoutDialog(getActivity());
    }
}
