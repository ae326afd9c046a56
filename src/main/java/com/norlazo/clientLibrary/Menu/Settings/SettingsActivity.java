/*
 * Hosts the app's settings screens: a general settings list and a language picker, both shown as
 * preference fragments inside this activity. Before its context attaches, the activity applies the
 * app's stored locale and copies that language into the credentials app data. Fragments set the
 * custom toolbar title through updateTollBarText. Picking a new language shows a dialog in both
 * languages, blocks back navigation and shows a loading overlay. A customer update is then sent
 * for non-guest users, followed by several list and trip requests; once a flag for each of seven
 * responses is set, the URL is updated and the map activity is reset.
 */
package com.norlazo.clientLibrary.Menu.Settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.CustomedViews.RadioButtonPreference;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager.LocalizationManger;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Managers.NetworkChangeListenerBroadcast;
import com.norlazo.clientLibrary.Modules.CustCarCash;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SettingsActivity extends AppCompatPreferenceActivity {
    TextView titleTextView;
    /**
     * Set to false by LanguagePreferenceFragment while a language update is in flight, and set
     * back to true when the update fails or there is no connection. While it is false,
     * onBackPressed does nothing, and so does the toolbar home button, since it goes through
     * onBackPressed.
     */
    public boolean canBackPress = true;

    @Override
    public void onBackPressed() {
        if(canBackPress){
            super.onBackPressed();
            overridePendingTransition(R.anim.return_right_in,R.anim.return_left_out);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so resources resolve in the app locale from the
        // start. The credentials app data language is kept in step with that locale, for example
        // "es" for a Spanish locale.
        Locale locale = GlobalFunctionManager.LocalizationManger.getApplicationLocal();
        Credentials.getInstance().getAppData().setLanguage(locale.getLanguage());

        Configuration configuration = base.getResources().getConfiguration();
        configuration.setLocale(locale);

        // The wrapped configuration context replaces the base, so every resource lookup in this
        // activity uses the chosen locale.
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LAST_CONTEXT is set here and again in onResume, so it points back to this activity after
        // returning from another screen.
        Constatns.LAST_CONTEXT = this;
        setupActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constatns.LAST_CONTEXT = this;
        // onPause stores the pause time in Constatns.APP_TIME_PAUSED, and the background reset
        // check runs on every resume.
        GlobalFunctionManager.resetIfInBackgroundOverFiveMinutes(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Constatns.APP_TIME_PAUSED = System.currentTimeMillis();
    }

    /**
     * Sets up the {@link ActionBar} and the custom toolbar with its title view.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        View v;
        Toolbar toolbar;
        // With a non-null root, inflate attaches the layout to android.R.id.content and returns
        // that root, so the toolbar and title are looked up inside the content frame.
        // updateTollBarText dereferences titleTextView, so it only works after this method has
        // run.
        v =  getLayoutInflater().inflate(R.layout.setting_tool_bar_layout, (ViewGroup)findViewById(android.R.id.content));
        toolbar=(Toolbar)v.findViewById(R.id.toolbar);
        titleTextView = v.findViewById(R.id.title_text_view);
        setSupportActionBar(toolbar);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow goes through onBackPressed so that it gets the same transition and obeys
        // canBackPress.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The top-level settings list. Its language row starts a new SettingsActivity with
     * EXTRA_SHOW_FRAGMENT naming LanguagePreferenceFragment and EXTRA_NO_HEADERS set, so only that
     * fragment is shown; isValidFragment must accept that class name for this to open.
     */
    public static class SettingsPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ((SettingsActivity)getActivity()).updateTollBarText(getResources().getString(R.string.settings));
            addPreferencesFromResource(R.xml.settings_fragment);

            Preference selectLanguage = findPreference("select_language");
            // getDisplayLanguage renders in the default locale; for example, a Spanish app locale
            // shows "Spanish" when the default locale is English.
            selectLanguage.setSummary(GlobalFunctionManager.LocalizationManger.getApplicationLocal().getDisplayLanguage());
            selectLanguage.setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(getActivity(),SettingsActivity.class);
                intent.putExtra(EXTRA_SHOW_FRAGMENT, LanguagePreferenceFragment.class.getName());
                intent.putExtra( EXTRA_NO_HEADERS, true);
                startActivity(intent);
                return true;
            });
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The 44dp top padding leaves room for the toolbar that setupActionBar places in the
            // same content frame.
            int toolBarHeightInPx = GlobalFunctionManager.dp2px(getResources(), 44);
            view.setPadding(0,toolBarHeightInPx ,0,0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View rootView = super.onCreateView(inflater, container, savedInstanceState);
            if (rootView != null) {
                ListView listView = rootView.findViewById(android.R.id.list);
                // Clears the list's default padding so only the top padding set in onViewCreated
                // applies.
                listView.setPadding(0,0,0,0);
            }
            return rootView;
        }
    }

    public static class LanguagePreferenceFragment extends PreferenceFragment implements ConnectionManagerDelegate{
        /**
         * Radio rows for the two supported languages, looked up by the keys "english" and
         * "spanish" in settings_change_language.
         */
        RadioButtonPreference englishPreference, spanishPreference;
        ConstraintLayout updatingLanguageLinerLayout;
        TextView updatingLanguageTextView;
        /**
         * Holds the language chosen in the dialog, so that the CustUpdate response handler knows
         * which locale to apply.
         */
        String languageToUpdate = "";
        /**
         * One flag per refresh request. resetPage acts only once all seven are true, and each flag
         * is set either by its response or in advance for guests.
         */
        boolean receiveAppReferralCall, receiveRewardProgramListCall, receiveCarCashCall, receivePerkListCall,
                receiveFopTypeListCall, receiveFutureTripsCall, receivePastTripsCall;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            ((SettingsActivity)getActivity()).updateTollBarText
                    (getResources().getString(R.string.select_display_language));
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings_change_language);
            Answers.getInstance().logCustom(new CustomEvent("change_language")
                    .putCustomAttribute("method","enter_screen"));
            englishPreference = (RadioButtonPreference) findPreference("english");
            spanishPreference = (RadioButtonPreference) findPreference("spanish");
            // Checks the radio that matches the current locale before any click handlers are
            // attached.
            chackDefaultRateBottom();

            englishPreference.setOnPreferenceClickListener(preference -> {
                changeLanguage(LocalizationManger.languages.en.languagesCode
                        ,(RadioButtonPreference)preference);
                return false;
            });
            spanishPreference.setOnPreferenceClickListener(preference -> {
                changeLanguage(LocalizationManger.languages.es.languagesCode
                        ,(RadioButtonPreference)preference);
                return false;
            });

        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View rootView = super.onCreateView(inflater, container, savedInstanceState);
            if (rootView != null) {
                ListView listView = rootView.findViewById(android.R.id.list);
                listView.setPadding(0,0,0,0);
            }
            return rootView;
        }

        private void unChackAllRateBottom(){
            englishPreference.setChecked(false);
            spanishPreference.setChecked(false);
        }

        /**
         * Both radios are cleared first. A locale language other than "en" or "es" leaves neither
         * one checked.
         */
        private void chackDefaultRateBottom(){
            unChackAllRateBottom();
            switch (LocalizationManger.getApplicationLocal().getLanguage()){
                case "en":
                    englishPreference.setChecked(true);
                    break;
                case "es":
                    spanishPreference.setChecked(true);
                    break;
            }
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            int toolBarHeightInPx = GlobalFunctionManager.dp2px(getResources(), 44);
            view.setPadding(0,toolBarHeightInPx ,0,0);

            // The overlay is inflated with no parent and added over the whole window at
            // MATCH_PARENT size. Its visibility is switched on in the dialog's yes handler and off
            // again on failure or when there is no connection.
            updatingLanguageLinerLayout = (ConstraintLayout) LayoutInflater.from(getActivity()).inflate(R.layout.update_language_loader
                    , null, true);
            updatingLanguageTextView = updatingLanguageLinerLayout.findViewById(R.id.updating_language_text_view);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            getActivity().getWindow().addContentView(updatingLanguageLinerLayout,layoutParams);
        }

        /**
         * The tapped radio is checked at once. The dialog appears only when a configuration
         * context exists and the chosen language differs from the current locale; tapping the
         * current language just leaves its radio checked.
         */
        public void changeLanguage(String lang, RadioButtonPreference rb){
            unChackAllRateBottom();
            rb.setChecked(true);
            // This context resolves strings in the target language, so each dialog text is the
            // current-locale string, then " | " or a blank line, then the same string in the
            // target language.
            Context context = changeConfiguration(lang);
            if (context != null && !LocalizationManger.getApplicationLocal().getLanguage().equals(lang)) {
                String title = getActivity().getResources().getString(R.string.attention) + " | " +context.getResources().getString(R.string.attention);
                String message = getActivity().getResources().getString(R.string.change_language_dialog_description) + "\n\n" + context.getResources().getString(R.string.change_language_dialog_description);
                String yesText = getActivity().getResources().getString(R.string.yes) + " | " + context.getResources().getString(R.string.yes);
                String noText = getActivity().getResources().getString(R.string.no) + " | " + context.getResources().getString(R.string.no);

                CustomDialog dialog = new CustomDialog(getActivity(), title, message);
                dialog.addButtonWitOutTextCahnge(CustomDialog.ButtonType.Normal, yesText, v -> {
                    // The connection is checked when "yes" is tapped, not when the dialog opens.
                    if(NetworkChangeListenerBroadcast.haveConnection) {
                        Answers.getInstance().logCustom(new CustomEvent("change_language")
                                .putCustomAttribute("select_language",lang));
                        ((SettingsActivity) getActivity()).canBackPress = false;
                        updatingLanguageTextView.setText(context.getResources().getString(R.string.updating_language));
                        updatingLanguageLinerLayout.setVisibility(View.VISIBLE);
                        // The app data language is set before the server call. It is restored
                        // from the current locale if the update later fails.
                        Credentials.getInstance().getAppData().setLanguage(lang);
                        languageToUpdate = lang;
                        if(!Cust.getInstance().isGuestUser()) {
                            // The update is sent on a copy of the customer, with the code
                            // uppercased ("es" becomes "ES"). The singleton is replaced only after
                            // a successful response, using the returned data.
                            Cust cust = new Cust(Cust.getInstance());
                            cust.setLanguage(lang.toUpperCase());
                            ConnectionManager.instance.custUpdate(getActivity(), cust, this, Cust.UpdateGroup.language, false);

                        }  else {
                            // Guests have no customer record to update, so the locale is switched
                            // at once and the refresh requests start.
                            LocalizationManger.updateLocalLanguage(languageToUpdate);
                            makeServerRequest();
                        }
                    } else {
                        IndicatorManager.showConnectionErrorDialog(getActivity(),getActivity().getResources().getString(R.string.connection_missing)
                                , getActivity().getResources().getString(R.string.close), false, ()-> {});
                        // Without a connection, the radios return to the language of the current
                        // locale.
                        chackDefaultRateBottom();
                    }
                    // The dialog is hidden after either branch of the yes handler.
                    dialog.hide();
                });

                dialog.addButtonWitOutTextCahnge(CustomDialog.ButtonType.Cancel, noText, v -> {
                    chackDefaultRateBottom();
                    dialog.hide();
                });
                dialog.showDialog(getActivity());
            }

        }

        /**
         * Sends the refresh requests, with this fragment as the delegate for every response.
         * Guests skip the referral, car cash and trip requests, so those four flags are preset to
         * let resetPage complete. Reward programs, payment types and perks are requested for every
         * user.
         */
        private void  makeServerRequest() {
            if(NetworkChangeListenerBroadcast.haveConnection) {
                if (getActivity() != null) {
                    if (!Cust.getInstance().isGuestUser()) {
                        ConnectionManager.instance.getAppReferral(getActivity(), this, true);
                        CustCarCash custCarCash = new CustCarCash();
                        custCarCash.setRequestCarCash(false);
                        ConnectionManager.instance.custCarCashList(getActivity(), custCarCash, this, true);
                        ConnectionManager.instance.getFutureTrips(getActivity(), this, true, true);
                        ConnectionManager.instance.getPastTrips(getActivity(), this, true, true);
                    } else {
                        receiveAppReferralCall = true;
                        receiveCarCashCall = true;
                        receiveFutureTripsCall = true;
                        receivePastTripsCall = true;
                    }
                    ConnectionManager.instance.getRewardProgramList(getActivity(), this, true);
                    ConnectionManager.instance.getFopTypeList(getActivity(), this, true);
                    ConnectionManager.instance.getPerkList(getActivity(), this, true, true);
                }
            }else{
                // Without a connection, this path undoes the update state: it hides the overlay,
                // restores the radios and lets back navigation work again.
                IndicatorManager.showConnectionErrorDialog(getActivity(),getActivity().getResources().getString(R.string.connection_missing)
                        , getActivity().getResources().getString(R.string.close), false, () -> {});
                updatingLanguageLinerLayout.setVisibility(View.GONE);
                chackDefaultRateBottom();
                ((SettingsActivity) getActivity()).canBackPress = true;
            }
        }

        @Override
        public void connectionManagerDidReceiveMultipleCall(JSONObject json, boolean didSucceed, boolean silent) {

        }
        /**
         * Every response, whatever its type or outcome, ends in resetPage, which does nothing
         * until all seven flags are set.
         */
        @Override
        public void connectionManagerDidReceiveResponse(JSONObject json, boolean didSucceed, ConnectionManager.ConnectionType type, boolean silent) {

            switch (type) {
                case CustUpdate: {
                    JSONParser jsonParser = new JSONParser(json);

                    if (didSucceed) {
                        // The local language is switched only after the server accepts the update.
                        // The customer singleton is then replaced with the server's data before
                        // the refresh requests are sent.
                        LocalizationManger.updateLocalLanguage(languageToUpdate);
                        Cust cust = new Cust(jsonParser.getData());
                        Cust.setInstance(cust);
                        makeServerRequest();
                    } else {
                        // Undoes the early app data language change from the yes handler by
                        // copying back the current locale's language.
                        Credentials.getInstance().getAppData().setLanguage(LocalizationManger.getApplicationLocal().getLanguage());
                        updatingLanguageLinerLayout.setVisibility(View.GONE);
                        chackDefaultRateBottom();
                        ((SettingsActivity) getActivity()).canBackPress = true;
                        // When the call is marked silent, the failure is not shown to the user;
                        // only the UI state is restored.
                        if (!silent) {
                            CustomDialog cd = new CustomDialog(getActivity(), jsonParser.getResultTitle(), jsonParser.getResultMessage());
                            cd.addButton(CustomDialog.ButtonType.Cancel, getActivity().getResources().getString(R.string.close), v -> cd.hide());
                            cd.showDialog(getActivity());
                        }
                    }
                }   break;
                case AppReferral: {
                    receiveAppReferralCall = true;
                }   break;
                case RewardProgramList: {
                    receiveRewardProgramListCall = true;
                }   break;
                case CustCarCashList: {
                    receiveCarCashCall = true;
                }   break;
                case PerkList: {
                    receivePerkListCall = true;
                }   break;
                case FopTypeList: {
                    receiveFopTypeListCall = true;
                }   break;
                case FutureTrips: {
                    receiveFutureTripsCall = true;
                }   break;
                case PastTrips: {
                    receivePastTripsCall = true;
                }   break;
            }
            resetPage();
        }


        /**
         * A response counts whether or not it succeeded. For a guest, for example, the four preset
         * flags plus the reward program, payment type and perk responses are enough to trigger the
         * reset.
         */
        private void resetPage() {
            if (
                    receiveAppReferralCall &&
                    receiveRewardProgramListCall &&
                    receiveCarCashCall &&
                    receivePerkListCall &&
                    receiveFopTypeListCall &&
                    receiveFutureTripsCall  &&
                    receivePastTripsCall
            ) {
                GlobalFunctionManager.updateUrl();
                GlobalFunctionManager.resetMapActivity(getActivity());
            }
        }

        /**
         * Builds a fresh Configuration that carries only the target locale, so the returned
         * context resolves resources in that language. It returns null when the fragment is
         * detached, and changeLanguage then skips the dialog.
         */
        public Context changeConfiguration(String lang) {
            if(getActivity() == null) return null;
            Configuration configuration = new Configuration();
            Locale locale = new Locale(lang);
            configuration.setLocale(locale);
            return getActivity().createConfigurationContext(configuration);
        }
    }

    /**
     * Called by both fragments from their onCreate to set the toolbar title.
     */
    public void updateTollBarText(String text){
        titleTextView.setText(text);
    }

    /**
     * Masks out the screen size bits and compares them with XLARGE, so only extra-large screens
     * count. onIsMultiPane uses this to show headers and content side by side on those screens.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // Builds the header list from the settings_activity XML resource.
        loadHeadersFromResource(R.xml.settings_activity, target);
    }

    /**
     * Fragment names passed in EXTRA_SHOW_FRAGMENT are checked against this list; only the base
     * PreferenceFragment and the two nested fragments are accepted, and any other class is
     * refused.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName)
                || SettingsPreferenceFragment.class.getName().equals(fragmentName)
                || LanguagePreferenceFragment.class.getName().equals(fragmentName);
    }
}
