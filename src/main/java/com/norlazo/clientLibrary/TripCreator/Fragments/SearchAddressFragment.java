/*
 * Slides up a search screen for choosing an address. When the field is empty it lists favorite and
 * recent addresses and trips taken from DataManager; as the user types it builds results from
 * matching service airports followed by Google Places autocomplete predictions. The host activity
 * supplies the PlacesClient and receives every selection through OnSearchAddressFragmentListener,
 * which is stored in onAttach and cleared in onDetach. A broadcast receiver registered while the
 * views are built, together with ConnectionManager responses for address and trip edits and
 * deletions, leads back to refreshFavoritesAdapter. The start-typing, out-of-range and no-result
 * messages share one guide layout, switched by showGuideLayout.
 */
package com.norlazo.clientLibrary.TripCreator.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.CustomedViews.Favorite.TopSnappedStickyLayoutManager;
import com.norlazo.clientLibrary.CustomedViews.ListHeader;
import com.norlazo.clientLibrary.Interfaces.ConnectionManagerDelegate;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Managers.CarmelDialog;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.Modules.Addr;
import com.norlazo.clientLibrary.Modules.Airport;
import com.norlazo.clientLibrary.Modules.RecentTrip;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.Modules.TutorialModuls.PlacesAddressObject;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.TripCreator.Activities.FavoriteAndRecentActivity;
import com.norlazo.clientLibrary.TripCreator.Activities.MapActivity;
import com.norlazo.clientLibrary.TripCreator.Adapters.FavoriteAndRecentRecyclerAdapter;
import com.norlazo.clientLibrary.TripCreator.Adapters.SearchResultAdapter;
import com.norlazo.clientLibrary.TripCreator.AddToFavFromMapDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

/**
 * Implements ConnectionManagerDelegate so that the address and trip requests started here report
 * back to connectionManagerDidReceiveResponse.
 */
public class SearchAddressFragment extends Fragment implements ConnectionManagerDelegate {

    /**
     * Selects the message showGuideLayout puts into the shared guide layout; remove hides the
     * image part of that layout instead of setting any text.
     */
    public enum GuideType {
        remove,
        startType,
        range,
        noResult
    }

    /**
     * Read from the "isItPickUpAddress" argument with a default of true. When false, autocomplete
     * is limited to the country of pickUpAddress.
     */
    protected boolean isItPickUpAddress;
    /**
     * One-shot flag: when true, the next text change hides both lists and shows the range guide
     * instead of searching, then resets itself, so it affects a single edit only.
     */
    protected boolean isItRangeAddress;
    /**
     * Read only when the search is not for a pickup; its location is reverse geocoded to get the
     * country code for autocomplete.
     */
    protected Addr pickUpAddress;
    /**
     * Blank dialog shown while AddToFavFromMapDialog runs, and dismissed when the result for
     * request code 3 comes back.
     */
    AlertDialog dialog;
    protected ConstraintLayout mainLayout;
    protected EditText searchAddressET;
    TextView searchAddressTV;
    protected ImageView poweredByGoogleImageView;
    public SearchResultAdapter searchAdapter;
    protected FrameLayout favoritesRecyclerViewFrameLayout;
    protected RecyclerView  searchListRecyclerView;
    /**
     * Rows for the favorites adapter: ListHeader objects followed by the Addr or RecentTrip items
     * of their section, rebuilt by getFavoritesArrayList.
     */
    protected ArrayList<Object> objectsArrayList = new ArrayList<>();
    protected LinearLayout rangeImgLayout;
    protected TextView rangeText;
    protected TextView rangeTitle;
    /**
     * Taken from the "currentAddress" argument; passed to the add-to-favorite activity and checked
     * by showAirPortOrRangeAddressPopup.
     */
    Addr currentAddressFromMap;
    /**
     * Registered at most once, while this field is still null, and unregistered in onDestroy.
     */
    protected UpdateActivityOnBroadcastReceived updateActivityOnBroadcastReceived;
    ImageView backIcon;
    /**
     * The list most recently built by getFavoritesArrayList; after a refresh it is the same object
     * as objectsArrayList.
     */
    protected ArrayList<Object> favoritesListView;
    protected RecyclerView favoritesListRecyclerView;
    public FavoriteAndRecentRecyclerAdapter favoriteAdapter;
    /**
     * Child 0 holds the editable search field, child 1 a read-only TextView that shows preset
     * text.
     */
    protected ViewSwitcher searchBarViewSwitcher;
    protected OnSearchAddressFragmentListener mListener;
    View backButton;
    /**
     * Non-null while the nickname dialog is open. showAddOrUpdateDialog refuses to open a second
     * one, and the dialog's dismiss listener sets this back to null.
     */
    CarmelDialog addOrUpdateAddressDialog;
    /**
     * The most recent autocomplete request. Responses that belong to an older request are dropped,
     * so fast typing cannot overwrite newer results with stale ones.
     */
    private FindAutocompletePredictionsRequest latestPredictionsRequest;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Adjust-resize makes the soft keyboard shrink the window rather than cover the result
        // lists.
        if (getActivity() != null) {
            // Change the soft input mode
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.fragment_search_address, container, false);

