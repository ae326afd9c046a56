/*
 * Sets up the application by starting Crashlytics through Fabric and filling the shared Constatns
 * fields that the client library reads. These are this app's name, its access token and a set of
 * action strings under its package name. The values are assigned in initialize after the base
 * class's own initialize runs.
 */
package com.belleto.limousine;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.MyApplication;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class CarmelApplication extends MyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate; disabled(false) keeps crash reporting on.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
    }

    @Override
    public void initialize() {
        // The base initialization runs first, and the app-specific values are assigned after it.
        super.initialize();

        com.norlazo.clientLibrary.Constatns.TEXT = "CarmelApp";
        com.norlazo.clientLibrary.Constatns.ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";
        // Each remaining field gets a string prefixed with this app's package name. They are
        // shared through static Constatns fields, so changing one here changes the value every
        // reader sees.
        Constatns.RECEIVE_NOTIFICATION = "com.belleto.limousine.Managers.NotificationBroadcastReceiver.receiveNotification";

        Constatns.SHOW_NOTIFICATION_POPUP = "com.belleto.limousine.Managers.NotificationBroadcastReceiver.showNotificationPopup";

        Constatns.PROFILE_CHANGE_ACTION = "com.belleto.limousine.profile.change";

        Constatns.RESET_MAP_ACTIVITY_ACTION = "com.belleto.limousine.reset_activity";

        Constatns.REMOVE_FRAGMENTS_ACTIVITY_ACTION = "com.belleto.limousine.remove.fragments";

        Constatns.RESET_MAP_AND_REMOVE_FRAGMENT_ACTION = "com.belleto.limousine.reset.map.and.remove.fragments";

        Constatns.REFRESH_MAP_ACTIVITY_ACTION = "com.belleto.limousine.refresh_activity";

        Constatns.NETWORK_IS_AVAILABLE = "com.belleto.limousine.mapactivity.network.change";

        Constatns.GO_TO_FEEDBACK = "com.belleto.limousine.mapactivity.goToFeedback";

        Constatns.STOP_SERVICE_BY_ADDRESS_HENDLER = "com.belleto.limousine.stop_service_by_address";

        Constatns.GUST_CONNECTION = "com.belleto.limousine.gust_concoction";

        Constatns.GPS_MOVEMENT = "com.belleto.limousine.gps_movement";

        Constatns.ERROR_FROM_SERVICE_BY_ADDRESS = "com.belleto.limousine.error_from_service_by_address";

        Constatns.SHOW_PERKS = "com.belleto.limousine.show_perks";

        Constatns.START_FAVORITE_TUTORIAL = "com.belleto.limousine.start_favorite_tutorial";

        Constatns.ON_USERS_INFO_COMPLETED_DOWNLOAD = "com.belleto.limousine.user.information.completed";

        Constatns.BOOK_TRIP_AGAIN = "com.belleto.limousine.map.book.trip.again";

        Constatns.UPDATE_CREDIT_CARD_LIST = "com.belleto.limousine.update_credit_card_List";

        Constatns.UPDATE_TRIP_BROADCAST_ACTION = "com.belleto.limousine.update_trips";

        Constatns.UPDATE_TRIP_DETAILS_BROADCAST_ACTION = "com.belleto.limousine.update_trips_details";

        Constatns.START_SHOW_MY_CAR_FROM_TERMINAL_SELECTION = "com.belleto.limousine.start.show.my.car";

        Constatns.RECEIVE_NETWORK_BROADCAST = "com.belleto.limousine.splashActivity.receiveNetworkBroadcast";

        Constatns.GUEST_SIGN_UP = "com.belleto.limousine.GuestConnectToUserActivity.guestConnection";

    }
}
