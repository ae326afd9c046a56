/*
 * Handles Firebase Cloud Messaging token refreshes and incoming pushes. A new token is copied into
 * the shared credentials app data when that exists, and is always stored in the "notification_fcm"
 * preferences. For each incoming message, the "alertData" entry is parsed as JSON and passed to
 * buildNotification. That method fills in a default title and message, then takes one of three
 * paths. In the foreground it either broadcasts a popup request or saves the raw JSON; in the
 * background it sets the launcher badge and posts a system notification whose tap fires a
 * RECEIVE_NOTIFICATION broadcast.
 */
package com.belleto.limousine.Notifications;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.belleto.limousine.R;
import com.github.arturogutierrez.Badges;
import com.github.arturogutierrez.BadgesNotSupportedException;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveMessageService  extends FirebaseMessagingService {

    String TAG = "ReceiveMessageService";
    /**
     * Used both to register the channel and to build each notification; the two must match, or on
     * Android O and later the notification is not shown.
     */
    private String CHANNEL_ID = "com.norlazo.clientLibrary.Notifications_channel";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken: ");
        super.onNewToken(token);
        // When no app data is set yet, the token reaches only the preferences below.
        if (Credentials.getInstance().getAppData() != null){
            Credentials.getInstance().getAppData().setDeviceAlertId(token);
        }
        SharedPreferences gcmPreferences = getApplicationContext().getSharedPreferences("notification_fcm", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the token is on disk before this callback returns.
        gcmPreferences.edit().putString("token", token).commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived: ");
        if (remoteMessage != null) {
            Map<String, String> dataMap = remoteMessage.getData();
            // Only the "alertData" key is acted on and other data keys are ignored; a value that
            // is not valid JSON is logged and no notification is built.
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                if (entry.getKey().equals("alertData")) {
                    try {
                        JSONObject jsonObject = new JSONObject(entry.getValue());
                        buildNotification(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Build Notification
     *
     * @param notificationData received alert data
     */
    private void buildNotification(JSONObject notificationData) {
        if (notificationData == null)
            return;

        // Missing keys become empty strings, which the checks below treat as absent.
        String alertType = notificationData.optString("alertType", "");
        String alertMsg = notificationData.optString("alertMsg", "");
        String alertTitle = notificationData.optString("alertTitle", "");

        if (alertTitle.isEmpty()){
            // The fallback text is read through LAST_CONTEXT, so that context must be non-null
            // whenever a push arrives without a title or with one of the two known types and no
            // message.
            alertTitle = Constatns.LAST_CONTEXT.getResources().getString(R.string.message_from_carmel);
        }

        if (alertMsg.isEmpty()){
            // Only these two alert types get a default message; any other type with no message
            // keeps an empty alertMsg.
            if (alertType.equals("OnLocation")){
                alertMsg = Constatns.LAST_CONTEXT.getResources().getString(R.string.show_my_car);
            }
            else if (alertType.equals("DriverRating")){
                alertMsg = Constatns.LAST_CONTEXT.getResources().getString(R.string.rate_driver_second_cap);
            }
        }

        //if app is on in phone its not show the notification, show only Short Popup Notification
        if (isAppOnForeground(this, getPackageName())) {
            // In the foreground no system notification is posted: a logged-in user gets a
            // broadcast for an in-app popup, and otherwise the raw JSON is kept through
            // saveNotification.
            if (DataManager.getInstance().isUserLogin) {
                Intent intent = new Intent(Constatns.SHOW_NOTIFICATION_POPUP);
                intent.putExtra("alertType", alertType);
                // The jobId field is sent under the extra name tripId, with 0 when it is missing.
                intent.putExtra("tripId", notificationData.optInt("jobId", 0));
                intent.putExtra("alertMsg", alertMsg);
                intent.putExtra("alertTitle", alertTitle);
                sendBroadcast(intent);
            }
            else {
                GlobalFunctionManager.saveNotification(notificationData.toString());
            }
        } else {
            try {
                // Removing and then setting the badge leaves it at 1 on every background push
                // instead of counting pushes; launchers without badge support only log the
                // exception.
                Badges.removeBadge(this);
            } catch (BadgesNotSupportedException e) {
                Log.d(TAG, e.getMessage());
            }

            try {
                int badgeCount = 1;
                Badges.setBadge(this, badgeCount);
            } catch (BadgesNotSupportedException badgesNotSupportedException) {
                Log.d(TAG, badgesNotSupportedException.getMessage());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();
            }

            // A fixed ID of 0 makes each new notification replace the one before instead of
            // stacking.
            int notificationID = 0;

            Intent intent = new Intent(Constatns.RECEIVE_NOTIFICATION);
            intent.putExtra("notificationData", notificationData.toString());
            intent.putExtra("alertType", alertType);
            intent.putExtra("tripId", notificationData.optInt("jobId", 0));
            intent.putExtra("alertMsg", alertMsg);
            intent.putExtra("alertTitle", alertTitle);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras, so a tap on the notification delivers the latest alert's data.
            PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            // PRIORITY_MAX governs display before Android O; on O and later the channel's
            // importance applies instead.
            notificationBuilder.setContentTitle(alertTitle)
                    .setContentText(alertMsg)
                    .setSound(soundUri)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(contentIntent);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationID, notificationBuilder.build());
        }
    }

    /**
     * Returns true only when a process named exactly as the package has foreground importance; a
     * null manager or a null process list counts as background.
     */
    private boolean isAppOnForeground(Context context, String appPackageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null)
                return false;
            for (RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(appPackageName)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Runs before every background notification on Android O and later; creating a channel whose
     * ID already exists does not add a second one.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(){
        CharSequence name = "Notification";
        String description = "Notification Description";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        // The DEFAULT importance given to the constructor is overridden here, so the channel is
        // registered as HIGH.
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }
}
