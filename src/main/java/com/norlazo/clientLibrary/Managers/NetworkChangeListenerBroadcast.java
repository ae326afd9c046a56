/*
 * Listens for connectivity broadcasts and keeps network status in static fields that other classes
 * read. onReceive takes the active network from ConnectivityManager. If that lookup throws, it
 * falls back to the network info carried in the intent extras. It then builds a readable
 * networkState string for Wi-Fi or mobile data. It flips haveConnection: when the link comes back
 * it broadcasts NETWORK_IS_AVAILABLE and hides the connection error dialog, and whenever no
 * connected network is found it shows that dialog. Each broadcast that passes the extras check
 * ends by sending RECEIVE_NETWORK_BROADCAST so listeners can reread the static fields.
 */
package com.norlazo.clientLibrary.Managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.SplashActivity;

public class NetworkChangeListenerBroadcast extends BroadcastReceiver {

    /**
     * Static, so the last known state outlives each receiver object. It starts false, so the first
     * connected broadcast counts as a reconnection and fires NETWORK_IS_AVAILABLE.
     */
    public static boolean haveConnection;

    public static boolean HAS_CHECKED_APP_VERSION = false;

    /**
     * Human-readable description of the current link. It is reset to null on each broadcast, and
     * stays null for networks that are neither Wi-Fi nor mobile or when building the text throws.
     */
    public static String networkState = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extras are required up front because the fallback path below reads the network info
        // from them.
        if (intent == null || intent.getExtras() == null)
            return;

        NetworkInfo network = null; // check internet connection if wifi available or mobile data available
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            network = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            network = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
        }

        try {
            // Cleared first so that a description from an earlier network never survives a change
            // to another network type.
            networkState = null;

            if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();

                networkState = "WIFI NETWORK - " + info.toString();
            }
            else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                // Combines the operator name and the data state, giving for example
                // "NetworkOperatorName: <name> | NETWORK STATE: Connected. IP traffic should be
                // available."
                String s1 = "NetworkOperatorName: " + manager.getNetworkOperatorName() + " | " + getNetworkState(manager.getDataState());
                String s2 = getNetworkType(manager.getNetworkType());

                networkState = "MOBILE NETWORK - " + s1 + " | " + s2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reconnection is edge-triggered: the broadcast and the dialog hiding happen only on a
        // false-to-true change. Every disconnected broadcast resets the flag and asks for the
        // dialog again.
        if (network != null && network.isConnected()) {
            if (haveConnection == false) {
                haveConnection = true;
                context.sendBroadcast(new Intent().setAction(Constatns.NETWORK_IS_AVAILABLE));
                IndicatorManager.hideConnectionErrorDialog();
            }
        } else {
            haveConnection = false;
            showNoNetworkConnectionSolveDialog();
        }
        // Sent after the flag update, whether connected or not.
        context.sendBroadcast(new Intent().setAction(Constatns.RECEIVE_NETWORK_BROADCAST));
    }

    public static void showNoNetworkConnectionSolveDialog() {
        // Nothing is shown when no screen has been recorded yet or when the splash screen is the
        // current one.
        if (Constatns.LAST_CONTEXT == null || Constatns.LAST_CONTEXT instanceof SplashActivity)
            return;

        // The callback passed here is empty, so dismissing the dialog triggers no work in this
        // class.
        IndicatorManager.showConnectionErrorDialog(
                Constatns.LAST_CONTEXT,
                Constatns.LAST_CONTEXT.getResources().getString(R.string.connection_missing),
                Constatns.LAST_CONTEXT.getResources().getString(R.string.close),
                false,
                () -> {
                });
    }

    /**
     * Maps a TelephonyManager data-state code to a log label. Any code outside the four listed
     * states yields NETWORK STATE UNKNOWN.
     */
    private String getNetworkState(int state) {
        switch (state) {
            case TelephonyManager.DATA_DISCONNECTED:
                return "NETWORK STATE: Disconnected. IP traffic not available.";

            case TelephonyManager.DATA_CONNECTING:
                return "NETWORK STATE: Connecting. Currently setting up a data connection.";

            case TelephonyManager.DATA_CONNECTED:
                return "NETWORK STATE: Connected. IP traffic should be available.";

            case TelephonyManager.DATA_SUSPENDED:
                return "NETWORK STATE: Suspended. The connection is up, but IP traffic is temporarily unavailable.";
        }

        return "NETWORK STATE UNKNOWN";
    }

    /**
     * Maps a TelephonyManager network-type code to a label. Codes not listed fall through to the
     * same text that NETWORK_TYPE_UNKNOWN returns.
     */
    private String getNetworkType(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "NETWORK TYPE UNKNOWN";

            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "NETWORK TYPE GPRS (2.5G) Speed: 40-50 Kbps";

            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "NETWORK TYPE EDGE (2.75G) Speed: 100-120 Kbps";

            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "NETWORK TYPE UMTS (3G) Speed: 0.4-7 Mbps";

            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "NETWORK TYPE CDMA (3G) Speed: 2 Mbps";

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "NETWORK TYPE EVDO_0 Speed: 400-1000 kbps";

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "NETWORK TYPE EVDO_A Speed: 600-1400 kbps";

            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "NETWORK TYPE 1xRTT  Speed: 50-100 kbps";

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "NETWORK TYPE HSDPA (4G) Speed: 2-14 Mbps";

            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "NETWORK TYPE HSUPA (3G) Speed: 1-23 Mbps";

            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "NETWORK TYPE HSPA (4G) Speed: 0.7-1.7 Mbps";

            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "NETWORK TYPE IDEN";

            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "NETWORK_TYPE_EVDO_B";

            case TelephonyManager.NETWORK_TYPE_LTE:
                return "NETWORK TYPE LTE (4G) Speed: 10+ Mbps";

            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "NETWORK TYPE EHRPD";

            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "NETWORK TYPE HSPA+ (4G) Speed: 10-20 Mbps";
        }

        return "NETWORK TYPE UNKNOWN";
    }
}
