/*
 * Runs the trip-creation map screen. The user sets a pickup point, then a drop-off point, then a
 * date, and then opens car selection, while the static currentStatus moves through SET_PICKUP,
 * SET_DROPOFF and SET_ORDER. GPS broadcasts, the camera position, search results, favourites and
 * airport choices all feed the pickup and drop-off picker fragments. Each point is then sent to
 * serviceByAddr, whose answer brings nearby airports, cars, the closest-car time, verification and
 * price-support flags. A successful answer posts ServiceByAddressRunnable again, so the pickup
 * request repeats after timeToRefreshCarsLocation milliseconds until stopServiceByAddress clears
 * it. Flags such as bookAgain, airportSelected and the already-picked flags carry state between
 * these asynchronous callbacks and decide whether GPS or resume events may move the pickup.
 */
package com.norlazo.clientLibrary.TripCreator.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.format.DateFormat;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlazo.clientLibrary.AppNotifi.AppNotifyActivity;
import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.CarAndPaymentSelection.Fragments.CarSelectionAndPaymentFragment;
import com.norlazo.clientLibrary.CarAndPaymentSelection.Fragments.CarSelectionFragment;
import com.norlazo.clientLibrary.CarAndPaymentSelection.Fragments.RideDetailsFragment;
import com.norlazo.clientLibrary.CarAndPaymentSelection.Fragments.SelectPaymentMethodFragment;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.CustomedViews.CustomInfoWindow;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.ServiceByAddrJSONParser;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Managers.LocateGeneralInfo;
import com.norlazo.clientLibrary.Managers.LocationAndMapManager;
import com.norlazo.clientLibrary.Managers.NetworkChangeListenerBroadcast;
import com.norlazo.clientLibrary.Managers.OrderWithCoordinateController;
import com.norlazo.clientLibrary.Menu.Activities.PerkDetailsActivity;
import com.norlazo.clientLibrary.Menu.Settings.SettingsActivity;
import com.norlazo.clientLibrary.Modules.Account;
import com.norlazo.clientLibrary.Modules.Addr;
import com.norlazo.clientLibrary.Modules.Airport;
import com.norlazo.clientLibrary.Modules.CarReadyForService;
import com.norlazo.clientLibrary.Modules.Perk;
import com.norlazo.clientLibrary.Modules.Price;
import com.norlazo.clientLibrary.Modules.RecentTrip;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.RequestModules.CustLocation;
import com.norlazo.clientLibrary.Modules.TipOption;
import com.norlazo.clientLibrary.Modules.TripObjects.Fop;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.MyTrips.MyTripsActivity;
import com.norlazo.clientLibrary.Payment.Activities.PaymentInformation;
import com.norlazo.clientLibrary.Payment.Fragments.SelectTipAmountFragment;
import com.norlazo.clientLibrary.PersonalInformation.Activities.PersonalInformation;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.Services.GPSTracker;
import com.norlazo.clientLibrary.Services.TraceCrashReporter;
import com.norlazo.clientLibrary.TripCreator.Fragments.NavigationFragment;
import com.norlazo.clientLibrary.TripCreator.Fragments.Pickers.DropoffAddressPointTripCreatorFragment;
import com.norlazo.clientLibrary.TripCreator.Fragments.Pickers.PickupAddressPointTripCreatorFragment;
import com.norlazo.clientLibrary.TripCreator.Fragments.PickupAirlineDetailsSelectionFragment;
import com.norlazo.clientLibrary.TripCreator.Fragments.SearchAddressFragment;
import com.norlazo.clientLibrary.TripCreator.Fragments.TripCreationDatePickerFragment;
import com.norlazo.clientLibrary.TripCreator.TimezoneMapper;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of the fragments it hosts. Each callback either acts on the
 * map and pickers directly or is forwarded to carSelectionAndPaymentFragment when that fragment is
 * open.
 */
