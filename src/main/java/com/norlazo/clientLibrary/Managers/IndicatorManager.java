/*
 * Shows and hides the app's dialogs: a full-screen loading indicator, one- and two-button message
 * dialogs built on CustomDialog, a connection-error banner pinned to the top, and a loader driven
 * by a WebView's page events. Loader and banner are CarmelDialog instances that are found again in
 * DataManager's carmelDialogArrayList by their DialogType, so the hide methods dismiss whatever
 * matching dialogs that list holds. Static fields carry state between calls: the loader's message
 * view, the WebView load flags, and the banner with its retry button and swipe layout. A WebView
 * that fails or never finishes loading closes its hosting activity.
 */
package com.norlazo.clientLibrary.Managers;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.Interfaces.ErrorCallFunction;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.SplashActivity;
import com.chauthai.swipereveallayout.SwipeRevealLayout;

public class IndicatorManager {
    /**
     * Message view of the most recently built loader. When a Loader is already listed,
     * showIndication only updates the text through this view.
     */
    private static TextView indicatorText;
    /**
     * Static, so it is shared by every WebView set up through showWebViewLoader. True means the
     * next page start should show the loader.
     */
    private static boolean WebViewFirstTimeLode = true;
    /**
     * Set when a page finishes and cleared when a page starts. Because it is static, it is also
     * shared across WebViews.
     */
    private static boolean isUrlLode = false;
    public static String TAG = "IndicatorManager";
    /**
     * Swipe container of the current connection banner. Opening it dismisses the banner.
     */
    static SwipeRevealLayout swipeLayout;


    /**
     * Keeps at most one loader on screen: if a Loader-type dialog is already listed, only its
     * message changes and no new dialog is built. A null context is ignored.
     */
    public static void showIndication(final Context context, String indicationMessage) {

        if (context == null)
            return;

        for(int i = 0; i< DataManager.getInstance().carmelDialogArrayList.size(); i++) {
            if (DataManager.getInstance().carmelDialogArrayList.get(i).dialogType == CarmelDialog.DialogType.Loader) {
                indicatorText.setText(indicationMessage);
                return;
            }
        }


        CarmelDialog dialog = new CarmelDialog(context, CarmelDialog.DialogType.Loader);
        if (dialog.getWindow() != null) {
            // requestFeature must run before setContentView, so the title is removed here first.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.indication_layout);
        // Because the loader is not cancelable, back presses and outside taps leave it up until
        // hideIndication is called.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        indicatorText = dialog.findViewById(R.id.indicator_message);
        //add animation
        final ImageView indicatorImage = dialog.findViewById(R.id.image_indicator);
        Animation circleAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        indicatorImage.startAnimation(circleAnimation);
        // These padding values are pixels, not dp.
        indicatorText.setPadding(50, 0, 50, 0);
        indicatorText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        indicatorText.setText(indicationMessage);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();

    }

    /**
     * Dismisses every Loader-type dialog in the list, so repeated showIndication calls that reused
     * one dialog need only one hide. With no Loader listed, nothing happens.
     */
    public static void hideIndication() {
        for(int i = 0; i< DataManager.getInstance().carmelDialogArrayList.size(); i++)
            if (DataManager.getInstance().carmelDialogArrayList.get(i).dialogType == CarmelDialog.DialogType.Loader)
                DataManager.getInstance().carmelDialogArrayList.get(i).dismiss();

    }

    /**
     * Shows a title and message with a single close button. When finishActivity is true, the
     * context must be an Activity, because the button casts it in order to finish it with the
     * return transition.
     */
    public static void showSimpleDialog(final Context context, String title, String message, boolean finishActivity) {


        CustomDialog dialog = new CustomDialog(context, title, message);

        dialog.addButton(CustomDialog.ButtonType.Cancel, context.getResources().getString(R.string.close), v -> {

            Log.d("TAG", "onClick: ");

            dialog.hide();
            if (finishActivity) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(R.anim.return_right_in, R.anim.return_left_out);
                activity.finish();
            }


        });
        // Closes any open loader first so it does not stay over the new dialog.
        hideIndication();
        dialog.showDialog(context);

    }


    /**
     * Same as showSimpleDialog, but with the cancel label and without closing the loader first.
     */
    public static void showSimpleCancelDialog(final Context context, String title, String message,
                                              boolean finishActivity) {

        CustomDialog dialog = new CustomDialog(context, title, message);

        dialog.addButton(CustomDialog.ButtonType.Cancel, context.getResources().getString(R.string.cancel), v -> {

            dialog.hide();
            if (finishActivity) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(R.anim.return_right_in, R.anim.return_left_out);
                activity.finish();
            }


        });

