/*
 * Shows and resolves the pickup point chosen on a trip map, keeping the chosen point in
 * currentLatLon and its details in currentAddress. A lookup starts with
 * makeGoogleReverseGeoCodeRequest or makeGooglePlacesAddressByIdApiRequest. The reply comes back
 * through connectionManagerDidReceiveResponse to a handle method, then through setAddress to
 * checkAddressLocationInfo. That method fills the address, matches it against saved favorites,
 * updates the label and hides the progress bar. Several flags shared across these calls decide
 * whether an airport or a searched place name survives a later lookup. The host must be attached
 * as listener and initViews must have run before any of this, since nearly every step touches the
 * views or calls back into the host.
 */
package com.norlazo.clientLibrary.TripCreator.Fragments.Pickers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.NetworkChangeListenerBroadcast;
import com.norlazo.clientLibrary.Modules.Addr;
import com.norlazo.clientLibrary.Modules.AddressComponents;
import com.norlazo.clientLibrary.Modules.Airport;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Activities.MapActivity;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class PickupAddressPointTripCreatorFragment extends Fragment implements ConnectionManagerDelegate {

    /**
     * Several methods replace this with a new instance (markAsNotRecognized, setLatLon with reset,
     * setAddress, setAddressFromFavoriteTrip), so a reference taken from it can go stale after any
     * lookup.
     */
    public Addr currentAddress = new Addr();
    /**
     * Null until setLatLon is first called; it is the reference point for the distance checks in
     * checkAddressLocationInfo and checkIfAddressIsFavorite.
     */
    public LatLng currentLatLon;

    public ImageView favIcon;
    public TextView addressTv, titleText;
    public View pickUpButton;
    ConstraintLayout mainLayout;
    public ProgressBar retrievingInfoProgressBar;
    public LottieAnimationView lottieAnimationView;

    /**
     * Set by setAirportInfoToAddress and cleared at the end of each checkAddressLocationInfo pass
     * or when a place-by-id lookup starts; while true, checkAddressLocationInfo keeps the existing
     * address object and a failed distance check does not mark it unrecognised.
     */
    public boolean isAddressIsAnAirport = false;
    /**
     * Records which Lottie file is loaded, so the change methods only swap files when the wanted
     * one is not already in place.
     */
    public boolean isBlueButtonAnimation = false;
    /**
     * False while a reverse-geocode request is in flight; finishRetrievingYourAddressLabel will
     * not hide the progress bar until it is true again.
     */
    public boolean didReceiveResponseFromGoogleAdi = true;
    /**
     * True while the progress bar is shown, so the hide animation runs once per show.
     */
    boolean retrievingProgramBarIsOn = false;

    private OnFragmentInteractionListener mListener;

    /**
     * Place name from a search result, kept across the follow-up reverse geocode so the geocoded
     * address keeps the searched name as its description; cleared at the end of each completed
     * pass and on every failure path.
     */
    private String serchAddressDescription = null;

    /**
     * Only setAddress, setAirportInfoToAddress and setAddressFromFavoriteTrip set this true;
     * starting a lookup or marking the address unrecognised clears it, though starting a lookup
     * leaves it alone for an airport.
     */
    public boolean canProceedWithCurrentAddress = false;

    public PickupAddressPointTripCreatorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pickup_address_trip_creator, container, false);
        // Every view field is assigned here, so methods that touch favIcon, addressTv or the
        // animation view work only after this has run.
        initViews(view);
        return view;
    }

    /**
     * For an airport address this returns without changes, so an airport choice survives later
     * lookups. Otherwise the label shows addressStr and currentAddress becomes a blank,
     * unrecognised, non-favorite Addr that keeps only the current coordinates. The stored
     * description is the "no address found" text even when the label shows something else, such as
     * the retrieving text from startRetrievingYourAddressLabel.
     */
    public void markAsNotRecognized(String addressStr) {
        if (currentAddress.isAirport()) {
            return;
        }
        addressTv.setText(addressStr);
        canProceedWithCurrentAddress = false;
        currentAddress = new Addr();
        if (this.currentLatLon != null) {
            currentAddress.setLatitude(currentLatLon.latitude);
            currentAddress.setLongitude(currentLatLon.longitude);
        }
        if (getContext() != null)
            currentAddress.setAddressDescription(getContext().getResources().getString(R.string.no_address_found_text));
        currentAddress.setRecognised(false);
        favIcon.setSelected(false);
        currentAddress.setFavorite(false);
    }


    /**
     * The reply arrives in connectionManagerDidReceiveResponse as a pickup or drop-off geocode
     * type, chosen by isItPickUp. Without a connection, the address is marked unrecognised at once
     * and no progress bar is started.
     */
    public void makeGoogleReverseGeoCodeRequest(final LatLng target, boolean isNeedToAnimateProgressBar) {
        final Context context = getContext();
        if (context == null)
            return;
        if (!currentAddress.isAirport())
            canProceedWithCurrentAddress = false;
        if (NetworkChangeListenerBroadcast.haveConnection) {
            didReceiveResponseFromGoogleAdi = false;
            // The progress bar is skipped in tutorial mode, or when the caller passes false, as
            // the follow-up call after a search does because the bar is already showing.
            if (!DataManager.getInstance().isTutorialMode && isNeedToAnimateProgressBar) {
                startRetrievingYourAddressLabel();
            }
            ConnectionManager.instance.getGoogleApiAddress(getContext(), target, isItPickUp(), this);
        } else {
            markAsNotRecognized(context.getResources().getString(R.string.no_address_found_text));
        }
    }

    /**
     * Looks up a place by id and always shows the retrieving label first; clearing the airport
     * flag lets the result replace any airport address.
     */
    public void makeGooglePlacesAddressByIdApiRequest(final String placeId) {
        final Context context = getContext();
        if (context == null)
            return;
        isAddressIsAnAirport = false;
        if (!currentAddress.isAirport())
            canProceedWithCurrentAddress = false;

        startRetrievingYourAddressLabel();
        // The request tag is "An_" plus the clock reading in milliseconds, for example a reading
        // of 123456 gives "An_123456".
        String number = "An_" + String.valueOf(Calendar.getInstance().getTimeInMillis());
        ConnectionManager.instance.getGooglePlacesAddressById(getContext(), placeId, number, this);
    }

    /**
     * Wires the title, address text and pickup button to the host listener. If there is no host
     * activity yet, the favorite click handler and the first animation setup are skipped.
     */
    public void initViews(View view) {
        mainLayout = view.findViewById(R.id.main_layout);
        retrievingInfoProgressBar = view.findViewById(R.id.retrieving_info_progress_bar);
        favIcon = view.findViewById(R.id.fav_btn);
        lottieAnimationView = view.findViewById(R.id.lottie_animation_view);
        lottieAnimationView.setAnimation("pick_up.json");
        addressTv = view.findViewById(R.id.address_tv);
        pickUpButton = view.findViewById(R.id.pick_up_button);
        titleText = view.findViewById(R.id.titel_text);
        final PickupAddressPointTripCreatorFragment addressPointTripCreatorFragment = this;
        titleText.setOnClickListener(v -> addressPointTripCreatorFragment.mListener.openSearch(true, null, false));
        addressTv.setOnClickListener(v -> addressPointTripCreatorFragment.mListener.openSearch(true, null, false));
        pickUpButton.setOnClickListener(v -> addressPointTripCreatorFragment.mListener.pickUpButtonClick());

        if (getActivity() == null)
            return;
        favIcon.setOnClickListener(v -> {
            // Favorite taps are ignored while the map is in SET_ORDER status.
            if (MapActivity.currentStatus == MapActivity.TripStatus.SET_ORDER) {
                return;
            }
            ((MapActivity) addressPointTripCreatorFragment.getActivity()).moveToFavoriteAndRecent();
        });
        setNormalIconForAnimation(true);
    }

    /**
     * Scans the saved favorites for the first one close to currentLatLon. On a match it selects
     * the star, then puts the favorite's nickname, or its description when the nickname is null or
     * empty, both on the label and into currentAddress, and returns true. Any exception during the
     * scan is printed and reported as false.
     */
    public boolean checkIfAddressIsFavorite() {
        try {
            for (int i = 0; i < DataManager.getInstance().favoriteAddress.size(); i++) {
                float distance = GlobalFunctionManager.getDistanceBetweenTwoCoordinates(currentLatLon, DataManager.getInstance().favoriteAddress.get(i).getLatLng(), true);
                // The distance is divided by 0.001 and compared with 10, so a distance of 0.005
                // gives 5 and matches, while 0.02 gives 20 and does not.
                if (distance / 0.001 < 10.0) {
                    favIcon.setSelected(true);
                    currentAddress.setFavorite(true);
                    if (DataManager.getInstance().favoriteAddress.get(i) != null && DataManager.getInstance().favoriteAddress.get(i).getAddressNickName() != null && DataManager.getInstance().favoriteAddress.get(i).getAddressNickName().length() > 0) {
                        setAddressDescriptionTitle(DataManager.getInstance().favoriteAddress.get(i).getAddressNickName());
                        currentAddress.setAddressNickName(DataManager.getInstance().favoriteAddress.get(i).getAddressNickName());
                    } else {
                        setAddressDescriptionTitle(DataManager.getInstance().favoriteAddress.get(i).getAddressDescription());
                        currentAddress.setAddressDescription(DataManager.getInstance().favoriteAddress.get(i).getAddressDescription());
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public void setAddressDescriptionTitle(String addressDescriptionTitle) {
        addressTv.setText(addressDescriptionTitle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements OnFragmentInteractionListener;
        // otherwise mListener stays null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * A result is accepted when it lies near currentLatLon (distance / 0.001 below 100, so 0.05
     * gives 50 and passes, while 0.2 gives 200 and fails), or when it comes from a search, or when
     * a searched name is pending. An accepted result sets the location, copies the components,
     * builds the description, checks favorites and marks the address recognised. A rejected one
     * marks it unrecognised unless it is an airport. Every pass except the early search return
     * then finishes the label and clears both carry-over flags.
     */
    public void checkAddressLocationInfo(JSONObject googAddress, boolean isFromSearch) {
        favIcon.setSelected(false);
        // An airport, or an address awaiting its searched name, keeps its object so earlier fields
        // carry into this pass.
        if (!isAddressIsAnAirport && serchAddressDescription == null) {
            currentAddress = new Addr();
        }
        JSONObject results = googAddress.optJSONObject("geometry");
        results = results.optJSONObject("location");
        LatLng addressLocationLatLng = new LatLng(results.optDouble("lat"), results.optDouble("lng"));
        double distance = GlobalFunctionManager.getDistanceBetweenTwoCoordinates(currentLatLon, addressLocationLatLng, true);
        if (distance / 0.001 < 100 || isFromSearch || serchAddressDescription != null) {
            setLatLon(addressLocationLatLng, false);
            AddressComponents addressComponents = new AddressComponents(googAddress);
            setCurrentAddressFromAddressComponents(addressComponents, currentAddress);
            // For a search result the place name is remembered. If the Addr allows it, a reverse
            // geocode at the new point follows without a second progress animation, and the method
            // returns early so the flags and label stay set. The second pass then takes the
            // serchAddressDescription branch.
            if (isFromSearch) {
                serchAddressDescription = addressComponents.getName();
                if (currentAddress.canMakeReversGeocodeCall()) {
                    makeGoogleReverseGeoCodeRequest(currentAddress.getLatLng(), false);
                    return;
                }
            }
            // The raw JSON of the accepted result is stored on the address.
            currentAddress.setMetaData(googAddress.toString());
            if (isFromSearch && mListener != null)
                mListener.didReceiveAddressFromGooglePlacesByIdApi(addressLocationLatLng, true, false);
            if (serchAddressDescription != null) {
                currentAddress.setAddressDescription(serchAddressDescription);
            } else {
                // Builds "number street, city", for example "12", "Main St" and "Springfield" give
                // "12 Main St, Springfield". The city is added only after a number or street. With
                // neither, formatted_address is used, and if that is empty too the description
                // stays as it was.
                StringBuilder addressDescription = new StringBuilder();
                if (currentAddress.getStreetNumber() != null && !currentAddress.getStreetNumber().isEmpty()) {
                    addressDescription.append(currentAddress.getStreetNumber());
                }
                if (currentAddress.getStreetName() != null && !currentAddress.getStreetName().isEmpty()) {
                    addressDescription.append(addressDescription.length() == 0 ? "" : " ");
                    addressDescription.append(currentAddress.getStreetName());
                }

                if (addressDescription.length() != 0 && currentAddress.getCityName() != null && !currentAddress.getCityName().isEmpty()) {
                    addressDescription.append(addressDescription.length() == 0 ? "" : ", ");
                    addressDescription.append(currentAddress.getCityName());
                } else if (addressDescription.length() == 0) {
                    addressDescription.append(googAddress.optString("formatted_address"));
                }
                if (addressDescription.length() != 0) {
                    currentAddress.setAddressDescription(addressDescription.toString());
                }
            }
            // A favorite match has already put its nickname or description on the label, so the
            // built description is shown only when there is no match.
            if (!checkIfAddressIsFavorite()) {
                setAddressDescriptionTitle(currentAddress.getAddressDescription());
            }
            currentAddress.setRecognised(true);
        } else if (!isAddressIsAnAirport && getContext() != null) {
            markAsNotRecognized(getContext().getResources().getString(R.string.no_address_found_text));
        }
        finishRetrievingYourAddressLabel();
        isAddressIsAnAirport = false;
        serchAddressDescription = null;
    }

    /**
     * Types are copied only when the Addr has none, so types from an earlier pass survive the
     * follow-up geocode. With no street name, a point_of_interest takes its component name as the
     * street. Otherwise a component name that differs from the street is kept as addressName.
     */
    public static void setCurrentAddressFromAddressComponents(AddressComponents addressComponents, Addr currentAddress) {
        currentAddress.setStreetNumber(addressComponents.getStreetNumber());
        currentAddress.setStreetName(addressComponents.getStreetName());
        currentAddress.setSublocality(addressComponents.getSublocality());
        currentAddress.setStateCode(addressComponents.getStateCode());
        currentAddress.setCountryCode(addressComponents.getCountryCode());
        currentAddress.setPostalCode(addressComponents.getPostalCode());
        currentAddress.setCityName(addressComponents.getCityName());
        if (currentAddress.getTypesArrayList().isEmpty()) {
            currentAddress.setTypesArrayList(addressComponents.getTypes());
        }
        if (currentAddress.getStreetName().isEmpty()) {
            if (currentAddress.getTypesArrayList().contains(AddressComponents.AddressComponentType.point_of_interest)) {
                currentAddress.setStreetName(addressComponents.getName());
            }
        } else {
            if (!currentAddress.getStreetName().equals(addressComponents.getName())) {
                currentAddress.setAddressName(addressComponents.getName());
            }
        }
    }

    /**
     * Adds airport fields onto the existing address object rather than a new one. The airport flag
     * then makes markAsNotRecognized and lookup starts leave it alone. For a search result, the
     * full name from the global airport list is used when that list has the code.
     */
    public void setAirportInfoToAddress(Airport airport, boolean isNeedToSetLatLng, boolean isFromSearch) {
        if (isNeedToSetLatLng) {
            setLatLon(airport.getLatLng(), false);
        }
        canProceedWithCurrentAddress = true;
        isAddressIsAnAirport = true;
        favIcon.setSelected(false);
        currentAddress.setAirport(true);
        currentAddress.setRecognised(true);
        currentAddress.setAirportCode(airport.getAirportCode());
        currentAddress.setAddressDescription(airport.getAirportName());
        currentAddress.setAddressNickName(airport.getAirportName());
        if (isFromSearch) {
            Airport airportFromList = GlobalFunctionManager.getAirPortFromAirPortAllListByAirPortCode(airport.getAirportCode());
            if (airportFromList != null) {
                currentAddress.setAddressDescription(airportFromList.getFullName());
                currentAddress.setAddressNickName(airportFromList.getFullName());
            }
        }
        setAddressDescriptionTitle(currentAddress.getAddressDescription());
    }

    /**
     * Shows the retrieving text, which also blanks any non-airport address, and animates the
     * progress bar with a value running from 1 dp to 20 dp in pixels, with 150 passed as duration.
     * The bar is made visible as the animation starts.
     */
    public void startRetrievingYourAddressLabel() {
        if (getContext() != null) {
            retrievingProgramBarIsOn = true;
            markAsNotRecognized(getContext().getResources().getString(R.string.retrieving_address_info));
            ValueAnimator valueAnimator = ValueAnimator.ofInt(GlobalFunctionManager.dp2px(getContext().getResources(), 1), GlobalFunctionManager.dp2px(getContext().getResources(), 20));
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    retrievingInfoProgressBar.setVisibility(View.VISIBLE);
                }
            });
            GlobalFunctionManager.startBasicValueAnimation(retrievingInfoProgressBar, valueAnimator, 150, false);
        }

    }


    /**
     * The bar is hidden only when three things hold: the geocode reply has arrived, the listener
     * reports that the service reply by address has arrived, and the bar is on. It runs the
     * reverse animation and turns the bar invisible at the end.
     */
    public void finishRetrievingYourAddressLabel() {
        if (getContext() == null || getContext().getResources() == null) {
            return;
        }
        if (didReceiveResponseFromGoogleAdi && mListener.didReceiveResponseFromServiceByAddress() && retrievingProgramBarIsOn) {
            retrievingProgramBarIsOn = false;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(GlobalFunctionManager.dp2px(getContext().getResources(), 20), GlobalFunctionManager.dp2px(getContext().getResources(), 1));
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationStart(animation);
                    retrievingInfoProgressBar.setVisibility(View.INVISIBLE);
                }
            });
            GlobalFunctionManager.startBasicValueAnimation(retrievingInfoProgressBar, valueAnimator, 150, false);
        }
    }


    /**
     * With the reset flag a fresh Addr is created first; either way the coordinates are written
     * into currentAddress as well as currentLatLon.
     */
    public void setLatLon(LatLng latLng, boolean isNeedToResetAddress) {
        if (isNeedToResetAddress) {
            currentAddress = new Addr();
        }
        currentLatLon = latLng;
        currentAddress.setLatitude(latLng.latitude);
        currentAddress.setLongitude(latLng.longitude);
    }

    /**
     * When detached (null listener), the reply is dropped and didReceiveResponseFromGoogleAdi
     * stays false. Otherwise the listener is told first, using currentAddress's coordinates. The
     * first entry of "results" then goes through setAddress as a geocode result. A missing
     * response, array or entry marks the address unrecognised and finishes the label.
     */
    public void handleGoogleApiResult(JSONObject response) {
        if (mListener == null)
            return;
        didReceiveResponseFromGoogleAdi = true;
        mListener.didReceiveAddressFromReversGEOCoder(currentAddress.getLatLng());
        if (response != null) {
            JSONArray jsonArray = response.optJSONArray("results");
            if (jsonArray != null) {
                JSONObject results = jsonArray.optJSONObject(0);
                if (results != null) {
                    setAddress(null, null, results);
                    return;
                }
            }
        }
        if (!currentAddress.isAirport())
            canProceedWithCurrentAddress = false;
        serchAddressDescription = null;
        if (getContext() != null)
            markAsNotRecognized(getContext().getResources().getString(R.string.no_address_found_text));
        finishRetrievingYourAddressLabel();
    }

    /**
     * The place payload sits under "result" and goes through setAddress as a search result. A
     * failure marks the address unrecognised and tells the listener with a null location.
     */
    public void handleGooglePlaceGetAddressByIdApiResult(JSONObject response, boolean isFromSearch) {
        if (response != null) {
            JSONObject payload = response.optJSONObject("result");
            if (payload != null) {
                setAddress(null, payload, null);
                return;
            }
        }
        if (!currentAddress.isAirport())
            canProceedWithCurrentAddress = false;
        serchAddressDescription = null;
        if (getContext() != null)
            markAsNotRecognized(getContext().getResources().getString(R.string.no_address_found_text));
        finishRetrievingYourAddressLabel();
        if (mListener != null)
            mListener.didReceiveAddressFromGooglePlacesByIdApi(null, false, isFromSearch);
    }

    /**
     * Loads the file named by getLottieAnimationName and rewinds it. The repeat count is -1,
     * looping, when isUserDidntCreatedTripInThisApp returns true, and 0 otherwise.
     */
    public void setNormalIconForAnimation(Boolean playAnimation) {
        lottieAnimationView.setAnimation(getLottieAnimationName());
        lottieAnimationView.setProgress(0);
        lottieAnimationView.setRepeatCount(GlobalFunctionManager.isUserDidntCreatedTripInThisApp(getContext()) ? -1 : 0);
        isBlueButtonAnimation = false;
        if (playAnimation) {
            lottieAnimationView.playAnimation();
        }
    }

    /**
     * The airport animation is loaded only when it is not already in place. Playback starts only
     * when it is not already running, so a running loop is not restarted.
     */
    public void changeToBlueButtonAnimation(Boolean playAnimation) {
        if (!isBlueButtonAnimation) {
            lottieAnimationView.setProgress(0);
            lottieAnimationView.loop(GlobalFunctionManager.isUserDidntCreatedTripInThisApp(getContext()));
            lottieAnimationView.setAnimation("pick_up_airport.json");
            isBlueButtonAnimation = true;
        }
        if (playAnimation) {
            if (!lottieAnimationView.isAnimating()) {
                lottieAnimationView.playAnimation();
            }
        }
    }

    /**
     * Reloads the normal animation only when the airport one is showing, with the same guard
     * against restarting playback.
     */
    public void changeToNormalAnimation(Boolean playAnimation) {
        if (isBlueButtonAnimation) {
            setNormalIconForAnimation(false);
            isBlueButtonAnimation = false;
        }
        if (playAnimation) {
            if (!lottieAnimationView.isAnimating()) {
                lottieAnimationView.playAnimation();
            }
        }
    }

    /**
     * setLatLon resets the address before the clone replaces it; if cloning fails, the fresh Addr
     * with only coordinates remains. The label always shows the passed address's description.
     */
    public void setAddressFromFavoriteTrip(Addr address) {
        canProceedWithCurrentAddress = true;
        setLatLon(address.getLatLng(), true);
        try {
            currentAddress = (Addr) address.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        setAddressDescriptionTitle(address.getAddressDescription());
    }

    /**
     * The first non-null source wins, in the order Addr, place result, geocode result. Proceeding
     * is allowed up front, but for the JSON paths checkAddressLocationInfo may clear it again
     * through markAsNotRecognized. With all three null, only the star and the flag change.
     */
    public void setAddress(Addr addr, JSONObject googlePlaceApiResult, JSONObject googleGeocodeApiResult) {
        favIcon.setSelected(false);
        canProceedWithCurrentAddress = true;
        if (addr != null) {
            setLatLon(addr.getLatLng(), true);
            try {
                currentAddress = (Addr) addr.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            if (currentAddress.isFavorite()) {
                if (currentAddress.getAddressNickName() != null && currentAddress.getAddressNickName().length() > 0) {
                    setAddressDescriptionTitle(currentAddress.getAddressNickName());
                } else {
                    setAddressDescriptionTitle(currentAddress.getAddressDescription());
                }
                favIcon.setSelected(true);
            } else {
                setAddressDescriptionTitle(currentAddress.getAddressDescription());
                favIcon.setSelected(false);
            }
        } else {
            if (googlePlaceApiResult != null) {
                checkAddressLocationInfo(googlePlaceApiResult, true);
            } else if (googleGeocodeApiResult != null) {
                checkAddressLocationInfo(googleGeocodeApiResult, false);
            }
        }
    }

    /**
     * Name of the normal Lottie file, read by setNormalIconForAnimation.
     */
    public String getLottieAnimationName() {
        return "pick_up.json";
    }

    /**
     * Picks the pickup geocode request type, and in isAddressInvalid adds the neighborhood and
     * postal-code checks.
     */
    public boolean isItPickUp() {
        return true;
    }

    public void resetLottieAnimation() {
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setProgress(0);
    }

    /**
     * True when the types include country, locality or political, or, for a pickup, neighborhood
     * or postal_code, or when the street name is empty.
     */
    public boolean isAddressInvalid() {
        return currentAddress.getTypesArrayList().contains(AddressComponents.AddressComponentType.country) ||
                currentAddress.getTypesArrayList().contains(AddressComponents.AddressComponentType.locality) ||
                currentAddress.getTypesArrayList().contains(AddressComponents.AddressComponentType.political) ||
                (isItPickUp() && (currentAddress.getTypesArrayList().contains(AddressComponents.AddressComponentType.neighborhood) ||
                        currentAddress.getTypesArrayList().contains(AddressComponents.AddressComponentType.postal_code))) ||
                currentAddress.getStreetName().isEmpty();
    }

    /**
     * Routes replies by connection type: both geocode types go to handleGoogleApiResult and the
     * place-by-id type goes to its own handler; other types are ignored.
     */
    @Override
    public void connectionManagerDidReceiveResponse(JSONObject responseObjectOrNilIfError, boolean isSucceeded, ConnectionManager.ConnectionType connectionType, boolean isRequestByAddressSearch) {
        if (connectionType == ConnectionManager.ConnectionType.GoogleApi_pickup || connectionType == ConnectionManager.ConnectionType.GoogleApi_dropoff) {
            handleGoogleApiResult(responseObjectOrNilIfError);
        } else if (connectionType == ConnectionManager.ConnectionType.GooglePlacesByIdApi) {
            handleGooglePlaceGetAddressByIdApiResult(responseObjectOrNilIfError, isRequestByAddressSearch);
        }
    }

    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject responseObjectOrNilIfError, boolean didReceiveCallSucceeded, boolean isLastRequest) {

    }

    /**
     * Callbacks the host activity provides: click actions plus reports of each lookup result, and
     * the service-reply check that gates hiding the progress bar.
     */
    public interface OnFragmentInteractionListener {
        boolean didReceiveResponseFromServiceByAddress();

        void openSearch(boolean isForPickUp, String query, boolean runStraightToSearchActivity);

        void didReceiveAddressFromReversGEOCoder(LatLng location);

        void didReceiveAddressFromGooglePlacesByIdApi(LatLng location, boolean isFromSearch, boolean isFromUserSearchAction);

        void pickUpButtonClick();

        void dropOffButtonClick();


    }
}