public class MapActivity extends BaseActivity implements
        PickupAddressPointTripCreatorFragment.OnFragmentInteractionListener,
        ConnectionManagerDelegate,
        TripCreationDatePickerFragment.DatPickerFragmentInteractionListener,
        PickupAirlineDetailsSelectionFragment.PickupAirlineDetailsInteractionListener,
        OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        NavigationFragment.NavigationFragmentInteractionListener,
        CarSelectionFragment.CarSelectionInteractionListener,
        SelectPaymentMethodFragment.OnSelectedPaymentMethodInteractionListener,
        CarSelectionAndPaymentFragment.CarSelectionFragmentInteraction,
        SearchAddressFragment.OnSearchAddressFragmentListener,
        SelectTipAmountFragment.OnTipSelectionInteractionListener {

    private final String TAG = "MapActivityMethodsFG";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult: 12
     * opens favourites, 13 asks for location permission and 14 opens the airport list.
     */
    private static final int FAVORITES_ACTIVITY_REQUEST_CODE = 12;
    private static final int LOCATION_PERMISSION_REQUEST = 13;
    private static final int SELECT_AIRPORT_REQUEST_CODE = 14;
    /**
     * Result codes a favourites screen may return. With 10, onActivityResult reads an Addr from
     * the extra "addressObject". With 20, it reads a RecentTrip from "tripObject".
     */
    public static final int SELECT_ADDRESS_RESULT_CODE_OK = 10;
    public static final int SELECT_TRIP_RESULT_CODE_OK = 20;
    protected ImageView myLocation, navigationIcon, myTripsIcon, selectAirportIcon, locationWhiteCircle, airPlainWhiteCircle;
    protected ConstraintLayout mainLayout;
    protected FragmentManager fragmentManager;
    @Nullable
    protected NavigationView navigationView;
    /**
     * True while the search fragment is shown. openSearch checks it so a second copy is not added,
     * and the picker click handlers and moveToFavoriteAndRecent return early while it is set.
     * closeSearch, onBackPressed and resetActivityInformation clear it.
     */
    protected boolean isSearchOpen;
    /**
     * Airports from the latest successful pickup serviceByAddr answer, kept non-null. If it is
     * empty, showRequiredAirportList opens the full airport list screen instead of the short
     * dialog. The error path resets it to an empty array.
     */
    protected JSONArray CLOSEST_AIRPORTS = new JSONArray();
    /**
     * Copied from the answer's addrPriceSupported value. When false, the pickers insist that at
     * least one end of the trip is an airport and open the airport chooser if neither is. It is
     * updated only for a pickup answer with a positive closest-car time outside SET_ORDER, and
     * book-again sets it back to true.
     */
    private boolean PICKUP_ADDRESS_SUPPORTED = true;
    /**
     * False while the pickup follows the device location; set true when the pickup comes from a
     * favourite, a search, an airport, the locate button or book-again. showPickupAirlineDetails
     * sends its negation as "atLocation", and the pickup answer uses it to choose between the blue
     * and the normal button animation.
     */
    private boolean IS_MAP_MANUAL = false;

    @Nullable
    private GoogleMap mapView;
    @Nullable
    public PickupAddressPointTripCreatorFragment pickupController;
    @Nullable
    public DropoffAddressPointTripCreatorFragment dropoffController;
    @Nullable
    public SearchAddressFragment searchAddressFragment;
    @Nullable
    PickupAirlineDetailsSelectionFragment pickupAirlineDetailsSelectionFragment;
    @Nullable
    public CarSelectionAndPaymentFragment carSelectionAndPaymentFragment;
    @Nullable
    protected CustomDialog airPortSelectionCustomDialog;
    @Nullable
    private TripCreationDatePickerFragment datePickerFragment;
    @Nullable
    private DrawerLayout drawerLayout;
    /**
     * Holds the points confirmed so far. Whether its drop-off is null is how the pickers tell if a
     * drop-off was already confirmed, so clearing or setting it changes which stage a tap leads
     * to. Reset and book-again replace it with a new Trip.
     */
    @Nullable
    private Trip tripToCreate = new Trip();
    /**
     * Map markers for the two trip ends, null when not drawn. pickupMarker also carries the info
     * window with the closest-car time.
     */
    @Nullable
    private Marker pickupMarker, dropoffMarker;
    @Nullable
    private Polyline tripRoute;
    /**
     * Markers currently drawn for cars and perks, kept so they can be removed before a redraw.
     */
    private final ArrayList<Marker> carMarkersArray = new ArrayList<>(), perksMarkersArray = new ArrayList<>();
    private MapActivityBroadcastReceiver mapActivityBroadcastReceiver;
    @Nullable
    public PlacesClient placesClient;
    /**
     * closestCarTime comes from the last pickup serviceByAddr answer and feeds the info window and
     * the date picker heading. timeToRefreshCarsLocation is the delay in milliseconds before the
     * next pickup refresh: 10000 until an answer supplies its own value.
     */
    private int closestCarTime, timeToRefreshCarsLocation = 10000;
    /**
     * Last location taken from GPS or the debug override. createCustomedMarker uses it to place a
     * pickup marker when none exists yet.
     */
    LatLng MyCurrentLocation;
    /**
     * Set while a past trip is being booked again. It keeps GPS and resume from moving the pickup
     * and makes the next pickup answer confirm the pickup by itself. It also lets
     * dropOffClickListener skip its checks once. dropOffClickListener and the error path clear it.
     */
    private boolean bookAgain = false;
    /**
     * Set when a GPS_MOVEMENT broadcast has been applied. Later broadcasts and a pending
     * last-location result are then ignored until setMyLocation clears it before starting the
     * tracker again.
     */
    boolean disableGPSUpdate;

    public Handler serviceByAddrHandler = new Handler();
    /**
     * Repeats the pickup serviceByAddr call. It is posted after each successful answer. While
     * paused, or with no pickup marker, it does nothing and posts nothing, so the cycle stops
     * until another request restarts it. The pending pickup request is cancelled first so two
     * cannot overlap.
     */
    public final Runnable ServiceByAddressRunnable = () -> {
        Log.d("premetionChackLog", "serviceByAddressRunnable");
        if (!isPaused() && pickupMarker != null) {
            ConnectionManager.instance.cancelRequest(MapActivity.this, "serviceByAddr_pickUp");
            serviceByAddressRequest(TripStatus.SET_PICKUP, true, false, true);
        }
    };

    /**
     * Set when a point came from a favourite or a search rather than from moving the map. The
     * matching serviceByAddr answer clears the flag and confirms that point without a tap. While
     * either flag is set, resume leaves the pickup alone; the pickup flag also blocks GPS
     * broadcasts.
     */
    public boolean isPickUpAddressObjAlreadyPicked = false;
    public boolean isDropOffAddressObjAlreadyPicked = false;
    /**
     * Created on the first updateInfoWindow call and installed as the map's info window adapter.
     * Later calls reuse it.
     */
    @Nullable
    CustomInfoWindow customInfoWindow;

    /**
     * editDropOff true means the drop-off still has to be confirmed or edited.
     * receiveServiceByAddressResponse is false while an answer is awaited for a request sent with
     * receiveServiceByAddress false, and the pickup button waits on it. appNotifyStarted marks
     * that the notice screen was launched. isNotificationOn makes the next setMyLocation return at
     * once after a stored notification was shown.
     */
    boolean editDropOff = true, appNotifyStarted = false, isNotificationOn = false, receiveServiceByAddressResponse = true;
    /**
     * Static, so one value is shared by all instances of this activity and is kept while the
     * process lives. changePickerStatusUI is where it usually changes.
     */
    public static TripStatus currentStatus = TripStatus.SET_PICKUP;

    /**
     * Static switches: showFinishScreenTutorial and startPickUpAnimation are read and cleared by
     * the next onResume, and showPerksOnMap decides whether perk markers are drawn.
     */
    public static boolean showPerksOnMap = true, showFinishScreenTutorial = false, startPickUpAnimation = false;

    /**
     * Cars from the last pickup answer while choosing the pickup; replaced as a whole and redrawn
     * by addCarsMarkers.
     */
    ArrayList<CarReadyForService> carList = new ArrayList<>();
    /**
     * Set once an airport has been chosen, so that resume, an emptied back stack and GPS
     * broadcasts do not put the pickup back on the device location. The next onResume or empty
     * back stack clears it after its check, so it protects one such event.
     */
    boolean airportSelected = false;
    /**
     * Set by stopServiceByAddress so that the next successful answer does not post the refresh
     * again. That answer clears it, and so does updateServiceByAddress.
     */
    boolean removeServiceByAddressHandler = false;

    //region Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Tags crash reports with the current customer's email, reward-program member value and
        // "last first" name.
        Crashlytics.setUserEmail(Cust.getInstance().getEmailAddr());
        Crashlytics.setUserIdentifier(String.valueOf(Cust.getInstance().getRewardProgramMember()));
        String name = Cust.getInstance().getLastName() + " " + Cust.getInstance().getFirstName();
        Crashlytics.setUserName(name);
        OrderWithCoordinateController.getInstance().beginWithCoordinate(this);
        GlobalFunctionManager.hideKeyboardFromFragment(MapActivity.this);

        // The map loads asynchronously, and mapView stays null until onMapReady, so most map calls
        // below check for null or sit in a try block.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        if (!NetworkChangeListenerBroadcast.haveConnection) {
            NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
        }

        // Places has to be initialized before createClient. The client is handed to the search
        // fragment through getPlacesClient.
        Places.initialize(getApplicationContext(), getString(R.string.google_maps_api_key));
        placesClient = Places.createClient(this);

        // Registered here and unregistered only in onDestroy, so broadcasts also arrive while the
        // activity is stopped. Handlers that must not act in the background check isPaused.
        buildBroadcastReceiver();
        // Also sets fragmentManager, which setListeners and onBackPressed need.
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the refresh loop; onResume restarts it through
        // updateUserLocationAndServiceByAddress.
        stopServiceByAddress();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // The flag is cleared before the notification check below, so that check runs whenever the
        // tutorial is off.
        if (appNotifyStarted) {
            appNotifyStarted = false;
        }

        GlobalFunctionManager.hideKeyboardFromFragment(MapActivity.this);
        if (!DataManager.getInstance().isTutorialMode) {
            closeNavigationDrawer();
        }

        // Rebuilds the date picker only when the device's 12/24-hour setting differs from the last
        // recorded value, then records the new value.
        if (DataManager.getInstance().isTimeFormatHasBeenChanged != DateFormat.is24HourFormat(this)) {
            DataManager.getInstance().isTimeFormatHasBeenChanged = DateFormat.is24HourFormat(this);
            datePickerFragment.invalidateDatePicker();
        }

        // A stored notification sets isNotificationOn, which makes the setMyLocation call reached
        // later in this method return without locating.
        if (!DataManager.getInstance().isTutorialMode && !appNotifyStarted) {
            checkNotification();
        }

        // A tutorial started from the About screen replays the map tutorial and skips the rest of
        // resume, including the location refresh.
        if (DataManager.getInstance().tutorialFromAbout) {
            DataManager.getInstance().tutorialFromAbout = false;
            showMapTutorial(false);
            return;
        }

        // Blocks touches, waits 500 ms, then lays the finish screen over the drawer and lets
        // touches back in 100 ms later. Its button ends tutorial mode. It then either finishes the
        // activity and installs a fresh Cust when finishMapActivity is set, or locates the user
        // without prompts.
        if (showFinishScreenTutorial) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            final Context context = MapActivity.this;
            new Handler().postDelayed(() -> {
                showFinishScreenTutorial = false;
                View finishDemo = LayoutInflater.from(context).inflate(R.layout.tutorial_finish_screen, null);
                drawerLayout.addView(finishDemo);
                TextView letsGoTv = finishDemo.findViewById(R.id.lets_go_text_view);
                letsGoTv.setOnClickListener(v -> {
                    drawerLayout.removeView(finishDemo);
                    GlobalFunctionManager.setIsTutorialMode(MapActivity.this, false);
                    if (DataManager.getInstance().finishMapActivity) {
                        DataManager.getInstance().finishMapActivity = false;
                        DataManager.getInstance().profileCustomedMarkerImage = null;
                        MapActivity.this.finish();
                        Cust.setInstance(new Cust());
                    } else {
                        setMyLocation(false);
                    }
                });
                new Handler().postDelayed(() -> MapActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE), 100);
            }, 500);
        }

        // Restarts the refresh loop and recentres on the device location, unless a picked address,
        // book-again or an airport choice must be kept.
        updateUserLocationAndServiceByAddress();

        // Cleared after the call above, so an airport choice protects the pickup for this one
        // resume.
        if (airportSelected) {
            airportSelected = false;
        }

        // moveToShowMyCar sets this flag, so the pickup animation plays once on return from that
        // screen.
        if (startPickUpAnimation) {
            startPickUpAnimation = false;
            pickupController.lottieAnimationView.playAnimation();
        }

        // Redraws or removes perk markers to match the static switch, which may have changed while
        // another screen was in front.
        showPerksOnMap(MapActivity.showPerksOnMap);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopServiceByAddress();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        if (mapActivityBroadcastReceiver != null) {
            unregisterReceiver(mapActivityBroadcastReceiver);
        }
        // Removes any pending refresh so the runnable cannot run once the activity is gone.
        serviceByAddrHandler.removeCallbacks(ServiceByAddressRunnable);
    }

    /**
     * Empty in this class. The refresh and connection broadcasts still call it, so an override in
     * a subclass would run on those events.
     */
    public void updateDrawerInfo() {

    }

    /**
     * Routes results by request code. Favourites results set an address or book a past trip again.
     * Airport-list results set the airport or mark the picker unrecognised. Codes 11 and 10 go to
     * the payment fragment inside car selection, and 3 goes to the search fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onCreateActivityResult: ");
        if (requestCode == FAVORITES_ACTIVITY_REQUEST_CODE) {
            // Both branches show the progress indicator, and the serviceByAddr answer that follows
            // hides it.
            if (resultCode == SELECT_ADDRESS_RESULT_CODE_OK) {
                IndicatorManager.showIndication(this, "");
                Addr favoriteAddress = (Addr) data.getSerializableExtra("addressObject");
                setFavoriteAddress(favoriteAddress);
            }
            if (resultCode == SELECT_TRIP_RESULT_CODE_OK) {
                IndicatorManager.showIndication(this, "");
                String favoriteTrip = ((RecentTrip) data.getSerializableExtra("tripObject")).toJson().toString();
                bookTripAgain(favoriteTrip);
            }
            // In tutorial mode, returning from favourites blocks touches and opens the payment
            // information screen after 500 ms.
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                if (DataManager.getInstance().isTutorialMode) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Handler handler = new Handler();
                    handler.postDelayed(this::showPaymentInformation, 500);
                }
            }
        } else if (requestCode == SELECT_AIRPORT_REQUEST_CODE) {
            // airportSelected stops the resume that follows from putting the pickup back on the
            // device location.
            if (resultCode == RESULT_OK) {
                airportSelected = true;
                onAirportSelected((Airport) data.getExtras().getSerializable("airport"), true);
            } else {
                // Leaving the airport list without a choice marks the active picker as not
                // recognised.
                if (currentStatus == TripStatus.SET_PICKUP) {
                    pickupController.markAsNotRecognized(getResources().getString(R.string.no_address_found_text));
                } else if (currentStatus == TripStatus.SET_DROPOFF) {
                    dropoffController.markAsNotRecognized(getResources().getString(R.string.no_address_found_text));
                }
            }
        } else if (requestCode == 11) {
            if (carSelectionAndPaymentFragment != null) {
                carSelectionAndPaymentFragment.selectPaymentFragment.onActivityResult(11, resultCode, data);
            }
        } else if (requestCode == 10) {
            if (carSelectionAndPaymentFragment != null) {
                carSelectionAndPaymentFragment.selectPaymentFragment.onActivityResult(10, resultCode, data);
            }
        } else if (requestCode == 3) {
            searchAddressFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Fine and coarse location are requested together, so both results must be granted before
        // locating with prompts. Otherwise only the perk list is loaded.
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                setMyLocation(true);
            } else {
                makePerkListCall();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing during the tutorial, and nothing while the back stack is empty, so
        // back does not leave the map screen itself. An open airline details fragment is closed
        // through closePickupArlinePopUp with false, which discards the pickup and relocates.
        if (DataManager.getInstance().isTutorialMode) {
            return;
        }
        isSearchOpen = false;
        if (fragmentManager.getBackStackEntryCount() > 0) {
            if (pickupAirlineDetailsSelectionFragment != null && pickupAirlineDetailsSelectionFragment.isAdded()) {
                closePickupArlinePopUp(false, null, null, null, null);
            } else {
                super.onBackPressed();
            }
        }
    }

    //endregion

    //region Initiations
    public void initViews() {
        Log.d(TAG, "initViews: ");
        Drawable circle = getResources().getDrawable(R.drawable.bg_circle_alfa);
        GlobalFunctionManager.changeColorOfDrawable(circle, getResources().getColor(R.color.white_alpha_0_75));

        // The picker fragments are declared in the layout, so they already exist after
        // setContentView.
        pickupController = (PickupAddressPointTripCreatorFragment) getSupportFragmentManager().findFragmentById(R.id.pickup_fragment_layout);
        dropoffController = (DropoffAddressPointTripCreatorFragment) getSupportFragmentManager().findFragmentById(R.id.dropoff_fragment_layout);
        datePickerFragment = (TripCreationDatePickerFragment) getSupportFragmentManager().findFragmentById(R.id.date_picker_fragment);

        mainLayout = findViewById(R.id.main_constraint_layout);
        drawerLayout = findViewById(R.id.drawer_layout);

        // The elevation is in pixels: 2.5 × 10 gives 25.
        drawerLayout.setDrawerElevation(2.5f * 10);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);

        navigationView = findViewById(R.id.nav_view);
        navigationView.removeAllViews();
        // Used only as a drawer listener, with no toolbar. Closing scrolls the drawer back to its
        // top, and opening during the tutorial starts the navigation tutorial step.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Log.d(TAG, "onDrawerClosed: ");
                drawerView.scrollTo(0, 0);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (DataManager.getInstance().isTutorialMode) {
                    startNavigationTutorial();
                }
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        navigationIcon = findViewById(R.id.navigation_icon_white_circle);
        myTripsIcon = findViewById(R.id.my_bookings_white_circle);
        myLocation = findViewById(R.id.my_location_icon);
        locationWhiteCircle = findViewById(R.id.location_white_circle);
        selectAirportIcon = findViewById(R.id.select_airport_icon);
        airPlainWhiteCircle = findViewById(R.id.air_plain_white_circle);
        navigationIcon.setBackground(getResources().getDrawable(R.drawable.bg_circle_alfa));
        myTripsIcon.setBackground(getResources().getDrawable(R.drawable.bg_circle_alfa));
        // Sets SET_PICKUP and the default picker listeners before anything else reads
        // currentStatus.
        changePickerStatusUI(TripStatus.SET_PICKUP);

        // Tutorial mode is read from stored settings into DataManager. The tutorial then takes the
        // place of the update prompt and the notice screen.
        DataManager.getInstance().isTutorialMode = GlobalFunctionManager.isTutorialMode(this);
        boolean isTutorialMode = DataManager.getInstance().isTutorialMode;
        if (isTutorialMode) {
            showMapTutorial(true);
        } else {
            boolean showNewAppVersionPopUpStarted = GlobalFunctionManager.showUpdateAvailablePopUp(this);

            // The notice screen opens only if no update prompt was shown, no pickup and drop-off
            // coordinates were passed in, and notice options exist. appNotifyStarted records the
            // launch.
            if (!showNewAppVersionPopUpStarted && !OrderWithCoordinateController.getInstance().isPickUpAndDropOffCoordinateAreAvailable() && DataManager.getInstance().appNotifyObject != null && DataManager.getInstance().appNotifyObject.getAppNotifyOptions() != null) {
                appNotifyStarted = true;
                Intent appNotifyIntent = new Intent(this, AppNotifyActivity.class);
                startActivity(appNotifyIntent);
                overridePendingTransition(R.anim.slide_up, R.anim.no_change);
            }
        }

        // Assigned only here, after the tutorial branch. setListeners, onBackPressed and the
        // fragment transactions depend on it.
        fragmentManager = getSupportFragmentManager();
        setListeners();
    }

    private void setListeners() {
        Log.d(TAG, "setListeners: ");
        MapActivity context = MapActivity.this;
        navigationIcon.setOnClickListener(v -> navigationClickListener());
        myTripsIcon.setOnClickListener(v -> moveToMyTrips());
        locationWhiteCircle.setOnClickListener(v -> setMyLocation(true));
        // The airport button is disabled for 250 ms after a tap, so a double tap cannot open two
        // choosers.
        airPlainWhiteCircle.setOnClickListener(v -> {
            context.airPlainWhiteCircle.setClickable(false);
            showRequiredAirportList(true, false, currentStatus);
            new Handler().postDelayed(() -> context.airPlainWhiteCircle.setClickable(true), 250);
        });

        // An empty back stack means every overlay fragment has closed, so the location and the
        // refresh loop resume. Any overlay on the stack stops the refresh. airportSelected is read
        // by the update call before it is cleared.
        fragmentManager.addOnBackStackChangedListener(() -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() == 0) {
                context.updateUserLocationAndServiceByAddress();
                if (context.airportSelected) {
                    context.airportSelected = false;
                }
            } else {
                stopServiceByAddress();
            }
        });
    }

    /**
     * Cancels outstanding favourites-list requests first. A picked address, book-again or an
     * airport choice means the pickers already hold a chosen point, so neither the refresh nor
     * recentring may run.
     */
    private void updateUserLocationAndServiceByAddress() {
        cancelCustRecentTripListAndCustAddressList();
        if (isPickUpAddressObjAlreadyPicked || isDropOffAddressObjAlreadyPicked || bookAgain || airportSelected) {
            return;
        }
        MapActivity.this.updateServiceByAddress();
        // Recentring happens only while choosing the pickup. It is called with false, so no
        // permission or location-settings dialog appears.
        if (currentStatus == TripStatus.SET_PICKUP && !airportSelected) {
            MapActivity.this.setMyLocation(false);
        }
    }
    //endregion

    //region Broadcast Receiver
    private void stopServiceByAddress() {
        // Removes a pending refresh and sets removeServiceByAddressHandler, so an answer already
        // on its way does not post the next one.
        serviceByAddrHandler.removeCallbacks(ServiceByAddressRunnable);
        removeServiceByAddressHandler = true;
    }

    private void buildBroadcastReceiver() {
        Log.d(TAG, "buildBroadcastReceiver: ");
        // Every action added here is handled by MapActivityBroadcastReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constatns.PROFILE_CHANGE_ACTION);
        intentFilter.addAction(Constatns.RESET_MAP_ACTIVITY_ACTION);
        intentFilter.addAction(Constatns.REMOVE_FRAGMENTS_ACTIVITY_ACTION);
        intentFilter.addAction(Constatns.RESET_MAP_AND_REMOVE_FRAGMENT_ACTION);
        intentFilter.addAction(Constatns.REFRESH_MAP_ACTIVITY_ACTION);
        intentFilter.addAction(Constatns.NETWORK_IS_AVAILABLE);
        intentFilter.addAction(Constatns.GO_TO_FEEDBACK);
        intentFilter.addAction(Constatns.STOP_SERVICE_BY_ADDRESS_HENDLER);
        intentFilter.addAction(Constatns.GUST_CONNECTION);
        intentFilter.addAction(Constatns.GPS_MOVEMENT);
        intentFilter.addAction(Constatns.ERROR_FROM_SERVICE_BY_ADDRESS);
        intentFilter.addAction(Constatns.SHOW_PERKS);
        intentFilter.addAction(Constatns.START_FAVORITE_TUTORIAL);
        intentFilter.addAction(Constatns.BOOK_TRIP_AGAIN);

        mapActivityBroadcastReceiver = new MapActivityBroadcastReceiver();
        // From API 33 a dynamic receiver can be registered as not exported, which keeps other apps
        // from delivering these actions. Older versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mapActivityBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mapActivityBroadcastReceiver, intentFilter);
        }
    }

    /**
     * Dispatches the registered actions by comparing action strings. As an inner class it reads
     * and changes the activity's fields directly, so each branch runs on the activity's current
     * state.
     */
    public class MapActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: ");
            // Broadcasts with no action, no context, or arriving after the activity is destroyed
            // are only logged.
            if (intent.getAction() == null || context == null || MapActivity.this.isDestroyed()) {
                GlobalFunctionManager.writeToLogFile(MapActivity.this, "", "map receiver = null", GlobalFunctionManager.logFileType.extraLog, "MapActivityBroadcastReceiver, onReceive");
                return;
            }

            // A GPS fix is applied only if all of the following hold: it is the first fix since
            // setMyLocation, the debug map override is off, and no airline popup, picked pickup,
            // book-again or airport choice holds the pickup. The status must also be SET_PICKUP,
            // the map ready and the activity in front.
            if (intent.getAction().equals(Constatns.GPS_MOVEMENT)) {
                if (disableGPSUpdate) {
                    return;
                }
                if (Cust.getInstance().isDebugUser() && getSharedPreferences("debug_setting", MODE_PRIVATE) != null && getSharedPreferences("debug_setting", MODE_PRIVATE).getBoolean("isMapSwitchTrue", false)) {
                    return;
                }

                if (pickupAirlineDetailsSelectionFragment != null && pickupAirlineDetailsSelectionFragment.isAdded()) {
                    return;
                }

                if (isPickUpAddressObjAlreadyPicked || bookAgain || airportSelected) {
                    return;
                }

                if (currentStatus != TripStatus.SET_PICKUP) {
                    return;
                }

                if (mapView == null) {
                    return;
                }

                if (isPaused()) {
                    return;
                }

                // Set before the fix is handled, so further fixes are ignored until the next
                // setMyLocation call clears it.
                disableGPSUpdate = true;

                try {
                    // The fix arrives as a serialised CustLocation under "cust_location" and is
                    // stored in Credentials before the map moves to it. A missing extra ends in
                    // the catch, and the map stays put.
                    Credentials.getInstance().setCustLocation((CustLocation) intent.getExtras().getSerializable("cust_location"));
                    handleGpsLocationChanges(true, Credentials.getInstance().getCustLocation().getLatLng());
                    makePerkListCall();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals(Constatns.PROFILE_CHANGE_ACTION)) {
                createCustomedMarker();
            } else if (intent.getAction().equals(Constatns.RESET_MAP_ACTIVITY_ACTION)) {
                resetActivityInformation();
            } else if (intent.getAction().equals(Constatns.REMOVE_FRAGMENTS_ACTIVITY_ACTION)) {
                removeAllFragments();
            } else if (intent.getAction().equals(Constatns.RESET_MAP_AND_REMOVE_FRAGMENT_ACTION)) {
                resetActivityInformationAndRemoveFragments();
            } else if (intent.getAction().equals(Constatns.REFRESH_MAP_ACTIVITY_ACTION)) {
                updateDrawerInfo();
            } else if (intent.getAction().equals(Constatns.GO_TO_FEEDBACK)) {
                showMenuItem(NavigationFragment.MenuItemTitles.feedbackMenuItem);
            } else if (intent.getAction().equals(Constatns.NETWORK_IS_AVAILABLE)) {
                if (currentStatus == TripStatus.SET_PICKUP) {
                    makeGoogleApiAndServiceByAddressRequest();
                } else {
                    cancelServerRequest(true);
                    serviceByAddressRequest(TripStatus.SET_PICKUP, false, false, false);

                    if (currentStatus == TripStatus.SET_ORDER) {
                        cancelServerRequest(false);
                        serviceByAddressRequest(TripStatus.SET_DROPOFF, false, false, false);
                    }
                }

                if (pickupAirlineDetailsSelectionFragment != null && pickupAirlineDetailsSelectionFragment.isVisible()) {
                    pickupAirlineDetailsSelectionFragment.loadAirline(pickupController.currentAddress.getAirportCode());
                }
            } else if (intent.getAction().equals(Constatns.STOP_SERVICE_BY_ADDRESS_HENDLER)) {
                stopServiceByAddress();
                cancelServerRequest(true);
                cancelServerRequest(false);
            } else if (intent.getAction().equals(Constatns.GUST_CONNECTION)) {
                if (intent == null || intent.getStringExtra("message") == null || intent.getStringExtra("message").length() == 0) {
                    return;
                }
                CustomDialog dialog = new CustomDialog(MapActivity.this, intent.getStringExtra("title"), intent.getStringExtra("message"));
                dialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), v -> {
                    dialog.hide();
                });
                dialog.showDialog(MapActivity.this);
                updateDrawerInfo();
            } else if (intent.getAction().equals(Constatns.ERROR_FROM_SERVICE_BY_ADDRESS)) {
                handleErrorFromServiceByAddressAndGetGoogleById();
            } else if (intent.getAction().equals(Constatns.SHOW_PERKS)) {
                showPerksOnMap(showPerksOnMap);
            } else if (intent.getAction().equals(Constatns.START_FAVORITE_TUTORIAL)) {
                DataManager.getInstance().moveToFavoriteTutorialStage = false;
                DataManager.getInstance().tutorialFromAbout = false;
                moveToFavoriteAndRecent();
            } else if (intent.getAction().equals(Constatns.BOOK_TRIP_AGAIN)) {
                Trip trip = (Trip) intent.getSerializableExtra("tripObject");
                closestCarTime = intent.getIntExtra("closestCarTime", 0);
                setIS_MAP_MANUAL(true);
                pickupController.setNormalIconForAnimation(false);
                try {
                    updatePickerFromBookAgain(pickupController, trip.getAddrPu());
                    updatePickerFromBookAgain(dropoffController, trip.getAddrDo());

                    changePickUpMarkerLocation(pickupController.currentLatLon);
                    changeDropOffMarkerLocation(dropoffController.currentLatLon);

                    updateInfoWindow(closestCarTime);
                    setTimeZoneInDatePicker(closestCarTime, true);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Entering SET_ORDER sets currentStatus, draws the route and fits both points in
                // view.
                changePickerStatusUI(TripStatus.SET_ORDER);
                PICKUP_ADDRESS_SUPPORTED = true;
                tripToCreate.setAddrPu(pickupController.currentAddress);
                tripToCreate.setAddrDo(dropoffController.currentAddress);
                IndicatorManager.hideIndication();
            }
        }
    }
    //endregion

    //region Favorites
    public void moveToFavoriteAndRecent() {
        Log.d(TAG, "moveToFavoriteAndRecent: ");

        // Does nothing while search is open.
        if (isSearchOpen) {
            return;
        }

        // Offers to save the current point only when it is a recognised address that is not an
        // airport. In SET_ORDER the flag is true and no current address is sent.
        boolean showAddAddressFromMap;
        if (currentStatus == TripStatus.SET_PICKUP) {
            showAddAddressFromMap = pickupController.currentAddress.isRecognised() && !pickupController.currentAddress.isAirport();
        } else {
            showAddAddressFromMap = currentStatus != TripStatus.SET_DROPOFF || dropoffController.currentAddress.isRecognised() && !dropoffController.currentAddress.isAirport();
        }

        Intent favoritesIntent = new Intent(this, FavoriteAndRecentActivity.class);
        favoritesIntent.putExtra("showAddAddressFromMap", showAddAddressFromMap);
        if (currentStatus == TripStatus.SET_PICKUP) {
            favoritesIntent.putExtra("currentAddress", pickupController.currentAddress);
        } else if (currentStatus == TripStatus.SET_DROPOFF) {
            favoritesIntent.putExtra("currentAddress", dropoffController.currentAddress);
        }
        startActivityForResult(favoritesIntent, FAVORITES_ACTIVITY_REQUEST_CODE);
        if (DataManager.getInstance().isTutorialMode) {
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }
    }

    /**
     * Moves the camera to the airport and writes it into the active picker. For the pickup it also
     * marks the map as manual, asks serviceByAddr and opens the airline details fragment. For the
     * drop-off it goes straight to confirming the drop-off. In SET_ORDER only the camera moves.
     */
    protected void onAirportSelected(Airport airport, boolean moveToAirplainDetailsPickUpFrag) {
        moveMap(new LatLng(airport.getLatitude(), airport.getLongitude()));
        if (currentStatus == TripStatus.SET_PICKUP) {
            setIS_MAP_MANUAL(true);
            pickupController.isAddressIsAnAirport = true;
            pickupController.changeToNormalAnimation(true);
            pickupController.setAirportInfoToAddress(airport, true, moveToAirplainDetailsPickUpFrag);
            serviceByAddressRequest(TripStatus.SET_PICKUP, false, true, false);
            showPickupAirlineDetails(PickupAirlineDetailsSelectionFragment.UIMode.pick_up);
        } else if (currentStatus == TripStatus.SET_DROPOFF) {
            dropoffController.isAddressIsAnAirport = true;
            dropoffController.setAirportInfoToAddress(airport, true, moveToAirplainDetailsPickUpFrag);

            dropOffClickListener(dropoffController.currentAddress.isAddrVerifyRequired(), true, false);
        }
    }

    /**
     * The already-picked flag makes the serviceByAddr answer confirm this point without a tap.
     * Earlier requests for the same picker are cancelled first, so a stale answer cannot overwrite
     * it. In SET_ORDER only the camera moves.
     */
    private void setFavoriteAddress(Addr favoriteAddress) {
        Log.d(TAG, "setFavoriteAddress: ");
        if (currentStatus == TripStatus.SET_PICKUP) {
            isPickUpAddressObjAlreadyPicked = true;
            setIS_MAP_MANUAL(true);
            pickupController.setAddress(favoriteAddress, null, null);
            cancelServerRequest(true);
            serviceByAddressRequest(TripStatus.SET_PICKUP, false, true, false);
        } else if (currentStatus == TripStatus.SET_DROPOFF) {
            isDropOffAddressObjAlreadyPicked = true;
            dropoffController.setAddress(favoriteAddress, null, null);
            cancelServerRequest(false);
            serviceByAddressRequest(TripStatus.SET_DROPOFF, false, true, false);
        }
        moveMap(new LatLng(favoriteAddress.getLatitude(), favoriteAddress.getLongitude()));
    }
    //endregion

    //region GPS
    protected void setMyLocation(boolean locateMe) {
        // locateMe alone allows the permission request, the location-settings prompt and the
        // no-location dialogs; false locates quietly. With permission denied or GPS off, the
        // stored customer location is cleared and the camera goes to Constatns.BASE_LAT_LNG with
        // the pickup unrecognised.
        if (GlobalFunctionManager.isUserDidntCreatedTripInThisApp(this)) {
            pickupController.changeToNormalAnimation(true);
        }
        // checkNotification has just shown a stored notification, so this call is skipped once and
        // the flag is cleared.
        if (isNotificationOn) {
            isNotificationOn = false;
            return;
        }
        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // GPS is off: the stored customer location is cleared, and the perk list is loaded
            // after the dialog when asked to locate.
            if (!GlobalFunctionManager.isGPSEnabled(this)) {
                Credentials.getInstance().setCustLocation(new CustLocation(null));
                if (locateMe) {
                    IndicatorManager.noLocationFoundDialog(this, false);
                    makePerkListCall();
                }
                handleGpsLocationChanges(false, Constatns.BASE_LAT_LNG);
            } else {
                if (locateMe) {
                    // Asks the settings client whether low-power location is available. On a
                    // resolvable failure the system dialog for changing location settings is
                    // started with request code 1.
                    LocationRequest locationRequest = new LocationRequest();
                    locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                    LocationSettingsRequest.Builder requestBuilder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                    Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(requestBuilder.build());
                    task.addOnFailureListener(this, exception -> {
                        if (exception instanceof ResolvableApiException) {
                            try {
                                ((ResolvableApiException) exception)
                                        .startResolutionForResult(MapActivity.this, 1);
                            } catch (IntentSender.SendIntentException ignored) {
                            }
                        }
                        task.addOnFailureListener(null);
                    });
                }
                // Lets the next GPS_MOVEMENT broadcast through and starts the tracking service
                // while in front. A failure to start is reported and does not stop the recentring
                // below.
                disableGPSUpdate = false;
                if (!isPaused()) {
                    try {
                        startService(new Intent(this, GPSTracker.class));
                    } catch (Exception e) {
                        TraceCrashReporter.sendManually(this, "Error: Controller: " + toString() + ", Error:" + e.getMessage());
                    }
                }
                centerMyLocation();
            }
        } else {
            // Permission is missing. A request is made only on the first ask, or when rationale
            // should be shown for both permissions; otherwise a dialog is shown instead. The
            // stored first-time flag is cleared before requesting.
            if (GlobalFunctionManager.isItFirstTimePremetionRequest(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                Credentials.getInstance().setCustLocation(new CustLocation(null));
                if (locateMe) {
                    getSharedPreferences("flags", MODE_PRIVATE).edit().putBoolean(Manifest.permission.ACCESS_FINE_LOCATION, false).apply();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
                }
            } else {
                if (locateMe) {
                    IndicatorManager.noLocationFoundDialog(this, true);
                    makePerkListCall();
                }
            }
            // The camera goes to the default location and the pickup stays unrecognised until
            // permission is granted.
            handleGpsLocationChanges(false, Constatns.BASE_LAT_LNG);
        }
    }

    @SuppressLint("MissingPermission")
    protected void centerMyLocation() {
        // Needs the map. Marks the map as manual and drops any pickup lookup in progress before
        // the location is known.
        if (mapView == null) {
            return;
        }
        setIS_MAP_MANUAL(true);
        cancelServerRequest(true);
        SharedPreferences debugShared = getSharedPreferences("debug_setting", MODE_PRIVATE);
        // Debug users with the map switch on are placed at coordinates stored in the debug_setting
        // preferences. Values that cannot be parsed fall back to 0,0.
        if (Cust.getInstance().isDebugUser() && debugShared.getBoolean("isMapSwitchTrue", false)) {
            LatLng myLocation;
            try {
                myLocation = new LatLng(Double.parseDouble(debugShared.getString("customMapLat", "0")), Double.parseDouble(debugShared.getString("customMapLon", "0")));
            } catch (Exception e) {
                e.printStackTrace();
                myLocation = new LatLng(0, 0);
            }
            handleGpsLocationChanges(true, myLocation);
            makePerkListCall();
        } else {
            MapActivity context = this;
            // Uses the last known fused location rather than waiting for a new fix. It is applied
            // only if no GPS broadcast has been taken since and it is accurate to 65 metres or
            // better, so a missing or coarse location leaves the map where it is.
            LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnCompleteListener(MapActivity.this, task -> {
                Location myLocation = task.getResult();
                if (!disableGPSUpdate) {
                    if (myLocation != null && myLocation.getAccuracy() <= 65) {
                        Credentials.getInstance().setCustLocation(new CustLocation(myLocation));
                        handleGpsLocationChanges(true, Credentials.getInstance().getCustLocation().getLatLng());
                        context.makePerkListCall();
                    }
                }
            });
        }
    }

    /**
     * true means a real fix: the camera and pickup marker move there, the map is no longer manual,
     * and the lookup starts from the camera target. false means no usable location: the camera
     * still moves, but the pickup, its marker and the car markers are cleared. The debug override
     * replaces real fixes only while GPS is enabled.
     */
    private void handleGpsLocationChanges(boolean isLocationGpsLocation, LatLng myLocation) {
        SharedPreferences debugShared = getSharedPreferences("debug_setting", MODE_PRIVATE);
        if (Cust.getInstance().isDebugUser() && debugShared.getBoolean("isMapSwitchTrue", false) && GlobalFunctionManager.isGPSEnabled(this)) {
            if (isLocationGpsLocation) {
                try {
                    myLocation = new LatLng(Double.parseDouble(debugShared.getString("customMapLat", "0")), Double.parseDouble(debugShared.getString("customMapLon", "0")));
                } catch (Exception e) {
                    e.printStackTrace();
                    myLocation = new LatLng(0, 0);
                }
                Credentials.getInstance().getCustLocation().setLatitude(myLocation.latitude);
                Credentials.getInstance().getCustLocation().setLongitude(myLocation.longitude);
            }
        }
        // The camera moves first because makeGoogleApiAndServiceByAddressRequest reads the camera
        // target, not myLocation.
        moveMap(myLocation);

        if (isLocationGpsLocation) {
            setIS_MAP_MANUAL(false);
            MyCurrentLocation = myLocation;
            changePickUpMarkerLocation(MyCurrentLocation);
            makeGoogleApiAndServiceByAddressRequest();
        } else {
            pickupController.markAsNotRecognized(getResources().getString(R.string.no_address_found_text));
            removePickUpMarker();
            removeExistingCarMarkers();
        }
    }
    //endregion

    //region Markers
    @SuppressLint("StaticFieldLeak")
    private void createCustomedMarker() {
        // Builds the profile pin off the main thread. It loads the customer picture with Glide as
        // a circle, falls back to a bundled image, and draws it over a circle inside the marker_01
        // shape. The PNG is also stored Base64-encoded in DataManager, where
        // changePickUpMarkerLocation reads it for new pickup markers.
        try {
            AsyncTask<Bitmap, Bitmap, Bitmap> myTask = new AsyncTask<Bitmap, Bitmap, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Bitmap... arg0) {
                    Bitmap pic = null;
                    try {
                        // submit().get() blocks until the image is ready, which is acceptable here
                        // because doInBackground runs off the main thread.
                        pic = Glide.with(MapActivity.this).asBitmap().load(Cust.getInstance().getPictureUrl()).apply(RequestOptions.circleCropTransform()).submit().get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    if (pic == null) {
                        if (DataManager.getInstance().isTutorialMode && DataManager.getInstance().finishMapActivity) {
                            pic = BitmapFactory.decodeResource(MapActivity.this.getResources(), R.drawable.demo_profile_pic);
                        } else {
                            pic = BitmapFactory.decodeResource(MapActivity.this.getResources(), R.drawable.default_profile_image);
                        }
                    }
                    Bitmap markerBitmap = BitmapFactory.decodeResource(MapActivity.this.getResources(), R.drawable.marker_01);
                    // Resources decode to immutable bitmaps, so a mutable ARGB_8888 copy is needed
                    // before a Canvas can draw on it.
                    markerBitmap = markerBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(markerBitmap);
                    // A 42 dp circle is drawn 3 dp in from the corner, and the picture, cropped to
                    // 40 dp, 4 dp in. 3 + 42 = 45 and 4 + 40 = 44, so a 1 dp ring of the
                    // background shows around the photo.
                    Bitmap markerBg = LocateGeneralInfo.getCroppedBitmap(BitmapFactory.decodeResource(MapActivity.this.getResources(), R.drawable.bg_circle), GlobalFunctionManager.dp2px(MapActivity.this.getResources(), 42));
                    canvas.drawBitmap(markerBg, GlobalFunctionManager.dp2px(getResources(), 3), GlobalFunctionManager.dp2px(getResources(), 3), null);
                    pic = LocateGeneralInfo.getCroppedBitmap(LocateGeneralInfo.getCroppedBitmap(pic, canvas.getHeight() / 2), GlobalFunctionManager.dp2px(MapActivity.this.getResources(), 40));
                    canvas.drawBitmap(pic, GlobalFunctionManager.dp2px(getResources(), 4), GlobalFunctionManager.dp2px(getResources(), 4), null);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    markerBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    DataManager.getInstance().profileCustomedMarkerImage = Base64.encodeToString(byteArray, 0);
                    return markerBitmap;
                }

                // Runs on the main thread. An existing pickup marker gets the new icon. Otherwise
                // a marker is created at the default location when finishing the tutorial, or at
                // MyCurrentLocation for a manual pickup; in any other case the bitmap is only kept
                // in DataManager.
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    if (pickupMarker != null) {
                        try {
                            pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(result));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (DataManager.getInstance().isTutorialMode && DataManager.getInstance().finishMapActivity) {
                        try {
                            pickupMarker = mapView.addMarker(new MarkerOptions().position(Constatns.BASE_LAT_LNG).icon(BitmapDescriptorFactory.fromBitmap(result)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (currentStatus == TripStatus.SET_PICKUP && IS_MAP_MANUAL && MyCurrentLocation != null) {
                        try {
                            pickupMarker = mapView.addMarker(new MarkerOptions().position(MyCurrentLocation).icon(BitmapDescriptorFactory.fromBitmap(result)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The thread-pool executor runs this alongside other AsyncTasks rather than queuing it
            // behind them on the serial default executor.
            myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Airport selection
    public void showAddressRequiredPopup(String message, boolean setAddressAsNotRecognised) {
        // The title names the pickup in SET_PICKUP and the drop-off otherwise. When
        // setAddressAsNotRecognised is true, closing marks the active picker unrecognised.
        Log.d(TAG, "showAddressRequiredPopup: ");
        String title = currentStatus == TripStatus.SET_PICKUP ? getResources().getString(R.string.pick_up) : getResources().getString(R.string.drop_off);
        CustomDialog customDialog = new CustomDialog(this, title + " " + getResources().getString(R.string.address_required), message);
        MapActivity context = this;
        customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), v -> {
            customDialog.hide();
            if (setAddressAsNotRecognised) {
                if (currentStatus == TripStatus.SET_PICKUP) {
                    context.pickupController.markAsNotRecognized(context.getResources().getString(R.string.no_address_found_text));
                } else if (currentStatus == TripStatus.SET_DROPOFF) {
                    context.dropoffController.markAsNotRecognized(context.getResources().getString(R.string.no_address_found_text));
                }
            }
        });
        customDialog.showDialog(this);
    }

    public void showRequiredAirportList(boolean resetDestination, boolean showPickUpOnCountCancelnButton, TripStatus tripStatus) {
        // With no airports from the last pickup answer, or while an answer is still awaited, the
        // full airport list screen opens instead. Otherwise a dialog lists each nearby airport,
        // then "others" and cancel.
        if (!receiveServiceByAddressResponse || CLOSEST_AIRPORTS.length() == 0) {
            moveToAirPortListActivity();
        } else {
            // resetDestination picks a dialog with only a title. Otherwise the dialog also carries
            // the must-select-airport message.
            airPortSelectionCustomDialog = new CustomDialog(this);
            if (resetDestination) {
                if (tripStatus == TripStatus.SET_PICKUP) {
                    airPortSelectionCustomDialog = new CustomDialog(this, getResources().getString(R.string.select_airport));
                } else {
                    airPortSelectionCustomDialog = new CustomDialog(this, getResources().getString(R.string.select_airport_drop_off));
                }
            } else {
                if (tripStatus == TripStatus.SET_PICKUP) {
                    airPortSelectionCustomDialog = new CustomDialog(this, getResources().getString(R.string.select_airport_pick_up), getResources().getString(R.string.user_must_select_airport_pickUp), true);
                } else {
                    airPortSelectionCustomDialog = new CustomDialog(this, getResources().getString(R.string.select_airport_drop_off), getResources().getString(R.string.user_must_select_airport_pickUp), true);
                }
            }

            // Buttons are blue for the pickup and red for the drop-off. A choice runs
            // onAirportSelected with false, so the pickup still opens its airline details there.
            for (int i = 0; i < CLOSEST_AIRPORTS.length(); i++) {
                Airport airport = new Airport(CLOSEST_AIRPORTS.optJSONObject(i));
                airPortSelectionCustomDialog.addButtonWithBackground(tripStatus == TripStatus.SET_PICKUP ? CustomDialog.ButtonType.blueBackgroundWhiteText : CustomDialog.ButtonType.redBackgroundWhiteText, airport.getAirportName(), v -> {
                    airPortSelectionCustomDialog.hide();
                    onAirportSelected(airport, false);
                });
            }

            MapActivity context = this;
            airPortSelectionCustomDialog.addButtonWithBackground(CustomDialog.ButtonType.grayBackgroundBlackTextWithGrayAirplaneIcon, getResources().getString(R.string.others), v -> {
                context.airPortSelectionCustomDialog.hide();
                context.moveToAirPortListActivity();
            });
            // Cancel confirms the pickup again when showPickUpOnCountCancelnButton is set, and
            // marks the active picker unrecognised.
            airPortSelectionCustomDialog.addButtonWithBackground(CustomDialog.ButtonType.grayBackgroundRedText, getResources().getString(R.string.cancel), v -> {
                if (showPickUpOnCountCancelnButton) {
                    context.pickUpButtonClick();
                }
                if (currentStatus == TripStatus.SET_PICKUP) {
                    context.pickupController.markAsNotRecognized(context.getResources().getString(R.string.no_address_found_text));
                } else if (currentStatus == TripStatus.SET_DROPOFF) {
                    context.dropoffController.markAsNotRecognized(context.getResources().getString(R.string.no_address_found_text));
                }
                airPortSelectionCustomDialog.hide();
            });
            airPortSelectionCustomDialog.showNoLocalServiceDialog(this);
        }
    }

    /**
     * The choice comes back in onActivityResult under SELECT_AIRPORT_REQUEST_CODE.
     */
    protected void moveToAirPortListActivity() {
        Intent selectAirportIntent = new Intent(this, AirportListActivity.class);
        startActivityForResult(selectAirportIntent, SELECT_AIRPORT_REQUEST_CODE);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Finds the time zone at the pickup, or at the camera centre while the pickup is still at 0,0.
     * It then sets the date picker heading using timeToPredict, the closest-car time; force is
     * passed through. Errors such as a missing map are logged and leave the heading unchanged.
     */
    private void setTimeZoneInDatePicker(int timeToPredict, boolean force) {
        try {
            TimeZone timeZone;
            if (pickupController.currentAddress.getLatitude() == 0 && pickupController.currentAddress.getLongitude() == 0) {
                timeZone = TimeZone.getTimeZone(TimezoneMapper.latLngToTimezoneString(mapView.getCameraPosition().target.latitude, mapView.getCameraPosition().target.longitude));
            } else {
                timeZone = TimeZone.getTimeZone(TimezoneMapper.latLngToTimezoneString(pickupController.currentAddress.getLatitude(), pickupController.currentAddress.getLongitude()));
            }
            datePickerFragment.setPickerHeading(timeToPredict, timeZone, force);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Order with coordinates
    protected void changePickerStatusUiFromOrder() {
        // Goes back from SET_ORDER to SET_PICKUP. It restores the pickup controls and makes the
        // drop-off's views unclickable while its old listeners stay attached. The drop-off is
        // dimmed to 0.35, the pickup fragment is moved to a 58 dp margin, and the route is
        // removed. currentStatus is set last.
        myLocation.setVisibility(View.VISIBLE);
        dropoffController.getView().setOnClickListener(null);
        selectAirportIcon.setVisibility(View.VISIBLE);
        airPlainWhiteCircle.setVisibility(View.VISIBLE);
        locationWhiteCircle.setVisibility(View.VISIBLE);
        pickupController.favIcon.setClickable(true);
        pickupController.addressTv.setClickable(true);
        dropoffController.titleText.setClickable(false);
        dropoffController.favIcon.setClickable(false);
        dropoffController.pickUpButton.setClickable(false);
        dropoffController.addressTv.setClickable(false);

        MapActivity context = this;

        pickupController.favIcon.setOnClickListener(v -> context.moveToFavoriteAndRecent());
        pickupController.addressTv.setOnClickListener(v -> context.openSearch(true, null, false));
        pickupController.titleText.setOnClickListener(v -> context.openSearch(true, null, false));
        pickupController.pickUpButton.setOnClickListener(v -> context.pickUpButtonClick());

        setAlphaToPickUpAndDropOffFragment(true, 1f);
        setAlphaToPickUpAndDropOffFragment(false, 0.35f);
        changeConstraintOfPickUpFragment(58);
        setPickersUi(TripStatus.SET_PICKUP);

        currentStatus = TripStatus.SET_PICKUP;
    }
    //endregion

    //region Distance Popup
    public void showHalfMilsPopUp(boolean showForPickUp) {
        // Shown when the two points are within the 0.5 limit of checkTheDistanceBetweenTwoAddress.
        // "Yes" confirms the point again with the distance check off. "No" clears the airport flag
        // and marks the point unrecognised.
        Log.d(TAG, "showHalfMilsPopUp: ");
        String title = (showForPickUp ? getResources().getString(R.string.pick_up) : getResources().getString(R.string.drop_off)) + " " + getResources().getString(R.string.location);
        String description = getResources().getString(R.string.half_mils_popup_description);
        CustomDialog customDialog = new CustomDialog(this, title, description);
        MapActivity context = this;
        customDialog.addButton(true, CustomDialog.ButtonType.Cancel, getResources().getString(R.string.yes_set) + " " + (showForPickUp ? getResources().getString(R.string.pick_up) : getResources().getString(R.string.drop_off)), v -> {
            if (showForPickUp) {
                context.pickupPointClickListener(false, false, false, context.pickupController.currentAddress.isAddrVerifyRequired(), true, true, true);
            } else {
                context.dropOffClickListener(context.dropoffController.currentAddress.isAddrVerifyRequired(), false, false);
            }
            customDialog.hide();
        });

        customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.no), v -> {
            if (showForPickUp) {
                context.pickupController.isAddressIsAnAirport = false;
                context.pickupController.markAsNotRecognized(context.getResources().getString(R.string.no_address_found_text));
            } else {
                context.dropoffController.isAddressIsAnAirport = false;
                context.dropoffController.markAsNotRecognized(context.getResources().getString(R.string.no_address_found_text));
            }
            customDialog.hide();
        });

        customDialog.showDialog(this);
    }
    //endregion

    //region Tutorial
    public void startNavigationTutorial() {
    }

    public void showMapTutorial(boolean firstTap) {
        // Cancels the active picker's lookups and blocks touches. startNavigationTutorial is empty
        // in this class.
        if (currentStatus == TripStatus.SET_PICKUP) {
            cancelServerRequest(true);
        } else if (currentStatus == TripStatus.SET_DROPOFF) {
            cancelServerRequest(false);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    //endregion

    //region Pickers
    protected void pickupPointClickListener(Boolean showAirlineDetails, boolean checkIsPickUpAndDropOffTooClose, boolean editDropOff, boolean shouldCheckIfPickUpAddressVerfiryIsRequired, boolean shouldWaitForGoogleAndServiceByAddress, boolean needSetMarkerPoint, boolean setMyLocationAsPickUpAndCheckForNearToAirPort) {
        // In SET_PICKUP it validates the pickup in a fixed order: pending answers, recognised
        // address, verification, equality with the drop-off, airline details, airport requirement
        // and distance. It then stores the pickup and moves on to the drop-off or to ordering. In
        // any other stage it reopens the pickup for editing and removes it from tripToCreate.
        Log.d(TAG, "pickupPointClickListener: ");
        // The button is disabled for 250 ms so a double tap cannot run this twice.
        pickupController.pickUpButton.setClickable(false);
        MapActivity context = MapActivity.this;
        new Handler().postDelayed(() -> context.pickupController.pickUpButton.setClickable(true), 250);

        if (!NetworkChangeListenerBroadcast.haveConnection) {
            NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
            return;
        }

        if (isSearchOpen) {
            return;
        }

        removeTripRoute();
        if (currentStatus == TripStatus.SET_PICKUP) {//if pickup is set
            // With shouldWaitForGoogleAndServiceByAddress, a tap is ignored until both the
            // geocoding answer and any awaited serviceByAddr answer have arrived.
            if (shouldWaitForGoogleAndServiceByAddress && (!receiveServiceByAddressResponse || !pickupController.didReceiveResponseFromGoogleAdi)) {
                return;
            }

            if (!pickupController.canProceedWithCurrentAddress) {
                showAddressRequiredPopup(getResources().getString(R.string.no_address_found_text), true);
                return;
            }

            // Airport pickups are exempt from the address verification check.
            if (shouldCheckIfPickUpAddressVerfiryIsRequired && pickupController.isAddressInvalid() && !pickupController.currentAddress.isAirport()) {
                showAddressRequiredPopup(getResources().getString(R.string.range_search), true);
                return;
            }

            //If dropOff != null and pickUp point equals dropOff
            if (tripToCreate.getAddrDo() != null && !editDropOff && pickupController.currentAddress.getLatLng().equals(dropoffController.currentAddress.getLatLng())) {
                // Applies only when a drop-off is set and not being edited; the coordinates must
                // match exactly.
                showAddressRequiredPopup(getResources().getString(R.string.no_address_found_text), true);
                return;
            }

            // An airport pickup needs airline details first. The flow stops here and resumes when
            // the airline fragment calls closePickupArlinePopUp.
            if (pickupController.currentAddress.isAirport() && showAirlineDetails) {
                pickupController.resetLottieAnimation();
                showPickupAirlineDetails(PickupAirlineDetailsSelectionFragment.UIMode.pick_up);
                return;
            }

            //If it is DropOff address that don't supported We need to pickUp Address to be airport
            if (!PICKUP_ADDRESS_SUPPORTED && !pickupController.currentAddress.isAirport() && tripToCreate.getAddrDo() == null) {
                // Without price support and with no drop-off yet, the chooser opens for the
                // drop-off, but the flow goes on so the pickup is still confirmed.
                showRequiredAirportList(false, true, TripStatus.SET_DROPOFF);
            }

            //One point of PickUp and DropOff not an airport
            if (!PICKUP_ADDRESS_SUPPORTED && !pickupController.currentAddress.isAirport() && tripToCreate.getAddrDo() != null && !dropoffController.currentAddress.isAirport()) {
                // With a drop-off set and neither end an airport, the flow stops until the user
                // picks an airport pickup.
                showRequiredAirportList(false, false, TripStatus.SET_PICKUP);
                return;
            }

            //Check if pickUp and dropOff to close to each other
            if (checkIsPickUpAndDropOffTooClose && !editDropOff && tripToCreate.getAddrDo() != null && checkTheDistanceBetweenTwoAddress(pickupController.currentAddress, dropoffController.currentAddress)) {
                // Only with a drop-off already confirmed and not being edited.
                showHalfMilsPopUp(true);
                return;
            }

            //Move the pickup marker if needed
            if (needSetMarkerPoint) {
                // The info window shows only when no answer is awaited, so it never shows a stale
                // car time.
                changePickUpMarkerLocation(pickupController.currentAddress.getLatLng());
                if (receiveServiceByAddressResponse && pickupMarker != null) {
                    pickupMarker.showInfoWindow();
                }
            }

            // Confirms the pickup: it is stored in the trip, its time zone requested, and the date
            // picker heading refreshed with the current closest-car time.
            tripToCreate.setAddrPu(pickupController.currentAddress);
            tripToCreate.getAddrPu().makeTimeZoneRequest();

            setTimeZoneInDatePicker(closestCarTime, true);
            pickupController.resetLottieAnimation();
            // editDropOff true reopens the drop-off and confirms it again straight away. Otherwise
            // an existing drop-off leads to SET_ORDER. With none, editDropOff is set false first,
            // so setPickersUi places the new drop-off at the pickup location.
            if (editDropOff) {
                changePickerStatusUI(TripStatus.SET_DROPOFF);
                moveMap(tripToCreate.getAddrDo().getLatLng());
                dropOffClickListener(dropoffController.currentAddress.isAddrVerifyRequired(), false, false);
            } else {
                if (tripToCreate.getAddrDo() != null) {
                    changePickerStatusUI(TripStatus.SET_ORDER);
                } else {
                    dropoffController.lottieAnimationView.playAnimation();
                    this.editDropOff = false;
                    changePickerStatusUI(TripStatus.SET_DROPOFF);
                }
            }
        } else {
            // Reopens the pickup from a later stage. Perks come back and the info window hides.
            // Then either the pickup is cleared and located again, or the camera returns to the
            // stored pickup. The trip forgets its pickup.
            addPerksMarkers();
            if (pickupMarker != null) {
                pickupMarker.hideInfoWindow();
            }
            if (GlobalFunctionManager.isUserDidntCreatedTripInThisApp(this)) {
                pickupController.lottieAnimationView.playAnimation();
            }
            if (setMyLocationAsPickUpAndCheckForNearToAirPort) {
                pickupController.currentAddress.setAirport(false);
                pickupController.markAsNotRecognized(getResources().getString(R.string.no_address_found_text));
                removePickUpMarker();
                setMyLocation(false);
            } else {
                moveMap(pickupController.currentLatLon);
            }
            tripToCreate.setAddrPu(null);

            // From SET_DROPOFF, a tap on the drop-off fragment's body confirms the drop-off again.
            // From SET_ORDER the dedicated return layout is used.
            if (currentStatus == TripStatus.SET_DROPOFF) {
                dropoffController.getView().setOnClickListener(v -> context.dropOffClickListener(context.dropoffController.currentAddress.isAddrVerifyRequired(), true, true));
                changePickerStatusUI(TripStatus.SET_PICKUP);
            } else if (currentStatus == TripStatus.SET_ORDER) {
                changePickerStatusUiFromOrder();
            }
        }
    }

    protected void dropOffClickListener(boolean shouldCheckIfPickUpAddressVerfiryIsRequired, boolean checkIsPickUpAndDropOffTooClose, boolean shouldEqualDropOff) {
        // In SET_DROPOFF it validates the drop-off, stores it, places its marker at the camera
        // centre and moves to SET_ORDER. In other stages it reopens the drop-off: the marker goes,
        // the camera returns to the pickup, the trip forgets its drop-off, and SET_DROPOFF starts
        // again with editDropOff true.
        dropoffController.pickUpButton.setClickable(false);
        MapActivity context = MapActivity.this;
        new Handler().postDelayed(() -> context.dropoffController.pickUpButton.setClickable(true), 250);
        if (!NetworkChangeListenerBroadcast.haveConnection) {
            NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
            return;
        }

        if (isSearchOpen) {
            return;
        }

        if (currentStatus == TripStatus.SET_DROPOFF) { //if dropOff is Set
            IndicatorManager.hideIndication();
            // Book-again skips these checks once and clears the flag, so the drop-off from the
            // past trip is accepted as it is.
            if (!bookAgain) {

                if (!dropoffController.didReceiveResponseFromGoogleAdi) {
                    return;
                }

                // shouldEqualDropOff turns on the same-point check against the pickup.
                if (shouldEqualDropOff && dropoffController.currentLatLon != null && dropoffController.currentLatLon.equals(pickupController.currentLatLon)) {
                    showAddressRequiredPopup(getResources().getString(R.string.no_address_found_text), true);
                    return;
                }

                if (!dropoffController.canProceedWithCurrentAddress) {
                    showAddressRequiredPopup(getResources().getString(R.string.no_address_found_text), true);
                    return;
                }

                if (shouldCheckIfPickUpAddressVerfiryIsRequired && dropoffController.isAddressInvalid() && !dropoffController.currentAddress.isAirport()) {
                    showAddressRequiredPopup(getResources().getString(R.string.range_search), true);
                    return;
                }
            } else {
                bookAgain = false;
            }

            // Without price support, at least one end must be an airport.
            if (!PICKUP_ADDRESS_SUPPORTED && !pickupController.currentAddress.isAirport() && !dropoffController.currentAddress.isAirport()) {
                showRequiredAirportList(false, false, currentStatus);
                return;
            }

            // The distance check runs only on a first confirmation, while the trip still has no
            // drop-off.
            if (checkIsPickUpAndDropOffTooClose && tripToCreate.getAddrDo() == null && checkTheDistanceBetweenTwoAddress(pickupController.currentAddress, dropoffController.currentAddress)) {
                showHalfMilsPopUp(false);
                return;
            }
        }

        if (dropoffController.currentAddress != null) {
            dropoffController.resetLottieAnimation();
            if (currentStatus == TripStatus.SET_DROPOFF) {
                tripToCreate.setAddrDo(dropoffController.currentAddress);
                tripToCreate.getAddrDo().makeTimeZoneRequest();
                try {
                    // A missing map is caught here; the stage still moves on to SET_ORDER.
                    changeDropOffMarkerLocation(mapView.getCameraPosition().target);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                changePickerStatusUI(TripStatus.SET_ORDER);
            } else {
                if (pickupMarker != null && !pickupMarker.isInfoWindowShown()) {
                    pickupMarker.showInfoWindow();
                }
                removeDropOffMarker();
                if (GlobalFunctionManager.isUserDidntCreatedTripInThisApp(this)) {
                    dropoffController.lottieAnimationView.playAnimation();
                }
                tripToCreate.setAddrDo(null);
                editDropOff = true;
                moveMap(pickupController.currentAddress.getLatLng());
                changePickerStatusUI(TripStatus.SET_DROPOFF);
                // Reopening the drop-off without price support and with a non-airport pickup asks
                // for an airport right away.
                if (!PICKUP_ADDRESS_SUPPORTED && !pickupController.currentAddress.isAirport()) {
                    showRequiredAirportList(false, true, currentStatus);
                }
            }
        }
    }
    //endregion

    //region Date picker
    private void orderTripClickListener() {
        // Order button in SET_ORDER. It re-checks both points and the airport pickup's airline
        // details, then copies both addresses, the date and the time into tripToCreate and opens
        // car selection.
        Log.d(TAG, "orderTripClickListener: ");

        if (datePickerFragment == null) {
            return;
        }

        // Disabled for 250 ms so a double tap cannot open car selection twice.
        datePickerFragment.orderButton.setClickable(false);
        MapActivity context = MapActivity.this;
        new Handler().postDelayed(() -> context.datePickerFragment.orderButton.setClickable(true), 250);

        if (!NetworkChangeListenerBroadcast.haveConnection) {
            NetworkChangeListenerBroadcast.showNoNetworkConnectionSolveDialog();
            return;
        }

        //If verification is needed
        if (pickupController.currentAddress.isAddrVerifyRequired() && pickupController.isAddressInvalid() && !pickupController.currentAddress.isAirport()) {
            // A pickup that still needs verification goes back through the full pickup checks
            // instead of ordering.
            pickUpButtonClick();
            return;
        }

        //Checking is it is needed to fill Airline Details
        if (pickupController.currentAddress.isAirport()) {
            // With the blue button animation only the airline code is required; otherwise airline
            // code, flight number and origin must all be filled. Missing details reopen the pickup
            // and show the airline fragment in order mode. When coordinates were passed in,
            // fast_order mode is used instead, and its close calls this method again.
            if (pickupController.isBlueButtonAnimation) {
                if (pickupController.currentAddress.getAirlineCode() == null || pickupController.currentAddress.getAirlineCode().length() == 0) {
                    pickupPointClickListener(true, true, false, pickupController.currentAddress.isAddrVerifyRequired(), true, false, true);
                    showPickupAirlineDetails(PickupAirlineDetailsSelectionFragment.UIMode.order);
                    return;
                }
            } else if (pickupController.currentAddress.getAirlineCode() == null ||
                    pickupController.currentAddress.getAirlineCode().length() == 0 ||
                    pickupController.currentAddress.getFlightNumber() == null ||
                    pickupController.currentAddress.getFlightNumber().length() == 0 ||
                    pickupController.currentAddress.getArrivingFrom() == null ||
                    pickupController.currentAddress.getArrivingFrom().length() == 0) {
                if (!OrderWithCoordinateController.getInstance().isPickUpAndDropOffCoordinateAreAvailable()) {
                    pickupPointClickListener(true, true, false, pickupController.currentAddress.isAddrVerifyRequired(), true, false, true);
                    showPickupAirlineDetails(PickupAirlineDetailsSelectionFragment.UIMode.order);
                } else {
                    pickupPointClickListener(true, true, false, pickupController.currentAddress.isAddrVerifyRequired(), true, false, false);
                    showPickupAirlineDetails(PickupAirlineDetailsSelectionFragment.UIMode.fast_order);
                }
                return;
            }
        }

        if (dropoffController.currentAddress.isAddrVerifyRequired() && dropoffController.isAddressInvalid() && !dropoffController.currentAddress.isAirport()) {
            // A drop-off that still needs verification goes back through the drop-off checks.
            dropOffButtonClick();
            return;
        }

        tripToCreate.setAddrPu(pickupController.currentAddress);
        tripToCreate.setAddrDo(dropoffController.currentAddress);
        tripToCreate.setTripDate(datePickerFragment.getTripDateString());
        tripToCreate.setTripTime(datePickerFragment.getTripTimeString());
        moveToCarSelection();
    }
    //endregion

    //region Car Selection
    protected void moveToCarSelection() {
        // The trip is passed as a JSON string in the fragment's arguments, so changes made to
        // tripToCreate after this do not reach the fragment. commitAllowingStateLoss lets the
        // transaction run after state is saved, but it can then be lost if the activity is
        // recreated.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.right_in,
                R.anim.left_out,
                R.anim.return_right_in,
                R.anim.return_left_out
        );

        Bundle bundle = new Bundle();
        bundle.putString("tripJson", tripToCreate.toJson().toString());

        carSelectionAndPaymentFragment = getCarSelectionAndPaymentFragment();
        carSelectionAndPaymentFragment.setArguments(bundle);
        fragmentTransaction
                .replace(drawerLayout.getId(), carSelectionAndPaymentFragment)
                .addToBackStack("carSelectionAndPaymentFragment")
                .commitAllowingStateLoss();
    }

    /**
     * Overriding this in a subclass changes which fragment moveToCarSelection shows.
     */
    protected CarSelectionAndPaymentFragment getCarSelectionAndPaymentFragment() {
        return new CarSelectionAndPaymentFragment();
    }
    //endregion

    //region Navigation
    public void moveToMyTrips() {
        Log.d(TAG, "myBookingsClickListener: ");
        drawerLayout.closeDrawers();
        showMyTrips();
    }

    public void navigationClickListener() {
        Log.d(TAG, "navigationClickListener: ");
        drawerLayout.openDrawer(Gravity.START);
    }
    //endregion

    //region Map
    protected void changePickerStatusUI(TripStatus tripStatus) {
        // Switches stage. It sets currentStatus first, makes all map buttons visible and both
        // pickers opaque with default listeners, then adjusts per stage. SET_DROPOFF dims the
        // pickup, hides the location buttons, removes car and perk markers and makes pickup taps
        // reopen the pickup. SET_ORDER dims both pickers, hides all map buttons, makes each picker
        // reopenable and restarts the refresh.
        Log.d(TAG, "changePickerStatusUI: ");
        currentStatus = tripStatus;
        myLocation.setVisibility(View.VISIBLE);
        selectAirportIcon.setVisibility(View.VISIBLE);
        airPlainWhiteCircle.setVisibility(View.VISIBLE);
        locationWhiteCircle.setVisibility(View.VISIBLE);

        setAlphaToPickUpAndDropOffFragment(true, 1f);
        setAlphaToPickUpAndDropOffFragment(false, 1f);

        MapActivity context = this;

        // Default listeners for both pickers; the stage branches below replace some of them.
        pickupController.favIcon.setOnClickListener(v -> context.moveToFavoriteAndRecent());
        pickupController.addressTv.setOnClickListener(v -> context.openSearch(true, null, false));
        pickupController.titleText.setOnClickListener(v -> context.openSearch(true, null, false));
        pickupController.pickUpButton.setOnClickListener(v -> context.pickUpButtonClick());

        dropoffController.favIcon.setOnClickListener(v -> context.moveToFavoriteAndRecent());
        dropoffController.addressTv.setOnClickListener(v -> context.openSearch(false, null, false));
        dropoffController.titleText.setOnClickListener(v -> context.openSearch(false, null, false));
        dropoffController.pickUpButton.setOnClickListener(v -> context.dropOffButtonClick());

        if (tripStatus == TripStatus.SET_PICKUP) {
            setPickersUi(TripStatus.SET_PICKUP);
            // The argument is the pickup fragment's bottom margin in dp: 0 here, 58 for
            // SET_DROPOFF and 267 for SET_ORDER.
            changeConstraintOfPickUpFragment(0);
        } else if (tripStatus == TripStatus.SET_DROPOFF) {
            locationWhiteCircle.setVisibility(View.GONE);
            myLocation.setVisibility(View.GONE);
            setPickersUi(TripStatus.SET_DROPOFF);
            removeExistingCarMarkers();
            removeExistingPerksMarkers();

            pickupController.favIcon.setOnClickListener(null);
            pickupController.addressTv.setOnClickListener(v -> context.pickupPointClickListener(true, true, false, context.pickupController.currentAddress.isAddrVerifyRequired(), true, false, true));
            pickupController.titleText.setOnClickListener(v -> context.pickupPointClickListener(true, true, false, context.pickupController.currentAddress.isAddrVerifyRequired(), true, false, true));
            pickupController.pickUpButton.setOnClickListener(v -> context.pickupPointClickListener(true, true, false, context.pickupController.currentAddress.isAddrVerifyRequired(), true, false, true));

            setAlphaToPickUpAndDropOffFragment(true, 0.35f);
            changeConstraintOfPickUpFragment(58);
        } else if (tripStatus == TripStatus.SET_ORDER) {
            setPickersUi(TripStatus.SET_ORDER);
            removeExistingCarMarkers();
            removeExistingPerksMarkers();

            pickupController.favIcon.setOnClickListener(null);
            pickupController.addressTv.setOnClickListener(v -> context.pickupPointClickListener(true, true, false, context.pickupController.currentAddress.isAddrVerifyRequired(), true, false, true));
            pickupController.titleText.setOnClickListener(v -> context.pickupPointClickListener(true, true, false, context.pickupController.currentAddress.isAddrVerifyRequired(), true, false, true));
            pickupController.pickUpButton.setOnClickListener(v -> context.pickupPointClickListener(true, true, false, context.pickupController.currentAddress.isAddrVerifyRequired(), true, false, true));

            dropoffController.favIcon.setOnClickListener(null);
            dropoffController.addressTv.setOnClickListener(v ->
                    context.dropOffClickListener(context.dropoffController.currentAddress.isAddrVerifyRequired(), true, true));
            dropoffController.titleText.setOnClickListener(v ->
                    context.dropOffClickListener(context.dropoffController.currentAddress.isAddrVerifyRequired(), true, true));
            dropoffController.pickUpButton.setOnClickListener(v ->
                    context.dropOffClickListener(context.dropoffController.currentAddress.isAddrVerifyRequired(), true, true));

            setAlphaToPickUpAndDropOffFragment(true, 0.35f);
            setAlphaToPickUpAndDropOffFragment(false, 0.35f);
            airPlainWhiteCircle.setVisibility(View.GONE);
            locationWhiteCircle.setVisibility(View.GONE);
            myLocation.setVisibility(View.GONE);
            selectAirportIcon.setVisibility(View.GONE);
            changeConstraintOfPickUpFragment(267);
            // Restarts the pickup refresh, but only if a pickup marker exists.
            updateServiceByAddress();
        }
    }

    protected void setAlphaToPickUpAndDropOffFragment(Boolean PickUp, float alpha) {
        Log.d(TAG, "setAlphaToPickUpAndDropOffFragment: ");
        // Changes alpha only; clickability is set by the callers. 1 is normal and 0.35 marks an
        // inactive picker.
        if (PickUp) {
            pickupController.favIcon.setAlpha(alpha);
            pickupController.addressTv.setAlpha(alpha);
            pickupController.titleText.setAlpha(alpha);
            pickupController.pickUpButton.setAlpha(alpha);
        } else {
            dropoffController.favIcon.setAlpha(alpha);
            dropoffController.addressTv.setAlpha(alpha);
            dropoffController.titleText.setAlpha(alpha);
            dropoffController.pickUpButton.setAlpha(alpha);
        }
    }

    protected void changeConstraintOfPickUpFragment(int bottomMarginInDp) {
        Log.d(TAG, "changeConstraintOfPickUpFragment: ");
        // Pins the pickup fragment to the layout's sides and bottom, converting the margin from dp
        // to pixels.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mainLayout);
        constraintSet.connect(pickupController.getId(), ConstraintSet.START, mainLayout.getId(), ConstraintSet.START, 0);
        constraintSet.connect(pickupController.getId(), ConstraintSet.END, mainLayout.getId(), ConstraintSet.END, 0);
        constraintSet.connect(pickupController.getId(), ConstraintSet.BOTTOM, mainLayout.getId(), ConstraintSet.BOTTOM, GlobalFunctionManager.dp2px(getResources(), bottomMarginInDp));
        constraintSet.applyTo(mainLayout);

        // Animates the bounds change over 500 ms on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Transition transition = new ChangeBounds();
            transition.setDuration(500);
            TransitionManager.beginDelayedTransition(mainLayout, transition);
        }
    }

    public void setPickersUi(TripStatus tripStatus) {
        // The pickup and drop-off stages remove the route and tint the airport icon blue or red.
        // SET_ORDER draws the route and fits both points in view.
        if (tripStatus == TripStatus.SET_PICKUP || tripStatus == TripStatus.SET_DROPOFF) {
            removeTripRoute();
            if (tripStatus == TripStatus.SET_PICKUP) {
                selectAirportIcon.setImageResource(R.drawable.airport);
            } else if (tripStatus == TripStatus.SET_DROPOFF) {
                selectAirportIcon.setImageResource(R.drawable.airport_red);

                // On the first entry into SET_DROPOFF after a pickup (editDropOff false and not
                // book-again), the drop-off starts at the pickup's location as unrecognised.
                // editDropOff is then set so this happens once.
                if (bookAgain == false && editDropOff == false) {
                    editDropOff = true;
                    dropoffController.setLatLon(pickupController.currentLatLon, true);
                    dropoffController.markAsNotRecognized(getResources().getString(R.string.no_address_found_text));
                }
            }
        } else if (tripStatus == TripStatus.SET_ORDER) {
            if (datePickerFragment == null) {
                datePickerFragment = (TripCreationDatePickerFragment) getSupportFragmentManager().findFragmentById(R.id.date_picker_fragment);
            }
            if (pickupController != null && dropoffController != null && datePickerFragment != null) {
                if (pickupMarker != null) {
                    pickupMarker.hideInfoWindow();
                }
                getRoute();
                datePickerFragment.lottieAnimationView.playAnimation();
                try {
                    // Padding applies only while fitting: 40 dp on each side, 80 dp at the top and
                    // 425 dp at the bottom keep both points clear of those edges. It is reset to
                    // zero so later camera moves use the whole map.
                    mapView.setPadding(GlobalFunctionManager.dp2px(this.getResources(), 40), GlobalFunctionManager.dp2px(this.getResources(), 80), GlobalFunctionManager.dp2px(this.getResources(), 40), GlobalFunctionManager.dp2px(this.getResources(), 425));
                    LatLngBounds.Builder builder = LatLngBounds.builder();
                    builder.include(pickupController.currentAddress.getLatLng());
                    builder.include(dropoffController.currentAddress.getLatLng());
                    mapView.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
                    mapView.setPadding(0, 0, 0, 0);
                } catch (Exception e) {
                    GlobalFunctionManager.writeToLogFile(MapActivity.this, "", e.toString(), GlobalFunctionManager.logFileType.error, "newLatLngBounds");
                }
            }
        }
    }

    private void getRoute() {
        Log.d(TAG, "getRoute: ");
        // The encoded route comes back through connectionManagerDidReceiveResponse as GetRoute.
        String mapsApiDirectionsUrl = LocationAndMapManager.getInstance().getMapsApiDirectionsUrl(this, pickupController.currentAddress.getLatitude(), pickupController.currentAddress.getLongitude(), dropoffController.currentAddress.getLatitude(), dropoffController.currentAddress.getLongitude());
        ConnectionManager.instance.getRoute(this, mapsApiDirectionsUrl, this);
    }

    /**
     * Sends the pickup or drop-off coordinates to serviceByAddr, treating SET_ORDER as the pickup.
     * receiveServiceByAddress is stored as receiveServiceByAddressResponse, so false makes the
     * pickup button wait for this answer. Any pending refresh is removed, so the answer to this
     * request decides when the next one goes out.
     */
    public void serviceByAddressRequest(TripStatus tripStatus, boolean showIndication, boolean removeMarker, boolean receiveServiceByAddress) {
        if (removeMarker && tripStatus == TripStatus.SET_PICKUP && pickupMarker != null) {
            pickupMarker.hideInfoWindow();
        }
        receiveServiceByAddressResponse = receiveServiceByAddress;
        serviceByAddrHandler.removeCallbacks(ServiceByAddressRunnable);
        tripStatus = (tripStatus == TripStatus.SET_ORDER) ? TripStatus.SET_PICKUP : tripStatus;
        // Only latitude and longitude go into a new Addr, so the picker's own address object is
        // not passed to the request.
        Addr tempAddr = new Addr();
        if (tripStatus == TripStatus.SET_PICKUP) {
            tempAddr.setLatitude(pickupController.currentAddress.getLatitude());
            tempAddr.setLongitude(pickupController.currentAddress.getLongitude());
        } else {
            tempAddr.setLatitude(dropoffController.currentAddress.getLatitude());
            tempAddr.setLongitude(dropoffController.currentAddress.getLongitude());
        }

        ConnectionManager.instance.serviceByAddr(MapActivity.this, tempAddr, tripStatus, MapActivity.this, showIndication);
    }

    public void makeGoogleApiAndServiceByAddressRequest() {
        // Starts a pickup lookup at the camera centre. It cancels earlier pickup requests, puts
        // the picker at the target and asks for reverse geocoding. serviceByAddr is not sent here;
        // didReceiveAddressFromReversGEOCoder sends it, and the pending refresh is removed in the
        // meantime.
        cancelServerRequest(true);
        try {
            pickupController.setLatLon(mapView.getCameraPosition().target, true);
            pickupController.makeGoogleReverseGeoCodeRequest(mapView.getCameraPosition().target, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        serviceByAddrHandler.removeCallbacks(ServiceByAddressRunnable);
    }

    public void moveMap(LatLng latlon) {
        // Jumps without animation to zoom level 15. A null target or missing map is ignored.
        if (mapView != null && latlon != null) {
            try {
                mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(latlon, 15));
            } catch (Exception e) {
                GlobalFunctionManager.writeToLogFile(MapActivity.this, "", e.toString(), GlobalFunctionManager.logFileType.error, "newLatLngBounds");
            }
        }
    }

    public void removeTripRoute() {
        if (tripRoute != null) {
            tripRoute.remove();
        }
    }

    public void removePickUpMarker() {
        // Also clears the pickup's airport flag and marks it unrecognised. Nothing happens when no
        // marker exists.
        if (pickupMarker != null) {
            pickupMarker.remove();
            pickupMarker = null;
            pickupController.currentAddress.setAirport(false);
            pickupController.markAsNotRecognized(getResources().getString(R.string.no_address_found_text));
        }
    }

    public void removeDropOffMarker() {
        if (dropoffMarker != null) {
            dropoffMarker.remove();
            dropoffMarker = null;
            dropoffController.currentAddress.setAirport(false);
            dropoffController.markAsNotRecognized(getResources().getString(R.string.no_address_found_text));
        }
    }

    public boolean checkTheDistanceBetweenTwoAddress(Addr pickupAddr, Addr dropOffAddr) {
        // True when the points are 0.5 or less apart, as measured by
        // getDistanceBetweenTwoCoordinates with false as its third argument. A result of 0.3
        // brings up the too-close popup; 0.6 does not.
        return GlobalFunctionManager.getDistanceBetweenTwoCoordinates(pickupAddr.getLatLng(), dropOffAddr.getLatLng(), false) <= 0.5;
    }

    private void bookTripAgain(String tripJsonObject) {
        // Books a past trip again. It cancels both pickers' requests and the refresh, returns to
        // SET_PICKUP if a drop-off was set, and loads both addresses into a new trip and the
        // pickers. It then asks serviceByAddr for the pickup. bookAgain makes that answer confirm
        // the pickup with editDropOff true, which in turn confirms the drop-off without its
        // checks.
        Log.d(TAG, "bookTripAgain: " + tripJsonObject);
        setIS_MAP_MANUAL(true);
        bookAgain = true;
        try {
            cancelServerRequest(true);
            cancelServerRequest(false);
            serviceByAddrHandler.removeCallbacks(ServiceByAddressRunnable);

            JSONObject jsonObject = new JSONObject(tripJsonObject);
            Trip trip = new Trip(jsonObject);
            if (tripToCreate.getAddrDo() != null) {
                changePickerStatusUI(TripStatus.SET_PICKUP);
            }
            tripToCreate = new Trip();
            tripToCreate.setAddrPu(trip.getAddrPu());
            tripToCreate.setAddrDo(trip.getAddrDo());
            pickupController.setAddressFromFavoriteTrip(tripToCreate.getAddrPu());
            dropoffController.setAddressFromFavoriteTrip(tripToCreate.getAddrDo());
            serviceByAddressRequest(TripStatus.SET_PICKUP, false, true, false);
            moveMap(tripToCreate.getAddrPu().getLatLng());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Markers
    private void addCarsMarkers() {
        Log.d(TAG, "addCarsMarkers: ");
        try {
            // Clears the old car markers and draws one centred marker per car at the driver's
            // position, rotated to its bearing. If drawing fails partway, the markers already
            // added stay tracked in carMarkersArray.
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.small_car_marker);
            removeExistingCarMarkers();
            for (int i = 0; i < carList.size(); i++) {
                CarReadyForService car = carList.get(i);
                Marker carMarker = mapView.addMarker(new MarkerOptions().
                        rotation((float) car.getDriverLocation().getBearing()).
                        position(new LatLng(car.getDriverLocation().getLatitude(), car.getDriverLocation().getLongitude())).
                        icon(markerIcon).anchor((float) 0.5, (float) 0.5));
                carMarkersArray.add(carMarker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void removeExistingCarMarkers() {
        Log.d(TAG, "removeExistingCarMarkers: ");
        // Walks backwards so that removing by index does not skip any element.
        for (int i = carMarkersArray.size() - 1; i >= 0; i--) {
            carMarkersArray.get(i).remove();
            carMarkersArray.remove(i);
        }
    }

    protected void makePerkListCall() {
        // Requests perks only while DataManager holds no list, so the list is fetched once.
        if (DataManager.getInstance().perkList == null) {
            ConnectionManager.instance.getPerkList(this, this, true, true);
        }
    }

    protected void addPerksMarkers() {
        // Draws one marker per id in perksIdArray. The marker title holds the perk id and the
        // snippet "perk"; onMarkerClick uses the title to find the perk again.
        if (!showPerksOnMap) {
            return;
        }

        Log.d(TAG, "addPerksMarkers: ");

        try {
            if (mapView == null) {
                return;
            }

            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.perk_marker);
            removeExistingPerksMarkers();
            for (int i = 0; i < DataManager.getInstance().perksIdArray.size(); i++) {
                Perk perk = DataManager.getInstance().perksHashMap.get(DataManager.getInstance().perksIdArray.get(i));

                Marker perkMarker = mapView.addMarker(
                        new MarkerOptions().position(perk.getAddr().getLatLng()).icon(markerIcon).snippet("perk").title(perk.getId()));

                perksMarkersArray.add(perkMarker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void removeExistingPerksMarkers() {
        Log.d(TAG, "removeExistingPerksMarkers: ");
        try {
            for (int i = perksMarkersArray.size() - 1; i >= 0; i--) {
                perksMarkersArray.get(i).remove();
                perksMarkersArray.remove(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Reset All
    public void resetActivityInformation() {
        // Returns the screen to an empty pickup stage. It clears the coordinate order, the trip,
        // both addresses, the date picker, the markers and the route, then locates without
        // prompts, closes the drawer and redraws perks.
        Log.d(TAG, "resetActivityInformation: ");
        OrderWithCoordinateController.clearInstance();
        currentStatus = TripStatus.SET_PICKUP;
        tripToCreate = new Trip();
        pickupController.currentAddress = new Addr();
        dropoffController.currentAddress = new Addr();
        dropoffController.markAsNotRecognized(getResources().getString(R.string.no_address_found_text));
        datePickerFragment.dateAndTimePicker.resetDatePicker();
        changePickerStatusUI(TripStatus.SET_PICKUP);
        isSearchOpen = false;
        removePickUpMarker();
        removeDropOffMarker();
        removeTripRoute();
        setMyLocation(false);
        closeNavigationDrawer();
        addPerksMarkers();
    }

    public void resetActivityInformationAndRemoveFragments() {
        resetActivityInformation();
        removeAllFragments();
    }

    private void checkNotification() {
        // A notification stored in the "notification" preferences is sent again as a
        // SHOW_NOTIFICATION_POPUP broadcast through Constatns.LAST_CONTEXT, and "jobId" becomes
        // "tripId". isNotificationOn makes the next setMyLocation skip once. The preferences are
        // cleared whether or not data was found, so a stored notification is shown once.
        if (getSharedPreferences("notification", MODE_PRIVATE).getString("notificationData", null) != null) {
            isNotificationOn = true;

            JSONObject notificationObject = null;
            try {
                notificationObject = new JSONObject(getSharedPreferences("notification", MODE_PRIVATE).getString("notificationData", null));

                Intent showNotiPopUp = new Intent(Constatns.SHOW_NOTIFICATION_POPUP);
                showNotiPopUp.putExtra("alertType", notificationObject.optString("alertType", ""));
                showNotiPopUp.putExtra("tripId", notificationObject.optInt("jobId", 0));
                showNotiPopUp.putExtra("alertMsg", notificationObject.optString("alertMsg", ""));
                showNotiPopUp.putExtra("alertTitle", notificationObject.optString("alertTitle", ""));
                Constatns.LAST_CONTEXT.sendBroadcast(showNotiPopUp);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        getSharedPreferences("notification", MODE_PRIVATE).edit().clear().apply();
    }
    //endregion

    //region Airport
    public void showPickupAirlineDetails(PickupAirlineDetailsSelectionFragment.UIMode uiMode) {
        // Pan mode keeps the focused field visible above the keyboard. The fragment gets the
        // pickup's airport code, whether the pickup is at the device location, and the UI mode.
        // Putting it on the back stack stops the refresh loop.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        pickupController.resetLottieAnimation();
        Bundle bundle = new Bundle();
        bundle.putString("airportCode", pickupController.currentAddress.getAirportCode());
        bundle.putBoolean("atLocation", !IS_MAP_MANUAL);
        bundle.putSerializable("uiMode", uiMode);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        pickupAirlineDetailsSelectionFragment = new PickupAirlineDetailsSelectionFragment();
        pickupAirlineDetailsSelectionFragment.setArguments(bundle);
        fragmentTransaction.replace(drawerLayout.getId(), pickupAirlineDetailsSelectionFragment).addToBackStack("pickupAirlineDetailsSelectionFragment").commitAllowingStateLoss();
    }
    //endregion

    //region Markers
    public void cancelServerRequest(boolean pickUpAddress) {
        // Also marks the serviceByAddr answer as received, so a cancelled request cannot leave the
        // pickup button waiting.
        receiveServiceByAddressResponse = true;
        if (pickUpAddress) {
            ConnectionManager.instance.cancelRequest(this, "serviceByAddr_pickUp");
            ConnectionManager.instance.cancelRequest(this, "getGoogleApiAddress_pickUp");
        } else {
            ConnectionManager.instance.cancelRequest(this, "serviceByAddr_dropOff");
            ConnectionManager.instance.cancelRequest(this, "getGoogleApiAddress_dropOff");
        }
    }

    public void changePickUpMarkerLocation(LatLng pickupLatLng) {
        // Moves an existing marker. Otherwise it creates one with the profile pin from
        // DataManager, falling back to the default pin, or to the map's own icon while neither is
        // ready.
        if (pickupLatLng != null && mapView != null) {
            try {
                if (pickupMarker != null) {
                    pickupMarker.setPosition(pickupLatLng);
                } else {
                    pickupMarker = mapView.addMarker(new MarkerOptions().position(pickupLatLng));
                    if (DataManager.getInstance().profileCustomedMarkerImage != null) {
                        pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(DataManager.getInstance().getProfileCustomedMarkerImage()));
                    } else if (DataManager.getInstance().defaultProfileCustomedMarkerImage != null) {
                        pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(DataManager.getInstance().getDefaultProfileCustomedMarkerImage()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void changeDropOffMarkerLocation(LatLng dropOffLatLng) {
        // Red drop-off marker; any failure, such as a missing map, is caught and nothing is drawn.
        try {

            if (dropoffMarker != null) {
                dropoffMarker.setPosition(dropOffLatLng);
            } else {
                dropoffMarker = mapView.addMarker(new MarkerOptions().position(dropOffLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateInfoWindow(int closestCarTime) {
        // Installs the custom adapter once, updates its car time and shows it over the pickup
        // marker.
        try {
            if (customInfoWindow == null) {
                customInfoWindow = new CustomInfoWindow(this);
                mapView.setInfoWindowAdapter(customInfoWindow);
            }
            customInfoWindow.setTime(closestCarTime);
            customInfoWindow.refreshedCarTimePrediction();

            if (pickupMarker != null) {
                pickupMarker.showInfoWindow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIS_MAP_MANUAL(boolean is_map_MANUAL) {
        IS_MAP_MANUAL = is_map_MANUAL;
    }

    private void handleErrorFromServiceByAddressAndGetGoogleById() {
        // Shared failure path for serviceByAddr and place lookups. It hides the indicator and
        // drops a book-again drop-off. It also ends the "retrieving" label, forgets nearby
        // airports and the picked flags, and marks the active picker unrecognised.
        if (!isPaused()) {
            IndicatorManager.hideIndication();
        }

        if (bookAgain) {
            pickupController.markAsNotRecognized(getResources().getString(R.string.no_address_found_text));
            dropoffController.currentAddress = new Addr();
            dropoffController.currentLatLon = null;
            tripToCreate.setAddrDo(null);
        }

        if (currentStatus == TripStatus.SET_PICKUP) {
            if (pickupController != null) {
                pickupController.finishRetrievingYourAddressLabel();
            }
        } else if (currentStatus == TripStatus.SET_DROPOFF) {
            if (dropoffController != null) {
                dropoffController.finishRetrievingYourAddressLabel();
            }
        }

        bookAgain = false;

        pickupController.isAddressIsAnAirport = false;
        dropoffController.isAddressIsAnAirport = false;
        CLOSEST_AIRPORTS = new JSONArray();
        isPickUpAddressObjAlreadyPicked = false;
        isDropOffAddressObjAlreadyPicked = false;

        if (currentStatus == TripStatus.SET_PICKUP) {
            if (pickupMarker != null) {
                pickupMarker.hideInfoWindow();
            }
            pickupController.markAsNotRecognized(getResources().getString(R.string.no_address_found_text));
        } else if (currentStatus == TripStatus.SET_DROPOFF) {
            dropoffController.markAsNotRecognized(getResources().getString(R.string.no_address_found_text));
        }
    }

    private void updateServiceByAddress() {
        // Restarts the refresh loop: clears the stop flag, cancels the pending pickup request and
        // sends the pickup again with the indicator. Without a pickup marker nothing happens.
        if (pickupMarker != null) {
            removeServiceByAddressHandler = false;
            ConnectionManager.instance.cancelRequest(this, "serviceByAddr_pickUp");
            serviceByAddressRequest(TripStatus.SET_PICKUP, true, false, true);
        }
    }
    //endregion

    //region Remove Fragments
    public void removeAllFragments() {
        // Removes the overlay fragments held in fields. It then looks through the manager for any
        // remaining fragments of the overlay types that those fields no longer point to.
        // Back-stack entries are not popped here.
        if (carSelectionAndPaymentFragment != null) {
            fragmentManager.beginTransaction().remove(carSelectionAndPaymentFragment).commitAllowingStateLoss();
            carSelectionAndPaymentFragment = null;
        }

        if (searchAddressFragment != null) {
            fragmentManager.beginTransaction().remove(searchAddressFragment).commitAllowingStateLoss();
            searchAddressFragment = null;
        }

        if (pickupAirlineDetailsSelectionFragment != null) {
            fragmentManager.beginTransaction().remove(pickupAirlineDetailsSelectionFragment).commitAllowingStateLoss();
            pickupAirlineDetailsSelectionFragment = null;
        }


        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof RideDetailsFragment || fragment instanceof CarSelectionFragment || fragment instanceof SelectPaymentMethodFragment ||
                    fragment instanceof SelectTipAmountFragment || fragment instanceof SearchAddressFragment ||
                    fragment instanceof PickupAirlineDetailsSelectionFragment || fragment instanceof CarSelectionAndPaymentFragment) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    public void cancelCustRecentTripListAndCustAddressList() {
        ConnectionManager.instance.cancelRequest(this, "CustRecentTripList");
        ConnectionManager.instance.cancelRequest(this, "CustAddrList");
    }

    protected SearchAddressFragment getSearchAddressFragment() {
        return new SearchAddressFragment();
    }
    //endregion

    //region Map Fragment
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // Stores the map and starts building the profile pin, then places the pickup. Tutorial
        // mode uses the default location. Otherwise a non-zero stored customer location is applied
        // first, then setMyLocation runs, prompting only if the starting intent allows it and no
        // coordinates were passed in. Listeners and perks come last; an exception skips the
        // remaining steps.
        Log.d(TAG, "onMapReady: ");
        try {
            mapView = googleMap;
            createCustomedMarker();
            mapView.setIndoorEnabled(false);
            if (DataManager.getInstance().isTutorialMode) {
                handleGpsLocationChanges(false, Constatns.BASE_LAT_LNG);
            } else {
                if (Credentials.getInstance().getCustLocation().getLatitude() != 0 || Credentials.getInstance().getCustLocation().getLongitude() != 0) {
                    handleGpsLocationChanges(true, Credentials.getInstance().getCustLocation().getLatLng());
                }
                setMyLocation(getIntent().getBooleanExtra("show_indication_to_no_GPS", true) && !OrderWithCoordinateController.getInstance().isPickUpAndDropOffCoordinateAreAvailable());
            }
            mapView.setOnCameraIdleListener(this);
            mapView.setOnMarkerClickListener(this);
            mapView.setOnMapClickListener(this);
            mapView.getUiSettings().setMyLocationButtonEnabled(false);
            mapView.getUiSettings().setCompassEnabled(false);
            addPerksMarkers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraIdle() {
        try {
            // Saves the camera centre each time the map stops moving.
            DataManager.getInstance().saveCurrentLocationOnMap(mapView.getCameraPosition().target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Outside SET_ORDER any marker tap shows the pickup info window again. Markers titled with
        // a perk id open that perk's details. Returning true stops the map's default centring and
        // info window for the tapped marker.
        if (currentStatus != TripStatus.SET_ORDER) {
            if (pickupMarker != null) {
                pickupMarker.showInfoWindow();
            }
        }
        if (marker.getTitle() != null) {
            Perk perk = DataManager.getInstance().perksHashMap.get(marker.getTitle());
            if (perk != null) {
                Intent perkDetailsIntent = new Intent(this, PerkDetailsActivity.class);
                perkDetailsIntent.putExtra("perk", perk);
                startActivity(perkDetailsIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Outside SET_ORDER a tap anywhere on the map shows the pickup info window again.
        if (currentStatus != TripStatus.SET_ORDER) {
            if (pickupMarker != null) {
                pickupMarker.showInfoWindow();
            }
        }
    }
    //endregion

    //region Fragment Listeners
    @Override
    public void pickUpButtonClick() {
        // Full pickup confirmation with airline details, distance and verification checks, waiting
        // for pending answers, and locating again when reopened from a later stage.
        pickupPointClickListener(true, true, false, pickupController.currentAddress.isAddrVerifyRequired(), true, false, true);
    }

    @Override
    public void dropOffButtonClick() {
        dropOffClickListener(dropoffController.currentAddress.isAddrVerifyRequired(), true, true);
    }

    @Override
    public void didReceiveAddressFromGooglePlacesByIdApi(LatLng correctLatLng, boolean success, boolean error) {
        // Result of a place-id lookup. On success the active picker moves to the exact point and
        // serviceByAddr is asked; because the picked flag is set, that answer confirms the point.
        // A plain failure shows the address-required popup, and an error runs the shared failure
        // path.
        if (success) {
            if (currentStatus == TripStatus.SET_PICKUP) {
                pickupController.setLatLon(correctLatLng, false);
                cancelServerRequest(true);
                serviceByAddressRequest(TripStatus.SET_PICKUP, false, true, false);
            } else if (currentStatus == TripStatus.SET_DROPOFF) {
                dropoffController.setLatLon(correctLatLng, false);
                cancelServerRequest(false);
                serviceByAddressRequest(TripStatus.SET_DROPOFF, false, true, false);
            }
            moveMap(new LatLng(correctLatLng.latitude, correctLatLng.longitude));
        } else {
            isPickUpAddressObjAlreadyPicked = false;
            isDropOffAddressObjAlreadyPicked = false;
            IndicatorManager.hideIndication();
            if (error) {
                handleErrorFromServiceByAddressAndGetGoogleById();
            } else {
                showAddressRequiredPopup(getResources().getString(R.string.no_address_found_text), false);
            }
        }
    }

    @Override
    public boolean didReceiveResponseFromServiceByAddress() {
        // Tells the pickers whether a pickup answer is still awaited; other stages report true.
        if (currentStatus == TripStatus.SET_PICKUP) {
            return receiveServiceByAddressResponse;
        }
        return true;
    }

    @Override
    public void didReceiveAddressFromReversGEOCoder(LatLng correctLatLng) {
        // The geocoded point goes to serviceByAddr for the active picker, and the camera follows
        // it.
        if (currentStatus == TripStatus.SET_PICKUP) {
            cancelServerRequest(true);
            serviceByAddressRequest(TripStatus.SET_PICKUP, false, true, false);
        } else if (currentStatus == TripStatus.SET_DROPOFF) {
            cancelServerRequest(false);
            serviceByAddressRequest(TripStatus.SET_DROPOFF, false, true, false);
        }
        moveMap(correctLatLng);
    }
    //endregion

    //region Search fragment
    @Override
    public void openSearch(boolean isPickUpAddress, String textForSearchBar, boolean showKeyboard) {
        // Adds the search fragment once; isSearchOpen blocks duplicates until closeSearch or back.
        // The drop-off search also receives the pickup address. The only animation is a slide down
        // when the fragment is popped.
        if (DataManager.getInstance().isTutorialMode) {
            return;
        }

        Log.d(TAG, "openSearch: ");
        if (!isSearchOpen) {
            isSearchOpen = true;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.anim.no_change,
                    R.anim.no_change,
                    R.anim.no_change,
                    R.anim.slide_down
            );

            Bundle searchFragmentData = new Bundle();
            if (currentStatus == TripStatus.SET_PICKUP) {
                searchFragmentData.putSerializable("currentAddress", pickupController.currentAddress);
                searchFragmentData.putBoolean("isItPickUpAddress", true);
            } else if (currentStatus == TripStatus.SET_DROPOFF) {
                searchFragmentData.putSerializable("currentAddress", dropoffController.currentAddress);
                searchFragmentData.putBoolean("isItPickUpAddress", false);
                searchFragmentData.putSerializable("pickUpAddress", pickupController.currentAddress);
            }
            searchFragmentData.putString("textToSetInSearchBar", textForSearchBar);

            searchAddressFragment = getSearchAddressFragment();
            searchAddressFragment.setArguments(searchFragmentData);
            fragmentTransaction.replace(drawerLayout.getId(), searchAddressFragment).addToBackStack("searchAddressFragment").commitAllowingStateLoss();
        }
    }
    //endregion

    //region Payment
    @Override
    public void onTipSelected(TipOption option) {
        Log.d(TAG, "onTipSelected: ");
        // Forwarded to car selection when it is open; dropped otherwise, like the other payment
        // callbacks below.
        if (carSelectionAndPaymentFragment != null) {
            carSelectionAndPaymentFragment.onTipSelected(option);
        }
    }

    @Override
    public void onOtherTipSelected(Double tipOption) {
        if (carSelectionAndPaymentFragment != null) {
            carSelectionAndPaymentFragment.onOtherTipSelected(tipOption);
        }
    }

    @Override
    public void tipHaveFocus(boolean tipHaveFocus) {
        if (carSelectionAndPaymentFragment != null) {
            carSelectionAndPaymentFragment.tipHaveFocus(tipHaveFocus);
        }
    }

    @Override
    public void onCarSelected(Price carPrice) {
        if (carSelectionAndPaymentFragment != null) {
            carSelectionAndPaymentFragment.onCarSelected(carPrice);
        }
    }

    @Override
    public void onCarDeselected() {
        Log.d(TAG, "onCarDeselected: ");
        if (carSelectionAndPaymentFragment != null) {
            carSelectionAndPaymentFragment.onCarDeselected();
        }
    }

    @Override
    public void onHouseAccountSuccessful(Account account) {
        Log.d(TAG, "onHouseAccountSuccessful: ");
        if (carSelectionAndPaymentFragment != null) {
            carSelectionAndPaymentFragment.onHouseAccountSuccessful(account);
        }
    }

    /**
     * Does nothing in this class.
     */
    @Override
    public void disablePayButton(boolean disable) {

    }

    @Override
    public void updatePayButtonText(boolean disable, double estimatedPrice, @Nullable String dispatchSelectedPaymentMethodString) {
        Log.d(TAG, "updatePayButtonText: ");
        if (carSelectionAndPaymentFragment != null) {
            carSelectionAndPaymentFragment.updatePayButtonText(disable, estimatedPrice, dispatchSelectedPaymentMethodString);
        }
    }
    //endregion

    //region Ride Details Fragment Listeners
    @Override
    public void payForRide(Fop fop) {
        if (carSelectionAndPaymentFragment != null) {
            carSelectionAndPaymentFragment.payForRide(fop);
        }
    }

    @Override
    public void hideRideDetailsFragment() {
        Log.d(TAG, "hideFragment: ");
        if (carSelectionAndPaymentFragment != null) {
            carSelectionAndPaymentFragment.hideRideDetailsFragment();
        }
    }

    @Override
    public void moveToBookingConfirmation(Trip trip) {
        Log.d(TAG, "moveToBookingConfimation: ");
        // Passes the trip to the booking confirmation screen with no transition animation.
        Intent bookingConfirmationIntent = new Intent(this, BookingConfirmationActivity.class);
        bookingConfirmationIntent.putExtra("trip", trip);
        startActivity(bookingConfirmationIntent);
        overridePendingTransition(R.anim.no_change, R.anim.no_change);
    }

    @Override
    public void moveToTerminalSelection(Trip trip) {
        Log.d(TAG, "moveToTerminalSelection: ");
        Intent terminalSelectionIntent = new Intent(this, TerminalSelectionActivity.class);
        terminalSelectionIntent.putExtra("trip", trip);
        terminalSelectionIntent.putExtra("fromActivity", TerminalSelectionActivity.FromActivity.mapActivity);
        startActivity(terminalSelectionIntent);
        overridePendingTransition(R.anim.no_change, R.anim.no_change);
    }

    @Override
    public void moveToShowMyCar(Bundle bundle) {
        Log.d(TAG, "moveToShowMyCar: ");
        // startPickUpAnimation makes the next onResume play the pickup animation.
        startPickUpAnimation = true;
        Intent showMyCarIntent = GlobalFunctionManager.getShowMyCarIntent(this);
        showMyCarIntent.putExtra("bundle", bundle);
        showMyCarIntent.putExtra("resetMapActivity", true);
        startActivity(showMyCarIntent);
        overridePendingTransition(R.anim.no_change, R.anim.no_change);
    }

    @Override
    public void closeCarSelection(boolean canResetMap) {
        // canResetMap resets the map before car selection is popped. A pop after state is saved
        // throws IllegalStateException, which is caught.
        if (canResetMap) {
            resetActivityInformation();
        }

        try {
            fragmentManager.popBackStack();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void moveToProfileInformation(String textMessageID) {
        Intent profileInformationIntent;
        try {
            // Looks up PersonalInformation under the running app's package first, so a class of
            // that name there is used, and falls back to the library class if it is not found.
            profileInformationIntent = new Intent(MapActivity.this, Class.forName(getPackageName() + ".PersonalInformation.Activities.PersonalInformation"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            profileInformationIntent = new Intent(MapActivity.this, PersonalInformation.class);
        }
        profileInformationIntent.putExtra("showError", true);
        profileInformationIntent.putExtra("resultMessage", textMessageID);
        startActivity(profileInformationIntent);
    }

    @Override
    public void updateLoopFunctionOfPickerLottieAnimation() {
        // A repeat count of 0 makes each picker animation finish its current run and stop instead
        // of looping.
        pickupController.lottieAnimationView.setRepeatCount(0);
        dropoffController.lottieAnimationView.setRepeatCount(0);
        datePickerFragment.lottieAnimationView.setRepeatCount(0);
    }
    //endregion

    //region Search Fragment Listeners
    @Override
    public void didGetFavoriteAddressFromList(Addr favoriteAddress) {
        // The indicator stays up until the serviceByAddr answer for the favourite arrives.
        IndicatorManager.showIndication(this, "");
        setFavoriteAddress(favoriteAddress);
        closeSearch(false);
    }

    @Override
    public void didGetFavoriteTripFromList(RecentTrip favoriteTrip) {
        IndicatorManager.showIndication(this, "");
        bookTripAgain(favoriteTrip.toJson().toString());
        closeSearch(false);
    }

    @Override
    public void didGetAddressFromSearch(String placeId) {
        GlobalFunctionManager.hideKeyboardFromFragment(this);
        IndicatorManager.showIndication(this, "");
        closeSearch(false);

        if (currentStatus == TripStatus.SET_PICKUP) {
            isPickUpAddressObjAlreadyPicked = true;
            setIS_MAP_MANUAL(true);
            pickupController.makeGooglePlacesAddressByIdApiRequest(placeId);
        } else if (currentStatus == TripStatus.SET_DROPOFF) {
            isDropOffAddressObjAlreadyPicked = true;
            dropoffController.makeGooglePlacesAddressByIdApiRequest(placeId);
        }
    }

    @Override
    public void didGetAirportFromSearch(Airport airport) {
        // airportSelected is set before search closes, so the back-stack listener does not put the
        // pickup back on the device location. The airport is applied 500 ms later, after the
        // close.
        airportSelected = true;
        closeSearch(false);
        GlobalFunctionManager.hideKeyboardFromFragment(this);
        MapActivity activity = this;
        new Handler().postDelayed(() -> activity.onAirportSelected(airport, true), 500);
    }

    @Nullable
    @Override
    public PlacesClient getPlacesClient() {
        return placesClient;
    }

    @Override
    public void closeSearch(boolean canReset) {
        // The pop restarts the refresh once the back stack is empty; the search's list requests
        // are cancelled.
        try {
            fragmentManager.popBackStack();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        isSearchOpen = false;
        ConnectionManager.instance.cancelRequest(this, "CustRecentTripList");
        ConnectionManager.instance.cancelRequest(this, "CustAddrList");
    }
    //endregion

    //region Pickup airline detail fragment listener

    @Override
    public void closePickupArlinePopUp(boolean needToMarkFastOrder, String airlineCode, String arrivingFrom, String flightNumber, PickupAirlineDetailsSelectionFragment.UIMode uiMode) {
        // needToMarkFastOrder saves the entered airline, flight and origin on the pickup and asks
        // serviceByAddr again. With a UI mode, fast_order orders first, and then the pickup is
        // confirmed without showing airline details again. Otherwise the pickup is discarded and
        // located again.
        Log.d(TAG, "closePickupArlinePopUp: ");
        try {
            fragmentManager.popBackStack();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // popBackStack runs later, so setting the flag here still keeps the back-stack listener
        // from relocating the pickup.
        airportSelected = true;
        if (needToMarkFastOrder) {
            pickupController.currentAddress.setArrivingFrom(arrivingFrom);
            pickupController.currentAddress.setFlightNumber(flightNumber);
            pickupController.currentAddress.setAirlineCode(airlineCode);
            serviceByAddressRequest(MapActivity.currentStatus, true, true, false);
            if (uiMode != null) {
                if (uiMode == PickupAirlineDetailsSelectionFragment.UIMode.fast_order) {
                    orderTripClickListener();
                }
                pickupPointClickListener(false, true, false, pickupController.currentAddress.isAddrVerifyRequired(), false, true, true);
            }
        } else {
            pickupController.currentAddress = new Addr();
            setMyLocation(false);
            if (GlobalFunctionManager.isUserDidntCreatedTripInThisApp(this)) {
                pickupController.lottieAnimationView.playAnimation();
            }
        }
    }
    //endregion

    //region Navigation Fragment Listener
    @Override
    public void orderButtonClick() {
        orderTripClickListener();
    }

    @Override
    public void showMyTrips() {
        Log.d(TAG, "showMyTrips: ");
        Intent myTripsIntent;
        try {
            // A class of this name in the running app's package takes precedence over the
            // library's MyTripsActivity.
            myTripsIntent = new Intent(MapActivity.this, Class.forName(getPackageName() + ".MyTrips.MyTripsActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            myTripsIntent = new Intent(MapActivity.this, MyTripsActivity.class);
        }
        startActivity(myTripsIntent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void showPaymentInformation() {
        Log.d(TAG, "showPaymentInformation: ");
        startActivity(new Intent(MapActivity.this, PaymentInformation.class));
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void showSettings() {
        Log.d(TAG, "showSettings: ");
        Intent settingsIntent = new Intent(MapActivity.this, SettingsActivity.class);
        // Opens settings straight on the language page, without the list of headers.
        settingsIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.LanguagePreferenceFragment.class.getName());
        settingsIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        startActivity(settingsIntent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void showMenuItem(NavigationFragment.MenuItemTitles menuItem) {
        Log.d(TAG, "showMenuItem: ");
        Intent menuActivityIntent = null;
        try {
            // The menu screen is found by name in the running app's package.
            menuActivityIntent = new Intent(MapActivity.this, Class.forName(getPackageName() + ".MenuActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        menuActivityIntent.putExtra("menuItem", menuItem);
        startActivity(menuActivityIntent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void showPerksOnMap(Boolean canShow) {
        Log.d(TAG, "showPerksOnMap: ");
        try {
            // Perks change only in the pickup stage; other stages leave their markers as they are.
            if (currentStatus == TripStatus.SET_PICKUP) {
                if (canShow) {
                    removeExistingPerksMarkers();
                    addPerksMarkers();
                } else {
                    removeExistingPerksMarkers();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeNavigationDrawer() {
        Log.d(TAG, "closeNavigationDrawer: ");
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }
    //endregion

    //region Connection Manager

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject response, boolean success, boolean logEnable) {
        Log.d(TAG, "connectionManagerDidReceiveMultipleCall: ");

    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void connectionManagerDidReceiveResponse(JSONObject response, boolean success, ConnectionManager.ConnectionType connectionType, boolean logEnable) {
        // Handles serviceByAddr answers for both pickers and the route answer; other connection
        // types are ignored here.
        if (connectionType == ConnectionManager.ConnectionType.ServiceByAddr_pickUp || connectionType == ConnectionManager.ConnectionType.ServiceByAddr_dropOff) {
            // Any answer, good or bad, ends the wait that holds the pickup button.
            receiveServiceByAddressResponse = true;
            if (success) {
                ServiceByAddrJSONParser serviceByAddrJSONParser = new ServiceByAddrJSONParser(response);
                // Read into a local; the field of the same name changes only below, for a pickup
                // answer with a positive closest-car time outside SET_ORDER.
                boolean PICKUP_ADDRESS_SUPPORTED = serviceByAddrJSONParser.getData().optBoolean("addrPriceSupported", true);
                if (connectionType == ConnectionManager.ConnectionType.ServiceByAddr_pickUp && currentStatus == TripStatus.SET_PICKUP) {
                    pickupController.finishRetrievingYourAddressLabel();
                    pickupController.currentAddress.setPriceSupported(PICKUP_ADDRESS_SUPPORTED);
                }

                // Pickup answers refresh CLOSEST_AIRPORTS, the verification flag, the refresh
                // delay and the closest-car time. A drop-off answer updates only its verification
                // flag.
                JSONArray closestAirports = serviceByAddrJSONParser.getData().optJSONObject("airportList").optJSONArray("airportList");
                boolean addrVerifyRequired = serviceByAddrJSONParser.getData().optBoolean("addrVerifyRequired", true);
                if (connectionType == ConnectionManager.ConnectionType.ServiceByAddr_pickUp) {
                    CLOSEST_AIRPORTS = closestAirports == null ? new JSONArray() : closestAirports;
                    pickupController.currentAddress.setAddrVerifyRequired(addrVerifyRequired);
                    timeToRefreshCarsLocation = serviceByAddrJSONParser.getCarRefreshTime();
                    closestCarTime = serviceByAddrJSONParser.getClosestCarTime();
                    // A closest-car time of 0 or less leaves the info window, the price-support
                    // field and the date picker heading unchanged.
                    if (closestCarTime > 0) {
                        if (currentStatus != TripStatus.SET_ORDER) {
                            updateInfoWindow(closestCarTime);
                            this.PICKUP_ADDRESS_SUPPORTED = PICKUP_ADDRESS_SUPPORTED;
                        }
                        setTimeZoneInDatePicker(closestCarTime, false);
                    }
                } else if (connectionType == ConnectionManager.ConnectionType.ServiceByAddr_dropOff) {
                    dropoffController.currentAddress.setAddrVerifyRequired(addrVerifyRequired);
                }
                // Posts the next refresh after each successful answer, unless a stop was requested
                // meanwhile, in which case the stop flag is cleared. With a delay of 10000, the
                // next pickup request goes out 10 seconds later.
                if (!removeServiceByAddressHandler) {
                    serviceByAddrHandler.postDelayed(ServiceByAddressRunnable, timeToRefreshCarsLocation);
                } else {
                    removeServiceByAddressHandler = false;
                }

                // An airport address with both name and code fills the matching picker's airport
                // details. An airport entry missing either marks that picker unrecognised.
                Addr tempAddr = new Addr(serviceByAddrJSONParser.getData().optJSONObject("addr"));
                if (tempAddr.isAirport()) {
                    Airport airport = tempAddr.getAirport();
                    if (airport.getAirportName() != null && airport.getAirportCode() != null) {
                        if (connectionType == ConnectionManager.ConnectionType.ServiceByAddr_pickUp && currentStatus == TripStatus.SET_PICKUP) {
                            pickupController.isAddressIsAnAirport = true;
                            if (airport != null) {
                                pickupController.setAirportInfoToAddress(airport, true, false);
                            }
                        } else if (connectionType == ConnectionManager.ConnectionType.ServiceByAddr_dropOff) {
                            dropoffController.isAddressIsAnAirport = true;
                            if (airport != null) {
                                dropoffController.setAirportInfoToAddress(airport, true, false);
                                dropoffController.setAddressDescriptionTitle(dropoffController.currentAddress.getAddressNickName());
                            }
                        }
                    } else {
                        if (connectionType == ConnectionManager.ConnectionType.ServiceByAddr_pickUp && currentStatus == TripStatus.SET_PICKUP) {
                            pickupController.markAsNotRecognized(getResources().getString(R.string.no_address_found_text));
                        } else if (connectionType == ConnectionManager.ConnectionType.ServiceByAddr_dropOff) {
                            dropoffController.markAsNotRecognized(getResources().getString(R.string.no_address_found_text));
                        }
                    }
                }

                // Cars are replaced and redrawn only while choosing the pickup. A GPS-based
                // airport pickup gets the blue button animation; anything else gets the normal
                // one.
                if (connectionType == ConnectionManager.ConnectionType.ServiceByAddr_pickUp && currentStatus == TripStatus.SET_PICKUP) {
                    carList.clear();
                    carList = serviceByAddrJSONParser.getAvailableCars();
                    addCarsMarkers();

                    if (!IS_MAP_MANUAL && pickupController.currentAddress.isAirport()) {
                        pickupController.changeToBlueButtonAnimation(!pickupController.isBlueButtonAnimation);
                    } else {
                        pickupController.changeToNormalAnimation(pickupController.isBlueButtonAnimation);
                    }
                }

                // A point picked from favourites or search is confirmed by its own answer. Its
                // flag is cleared first, so later refreshes do not confirm it again.
                if (isPickUpAddressObjAlreadyPicked || isDropOffAddressObjAlreadyPicked) {
                    IndicatorManager.hideIndication();
                    if (isPickUpAddressObjAlreadyPicked && connectionType == ConnectionManager.ConnectionType.ServiceByAddr_pickUp && currentStatus == TripStatus.SET_PICKUP) {
                        isPickUpAddressObjAlreadyPicked = false;
                        pickupPointClickListener(true, true, false, pickupController.currentAddress.isAddrVerifyRequired(), true, true, true);
                    } else if (isDropOffAddressObjAlreadyPicked && connectionType == ConnectionManager.ConnectionType.ServiceByAddr_dropOff) {
                        isDropOffAddressObjAlreadyPicked = false;
                        dropOffClickListener(dropoffController.currentAddress.isAddrVerifyRequired(), true, false);
                    }
                }

                // Book-again: the pickup answer confirms the pickup and, with editDropOff true,
                // the drop-off after it.
                if (bookAgain && connectionType == ConnectionManager.ConnectionType.ServiceByAddr_pickUp && currentStatus == TripStatus.SET_PICKUP) {
                    pickupPointClickListener(false, false, true, false, true, true, true);
                }
            } else {
                handleErrorFromServiceByAddressAndGetGoogleById();
            }
            // The indicator stays up when coordinates were passed in for ordering.
            if (!OrderWithCoordinateController.getInstance().isPickUpAndDropOffCoordinateAreAvailable()) {
                IndicatorManager.hideIndication();
            }
        } else if (connectionType == ConnectionManager.ConnectionType.GetRoute) {
            Log.d(TAG, "CurrentCustRoute: " + Cust.getInstance().toJson());
            if (success && response != null) {
                String encondedString = null;
                try {
                    encondedString = response.getString("points");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (encondedString != null) {
                    List<LatLng> polygon = LocationAndMapManager.getInstance().decodePoly(encondedString);
                    removeTripRoute();
                    try {
                        tripRoute = mapView.addPolyline(new PolylineOptions().addAll(polygon).width(getResources().getDimension(R.dimen.path_width)).color(getResources().getColor(R.color.main_page_route_color)).geodesic(true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The drop-off picker is passed here too, as a PickupAddressPointTripCreatorFragment. It takes
     * a clone of the address and sets its position, title and a time zone worked out locally from
     * the coordinates. Errors are logged and leave the picker partly filled.
     */
    private void updatePickerFromBookAgain(PickupAddressPointTripCreatorFragment pickupOrDropoffFragment, Addr addr) {
        try {
            pickupOrDropoffFragment.currentAddress = (Addr) addr.clone();
            pickupOrDropoffFragment.currentLatLon = pickupOrDropoffFragment.currentAddress.getLatLng();
            pickupOrDropoffFragment.setAddressDescriptionTitle(pickupOrDropoffFragment.currentAddress.getAddressDescription());
            pickupOrDropoffFragment.currentAddress.setTimeZoneId(TimezoneMapper.latLngToTimezoneString(pickupOrDropoffFragment.currentLatLon.latitude, pickupOrDropoffFragment.currentLatLon.longitude));
            pickupOrDropoffFragment.resetLottieAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Trip Status Enum
    public enum TripStatus {
        /**
         * Trip-creation stages in order: choose the pickup, choose the drop-off, then pick a date
         * and order.
         */
        SET_PICKUP, SET_DROPOFF, SET_ORDER
    }
    //endregion
}