        dialog.showDialog(context);

    }

    public static void showCallCompanyDialog(final Context context) {

        // The dialog body is the same phone number string resource that the call button dials.
        CustomDialog dialog = new CustomDialog(context, context.getResources().getString(R.string.carmel_number));

        dialog.addButton(CustomDialog.ButtonType.Normal, context.getResources().getString(R.string.call), v -> {

            GlobalFunctionManager.makePhoneCall(context, context.getResources().getString(R.string.carmel_number));// carmel number
            dialog.hide();

        });
        dialog.addButton(CustomDialog.ButtonType.Cancel, context.getResources().getString(R.string.cancel), v -> {
            dialog.hide();
        });
        dialog.showDialog(context);

    }


    public static void showCallDriverDialog(final Context context, String phoneNumber) {

        CustomDialog dialog = new CustomDialog(context, phoneNumber);

        dialog.addButton(CustomDialog.ButtonType.Normal, context.getResources().getString(R.string.call), v -> {

            dialog.hide();
            GlobalFunctionManager.makePhoneCall(context, phoneNumber);

        });
        dialog.addButton(CustomDialog.ButtonType.Cancel, context.getResources().getString(R.string.cancel),
                v -> dialog.hide());

        dialog.showDialog(context);

    }


    /**
     * Installs a WebViewClient that shows the loader on the first page start, hides it when a page
     * finishes, and may close the hosting activity. The context must be an Activity, because the
     * timeout and error paths cast it in order to finish it. If blankView is given, it is hidden
     * after a page finishes.
     */
    public static void showWebViewLoader(WebView webView, Context context, final boolean downloadingContentLoder, final View blankView) {

        // Reset here so a new setup shows the loader again, even if an earlier WebView has already
        // finished a page.
        WebViewFirstTimeLode = true;
        webView.setWebViewClient(new WebViewClient() {

            // Kept per client, unlike the static flags, so the 60 s timeout checks only this
            // WebView's own load.
            private boolean pageLoaded = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Without downloadingContentLoder, links open in an external viewer. The plain
                // client set here stops the loader callbacks for this WebView. Returning true
                // keeps the WebView from loading the URL as well.
                if (!downloadingContentLoder) {
                    view.setWebViewClient(new WebViewClient());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    return true;
                }
                return false;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Every page start clears this flag. The error path reads it to tell
                // whether a page has finished since then.
                isUrlLode = false;
                // Only the first start after setup shows the loader. onPageFinished clears the
                // flag, so later navigations load without it.
                if (WebViewFirstTimeLode) {

                    if (downloadingContentLoder)
                        showIndication(context, context.getResources().getString(R.string.download_content));
                    else
                        showIndication(context, context.getResources().getString(R.string.loading_just_a_moment));

                    // Close the screen if the page has not loaded within a minute
                    Handler handler = new Handler();
                    // 60000 ms is 60 s. After that, the activity closes if no page has finished in
                    // this WebView.
                    handler.postDelayed(() -> {
                        if (!pageLoaded) {

                            hideIndication();
                            ((Activity) context).finish();
                        }
                    }, 60000L);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Records a finished load for the error path and for the timeout. Clearing
                // WebViewFirstTimeLode stops later page starts from showing the loader again.
                isUrlLode = true;
                pageLoaded = true;
                WebViewFirstTimeLode = false;
                hideIndication();
                if (blankView != null) {

                    Handler handler = new Handler();
                    // The 500 ms delay leaves the placeholder over the page briefly before it is
                    // removed from layout.
                    handler.postDelayed(() -> blankView.setVisibility(View.GONE), 500);
                }

            }


            @Override

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The activity is closed only when no page has finished since the last start. The
                // loader is hidden first and the finish waits 250 ms.
                if (!isUrlLode) {
                    hideIndication();
                    Handler handler = new Handler();
                    handler.postDelayed(((Activity) context)::finish, 250);
                }


            }
        });

    }

    public static void sendEmail(Context context, String email, String subject, String body) {
        // SENDTO with a mailto URI limits the handlers to mail apps; the subject and body travel
        // as extras.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", email, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            // A failure to start, such as no app being able to handle the intent, is only printed.
            context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.send_email)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * isFromAppSettings decides where the settings button leads: true opens this app's details
     * page, false opens the system location settings.
     */
    public static void noLocationFoundDialog(final Context context, boolean isFromAppSettings) {

        CustomDialog dialog = new CustomDialog(context, context.getResources().getString(R.string.location_services_disabled),
                context.getResources().getString(R.string.please_enable_location_services));

        dialog.addButton(CustomDialog.ButtonType.Normal, context.getResources().getString(R.string.settings), v -> {

            dialog.hide();
            Intent intent;
            if (isFromAppSettings) {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
                // NEW_TASK lets the intent start from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            }
            context.startActivity(intent);

        });
        dialog.addButton(CustomDialog.ButtonType.Cancel, context.getResources().getString(R.string.close),
                v -> dialog.hide());

        dialog.showDialog(context);

    }

    public static void showLogoutDialog(final Context context) {

        CustomDialog dialog = new CustomDialog(context, context.getResources().getString(R.string.sign_out),
                context.getResources().getString(R.string.are_you_sure_you_want_to_sign_out));

        dialog.addButton(CustomDialog.ButtonType.Destructive, context.getResources().getString(R.string.sign_out),
                v -> {

                    dialog.hide();
                    GlobalFunctionManager.logOutFromCarmel(context);

                });
        dialog.addButton(CustomDialog.ButtonType.Cancel, context.getResources().getString(R.string.cancel),
                v -> dialog.hide());

        dialog.showDialog(context);

    }


    /**
     * Retry button of the banner currently shown. It is kept static so that a later call can
     * rebind its action without building a new banner.
     */
    public static TextView retryBtn;
    /**
     * Non-null while a banner is up. The dismiss listener resets it, which is what lets the next
     * error build a fresh banner.
     */
    private static CarmelDialog confectionErrorDialog;

    @SuppressLint("ClickableViewAccessibility")
    public static void showConnectionErrorDialog(Context context, String message, String retryBtnMessage,
                                                 boolean canGoBackWithSwipeDown,
                                                 ErrorCallFunction actUponErrorFunction) {

        // The banner is shown only for the context stored in Constatns.LAST_CONTEXT and never over
        // SplashActivity; in every other case the call does nothing. canGoBackWithSwipeDown is
        // never read.
        if (context == null) {
            return;
        }

        if (context instanceof SplashActivity)
            return;

        if (Constatns.LAST_CONTEXT != context) {
            return;
        }


        // Any loader is closed first, on the rebind path below as well.
        hideIndication();

        // Banner already shown: only rebind the retry action
        if (confectionErrorDialog != null) {

            // Retry runs the caller's action and then opens the swipe layout, whose onOpened
            // listener dismisses the banner.
            retryBtn.setOnClickListener(v12 -> {
                actUponErrorFunction.actUponError();
                swipeLayout.open(true);
            });

            return;
        }


        // ErrorBanner is the type that hideConnectionErrorDialog looks for in DataManager's list.
        confectionErrorDialog = new CarmelDialog(context, R.style.full_screen_dialog, CarmelDialog.DialogType.ErrorBanner);
        confectionErrorDialog.setCancelable(false);
        confectionErrorDialog.setContentView(R.layout.page_connection_fail_layout);

        swipeLayout = confectionErrorDialog.findViewById(R.id.swipe_layout);

        swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onOpened(SwipeRevealLayout view) {
                confectionErrorDialog.dismiss();
            }

            @Override
            public void onClosed(SwipeRevealLayout view) {

            }

            @Override
            public void onSlide(SwipeRevealLayout view, float slideOffset) {

            }
        });

        retryBtn = confectionErrorDialog.findViewById(R.id.retry_btn);

        retryBtn.setText(retryBtnMessage);
        TextView messageTxt = confectionErrorDialog.findViewById(R.id.message_text);
        messageTxt.setText(message);


        if (confectionErrorDialog.getWindow() != null) {

            confectionErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        retryBtn.setOnClickListener(v12 -> {
            actUponErrorFunction.actUponError();
            swipeLayout.open(true);
        });
        confectionErrorDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {

            // Back is turned into a swipe-open, which dismisses the banner through onOpened.
            // Returning false leaves the key unconsumed, but since the dialog is not cancelable,
            // only the swipe closes it.
            if (i == KeyEvent.KEYCODE_BACK) {
                Log.d(TAG, "onKey: ");
                swipeLayout.open(true);
            }

            return false;
        });
        // The field is cleared on every dismissal, whatever caused it, so the next call builds a
        // new banner instead of rebinding one that is gone.
        confectionErrorDialog.setOnDismissListener(dialogInterface -> confectionErrorDialog = null);
        final Window window = confectionErrorDialog.getWindow();
        // Full width, content height and TOP gravity pin the banner to the top edge instead of the
        // center.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        window.getAttributes().gravity = Gravity.TOP;

        final ConstraintLayout mainLayout = confectionErrorDialog.findViewById(R.id.main_layout);


        // The dialog is shown before the listener is added so that its layout gets measured, and
        // the listener then reads the real height.
        confectionErrorDialog.show();
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removed at once, so the animation starts a single time and not on every later
                // layout pass.
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Runs from 0 to the main layout's measured height, for example 0 to 180 for a 180
                // px layout, and is applied to swipeLayout.
                ValueAnimator heightAnimator = ValueAnimator.ofInt(0, mainLayout.getHeight());
                GlobalFunctionManager.startBasicValueAnimation(swipeLayout, heightAnimator, 250, true);

            }
        });
    }

    /**
     * Dismisses every ErrorBanner dialog in DataManager's list. Dismissing the banner also fires
     * its listener, which clears confectionErrorDialog.
     */
    public static void hideConnectionErrorDialog() {
        for(int i = 0; i< DataManager.getInstance().carmelDialogArrayList.size(); i++)
            if (DataManager.getInstance().carmelDialogArrayList.get(i).dialogType == CarmelDialog.DialogType.ErrorBanner)
                DataManager.getInstance().carmelDialogArrayList.get(i).dismiss();

    }

}
