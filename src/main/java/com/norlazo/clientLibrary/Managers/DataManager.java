/*
 * Holds one shared, process-wide store of app data: countries, airports, trips, addresses, payment
 * methods, perks, settings and tutorial samples. Code reaches it through getInstance, and the save
 * methods fill it from server JSON. Most save methods parse on AsyncTask's thread pool, build the
 * new list in a local variable and then assign it to the public field, so readers see either the
 * old list or the complete new one; several then tell the UI through a callback or a broadcast on
 * the main thread. saveUserInformation splits one combined response by array position and hands
 * each part to the matching save method. Map-marker images are composed from drawables, kept as
 * Base64 strings and decoded back to bitmaps on request, and a transient list tracks open dialogs
 * so they can all be dismissed together.
 */
package com.norlazo.clientLibrary.Managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.Interfaces.PerksDataSavingCompletionInterface;
import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Modules.Addr;
import com.norlazo.clientLibrary.Modules.Airport;
import com.norlazo.clientLibrary.Modules.AppNotify;
import com.norlazo.clientLibrary.Modules.AppReferral;
import com.norlazo.clientLibrary.Modules.AppSettings;
import com.norlazo.clientLibrary.Modules.CountryDetails;
import com.norlazo.clientLibrary.Modules.CustCarCash;
import com.norlazo.clientLibrary.Modules.FopList;
import com.norlazo.clientLibrary.Modules.Perk;
import com.norlazo.clientLibrary.Modules.PerkList;
import com.norlazo.clientLibrary.Modules.RecentTrip;
import com.norlazo.clientLibrary.Modules.RewardProgram;
import com.norlazo.clientLibrary.Modules.Terminal;
import com.norlazo.clientLibrary.Modules.TripObjects.Fop;
import com.norlazo.clientLibrary.Modules.TripObjects.Trip;
import com.norlazo.clientLibrary.MyTrips.MyTripsActivity;
import com.norlazo.clientLibrary.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * DataManager
 * - is a singleton class that stores the data used in the app: User info, trip info, App global info such as countries, airports etc
 * */

public class DataManager implements Serializable {

    /**
     * Created lazily by getInstance or set by setInstance; it is public, so any code can also read
     * or replace it directly.
     */
    public static DataManager ourInstance = null;
    private static final String TAG = "dataManager";
    /**
     * Starts as a default AppSettings, so getAppSettings returns non-null even before
     * setAppSettings runs; setAppSettings replaces it whole.
     */
    private AppSettings appSettings = new AppSettings();
    /**
     * Full country list sorted by name, with a fixed four-entry shortlist below it; saveCountries
     * replaces both.
     */
    public ArrayList<CountryDetails> countries = new ArrayList<>();
    public ArrayList<CountryDetails> popularCountries = new ArrayList<>();
    public AppNotify appNotifyObject;
    /**
     * Set by savePastTrips from the response's refresh frequency before the trip list itself is
     * checked, so it updates even when no tripList arrives.
     */
    public long pastTripListRefreshTime;
    public boolean GOT_NOTIFICATION;
    public boolean isAppJustCreated = true;
    public String rewordProgramDisclaimer;
    public long pastTripListCallTime;
    public ArrayList<Fop> fopList = new ArrayList<>();
    /**
     * The past and future trip lists are replaced whole by savePastTrips and saveFutureTrips on a
     * pool thread and are never changed in place.
     */
    public ArrayList<Trip> pastTripList = new ArrayList<>();
    public ArrayList<Trip> futureTripList = new ArrayList<>();
    public ArrayList<Airport> nearbyAirports = new ArrayList<>();
    public AppReferral myAppRef = new AppReferral();
    public ArrayList<Terminal> currentAvailableTerminals = new ArrayList<>();
    public ArrayList<RewardProgram> rewardProgramList = new ArrayList<>();
    public PerkList perkList;
    /**
     * Final and filled only by saveAirports for service airports. It grows across calls, nothing
     * here clears it (not even resetInfo), and the contains check keeps each airport name to one
     * entry.
     */
    public final ArrayList<String> arrivingFromList = new ArrayList<>();
    public ArrayList<Airport> serviceAirportList = new ArrayList<>();
    public ArrayList<Airport> allAirportList = new ArrayList<>();
    public ArrayList<Addr> recentAddresses = new ArrayList<>();
    public ArrayList<Addr> favoriteAddress = new ArrayList<>();
    public ArrayList<RecentTrip> recentTrips = new ArrayList<>();
    public ArrayList<RecentTrip> favoriteTrips = new ArrayList<>();
    /**
     * Null until saveCarCash receives non-null JSON; a later null input leaves the previous value.
     */
    public CustCarCash custCarCash;
    public boolean HAS_DOWNLOADED_INFO = false;

