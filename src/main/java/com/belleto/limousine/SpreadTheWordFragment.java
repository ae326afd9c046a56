/*
 * Shows the user's personal referral code and four share buttons, SMS, email, Twitter and
 * Facebook, whose texts all come from DataManager's myAppRef. onCreateView sets up the Facebook
 * share dialog and callback manager, then finds the views, wires the listeners and fills in the
 * code, in that order because the listeners and displayInfo use the views found by initViews. Each
 * button logs an invite event with its channel name to Answers, except Twitter when detached, and
 * then opens the matching share path. On tablets the scroll view's size is capped after layout.
 */
package com.belleto.limousine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

public class SpreadTheWordFragment extends Fragment {

    //region ----- Variables -----
    //region **** Views ****
    View smsBtn;
    View emailBtn;
    View twitterBtn;
    View facebookBtn;
    TextView personalRefCode;
    ScrollView mainScrollView;
    //endregion

    //region **** Facebook Objects ****
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    //endregion
    String TAG = "SpreadTheWordFragmentTest";
    //endregion


    //region ----- lifecycle Functions -----
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.activity_spread_the_word, viewGroup, false);

        // Without an activity none of the setup runs, so the views stay null and the returned
        // layout has no listeners.
        if (getActivity() != null) {
            //facebook
            callbackManager = CallbackManager.Factory.create();
            shareDialog = new ShareDialog(getActivity());
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                }
            });

            initViews(rootView);
            setListeners();
            displayInfo();
        }

        return rootView;
    }
    //endregion

    //region ----- Init Function -----
    private void initViews(View rootView) {
        smsBtn = rootView.findViewById(R.id.sms_btn);
        emailBtn = rootView.findViewById(R.id.email_btn);
        twitterBtn = rootView.findViewById(R.id.twitter_btn);
        facebookBtn = rootView.findViewById(R.id.facebook_btn);
        personalRefCode = rootView.findViewById(R.id.personal_ref_code);
        mainScrollView = rootView.findViewById(R.id.main_scroll_view);
        // Runs after a layout pass, when the scroll view already carries the ConstraintLayout
        // params that are cast below.
        mainScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getContext() != null && getContext().getResources() != null) {
                    // On tablets the scroll view is limited to 375 by 667 dp, converted to pixels;
                    // on phones it keeps its XML constraints.
                    if (getContext().getResources().getBoolean(R.bool.isTablet)) {
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mainScrollView.getLayoutParams();
                        params.matchConstraintMaxWidth = GlobalFunctionManager.dp2px(getContext().getResources(), 375);
                        params.matchConstraintMaxHeight = GlobalFunctionManager.dp2px(getContext().getResources(), 667);
                        mainScrollView.setLayoutParams(params);
                    }
                    // The listener removes itself after one run with a context, so the cap is not
                    // reapplied on every layout; without a context it stays registered and tries
                    // again on the next pass.
                    mainScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }
    //endregion

    //region ----- Set Listeners -----
    private void setListeners() {
        // Messages are read from myAppRef when a button is clicked, not at setup, so later changes
        // to it are picked up.
        smsBtn.setOnClickListener(view -> sendSms(DataManager.getInstance().myAppRef.getSmsMsg()));
        emailBtn.setOnClickListener(view -> sendEmail(DataManager.getInstance().myAppRef.getEmailSubject(), DataManager.getInstance().myAppRef.getEmailMsg()));
        twitterBtn.setOnClickListener(view -> sendTwitter(DataManager.getInstance().myAppRef.getTwitterMsg()));
        facebookBtn.setOnClickListener(view -> sendFaceBook(DataManager.getInstance().myAppRef.getFacebookMsg()));
    }
    //endregion

    //region ----- Display Info -----
    private void displayInfo() {
        // The code comes from the same myAppRef object as the share texts.
        personalRefCode.setText(DataManager.getInstance().myAppRef.getReferralCode());
    }
    //endregion

    //region ----- Services -----
    private void sendSms(String textForMessage) {

        Answers.getInstance().logInvite(new InviteEvent()
                .putMethod("SMS"));

        // An smsto: URI with no number opens the messaging app with the body prefilled and the
        // recipient left for the user to choose.
        Uri uri = Uri.parse("smsto:");
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsIntent.putExtra("sms_body", textForMessage);
        try {
            startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            // No SMS app on this device, so there is nothing to open.
        }
    }

    private void sendEmail(String subject, String body) {

        Answers.getInstance().logInvite(new InviteEvent()
                .putMethod("Email"));

        // The invite is logged before composing starts, which is left to
        // IndicatorManager.sendEmail.
        IndicatorManager.sendEmail(getContext(), "", subject, body);
    }

    private void sendTwitter(String shareTwitterMsg) {

        // Unlike SMS and email, the Twitter path checks the context first and logs nothing when
        // detached.
        if (getContext() != null) {

            Answers.getInstance().logInvite(new InviteEvent()
                    .putMethod("Twitter"));

            TweetComposer.Builder builder = new TweetComposer.Builder(getContext())
                    .text(shareTwitterMsg);
            builder.show();
        }
    }

    private void sendFaceBook(String shareFacebookMsg) {

        Answers.getInstance().logInvite(new InviteEvent()
                .putMethod("FaceBook"));

        // The post links to the app's store page with the message as its quote; shareDialog only
        // exists if onCreateView had an activity.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.belleto.limousine"))
                .setQuote(shareFacebookMsg)
                .build();
        shareDialog.show(content);
    }
    //endregion
}
