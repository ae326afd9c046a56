/*
 * Builds the about screen. onCreateView inflates the layout and passes it to initViews, which
 * binds the views, fills in the version label and then wires each tappable view to one action
 * method. The terms and privacy rows open PDFViewActivity and WebViewActivity with a slide
 * transition. The phone row opens a call dialog, and the email row composes a message with OS and
 * build details. The tutorial row switches the app into tutorial mode and closes the host
 * activity.
 */
package com.norlazo.clientLibrary.Menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.AppData;
import com.norlazo.clientLibrary.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import me.grantland.widget.AutofitTextView;

public class AboutCarmelFragment extends Fragment{
    RelativeLayout phoneLayout , emailLayout;
    TextView termsAndConditions, privacyPolicy, showTutorialTv, versionTv;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.activity_about,container,false);
        initViews(view);
        return view;
    }

    @SuppressLint("SetTextI18n")
    public void initViews(View view) {
        termsAndConditions = (TextView) view.findViewById(R.id.terms_and_conditions);
        ((AutofitTextView) termsAndConditions).setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        privacyPolicy = (TextView) view.findViewById(R.id.privacy_layout);
        ((AutofitTextView) privacyPolicy).setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        versionTv = view.findViewById(R.id.ver_tv);
        phoneLayout = (RelativeLayout) view.findViewById(R.id.phone_layout);
        emailLayout = (RelativeLayout) view.findViewById(R.id.email_layout);
        showTutorialTv = view.findViewById(R.id.show_tutorial_tv);

        // getPackageInfo throws NameNotFoundException for an unknown package; the error is then
        // only printed and the version label keeps its layout text.
        try {
            if (getContext() != null) {
                String versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
                // The label is the localized ver string, one space, then the manifest versionName.
                versionTv.setText(getResources().getString(R.string.ver) + " " + versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // setListeners dereferences all five view fields, so it must run after the lookups above.
        setListeners();

    }

    private void setListeners(){
        termsAndConditions.setOnClickListener(view -> moveToTermsAndConditions());
        privacyPolicy.setOnClickListener(view -> moveToPrivacyPolicy());
        phoneLayout.setOnClickListener(view -> moveToAboutCarmel());
        emailLayout.setOnClickListener(view -> moveToEmail());
        showTutorialTv.setOnClickListener(view -> ShowTutorial());

    }

    public void moveToTermsAndConditions() {
        // The null check skips navigation when the fragment is detached; the cast below assumes
        // the hosting context is an Activity.
        if (getContext() != null) {
            startActivity(new Intent(getActivity(), PDFViewActivity.class));
            ((Activity) getContext()).overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    public void moveToPrivacyPolicy(){
        if (getContext() != null) {
            startActivity(new Intent(getActivity(), WebViewActivity.class));
            ((Activity) getContext()).overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    public void moveToAboutCarmel() {
        IndicatorManager.showCallCompanyDialog(getActivity());
    }

    public void moveToEmail(){
        // The body is two lines, the OS version and the app build, both read from the AppData
        // singleton.
        String body = "Os Version: " + AppData.getInstance().getOsVersion() + "\nApp Build: " + AppData.getInstance().getVersion();
        IndicatorManager.sendEmail(getContext(), getResources().getString(R.string.carmel_email), getResources().getString(R.string.default_email_subject), body);
    }

    public void ShowTutorial(){
        // The analytics event is logged before the activity check, so it is counted even when the
        // fragment is detached.
        Answers.getInstance().logCustom(new CustomEvent("show tutorial - about"));
        if (getActivity() != null) {
            // The broadcast carries the reset-map action with className set to ShowMyCar; both
            // tutorial flags are set before finish() so they are already in place when this screen
            // closes.
            getActivity().sendBroadcast(new Intent().putExtra("className", "ShowMyCar").setAction(Constatns.RESET_MAP_ACTIVITY_ACTION));
            DataManager.getInstance().isTutorialMode = true;
            GlobalFunctionManager.setIsTutorialMode(getContext(), true);
            DataManager.getInstance().tutorialFromAbout = true;
            getActivity().finish();
        }
    }
}