    // Perks
    public ArrayList<Perk> perks = new ArrayList<>();
    /**
     * These two are derived from perks by savePerkList and rebuilt with it. Ids keep the order of
     * perks, and a repeated id keeps both entries in the list but only the later Perk in the map.
     */
    public ArrayList<String> perksIdArray = new ArrayList<>();
    public HashMap<String, Perk> perksHashMap = new HashMap<>();

    //Get location
    public LocationPoint currentLocationOnMap = new LocationPoint();

    //Tutorial Data
    public ArrayList<Addr> tutorialRecentAddresses = new ArrayList<>();
    /**
     * The tutorial lists are filled only by loadTutorialData and its helpers, each of which clears
     * its list first. They are separate from the real user lists, so resetInfo leaves them
     * untouched.
     */
    public ArrayList<Addr> tutorialFavoriteAddress = new ArrayList<>();
    public ArrayList<Fop> tutorialFopList = new ArrayList<>();

    public boolean isTutorialMode = false;
    public boolean tutorialFromAbout = false;
    public boolean finishMapActivity = false;
    public boolean moveToFavoriteTutorialStage = false;
    public boolean refreshMapActivity = false;
    public boolean isTimeFormatHasBeenChanged;
    public boolean isApplicationUpdateAvailable = false;
    public boolean isUserLogin = false;
    /**
     * Raw JSON text, parsed again on each call to getUpdateAvailableData.
     */
    public String updateAvilableData;

    /**
     * Marked transient, so Java serialization skips it and a deserialized instance has it null;
     * each dialog method recreates it when null. addDialog's contains check keeps each dialog in
     * it once.
     */
    transient ArrayList<CarmelDialog> carmelDialogArrayList = new ArrayList<>();
    /**
     * Set true by the address and recent-trip save tasks just before their broadcasts; nothing in
     * this class sets them back to false, resetInfo included.
     */
    public boolean isAddressListReady = false;
    public boolean isTripListReady = false;

    /**
     * Base64 PNG text. createDefaultCustomedMarker writes the default one, and each is decoded by
     * its own getter.
     */
    public String defaultProfileCustomedMarkerImage;
    public String profileCustomedMarkerImage;

    /**
     * Separate from fopList: handleFobListResult replaces it from a wrapped response and
     * getFobListObject returns it.
     */
    public FopList fopListObject = new FopList();