        // Views are set up before the arguments are read. With no arguments, isItPickUpAddress
        // keeps its field default of false, but pickUpAddress stays null, so no country
        // restriction is applied.
        initViews (view);
        if (getArguments() == null) {
            return view;
        }

        Bundle arguments = getArguments();
        currentAddressFromMap = (Addr) arguments.getSerializable ("currentAddress");

        isItPickUpAddress = arguments.getBoolean ("isItPickUpAddress", true);
        if (! isItPickUpAddress) {
            pickUpAddress = (Addr) arguments.getSerializable ("pickUpAddress");
        }

        // Preset text switches the bar to its read-only view and also fills the edit field, which
        // fires the text watcher and so starts a search for that text.
        if (arguments.getString ("textToSetInSearchBar") != null) {
            setTextToSearchEditText (view, arguments.getString ("textToSetInSearchBar"));
        }

        return view;
    }

    /**
     * Order matters here: the favorites list is built before its adapter is created, the listeners
     * and the receiver are wired, and only then are the server lists requested.
     */
    protected void initViews (View view) {
        mainLayout = view.findViewById (R.id.main_layout);
        startMainLayoutAnimation (view);
        // Built before the adapter is created, so the adapter starts with the current DataManager
        // contents.
        objectsArrayList = getFavoritesArrayList ();
        searchBarViewSwitcher = view.findViewById (R.id.search_bar_view_switcher);
        searchBarViewSwitcher.setDisplayedChild (0);
        rangeImgLayout = view.findViewById (R.id.range_img_layout);
        rangeText = view.findViewById (R.id.range_text);
        rangeTitle = view.findViewById (R.id.range_title);
        backButton = view.findViewById (R.id.back_button);
        // Back hides the keyboard and asks the host to close the search; with no listener, only
        // the keyboard is hidden.
        backButton.setOnClickListener (v -> {
            GlobalFunctionManager.hideKeyboardFromFragment (getContext ());
            if (mListener != null) {
                mListener.closeSearch (true);
            }
        });

        poweredByGoogleImageView  = view.findViewById (R.id.powered_by_google_image_view);
        searchListRecyclerView = view.findViewById (R.id.search_recycler_view);
        favoritesRecyclerViewFrameLayout = view.findViewById (R.id.favorites_recycler_view_frame_layout);
        // Moving focus to the favorites area drops the keyboard so the list is not covered.
        favoritesRecyclerViewFrameLayout.setOnFocusChangeListener ((v, hasFocus) -> GlobalFunctionManager.hideKeyboardFromFragment (getContext ()));

        searchAddressET = view.findViewById (R.id.search_address_et);
        searchAddressET.addTextChangedListener(new TextWatcher () {

            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The range flag takes priority over the typed text: no search runs for this edit.
                if (isItRangeAddress) {
                    favoritesRecyclerViewFrameLayout.setVisibility (View.GONE);
                    searchListRecyclerView.setVisibility (View.GONE);
                    poweredByGoogleImageView.setVisibility (View.GONE);
                    isItRangeAddress = false;
                    showGuideLayout (GuideType.range);
                } else if (s.length() > 0) {
                    favoritesRecyclerViewFrameLayout.setVisibility (View.GONE);
                    searchListRecyclerView.setVisibility (View.VISIBLE);
                    showGuideLayout (GuideType.remove);
                    googlePlacesApiRequest (s.toString ());
                } else {
                    searchListRecyclerView.setVisibility (View.GONE);
                    poweredByGoogleImageView.setVisibility (View.GONE);
                    refreshFavoritesAdapter();
                }
            }

            @Override
            public void afterTextChanged (Editable s) {

            }
        });

        // On Done, the keyboard is hidden and focus moves to the main layout so the field stops
        // editing. Returning false leaves the default handling in place.
        searchAddressET.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                GlobalFunctionManager.hideKeyboardFromFragment (getContext ());
                mainLayout.requestFocus ();
            }
            return false;
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction (Constatns.ON_USERS_INFO_COMPLETED_DOWNLOAD);
        // The null check keeps a re-created view from registering a second receiver instance.
        if (updateActivityOnBroadcastReceived == null && getActivity () != null) {
            updateActivityOnBroadcastReceived = new UpdateActivityOnBroadcastReceived();
            getActivity().registerReceiver (updateActivityOnBroadcastReceived, filter);
        }

        backIcon = view.findViewById (R.id.back_icon);
        favoritesListRecyclerView = view.findViewById (R.id.favorites_recycler_view);
        favoriteAdapter = new FavoriteAndRecentRecyclerAdapter (getContext (), objectsArrayList,false);
        favoritesListRecyclerView.setLayoutManager(new TopSnappedStickyLayoutManager (getContext (), favoriteAdapter));
        favoritesListRecyclerView.setAdapter(favoriteAdapter);
        // Refreshing at once makes the guide and frame visibility match the list just loaded.
        refreshFavoritesAdapter();

        // Guests and tutorial mode skip the server requests and rely only on the data DataManager
        // already holds.
        if (! Cust.getInstance ().isGuestUser() && ! DataManager.getInstance ().isTutorialMode) {
            ConnectionManager.instance.CustRecentTripList(getContext (), this);
            ConnectionManager.instance.custAddrList(getContext (), this);
        }
    }

    /**
     * animate the view on the screen
     *   @param view - view to setup
     */
    protected void startMainLayoutAnimation (View view) {
        // The view slides from the bottom edge (Y equal to the display height) to 0 over 300 ms;
        // on a 1920 px tall screen it starts at y=1920. The main layout is clickable during the
        // slide so it absorbs touches, and not clickable afterwards. Without an activity no
        // animation runs.
        if (getActivity () != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics ();
            getActivity ().getWindowManager ().getDefaultDisplay ().getMetrics (displayMetrics);
            ObjectAnimator animation = ObjectAnimator.ofFloat (view, View.Y, displayMetrics.heightPixels, 0);
            animation.setDuration (300);
            animation.addListener (new AnimatorListenerAdapter () {
                @Override
                public void onAnimationEnd (Animator animation) {
                    super.onAnimationEnd (animation);
                    mainLayout.setClickable (false);
                }

                @Override
                public void onAnimationStart (Animator animation) {
                    super.onAnimationStart (animation);
                    mainLayout.setClickable (true);
                }
            });
            animation.start ();
        }
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach (context);
        // Only a host that implements the interface is stored. The back button checks for null,
        // but the selection methods and the autocomplete request call it directly, so they need
        // such a host to be attached.
        if (context instanceof OnSearchAddressFragmentListener) {
            mListener = (OnSearchAddressFragmentListener) context;
        }
    }

    @Override
    public void onDetach () {
        super.onDetach ();
        // Clearing the listener keeps later callbacks from reaching a detached host.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy ();
        // The receiver can be unregistered only while the activity is still reachable.
        if (getActivity () == null) return;
        if (updateActivityOnBroadcastReceived != null) {
            getActivity().unregisterReceiver (updateActivityOnBroadcastReceived);
        }
    }

    /**
     * Refreshes only when both DataManager ready flags are set, so a broadcast that arrives after
     * just one list has downloaded is ignored. This fragment also sends the same action after a
     * successful address update.
     */
    public class UpdateActivityOnBroadcastReceived extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(Constatns.ON_USERS_INFO_COMPLETED_DOWNLOAD) && DataManager.getInstance ().isTripListReady && DataManager.getInstance ().isAddressListReady) {
                    refreshFavoritesAdapter();
                }
            }
        }
    }

    /**
     * Implemented by the host activity. getPlacesClient is called for every autocomplete request.
     */
    public interface OnSearchAddressFragmentListener {
        void didGetAddressFromSearch (String address);
        void didGetAirportFromSearch (Airport airport);
        void closeSearch (boolean close);
        void didGetFavoriteAddressFromList (Addr address);
        void didGetFavoriteTripFromList (RecentTrip trip);

        PlacesClient getPlacesClient ();
    }

    /**
     * Passes a tapped favorite address to the host; requires mListener to be set.
     */
    public void selectAddress (Addr addr) {
        mListener.didGetFavoriteAddressFromList(addr);
    }

    /**
     * Shows an empty AlertDialog as a backdrop, then starts AddToFavFromMapDialog with the map's
     * current address under request code 3.
     */
    public void addFavAddressFromMap () {
        dialog = new AlertDialog.Builder (getContext ()).create ();
        dialog.show ();
        startActivityForResult (new Intent (getContext (), AddToFavFromMapDialog.class)
                .putExtra ("currentAddress",currentAddressFromMap),3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The backdrop is dismissed for any result code, as long as the request code is 3.
        if (requestCode == 3) {
            dialog.dismiss();
        }
    }

    /**
     * Passes a tapped favorite or recent trip to the host; requires mListener to be set.
     */
    public void selectTrip (RecentTrip trip) {
        mListener.didGetFavoriteTripFromList(trip);
    }



    @Override
    public void connectionManagerDidReceiveResponse(JSONObject response, boolean success, ConnectionManager.ConnectionType connectionType, boolean silent) {
        // The progress indicator is hidden for every response, including types not handled below.
        IndicatorManager.hideIndication ();
        // If an address update fails, an error dialog shows the parsed title and message unless
        // the call was silent. If it succeeds, the download-completed action is broadcast with
        // this class name, and the activity result is set to OK.
        if(connectionType == ConnectionManager.ConnectionType.CustAddrUpdate) {
            if (! success) {
                if (! silent) {
                    JSONParser parser = new JSONParser (response);
                    CustomDialog customDialog = new CustomDialog (getContext (), parser.getResultTitle(), parser.getResultMessage());
                    customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources ().getString (R.string.cancel), v -> customDialog.hide ());
                    customDialog.showDialog(getContext ());
                }
                return;
            }

            if (getActivity () == null) return;
            Intent intent = new Intent();
            intent.setAction (Constatns.ON_USERS_INFO_COMPLETED_DOWNLOAD);
            intent.putExtra ("className","SearchAddressFragment");
            getActivity ().sendBroadcast(intent);

            Intent returnIntent = new Intent();
            getActivity ().setResult(Activity.RESULT_OK,returnIntent);

        } else if (connectionType == ConnectionManager.ConnectionType.CustRecentTripDelete || connectionType == ConnectionManager.ConnectionType.CustDeleteAddr) {
            refreshFavoritesAdapter();
        }
    }

    /**
     * Batched responses are not handled here.
     */
    @Override
    public void connectionManagerDidReceiveMultipleCall(JSONObject response, boolean success, boolean silent) {

    }

    /**
     * Builds sections in a fixed order: favorite addresses, favorite trips, recent addresses,
     * recent trips. Each section starts with a ListHeader and is left out when empty, and both
     * trip sections are left out while MapActivity.currentStatus is SET_DROPOFF. For example, 2
     * favorite addresses, no favorite trips and 1 recent address while setting the drop-off give
     * header, A, A, header, R: five rows.
     */
    public ArrayList<Object> getFavoritesArrayList() {
        favoritesListView = new ArrayList<>();
        // With no context, or for a guest, an empty list is returned, which makes the refresh show
        // the start-type guide.
        if (getContext() == null || Cust.getInstance ().isGuestUser()) {
            return favoritesListView;
        }
        if (DataManager.getInstance().favoriteAddress.size() != 0) {
            favoritesListView.add(new ListHeader(getContext().getResources ().getString (R.string.favorite_addresses)));
            favoritesListView.addAll(DataManager.getInstance().favoriteAddress);
        }
        if (MapActivity.currentStatus != MapActivity.TripStatus.SET_DROPOFF) {
            if (DataManager.getInstance().favoriteTrips.size() != 0) {
                favoritesListView.add(new ListHeader(getContext().getResources ().getString (R.string.favorite_trips)));
                favoritesListView.addAll(DataManager.getInstance().favoriteTrips);
            }
        }
        if (DataManager.getInstance().recentAddresses.size() != 0) {
            favoritesListView.add(new ListHeader(getContext().getResources ().getString (R.string.recent_addresses)));
            favoritesListView.addAll(DataManager.getInstance().recentAddresses);
        }
        if (MapActivity.currentStatus != MapActivity.TripStatus.SET_DROPOFF) {
            if (DataManager.getInstance().recentTrips.size() != 0) {
                favoritesListView.add(new ListHeader(getContext().getResources ().getString (R.string.recent_trips)));
                favoritesListView.addAll(DataManager.getInstance().recentTrips);
            }
        }
        return favoritesListView;
    }

    /**
     * Needs initViews to have run, since it uses favoriteAdapter and searchAddressET. An empty
     * list shows the start-type guide and hides the frame. A non-empty list with typed text hides
     * the frame and leaves the guide as it is. A non-empty list with an empty field clears the
     * guide and shows the frame.
     */
    public void refreshFavoritesAdapter() {
        objectsArrayList = getFavoritesArrayList();
        favoriteAdapter.updateAdapter (objectsArrayList);
        if (objectsArrayList.size() == 0 || searchAddressET.getText().length() != 0) {
            if (objectsArrayList.size() == 0) {
                showGuideLayout(GuideType.startType);
            }
            favoritesRecyclerViewFrameLayout.setVisibility (View.GONE);
        } else {
            showGuideLayout(GuideType.remove);
            favoritesRecyclerViewFrameLayout.setVisibility (View.VISIBLE);
        }
    }

    /**
     * Results are ignored if the field has been cleared before they arrive, so a late response
     * cannot cover the favorites. The adapter is created on the first results; later calls swap in
     * the new list.
     */
    public void refreshSearchAdapter (ArrayList<PlacesAddressObject> addressesObjectsArrayList) {
        if (searchAddressET.getText().toString ().length() > 0) {
            if (searchAdapter == null) {
                searchAdapter = new SearchResultAdapter(getContext (), addressesObjectsArrayList);
                searchListRecyclerView.setAdapter(searchAdapter);
                searchListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            } else {
                searchAdapter.updateList(addressesObjectsArrayList);
            }

            // An empty result hides the list and the Google logo and shows the no-match guide;
            // otherwise both are shown and the guide is cleared.
            if (addressesObjectsArrayList.size() == 0) {
                searchListRecyclerView.setVisibility (View.GONE);
                poweredByGoogleImageView.setVisibility (View.GONE);
                showGuideLayout (GuideType.noResult);
            } else {
                searchListRecyclerView.setVisibility (View.VISIBLE);
                poweredByGoogleImageView.setVisibility (View.VISIBLE);
                showGuideLayout(GuideType.remove);
            }
        }
    }

    /**
     * Sets both the read-only text and the edit field. Tapping the read-only text switches to the
     * field and focuses it, moves the cursor to the end on the next UI pass, and shows the
     * keyboard after 100 ms.
     */
    public void setTextToSearchEditText(View view, String text) {
        searchBarViewSwitcher.setDisplayedChild (1);
        searchAddressTV = view.findViewById (R.id.search_address_text_view);
        searchAddressTV.setText(text);
        searchAddressET.setText(text);
        searchAddressTV.setOnClickListener (v -> {
            searchBarViewSwitcher.setDisplayedChild (0);
            searchAddressET.requestFocus();
            searchAddressET.post(() -> searchAddressET.setSelection(searchAddressET.getText().toString().length()));
            searchAddressTV.postDelayed(() -> GlobalFunctionManager.showKeyboard(getContext()), 100);
        });
    }

    public void clickOnSearchResult(String addressString) {
        mListener.didGetAddressFromSearch(addressString);
    }

    public void clickOnAirport(Airport airport) {
        mListener.didGetAirportFromSearch(airport);
    }

    /**
     * When the airport search setting is true, up to 3 service airports whose code or name
     * contains the query, ignoring case, are put ahead of the Places predictions. Only airports
     * also found in the full airport list are considered, and their coordinates are copied from
     * that list onto the service airport objects. For example, the query "jf" matches the code
     * "JFK".
     */
    public void googlePlacesApiRequest(String addressSearch) {
        ArrayList<PlacesAddressObject> addressesObjectsArrayList = new ArrayList<>();

        // The setting is checked for null before use, so a missing value counts as off rather than
        // failing on unboxing.
        if (DataManager.getInstance().getAppSettings().getAirportSearch() != null && DataManager.getInstance().getAppSettings().getAirportSearch ()) {
            Airport airport;
            int count = 0;
            for (int i = 0; i < DataManager.getInstance().serviceAirportList.size(); i++) {
                airport = DataManager.getInstance().serviceAirportList.get(i);
                Airport airportFromAllAirportList = GlobalFunctionManager.getAirPortFromAirPortAllListByAirPortCode(airport.getAirportCode());
                if (airportFromAllAirportList != null) {
                    airport.setLongitude(airportFromAllAirportList.getLongitude());
                    airport.setLatitude(airportFromAllAirportList.getLatitude());
                    // A null code or name is treated as an empty string, so only the other field
                    // can produce a match.
                    String AirportCode = airport.getAirportCode() != null ? airport.getAirportCode() : "";
                    String AirportName = airport.getAirportName() != null ? airport.getAirportName() : "";
                    if ((AirportCode.toLowerCase().contains(addressSearch.toLowerCase())) || (AirportName.toLowerCase().contains(addressSearch.toLowerCase()))) {
                        addressesObjectsArrayList.add(new PlacesAddressObject(airport));
                        count++;
                    }
                }
                // The count is checked after each airport, so the loop stops as soon as the third
                // match is added.
                if (count == 3) {
                    break;
                }
            }
        }
        startPlacesAutoCompleteRequest(addressSearch, addressesObjectsArrayList);
    }

    /**
     * Each request gets a new session token. The location bias is a zero-size rectangle whose two
     * corners are both DataManager's current map location. A country code is looked up only for a
     * non-pickup search with a known pickup; otherwise it stays empty.
     */
    private void startPlacesAutoCompleteRequest (String addressSearch, ArrayList<PlacesAddressObject> addressesObjectsArrayList) {
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
        RectangularBounds bounds = RectangularBounds.newInstance(new LatLngBounds(DataManager.getInstance().currentLocationOnMap.getLatLng(),
                DataManager.getInstance().currentLocationOnMap.getLatLng()));

        String countryCode = "";
        if (! isItPickUpAddress && pickUpAddress != null) {
            countryCode = getCountryCode (pickUpAddress.getLatLng());
        }

        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(bounds)
                .setCountry(countryCode)
                .setSessionToken(token)
                .setQuery(addressSearch)
                .build();
        // The request is stored before it is sent, so both callbacks can compare identity against
        // the newest one.
        latestPredictionsRequest = request;
        mListener.getPlacesClient ().findAutocompletePredictions(request)
                .addOnSuccessListener (response -> {
                    // A response for a request that has since been replaced is dropped; otherwise
                    // the predictions are added after any airport matches.
                    if (request != latestPredictionsRequest) {
                        return;
                    }
                    for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                        addressesObjectsArrayList.add(new PlacesAddressObject(prediction));
                    }
                    refreshSearchAdapter(addressesObjectsArrayList);
                }).addOnFailureListener(exception -> {
                    exception.printStackTrace();
                    if (request == latestPredictionsRequest) {
                        refreshSearchAdapter(addressesObjectsArrayList);
                    }
                });
    }

    /**
     * Reverse geocodes the point with Geocoder, a blocking call that runs on the calling thread.
     * It asks for up to 5 results, logs and uses only the first, and keeps the empty default when
     * that result has no country code, when nothing is returned, or when any exception is thrown.
     */
    private String getCountryCode (LatLng latLng) {
        String countryCode = "";
        Geocoder geoCoder = new Geocoder(getActivity(), Locale.ENGLISH);
        try {
            List<android.location.Address> addressListCurrentLocation = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 5);
            if (addressListCurrentLocation.size() != 0) {
                GlobalFunctionManager.writeToLogFile (getActivity (), "getCountryCode", addressListCurrentLocation.get(0).toString (), GlobalFunctionManager.logFileType.extraLog, "getCountryCode");
                if (addressListCurrentLocation.get(0).getCountryCode() != null && ! addressListCurrentLocation.get(0).getCountryCode().isEmpty()) {
                    countryCode = addressListCurrentLocation.get(0).getCountryCode();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return countryCode;
    }

    /**
     * Add and update actions open the nickname dialog with either the address or the trip. Delete
     * actions go straight to the server without a confirmation. Values not listed here do nothing.
     */
    public void actUponUsersAction(FavoriteAndRecentActivity.UsersAction action, Addr addr, RecentTrip recentTrip) {
        switch (action) {
            case addFavoriteAddress:
            case updateFavoriteAddr:
                showAddOrUpdateDialog (action, addr, null);
                break;
            case addRecentTripToFav:
            case updateRecentTrip:
                showAddOrUpdateDialog (action, null, recentTrip);
                break;
            case deleteFavoriteAddr:
                deleteAddress (addr);
                break;
            case deleteRecentTrip:
                deleteTrip (recentTrip);
                break;
        }
    }

    /**
     * A trip without a sequence number is not sent. The response arrives at
     * connectionManagerDidReceiveResponse.
     */
    public void deleteTrip(RecentTrip recentTrip) {
        if (recentTrip.getRecentTripSeq () != null) {
            ConnectionManager.instance.custTripDelete(getContext (), recentTrip.getRecentTripSeq (), this);
        }
    }

    /**
     * An address without a sequence number is not sent. The response arrives at
     * connectionManagerDidReceiveResponse.
     */
    public void deleteAddress(Addr addr) {
        if (addr.getAddrSeq () != null) {
            ConnectionManager.instance.custAddrDelete (getContext (), addr.getAddrSeq(), this);
        }
    }

    /**
     * The keyboard is raised before the duplicate check, so it appears even when a dialog is
     * already open. The title feature is removed before setContentView, because Android requires
     * window features to be requested before content is set.
     */
    @SuppressLint("SetTextI18n") public void showAddOrUpdateDialog (FavoriteAndRecentActivity.UsersAction action, Addr addr, RecentTrip recentTrip) {
        if (getContext () == null) {
            return;
        }
        GlobalFunctionManager.showKeyboard (getContext ());
        if (addOrUpdateAddressDialog != null) {
            return;
        }
        addOrUpdateAddressDialog = new CarmelDialog (getContext (), R.style.DialogExitTopAnim, CarmelDialog.DialogType.popUp);
        if (addOrUpdateAddressDialog.getWindow () != null) {
            addOrUpdateAddressDialog.getWindow ().requestFeature(Window.FEATURE_NO_TITLE);
            addOrUpdateAddressDialog.getWindow ().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        addOrUpdateAddressDialog.setContentView (R.layout.update_trip_to_fav_dialog_layout);

        addOrUpdateAddressDialog.setOnCancelListener (dialog -> GlobalFunctionManager.hideKeyboardFromActivity (getContext ()));
        // Resetting the field here lets the next call open a new dialog, whether it closed through
        // save, cancel or dismissal.
        addOrUpdateAddressDialog.setOnDismissListener (dialog -> {
            favoritesRecyclerViewFrameLayout.requestFocus ();
            addOrUpdateAddressDialog = null;
        });

        // The title view must be an AutofitTextView; its largest text size is capped at 13 dip.
        TextView titleText = addOrUpdateAddressDialog.findViewById (R.id.title_text);
        ((AutofitTextView) titleText).setMaxTextSize (TypedValue.COMPLEX_UNIT_DIP, 13);

        TextView firstAddressText = addOrUpdateAddressDialog.findViewById (R.id.first_address_text);
        TextView secondAddressText = addOrUpdateAddressDialog.findViewById (R.id.second_address_text);
        TextView saveBtn = addOrUpdateAddressDialog.findViewById (R.id.save_btn);
        TextView canceBtn = addOrUpdateAddressDialog.findViewById (R.id.cancel_btn);
        TextView dialog_description_text_view = addOrUpdateAddressDialog.findViewById (R.id.dialog_description_text_view);
        EditText nickNameET  = addOrUpdateAddressDialog.findViewById (R.id.nick_name_et);
        ConstraintLayout dropoffAddressLayout = addOrUpdateAddressDialog.findViewById (R.id.drop_off_address_layout);
        ImageView pickUpImageView = addOrUpdateAddressDialog.findViewById (R.id.pick_up_icon);

        switch (action) {
            // Saving builds a new Addr from the original's JSON and marks it as a favorite with
            // the typed nickname, so the passed address object itself is not changed.
            case addFavoriteAddress: {
                dialog_description_text_view.setText(getContext().getResources ().getString (R.string.favorite_address_nickname_dialog));
                firstAddressText.setText(addr.getAddressDescription());
                dropoffAddressLayout.setVisibility(View.GONE);
                pickUpImageView.setVisibility(View.GONE);
                firstAddressText.setGravity(Gravity.CENTER);
                titleText.setText (getContext ().getResources ().getString (R.string.save_address_to_favorite));

                saveBtn.setOnClickListener(view -> {
                    GlobalFunctionManager.hideKeyboardFromActivity (getContext ());
                    IndicatorManager.showIndication(getContext(), getContext().getResources ().getString (R.string.saving));
                    Addr favoriteAddr = new Addr(addr.toJson ());
                    favoriteAddr.setAddressNickName(nickNameET.getText().toString ());
                    favoriteAddr.setUpdateMode("update");
                    favoriteAddr.setFavorite(true);
                    ConnectionManager.instance.custAddrUpdate(FavoriteAndRecentActivity.UsersAction.addFavoriteAddress, getContext(), favoriteAddr, SearchAddressFragment.this);

                    addOrUpdateAddressDialog.dismiss();
                });
            }
                break;
            // Unlike the add case, this edits the passed address in place. The nickname is
            // prefilled with the cursor at its end, or at 0 when it is null.
            case updateFavoriteAddr: {
                dialog_description_text_view.setText(getContext().getResources ().getString (R.string.favorite_address_nickname_dialog));
                firstAddressText.setText(addr.getAddressDescription());
                dropoffAddressLayout.setVisibility(View.GONE);
                pickUpImageView.setVisibility(View.GONE);
                firstAddressText.setGravity(Gravity.CENTER);
                titleText.setText (getContext ().getResources ().getString (R.string.edit_favorite_address));
                nickNameET.setText(addr.getAddressNickName());
                nickNameET.setSelection (addr.getAddressNickName() != null ? addr.getAddressNickName().length() : 0);

                saveBtn.setOnClickListener(view -> {
                    GlobalFunctionManager.hideKeyboardFromActivity (getContext ());
                    IndicatorManager.showIndication(getContext(), getContext().getResources ().getString (R.string.saving));
                    addr.setAddressNickName(nickNameET.getText().toString());
                    addr.setUpdateMode("Update");
                    ConnectionManager.instance.custAddrUpdate(FavoriteAndRecentActivity.UsersAction.updateFavoriteAddr, getContext(), addr, SearchAddressFragment.this);

                    addOrUpdateAddressDialog.dismiss();
                });
            }
                break;
            // Both the pickup and drop-off descriptions are shown, and a missing side shows empty
            // text. Saving sends a new RecentTrip built from the original's JSON and marked as a
            // favorite.
            case addRecentTripToFav: {
                dialog_description_text_view.setText(getContext().getResources ().getString (R.string.favorite_trip_nickname_dialog));
                firstAddressText.setText(recentTrip.getAddrPu() != null ? recentTrip.getAddrPu().getAddressDescription() : "");
                secondAddressText.setText((recentTrip.getAddrDo() != null ? recentTrip.getAddrDo().getAddressDescription() : ""));
                titleText.setText (getContext ().getResources ().getString (R.string.save_trip_to_favorite_list));

                saveBtn.setOnClickListener(view -> {
                    GlobalFunctionManager.hideKeyboardFromActivity (getContext ());
                    IndicatorManager.showIndication(getContext(), getContext().getResources ().getString (R.string.saving));
                    RecentTrip favRecentTrip = new RecentTrip(recentTrip.toJson ());
                    favRecentTrip.setTripNickName(nickNameET.getText().toString());
                    favRecentTrip.setUpdateMode("Update");
                    favRecentTrip.setFavorite(true);
                    ConnectionManager.instance.recentTripUpdate(FavoriteAndRecentActivity.UsersAction.addRecentTripToFav, getContext(), favRecentTrip, SearchAddressFragment.this);

                    addOrUpdateAddressDialog.dismiss();
                });
            }
                break;

            // The title depends on whether the trip already has a nickname; only then is the field
            // prefilled. The passed trip is updated in place.
            case updateRecentTrip: {
                dialog_description_text_view.setText (getContext ().getResources ().getString (R.string.favorite_trip_nickname_dialog));
                firstAddressText.setText(recentTrip.getAddrPu() != null ? recentTrip.getAddrPu().getAddressDescription() : "");
                secondAddressText.setText ((recentTrip.getAddrDo() != null ? recentTrip.getAddrDo().getAddressDescription() : ""));

                if (recentTrip.getTripNickName() != null && recentTrip.getTripNickName().length() > 0) {
                    titleText.setText (getContext ().getResources ().getString (R.string.edit_favorite_trip));
                    nickNameET.setText (recentTrip.getTripNickName());
                    nickNameET.setSelection (recentTrip.getTripNickName().length());
                } else {
                    titleText.setText(getContext().getResources ().getString (R.string.set_trip_nickname));
                }

                saveBtn.setOnClickListener (view -> {
                    GlobalFunctionManager.hideKeyboardFromActivity (getContext ());
                    IndicatorManager.showIndication(getContext(), getContext().getResources ().getString (R.string.saving));
                    recentTrip.setTripNickName(nickNameET.getText().toString());
                    recentTrip.setUpdateMode("Update");
                    ConnectionManager.instance.recentTripUpdate(FavoriteAndRecentActivity.UsersAction.updateRecentTrip, getContext(), recentTrip, SearchAddressFragment.this);

                    addOrUpdateAddressDialog.dismiss();
                });
            }
                break;
        }

        // Cancel hides the keyboard and dismisses the dialog, which goes through the same dismiss
        // listener that clears the field.
        canceBtn.setOnClickListener (view -> {
            GlobalFunctionManager.hideKeyboardFromActivity (getContext ());
            addOrUpdateAddressDialog.dismiss();
        });

        addOrUpdateAddressDialog.getWindow ().setBackgroundDrawable (new ColorDrawable(Color.TRANSPARENT));
        addOrUpdateAddressDialog.show();
    }

    /**
     * The message depends on whether currentAddressFromMap is an airport, so that argument must
     * have been supplied. The close button only hides the dialog.
     */
    public void showAirPortOrRangeAddressPopup() {
        if (getContext () == null) {
            return;
        }
        String titleString = getContext().getResources ().getString (R.string.unable_to_save_as_favorite);
        String messageString = currentAddressFromMap.isAirport() ? getContext().getResources ().getString (R.string.airports_cannot_be_added_as_favorite_addresses) : getContext().getResources ().getString (R.string.the_selected_address_is_not_recognized);
        CustomDialog serverErrorDialog = new CustomDialog(getContext (), titleString, messageString);
        serverErrorDialog.addButton(CustomDialog.ButtonType.Cancel, getContext ().getResources ().getString (R.string.close), v -> serverErrorDialog.hide ());
        serverErrorDialog.showDialog(getContext ());
    }

    /**
     * Both views are made visible first, so each call starts from the same state. remove hides the
     * image layout and leaves the old text in it. startType hides the title, while range and
     * noResult keep it and only change the text.
     */
    public void showGuideLayout(GuideType type) {
        rangeImgLayout.setVisibility(View.VISIBLE);
        rangeTitle.setVisibility(View.VISIBLE);
        switch (type) {
            case remove:
                rangeImgLayout.setVisibility(View.GONE);
                break;
            case startType:
                rangeTitle.setVisibility(View.GONE);
                rangeText.setText(R.string.start_type_search);
                break;
            case range:
                rangeText.setText(R.string.range_search);
                break;
            case noResult:
                rangeText.setText(R.string.no_match_search);
                break;
        }
    }
}
