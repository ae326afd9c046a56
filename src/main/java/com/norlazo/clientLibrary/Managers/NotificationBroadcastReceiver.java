/*
 * Routes push-notification broadcasts to screens and dialogs. It uses Constatns.LAST_CONTEXT as
 * the current screen and DataManager for login and popup state. For RECEIVE_NOTIFICATION, a
 * logged-out user has the payload stored and is sent to the host app's splash or
 * account-connection screen. A logged-in user has the current screen's activity brought forward,
 * and then the car-location or driver-rating screen named by alertType is opened.
 * SHOW_NOTIFICATION_POPUP shows a CustomDialog with a type-specific action button and a cancel
 * button. DataManager's GOT_NOTIFICATION flag keeps it to one popup at a time.
 */
package com.norlazo.clientLibrary.Managers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norlazo.clientLibrary.Booking.SafetyPingActivity;
import com.norlazo.clientLibrary.Booking.ShowMyCarActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.Ratings.Activities.DriverRatingActivity;
import com.norlazo.clientLibrary.SplashActivity;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored. Any action other than the two handled below
        // also falls through with no effect.
        if (intent.getAction() == null)
            return;

        if (intent.getAction().equals(Constatns.RECEIVE_NOTIFICATION)) {

            Intent newIntent = new Intent();

            if (DataManager.getInstance().isUserLogin == false) {
                // Keeps the raw notificationData extra through GlobalFunctionManager before the
                // user is sent to a screen outside the logged-in flow.
                GlobalFunctionManager.saveNotification(intent.getStringExtra("notificationData"));

                if (Constatns.LAST_CONTEXT == null || Constatns.LAST_CONTEXT instanceof SplashActivity) {
                    try {
                        // The class name is built from the host application's package rather than
                        // this library's, so the host app must provide SplashActivity at that
                        // package root.
                        newIntent = new Intent(context,
                                Class.forName(context.getApplicationContext().getPackageName() + ".SplashActivity"));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Same lookup for the account-connection screen, used when some screen
                        // other than the splash is already showing.
                        newIntent = new Intent(context,
                                Class.forName(context.getApplicationContext().getPackageName() + ".Registration.Activities.ConnectToAccount"));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // NEW_TASK is needed because a receiver context is not an Activity. SINGLE_TOP
                // with CLEAR_TOP reuses an existing instance of the target and drops the screens
                // above it.
                newIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(newIntent);
            } else {
                // Logged-in path: relaunches the class of the current screen, which brings the app
                // forward without changing screens. LAST_CONTEXT must therefore be a non-null
                // Activity here.
                newIntent = new Intent(context, ((Activity) Constatns.LAST_CONTEXT).getClass());
                newIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(newIntent);

                // Switching on a String throws NullPointerException if alertType is missing.
                // Values other than the two cases leave the user on the relaunched screen.
                String notificationAlertType = intent.getStringExtra("alertType");
                // A missing tripId defaults to 0.
                int tripId = intent.getIntExtra("tripId", 0);

                switch (notificationAlertType) {
                    case "OnLocation":
                        // Skips the navigation when a car-location or safety screen is already in
                        // front, so no second copy is opened.
                        if ((Constatns.LAST_CONTEXT instanceof ShowMyCarActivity) ||
                                (Constatns.LAST_CONTEXT instanceof SafetyPingActivity))
                            return;

                        Bundle bundle = new Bundle();
                        bundle.putInt("tripId", tripId);
                        bundle.putBoolean("makeRequestCarLocation", true); // request the car location

                        Intent locationIntent = GlobalFunctionManager.getShowMyCarIntent(Constatns.LAST_CONTEXT);
                        // The trip id and the location-request flag travel inside a nested Bundle
                        // under the "bundle" key. The rating screen instead receives them as
                        // direct extras.
                        locationIntent.putExtra("bundle", bundle);
                        Constatns.LAST_CONTEXT.startActivity(locationIntent);
                        break;
                    case "DriverRating":
                        if (Constatns.LAST_CONTEXT instanceof DriverRatingActivity)
                            return;

                        Intent ratingIntent = new Intent(Constatns.LAST_CONTEXT, DriverRatingActivity.class);
                        ratingIntent.putExtra("tripId", tripId);
                        ratingIntent.putExtra("makeTripCall", true);
                        Constatns.LAST_CONTEXT.startActivity(ratingIntent);
                        break;
                }
            }
        } else if (intent.getAction().equals(Constatns.SHOW_NOTIFICATION_POPUP)) {

            // GOT_NOTIFICATION is set below when a popup opens and cleared by each of its buttons,
            // so a second popup request is dropped while one is showing.
            if (DataManager.getInstance().GOT_NOTIFICATION)
                return;

            // With no recorded screen there is nowhere to show a dialog, so the app is started at
            // its splash. If the host class is not found, this library's SplashActivity is used
            // instead.
            if (Constatns.LAST_CONTEXT == null) {
                Intent newIntent = new Intent();
                try {
                    newIntent = new Intent(context,
                            Class.forName(context.getPackageName() + ".SplashActivity"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    newIntent = new Intent(context, SplashActivity.class);
                }

                newIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);

                context.startActivity(newIntent);
                return;
            } else {
                String message = intent.getStringExtra("alertMsg");
                String notificationAlertType = intent.getStringExtra("alertType");
                String title = intent.getStringExtra("alertTitle");

                // Empties the "notification" preference file on the current screen's context
                // before the popup is built.
                Constatns.LAST_CONTEXT.getSharedPreferences("notification", Context.MODE_PRIVATE)
                        .edit().clear().apply();

                final int tripId = intent.getIntExtra("tripId", 0);

                // Set before the dialog is built, so a popup request arriving meanwhile is
                // rejected by the check above.
                DataManager.getInstance().GOT_NOTIFICATION = true;

                // alertTitle and alertMsg must be present, since calling isEmpty on a missing
                // extra throws. An empty title is replaced by the default title string resource.
                if (title.isEmpty())
                    title = Constatns.LAST_CONTEXT.getResources().getString(R.string.message_from_carmel);

                // message can be empty if we get empty message from push notify JSON
                if (message.isEmpty()) {
                    // For an alertType not listed here, the message stays empty.
                    switch (notificationAlertType) {
                        case "OnLocation":
                            message = Constatns.LAST_CONTEXT.getResources().getString(R.string.show_my_car);
                            break;
                        case "DriverRating":
                            message = Constatns.LAST_CONTEXT.getResources().getString(R.string.rate_driver_second_cap);
                            break;
                    }
                }

                // Declared final so the button listeners below can hide the same dialog.
                final CustomDialog dialog = new CustomDialog(Constatns.LAST_CONTEXT, title, message);
                switch (notificationAlertType) {
                    case "OnLocation":
                        dialog.addButton(CustomDialog.ButtonType.Normal,
                                Constatns.LAST_CONTEXT.getResources().getString(R.string.show_my_car),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DataManager.getInstance().GOT_NOTIFICATION = false;

                                        Bundle bundle = new Bundle();
                                        bundle.putInt("tripId", tripId);
                                        bundle.putBoolean("makeRequestCarLocation", true); // request the car location

                                        // Navigation is skipped on the car-location or safety
                                        // screens, but the flag reset and dialog hide still run.
                                        if ((Constatns.LAST_CONTEXT instanceof ShowMyCarActivity) ||
                                                (Constatns.LAST_CONTEXT instanceof SafetyPingActivity)) {
                                        }
                                        else {
                                            Intent intent = GlobalFunctionManager.getShowMyCarIntent(Constatns.LAST_CONTEXT);
                                            intent.putExtra("bundle", bundle);
                                            Constatns.LAST_CONTEXT.startActivity(intent);
                                        }
                                        dialog.hide();
                                    }
                                });
                        break;
                    case "DriverRating":
                        dialog.addButton(CustomDialog.ButtonType.Normal,
                                Constatns.LAST_CONTEXT.getResources().getString(R.string.rate_driver),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DataManager.getInstance().GOT_NOTIFICATION = false;

                                        Intent intent = new Intent(Constatns.LAST_CONTEXT, DriverRatingActivity.class);
                                        intent.putExtra("tripId", tripId);
                                        intent.putExtra("makeTripCall", true);

                                        // Opens the rating screen only when it is not already the
                                        // current one; the dialog closes either way.
                                        if (!(Constatns.LAST_CONTEXT instanceof DriverRatingActivity))
                                            Constatns.LAST_CONTEXT.startActivity(intent);

                                        dialog.hide();
                                    }
                                });
                        break;
                }
                // Added for every alertType, so an unlisted type still gets a popup with only this
                // cancel button, which also clears GOT_NOTIFICATION.
                dialog.addButton(CustomDialog.ButtonType.Cancel,
                        Constatns.LAST_CONTEXT.getResources().getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DataManager.getInstance().GOT_NOTIFICATION = false;

                                dialog.hide();
                            }
                        });

                dialog.showDialog(Constatns.LAST_CONTEXT);
            }
        }
    }
}