    /**
     * Creates the instance on the first call and returns that same one afterwards until
     * setInstance replaces it.
     */
    public static DataManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new DataManager();
        }
        return ourInstance;
    }

    /**
     * Field initializers do not run during Java deserialization, so a restored instance installed
     * here has a null carmelDialogArrayList; that is why the dialog methods check for null.
     */
    public static void setInstance(DataManager dm) {
        ourInstance = dm;
    }

    /**
     * Drops per-user data: addresses, recent trips, payment methods, trip lists, the notification
     * and the perks. Fresh lists are assigned rather than cleared, so a caller still holding an
     * old list keeps its contents. Countries, airports, reward programs, settings, referral, car
     * cash, fopListObject, tutorial data and the ready flags are kept.
     */
    public void resetInfo() {
        Log.d(TAG, "resetInfo: ");
        recentAddresses = new ArrayList<>();
        favoriteAddress = new ArrayList<>();
        recentTrips = new ArrayList<>();
        favoriteTrips = new ArrayList<>();
        fopList = new ArrayList<>();
        pastTripList = new ArrayList<>();
        futureTripList = new ArrayList<>();
        appNotifyObject = null;
        perkList = null;
        perks = new ArrayList<>();
        perksHashMap = new HashMap<>();
        perksIdArray = new ArrayList<>();
    }

    /**
     * Runs on the calling thread and clears the list in place, unlike the swap used elsewhere. A
     * null array leaves the old list, and entries that are not JSON objects are skipped, so an
     * array of object, number, object yields two programs.
     */
    void saveRewardProgramList(JSONArray rewardProgramArray) {
        if (rewardProgramArray != null) {
            rewardProgramList.clear();
            for (int i = 0; i < rewardProgramArray.length(); i++) {
                if (rewardProgramArray.optJSONObject(i) != null) {
                    RewardProgram rewardProgram = new RewardProgram(rewardProgramArray.optJSONObject(i));
                    rewardProgramList.add(rewardProgram);
                }
            }
        }
    }

    /**
     * Parses on a pool thread and swaps the list in. A null array leaves futureTripList unchanged,
     * but onPostExecute still runs, so the callback fires in both cases. The callback is optional,
     * and saveUserInformation passes null.
     */
    public void saveFutureTrips(final JSONArray dataJSON, final MyTripsActivity.MyTripsFinishLoadInterface MyTripsFinishLoadInterface) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                ArrayList<Trip> tmpTripsList = new ArrayList<>();
                if (dataJSON == null) {
                    return null;
                } else {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        // Each index adds one Trip, so an array of n items gives n trips.
                        tmpTripsList.add(new Trip(dataJSON.optJSONObject(i)));
                    }

                    // Assigned only after the whole array is parsed, so readers never see a
                    // half-built list.
                    futureTripList = tmpTripsList;

                    return null;
                }

            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);
                // Runs on the main thread after doInBackground, so the callback can update views.
                if (MyTripsFinishLoadInterface != null) {
                    MyTripsFinishLoadInterface.updateTripList();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Unlike saveFutureTrips, a null response returns at once with no callback. The trips sit
     * under tripList in the data part of the response, which JSONParser unwraps.
     */
    public void savePastTrips(final JSONObject jsonObject, final MyTripsActivity.MyTripsFinishLoadInterface MyTripsFinishLoadInterface) {
        if (jsonObject == null) {
            return;
        }

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                final JSONParser jsonParser = new JSONParser(jsonObject);
                // Writes through getInstance rather than this, so if setInstance has swapped the
                // singleton, the refresh time lands on the current instance while the list below
                // lands on this one.
                DataManager.getInstance().pastTripListRefreshTime = jsonParser.getRefreshFrequency();

                JSONArray tripListJSON = jsonParser.getData().optJSONArray("tripList");
                ArrayList<Trip> tripListJSONTMP = new ArrayList<>();

                // A missing tripList keeps the previous pastTripList, but the callback still fires
                // afterwards.
                if (tripListJSON == null) {
                    return null;
                }

                for (int i = 0; i < tripListJSON.length(); i++) {
                    tripListJSONTMP.add(new Trip(tripListJSON.optJSONObject(i)));
                }

                pastTripList = tripListJSONTMP;

                return null;
            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);

                if (MyTripsFinishLoadInterface != null) {
                    MyTripsFinishLoadInterface.updateTripList();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null array leaves both lists empty, because they are reset before the task starts.
     */
    public void saveCountries(final JSONArray countryList) {
        // Both lists are replaced with empty lists on the calling thread, and the filled lists are
        // swapped in later from a background thread. Callers reading them right after this call
        // see empty lists.
        popularCountries = new ArrayList<>();
        countries = new ArrayList<>();
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                if (countryList != null) {
                    ArrayList<CountryDetails> tmpCountries = new ArrayList<>();
                    ArrayList<CountryDetails> tmpPopularCountries = new ArrayList<>();
                    // These are placeholders. A code missing from the input leaves an empty
                    // CountryDetails in its slot, so for any non-null array popularCountries has
                    // four entries in the order US, GB, DE, FR.
                    CountryDetails usaCountry = new CountryDetails();
                    CountryDetails engCountry = new CountryDetails();
                    CountryDetails deCountry = new CountryDetails();
                    CountryDetails frCountry = new CountryDetails();
                    for (int i = 0; i < countryList.length(); i++) {
                        CountryDetails countryDetails = new CountryDetails((JSONObject) countryList.opt(i));
                        tmpCountries.add(countryDetails);
                        // The checks run for every entry, so if a code appears twice the later
                        // entry takes its slot.
                        if (countryDetails.getCode().equals("FR")) {
                            frCountry = countryDetails;
                        }
                        if (countryDetails.getCode().equals("DE")) {
                            deCountry = countryDetails;
                        }
                        if (countryDetails.getCode().equals("GB")) {
                            engCountry = countryDetails;
                        }
                        if (countryDetails.getCode().equals("US")) {
                            usaCountry = countryDetails;
                        }
                    }

                    // String.compareTo is case-sensitive, so a name starting with an uppercase
                    // letter sorts before any name starting with a lowercase one. The shortlist
                    // keeps its fixed order, is not sorted, and shares its objects with the full
                    // list.
                    Collections.sort(tmpCountries, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                    tmpPopularCountries.add(usaCountry);
                    tmpPopularCountries.add(engCountry);
                    tmpPopularCountries.add(deCountry);
                    tmpPopularCountries.add(frCountry);
                    // Both fields are set only after sorting finishes. Tasks on the thread pool
                    // can run at the same time, so with overlapping calls the task that finishes
                    // last wins.
                    countries = tmpCountries;
                    popularCountries = tmpPopularCountries;
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //Address Data Manager
    //splits the address list into favorite and recent addresses
    public void saveRecentAndFavouriteAddress(final Context ctx, final JSONArray addressList) {
        // A null context returns without parsing, setting the ready flag or broadcasting. A null
        // addressList still runs the task and replaces both lists with empty ones.
        if (ctx == null) {
            return;
        }

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Log.d(TAG, "favoriteAndRecentActivityDataManager: ");

                // Like the trip lists, these are built aside and then swapped in, so readers see
                // either the old lists or the complete new ones.
                ArrayList<Addr> tmpFavoriteAddress = new ArrayList<>();
                ArrayList<Addr> tmpRecentAddresses = new ArrayList<>();

                if (addressList != null) {
                    for (int i = 0; i < addressList.length(); i++) {
                        try {
                            // Each address goes to exactly one list by its favorite flag: entries
                            // flagged true, false, true give two favorites and one recent. An
                            // entry whose get throws JSONException is skipped.
                            Addr address = new Addr((JSONObject) addressList.get(i));
                            if (address.isFavorite()) {
                                tmpFavoriteAddress.add(address);
                            } else {
                                tmpRecentAddresses.add(address);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                favoriteAddress = tmpFavoriteAddress;
                recentAddresses = tmpRecentAddresses;
                return null;
            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);
                // Set on the main thread before the broadcast, so receivers already see it true.
                // saveRecentAndFavoriteTrips and saveUserInformation send the same action with the
                // same extra, so receivers can tell the sources apart only through these flags.
                isAddressListReady = true;
                Intent intent = new Intent();
                intent.putExtra("className", "DataManger");
                intent.setAction(Constatns.ON_USERS_INFO_COMPLETED_DOWNLOAD);
                ctx.sendBroadcast(intent);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Follows the address method's pattern: a null context does nothing, a null tripList empties
     * both lists, and isTripListReady is raised before the shared broadcast.
     */
    public void saveRecentAndFavoriteTrips(final Context ctx, final JSONArray tripList) {
        if (ctx == null) {
            return;
        }

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Built aside and then swapped in, like the address lists.
                ArrayList<RecentTrip> tmpFavoriteTrips = new ArrayList<>();
                ArrayList<RecentTrip> tmpRecentTrips = new ArrayList<>();

                if (tripList != null) {
                    for (int i = 0; i < tripList.length(); i++) {
                        try {
                            RecentTrip recentTrip = new RecentTrip((JSONObject) tripList.get(i));
                            if (recentTrip.isFavorite()) {
                                tmpFavoriteTrips.add(recentTrip);
                            } else {
                                tmpRecentTrips.add(recentTrip);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                favoriteTrips = tmpFavoriteTrips;
                recentTrips = tmpRecentTrips;
                return null;
            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);
                isTripListReady = true;
                Intent intent = new Intent();
                intent.putExtra("className", "DataManger");
                intent.setAction(Constatns.ON_USERS_INFO_COMPLETED_DOWNLOAD);
                ctx.sendBroadcast(intent);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * isService picks the target. True replaces serviceAirportList and also adds each new airport
     * name to arrivingFromList, and false replaces allAirportList. No callback or broadcast
     * reports completion.
     */
    public void saveAirports(final JSONArray airportList, final boolean isService) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {

                // Empty or null input leaves both airport lists as they were. A list is replaced
                // only when new airports arrive for it, built aside and then swapped in.
                if (airportList != null && airportList.length() > 0) {
                    ArrayList<Airport> airports = new ArrayList<>();

                    for (int i = 0; i < airportList.length(); i++) {
                        try {
                            Airport airport = new Airport((JSONObject) airportList.get(i));
                            airports.add(airport);
                            if (isService) {
                                // arrivingFromList is filled as the loop runs on the pool thread
                                // rather than built aside, so a reader can see it partly filled
                                // while the task runs.
                                if (!arrivingFromList.contains(airport.getAirportName())) {
                                    arrivingFromList.add(airport.getAirportName());
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isService) {
                        serviceAirportList = airports;
                    } else {
                        allAirportList = airports;
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Replaces the referral object on the calling thread, whatever the input.
     */
    public void saveUsersAppReferral(JSONObject jsonResult) {
        myAppRef = new AppReferral(jsonResult);
    }

    /**
     * Runs synchronously on the calling thread. saveUserInformation calls it from its own
     * background task, so in that case the broadcast goes out from that thread.
     */
    public void saveFopList(Context context, final JSONArray dataJSON) {

        // Null input leaves the list empty and sends no broadcast.
        if (dataJSON == null) {
            fopList = new ArrayList<>();
            return;
        }
        ArrayList<Fop> tmpFopList = new ArrayList<>();
        for (int i = 0; i < dataJSON.length(); i++) {
            tmpFopList.add(new Fop(dataJSON.optJSONObject(i)));
        }
        fopList = tmpFopList;

        // The context is checked only here, so a null context still updates the list but sends
        // nothing.
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(Constatns.UPDATE_CREDIT_CARD_LIST);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Loads both the address and the card samples; addTutorialAddress is public and can also be
     * called on its own.
     */
    public void loadTutorialData() {
        addTutorialAddress();
        addTutorialCreditCard();
    }

    /**
     * Both lists are cleared first, so repeated calls keep exactly four favorites and three
     * recents instead of adding more.
     */
    public void addTutorialAddress() {
        tutorialRecentAddresses.clear();
        tutorialFavoriteAddress.clear();

        Addr favoriteAddress1 = new Addr();
        favoriteAddress1.setFavorite(true);
        favoriteAddress1.setAddressDescription("New York, NY, USA");
        favoriteAddress1.setAddressNickName("Example HQ");
        tutorialFavoriteAddress.add(favoriteAddress1);

        Addr favoriteAddress2 = new Addr();
        favoriteAddress2.setFavorite(true);
        favoriteAddress2.setAddressDescription("84 Example Avenue");
        favoriteAddress2.setAddressNickName("Sample Studio New York");
        tutorialFavoriteAddress.add(favoriteAddress2);

        Addr favoriteAddress3 = new Addr();
        favoriteAddress3.setFavorite(true);
        favoriteAddress3.setAddressDescription(" ");
        favoriteAddress3.setAddressNickName(" ");
        tutorialFavoriteAddress.add(favoriteAddress3);

        Addr favoriteAddress4 = new Addr();
        favoriteAddress4.setFavorite(true);
        favoriteAddress4.setAddressDescription("86 Example Avenue");
        favoriteAddress4.setAddressNickName("Work");
        tutorialFavoriteAddress.add(favoriteAddress4);

        Addr recentAddresses1 = new Addr();
        recentAddresses1.setFavorite(false);
        recentAddresses1.setAddressDescription("83 Example Avenue");
        tutorialRecentAddresses.add(recentAddresses1);

        Addr recentAddresses2 = new Addr();
        recentAddresses2.setFavorite(false);
        recentAddresses2.setAddressDescription("84 Example Avenue");
        tutorialRecentAddresses.add(recentAddresses2);

        Addr recentAddresses3 = new Addr();
        recentAddresses3.setFavorite(false);
        recentAddresses3.setAddressDescription("85 Example Avenue");
        tutorialRecentAddresses.add(recentAddresses3);
    }

    /**
     * The list is cleared first, so it holds exactly two sample cards, and only the second is set
     * to auto-charge.
     */
    private void addTutorialCreditCard() {
        tutorialFopList.clear();

        Fop card1 = new Fop();
        card1.setAutoCharge(false);
        card1.setFopCode("VI");
        card1.setCardNumber("0123456789012222");
        card1.setCardExpMonth("06");
        card1.setCardExpYear("22");
        card1.setCardHolder("Alex Sample");
        tutorialFopList.add(card1);

        Fop card2 = new Fop();
        card2.setAutoCharge(true);
        card2.setFopCode("AE");
        card2.setCardNumber("0123456789010120");
        card2.setCardExpMonth("02");
        card2.setCardExpYear("24");
        card2.setCardHolder("Ragnar Lothbrok");
        tutorialFopList.add(card2);
    }

    /**
     * Unwraps the response with JSONParser and builds CustCarCash from its data part.
     */
    public void saveCarCash(JSONObject json) {
        if (json != null) {
            JSONParser jsonParser = new JSONParser(json);
            custCarCash = new CustCarCash(jsonParser.getData());
        }
    }

    /**
     * Parses the stored text on every call and returns a new object; on a JSONException it prints
     * the stack trace and returns null.
     */
    public JSONObject getUpdateAvailableData() {
        JSONObject updateAvailableDataJSON = null;
        try {
            updateAvailableDataJSON = new JSONObject(updateAvilableData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return updateAvailableDataJSON;
    }

    //set profile image to map marker
    public Bitmap getProfileCustomedMarkerImage() {
        // Decodes profileCustomedMarkerImage from Base64. Any exception falls back to the
        // marker_01 drawable through the last stored context. If the bytes decode without error
        // but are not an image, BitmapFactory returns null, and so does this method.
        Bitmap profileMarkerBitmap = null;
        try {

            byte[] decodedString = Base64.decode(profileCustomedMarkerImage, Base64.DEFAULT);
            profileMarkerBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        } catch (Exception e) {
            Bitmap markerImage = BitmapFactory.decodeResource(Constatns.LAST_CONTEXT.getResources(), R.drawable.marker_01);
            return markerImage;
        }

        return profileMarkerBitmap;
    }

    //set profile image to map marker
    public Bitmap getDefaultProfileCustomedMarkerImage() {
        // Unlike the profile getter, any exception here yields null rather than a fallback
        // drawable. Callers must handle null, for example before createDefaultCustomedMarker has
        // stored its result.
        Bitmap profileMarkerBitmap = null;
        try {
            byte[] decodedString = Base64.decode(defaultProfileCustomedMarkerImage, Base64.DEFAULT);
            profileMarkerBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        } catch (Exception e) {
            e.getMessage();
        }

        return profileMarkerBitmap;
    }

    /**
     * Splits one combined response: results[0] holds future trips, [1] payment methods, [2]
     * addresses and [3] recent and favorite trips, the last used only when its result code is OK.
     * A null context returns at once, and null data still broadcasts once the task ends.
     */
    public void saveUserInformation(final Context ctx, final JSONObject data) {
        if (ctx == null) {
            return;
        }
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {

                if (data == null) {
                    return null;
                } else {
                    JSONArray resultsJSONArray = data.optJSONArray("results");

                    if (resultsJSONArray != null) {
                        //Future trip result
                        JSONObject tripListJSON;
                        tripListJSON = resultsJSONArray.optJSONObject(0);
                        JSONArray tripListOfFutureJSON = tripListJSON.optJSONObject("data").optJSONArray("tripList");
                        // Each nested save except saveFopList starts its own task, so this task
                        // can finish and broadcast before the trip and address lists are swapped
                        // in. Receivers may therefore get this action up to three times: from this
                        // task, the address task and the recent-trip task.
                        DataManager.getInstance().saveFutureTrips(tripListOfFutureJSON, null);

                        //Fob result
                        JSONObject fopListJSON;
                        fopListJSON = resultsJSONArray.optJSONObject(1);
                        JSONArray tripListOfFopJSON = fopListJSON.optJSONObject("data").optJSONArray("fopList");
                        DataManager.getInstance().saveFopList(ctx, tripListOfFopJSON);

                        //Address List result
                        JSONObject addrListJASON;
                        addrListJASON = resultsJSONArray.optJSONObject(2);
                        JSONArray addrListJSON = addrListJASON.optJSONObject("data").optJSONArray("addrList");
                        DataManager.getInstance().saveRecentAndFavouriteAddress(ctx, addrListJSON);

                        //recent trips List result
                        JSONObject infoListJASON;
                        infoListJASON = resultsJSONArray.optJSONObject(3);
                        // Only recent trips are gated on code OK. When the code is not OK,
                        // recentTrips and favoriteTrips keep their old values and this call does
                        // not raise isTripListReady.
                        if (infoListJASON.optJSONObject("data").optJSONObject("result").optString("code").equals("OK")) {

                            JSONArray recentTripsListOfFopJSON = infoListJASON.optJSONObject("data").optJSONArray("tripList");
                            DataManager.getInstance().saveRecentAndFavoriteTrips(ctx, recentTripsListOfFopJSON);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);
                Intent intent = new Intent();
                intent.putExtra("className", "DataManger");
                intent.setAction(Constatns.ON_USERS_INFO_COMPLETED_DOWNLOAD);
                ctx.sendBroadcast(intent);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Updates the existing LocationPoint in place, so anyone holding currentLocationOnMap sees the
     * new position.
     */
    public void saveCurrentLocationOnMap(LatLng latLng) {
        currentLocationOnMap.setLatLng(latLng);
    }

    /**
     * When the list is null, as after deserialization, it is recreated empty and there is nothing
     * to remove.
     */
    public void removeDialog(CarmelDialog carmelDialog) {
        if (carmelDialogArrayList == null) {
            carmelDialogArrayList = new ArrayList<>();
        } else {
            carmelDialogArrayList.remove(carmelDialog);
        }
    }

    /**
     * A dialog already in the list is ignored, so each one is tracked once.
     */
    public void addDialog(CarmelDialog carmelDialog) {
        if (carmelDialogArrayList == null) {
            carmelDialogArrayList = new ArrayList<>();
        }

        if (!carmelDialogArrayList.contains(carmelDialog)) {
            carmelDialogArrayList.add(carmelDialog);
        }
    }

    /**
     * The update-popup flag in ConnectionManager is cleared before any dialog is touched. Entries
     * that are not showing are removed. A showing dialog at index 0 is dismissed and stays in the
     * list, so the loop moves past it only once it leaves the list or stops showing.
     */
    public void removeAllDialogs() {
        ConnectionManager.instance.isUpdateRequiredPopUpIsOn = false;

        if (carmelDialogArrayList == null) {
            carmelDialogArrayList = new ArrayList<>();
        } else {
            while (!carmelDialogArrayList.isEmpty()) {
                if (carmelDialogArrayList.get(0).isShowing()) {
                    carmelDialogArrayList.get(0).dismiss();
                } else {
                    carmelDialogArrayList.remove(0);
                }
            }

        }
    }

    //create default marker for map display
    @SuppressLint("StaticFieldLeak")
    public void createDefaultCustomedMarker() {
        // Composes the default map pin on a pool thread by drawing a circle background and then
        // the default profile image onto the marker drawable. The result is stored as Base64 PNG
        // in defaultProfileCustomedMarkerImage, which getDefaultProfileCustomedMarkerImage
        // decodes.
        new AsyncTask<Bitmap, Bitmap, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Bitmap[] bitmaps) {
                Bitmap profileImageBitmap, markerImageBitmap, helperBitmap;
                try {
                    profileImageBitmap = BitmapFactory.decodeResource(Constatns.LAST_CONTEXT.getResources(), R.drawable.default_profile_image);
                    // copy with mutable set to true gives a writable bitmap, which Canvas needs; a
                    // bitmap decoded from a resource is immutable by default.
                    markerImageBitmap = BitmapFactory.decodeResource(Constatns.LAST_CONTEXT.getResources(), R.drawable.marker_01).copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(markerImageBitmap);
                    helperBitmap = BitmapFactory.decodeResource(Constatns.LAST_CONTEXT.getResources(), R.drawable.bg_circle);
                    helperBitmap = LocateGeneralInfo.getCroppedBitmap(helperBitmap, GlobalFunctionManager.dp2px(Constatns.LAST_CONTEXT.getResources(), 42)); //size in dp converted to pixels
                    // The circle is drawn first, so the profile image painted afterwards sits on
                    // top of it. The offsets of 3dp and 4dp with sizes of 42dp and 40dp put both
                    // centres 24dp from the top-left corner (3+21 and 4+20), if each cropped
                    // result is as wide as the size passed.
                    canvas.drawBitmap(helperBitmap, GlobalFunctionManager.dp2px(Constatns.LAST_CONTEXT.getResources(), 3), GlobalFunctionManager.dp2px(Constatns.LAST_CONTEXT.getResources(), 3), null);//draw the circle background on the pin
                    profileImageBitmap = LocateGeneralInfo.getCroppedBitmap(profileImageBitmap, canvas.getHeight() / 2);
                    profileImageBitmap = LocateGeneralInfo.getCroppedBitmap(profileImageBitmap, GlobalFunctionManager.dp2px(Constatns.LAST_CONTEXT.getResources(), 40)); //size in dp converted to pixels
                    canvas.drawBitmap(profileImageBitmap, GlobalFunctionManager.dp2px(Constatns.LAST_CONTEXT.getResources(), 4), GlobalFunctionManager.dp2px(Constatns.LAST_CONTEXT.getResources(), 4), null);

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    markerImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                    byte[] imageInByte = out.toByteArray();
                    // The field is set only on success; any exception leaves the previous string.
                    // Nothing reports completion, so the default getter may still return null
                    // right after this method is called.
                    defaultProfileCustomedMarkerImage = Base64.encodeToString(imageInByte, Base64.DEFAULT);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Runs on the calling thread and replaces fopListObject from the data part of the response; it
     * does not touch fopList or send a broadcast.
     */
    public void handleFobListResult(JSONObject json) {
        JSONParser jsonParser = new JSONParser(json);
        fopListObject = new FopList(jsonParser.getData());
    }

    /**
     * A null result returns with no callback or broadcast. Otherwise the perk fields are rebuilt
     * on a pool thread, then the optional callback runs on the main thread, followed by a
     * SHOW_PERKS broadcast through the last stored context when that context is set.
     */
    public void savePerkList(JSONObject perkListResult, PerksDataSavingCompletionInterface perksDataSavingCompletionInterface) {
        if (perkListResult == null) {
            return;
        }
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONParser jsonParser = new JSONParser(perkListResult);
                perkList = new PerkList(jsonParser.getData());

                // The array is copied into a new ArrayList, so later changes to perks do not write
                // through to the array held by perkList.
                perks = new ArrayList<>(Arrays.asList(perkList.getPerkList()));
                // The new id list and map are assigned before they are filled, so a reader during
                // the loop can see them partly built, unlike the swap used for the trip lists.
                perksIdArray = new ArrayList<>();
                perksHashMap = new HashMap<>();

                for (int i = 0; i < perks.size(); i++) {
                    perksIdArray.add(perks.get(i).getId());
                    perksHashMap.put(perks.get(i).getId(), perks.get(i));
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);
                if (perksDataSavingCompletionInterface != null) {
                    perksDataSavingCompletionInterface.finishSaveData();
                }

                if (Constatns.LAST_CONTEXT != null) {
                    Constatns.LAST_CONTEXT.sendBroadcast(new Intent().setAction(Constatns.SHOW_PERKS));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public FopList getFobListObject() {
        return fopListObject;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    /**
     * Replaces the settings with a new object built from the JSON; nothing from the previous
     * AppSettings is carried over.
     */
    public void setAppSettings(JSONObject json) {
        appSettings = new AppSettings(json);
    }
}
