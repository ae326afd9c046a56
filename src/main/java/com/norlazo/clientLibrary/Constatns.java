/*
 * Holds values shared across the app in static fields: server base addresses, the default map
 * camera, request codes, preference keys, policy page addresses and broadcast action names. Fields
 * not marked final can be reassigned at run time, and readers see whatever was stored last.
 * DebugSettings relies on this: it reads BASE_URL, BASE_DEBUG_URL, ORIGIN_BASE_URL, BASE_LAT_LNG
 * and BASE_MAP_ZOOM, and overwrites BASE_URL whenever its screen pauses.
 */
package com.norlazo.clientLibrary;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

public class Constatns {
    /**
     * Not final on purpose: DebugSettings.onPause replaces it with either the typed debug URL or
     * ORIGIN_BASE_URL. DebugSettings.initViews also uses it as the fallback when no custom URL has
     * been saved yet.
     */
    public static String BASE_URL = "https://api.ridehub.example/JobsWebServ/v2_00/Impl";

    /**
     * Prefilled in the debug screen's URL box whenever the debug URL switch is off.
     */
    public static String BASE_DEBUG_URL = "http://main.ridehub.example:8087/JobsWebServ/v2_00/Impl";
    /**
     * Final copy of the production address, used to restore BASE_URL after the debug URL switch is
     * turned off.
     */
    public static final String ORIGIN_BASE_URL = "https://api.ridehub.example/JobsWebServ/v2_00/Impl";

    /**
     * Zoom level passed to newLatLngZoom every time the debug map camera moves.
     */
    public static final int BASE_MAP_ZOOM = 15;
    /**
     * Map start position used by DebugSettings when the debug location switch is off.
     */
    public static LatLng BASE_LAT_LNG = new LatLng(40.731412, -73.996974);
    /**
     * 5 * 60 * 1000 = 300000 milliseconds, which is five minutes.
     */
    public static final long TIME_FOR_BACKGROUND = 5 * 60 * 1000;
    /**
     * These request codes all hold different values, so a result or permission callback can tell
     * which request it answers.
     */
    public static int CROP_IMAGE = 0xCB;
    public static int GALLERY_CHOOSE = 0x67;
    public static int SELECT_COUNTRY_CODE = 0x68;
    public static int SELECT_ICE_COUNTRY_CODE = 0x69;
    public static int CALENDER_PREMETION_REQUEST_CODE = 0x3F3;
    public static int CAMERA_PREMETION_REQUEST_CODE = 0x3F6;
    public static String TEXT = "baseApp";
    public static final String FACEBOOK_ACCESS_TOKEN = "access_token";
    public static String APP_STORE_LINK = "market://details?id=com.ridehub.app";
    public static String ACCESS_TOKEN = "";
    public static final String ACCESS_TOKEN_EXPIRES="access_token_expires";
    public static String TERMS_N_CONDITIONS_URL = "https://www.ridehub.example/policies/AppTandC.pdf";
    public static String PRIVACY_POLICY_URL = "https://www.ridehub.example/policies/privacy.html";
    public static String FAQ_URL_LINK = "https://www.ridehub.example/policies/AppFAQ.html";
    public static String CAR_CASH_LINK = "https://www.ridehub.example/policies/carcash.html";
    public static final String USERS_INFORMATION = "usersInformation";
    public static final String SECURE_TEXT = "XXXX XXXX XXXX ";
    public static Context LAST_CONTEXT;
    public static String RECEIVE_NOTIFICATION = "";
    public static String SHOW_NOTIFICATION_POPUP = "";
    public static String PROFILE_CHANGE_ACTION = "";
    public static String RESET_MAP_ACTIVITY_ACTION = "";

    public static final String CUSTOMER_USER_NAME = "customer_name";
    public static final String CUSTOMER_USER_PASSWORD = "customer_pref";
    public static final String CUSTOMER_AUTH_TYPE = "customer_auth_type";

    public static String REMOVE_FRAGMENTS_ACTIVITY_ACTION = "";
    public static String RESET_MAP_AND_REMOVE_FRAGMENT_ACTION = "";
    public static String REFRESH_MAP_ACTIVITY_ACTION = "";
    public static long APP_TIME_PAUSED = -1;

    public static String NETWORK_IS_AVAILABLE = "";
    public static String GO_TO_FEEDBACK = "";
    public static String STOP_SERVICE_BY_ADDRESS_HENDLER = "";
    public static String GUST_CONNECTION = "";
    public static String GPS_MOVEMENT = "";
    public static String ERROR_FROM_SERVICE_BY_ADDRESS = "";
    public static String SHOW_PERKS = "";
    public static String START_FAVORITE_TUTORIAL = "";
    public static String ON_USERS_INFO_COMPLETED_DOWNLOAD = "";

    public static String BOOK_TRIP_AGAIN = "";

    public static String UPDATE_CREDIT_CARD_LIST = "";

    public static String UPDATE_TRIP_BROADCAST_ACTION="";
    public static String UPDATE_TRIP_DETAILS_BROADCAST_ACTION="";

    public static String START_SHOW_MY_CAR_FROM_TERMINAL_SELECTION="";
    public static String RECEIVE_NETWORK_BROADCAST = "";

    public static String GUEST_SIGN_UP = "";

    public static final String FARE_BASIC_DESC_DEFAULT_TEXT = "";
    public static final String FARE_ALL_INCLUSIVE_DESC_DEFAULT_TEXT = "";
    public static final String FOP_TYPE_ALL_INCLUSIVE_DESC_DEFAULT_TEXT = "";
    public static final String FOP_TYPE_BASIC_DESC_DEFAULT_TEXT = "";
    public static final String FOP_TYPE_AUTO_CHRG_DESC_DEFAULT_TEXT = "";
    public static final String ITINERARY_MESSAGE_DEFAULT_TEXT = "";
    public static final String PRICE_LIST_QUOTE_DEFAULT_TEXT = "";
    public static final String FARE_PRICE_QUOTE_DEFAULT_TEXT = "";
    public static final String CONGESTION_FEE_DESC_DEFAULT_TEXT = "";
    public static final String CAR_LOCATION_MESSAGE_DEFAULT_TEXT = "";
}
