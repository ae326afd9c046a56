/*
 * Holds one address with its coordinates, street parts, airport and flight details and timing
 * figures, filled through the setters or from a server JSON object by the second constructor. Most
 * string getters turn a null field into "", while the nullable Integer and Boolean fields stay
 * null when their key is missing or can't be read. getLatLng, getAirport and makeTimeZoneRequest
 * all use the coordinates. makeTimeZoneRequest asks the Google Time Zone API for the zone at this
 * point and sets timeZone and timeZoneId only from its callback. Fields marked transient are left
 * out of Java serialization.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.JSONParsers.TimeZoneJsonParser;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.NetworkChangeListenerBroadcast;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.ServerRequest;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Addr extends BaseObject {
    @Nullable
    private String postalCode;
    /**
     * The JSON constructor does not read sublocality, so it is set only through setSublocality,
     * and getSublocality turns null into "".
     */
    @Nullable
    private transient String sublocality;
    private double latitude;
    @Nullable
    private Integer waitTimeMinutes = null;
    @Nullable
    private Boolean asDirected = null;
    /**
     * Defaults to false for new Addr(), but the JSON constructor sets it to true when the key is
     * missing.
     */
    private transient boolean isRecognised;
    @Nullable
    private Integer drivingMinutes = null;
    /**
     * The "" initializers here hold only for new Addr(). The JSON constructor passes null as the
     * fallback for streetName, cityName, streetNumber and timeZoneId, so those can end up null,
     * and only some getters turn null back into "".
     */
    @Nullable
    private String streetName = "";
    @Nullable
    private String cityName = "";
    @Nullable
    private String updateMode = null;
    @Nullable
    private String countryCode = "";
    @Nullable
    private Integer drivingMiles = null;
    @Nullable
    private String airlineCode = "";
    @Nullable
    private String airportPuLocation = null;
    private double longitude;
    @Nullable
    private ServiceLocation serviceLocation = null;
    @Nullable
    private String flyingTo = "";
    @Nullable
    private String streetNumber = "";
    @Nullable
    private String addressNickName = "";
    private boolean airport;
    private String flightNumber = "";
    @Nullable
    private String addressDescription;
    @Nullable
    private Integer stop = null;
    @Nullable
    private String arrivingFrom = "";
    @Nullable
    private Integer addrSeq = null;
    @Nullable
    private String stateCode = "";
    @Nullable
    private String airportCode = "";
    private boolean favorite = false;
    @Nullable
    private Integer waitTime = null;
    @Nullable
    private Boolean isPriceSupported = null;
    @Nullable
    private String timeZoneId = "";
    /**
     * Only a successful makeTimeZoneRequest fills this. A timeZoneId read from JSON is never
     * turned into a TimeZone, so this stays null until such a request completes.
     */
    @Nullable
    private transient TimeZone timeZone;
    @Nullable
    private String addressName = "";
    @Nullable
    private String metaData = "";
    /**
     * Starts true for every new Addr and changes only through setAddrVerifyRequired. The JSON
     * constructor does not touch it.
     */
    private transient boolean addrVerifyRequired = true;
    /**
     * The JSON constructor does not fill this list. canMakeReversGeocodeCall checks it for four
     * component types.
     */
    private transient ArrayList<AddressComponents.AddressComponentType> typesArrayList = new ArrayList<>();

    //region Constractures
    public Addr() {
    }

    /**
     * Copies the server keys into the fields. A null object leaves every field at its initializer
     * value.
     */
    public Addr(JSONObject responseJsonObject) {
        this();
        if (responseJsonObject != null) {
            this.postalCode = responseJsonObject.optString("postalCode", null);
            // A missing or non-numeric latitude becomes 0, and longitude below does the same, so
            // an object with neither key yields the point 0,0.
            this.latitude = responseJsonObject.optDouble("latitude", 0);
            // getInt throws JSONException when the key is missing or can't be read as an int. The
            // catch prints the trace and leaves the field null. Each nullable Integer and Boolean
            // below uses the same pattern.
            try {
                this.waitTimeMinutes = responseJsonObject.getInt("waitTimeMinutes");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.asDirected = responseJsonObject.getBoolean("asDirected");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A missing key counts as recognised.
            this.isRecognised = responseJsonObject.optBoolean("isRecognised", true);
            try {
                this.drivingMinutes = responseJsonObject.getInt("drivingMinutes");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.streetName = responseJsonObject.optString("streetName", null);
            this.cityName = responseJsonObject.optString("cityName", null);
            this.updateMode = responseJsonObject.optString("updateMode", null);
            this.countryCode = responseJsonObject.optString("countryCode", "");
            try {
                this.drivingMiles = responseJsonObject.getInt("drivingMiles");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.airlineCode = responseJsonObject.optString("airlineCode", "");
            this.airportPuLocation = responseJsonObject.optString("airportPuLocation", null);
            this.longitude = responseJsonObject.optDouble("longitude", 0);
            // ServiceLocation is built only when the key holds a nested object. Otherwise the
            // field stays null.
            if (responseJsonObject.optJSONObject("serviceLocation") != null) {
                this.serviceLocation = new ServiceLocation(responseJsonObject.optJSONObject("serviceLocation"));
            }
            this.flyingTo = responseJsonObject.optString("flyingTo", "");
            this.streetNumber = responseJsonObject.optString("streetNumber", null);
            this.addressNickName = responseJsonObject.optString("addressNickName", "");
            this.airport = responseJsonObject.optBoolean("airport", false);
            this.flightNumber = responseJsonObject.optString("flightNumber", "");
            this.addressDescription = responseJsonObject.optString("addressDescription", null);
            try {
                this.stop = responseJsonObject.getInt("stop");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.arrivingFrom = responseJsonObject.optString("arrivingFrom", "");
            try {
                this.addrSeq = responseJsonObject.getInt("addrSeq");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.stateCode = responseJsonObject.optString("stateCode", null);
            this.airportCode = responseJsonObject.optString("airportCode", "");
            this.favorite = responseJsonObject.optBoolean("favorite", false);
            try {
                this.waitTime = responseJsonObject.getInt("waitTime");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.isPriceSupported = responseJsonObject.getBoolean("isPriceSupported");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the id string is kept here. The timeZone field is not set by this constructor.
            this.timeZoneId = responseJsonObject.optString("timeZoneId", null);
            this.metaData = responseJsonObject.optString("metaData", "");
            // stateCode is read a second time, with "" as the fallback, so this value replaces the
            // earlier read and a missing key ends as "".
            this.stateCode = responseJsonObject.optString("stateCode", "");
            this.addressName = responseJsonObject.optString("addressName", "");
        }
    }

    //endregion

    //region Getters And Setters

    public String getPostalCode() {
        // Getters written this way return "" for a null field. postalCode, streetName, cityName,
        // countryCode, streetNumber, stateCode, sublocality and addressName all follow it.
        return postalCode != null ? postalCode : "";
    }

    public void setPostalCode(@Nullable String postalCode) {
        this.postalCode = postalCode;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException. The double overload
     * further down takes a primitive.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    @Nullable
    public Integer getWaitTimeMinutes() {
        return waitTimeMinutes;
    }

    public void setWaitTimeMinutes(@Nullable Integer waitTimeMinutes) {
        this.waitTimeMinutes = waitTimeMinutes;
    }

    /**
     * Returns the raw Boolean, which is null when the JSON key was absent. Unboxing it into a
     * boolean would then throw NullPointerException.
     */
    public Boolean isAsDirected() {
        return asDirected;
    }

    public void setAsDirected(@Nullable Boolean asDirected) {
        this.asDirected = asDirected;
    }

    public boolean isRecognised() {
        return isRecognised;
    }

    public void setRecognised(boolean recognised) {
        isRecognised = recognised;
    }

    @Nullable
    public Integer getDrivingMinutes() {
        return drivingMinutes;
    }

    public void setDrivingMinutes(@Nullable Integer drivingMinutes) {
        this.drivingMinutes = drivingMinutes;
    }

    public String getStreetName() {
        return streetName != null ? streetName : "";
    }

    public void setStreetName(@Nullable String streetName) {
        this.streetName = streetName;
    }

    public String getCityName() {
        return cityName != null ? cityName : "";
    }

    public void setCityName(@Nullable String cityName) {
        this.cityName = cityName;
    }

    @Nullable
    public String getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(@Nullable String updateMode) {
        this.updateMode = updateMode;
    }

    public String getCountryCode() {
        return countryCode != null ? countryCode : "";
    }

    public void setCountryCode(@Nullable String countryCode) {
        this.countryCode = countryCode;
    }

    @Nullable
    public Integer getDrivingMiles() {
        return drivingMiles;
    }

    public void setDrivingMiles(@Nullable Integer drivingMiles) {
        this.drivingMiles = drivingMiles;
    }

    @Nullable
    public String getAirlineCode() {
        return airlineCode;
    }

    public void setAirlineCode(@Nullable String airlineCode) {
        this.airlineCode = airlineCode;
    }

    @Nullable
    public String getAirportPuLocation() {
        return airportPuLocation;
    }

    public void setAirportPuLocation(@Nullable String airportPuLocation) {
        this.airportPuLocation = airportPuLocation;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Nullable
    public ServiceLocation getServiceLocation() {
        return serviceLocation;
    }

    public void setServiceLocation(@Nullable ServiceLocation serviceLocation) {
        this.serviceLocation = serviceLocation;
    }

    @Nullable
    public String getFlyingTo() {
        return flyingTo;
    }

    public void setFlyingTo(@Nullable String flyingTo) {
        this.flyingTo = flyingTo;
    }

    public String getStreetNumber() {
        return streetNumber != null ? streetNumber : "";
    }

    public void setStreetNumber(@Nullable String streetNumber) {
        this.streetNumber = streetNumber;
    }

    @Nullable
    public String getAddressNickName() {
        return addressNickName;
    }

    public void setAddressNickName(@Nullable String addressNickName) {
        this.addressNickName = addressNickName;
    }

    public boolean isAirport() {
        return airport;
    }

    public void setAirport(boolean airport) {
        this.airport = airport;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    @Nullable
    public String getAddressDescription() {
        return addressDescription;
    }

    public void setAddressDescription(@Nullable String addressDescription) {
        this.addressDescription = addressDescription;
    }

    public int getStop() {
        // A missing stop reads as 0. For example, a JSON object without "stop" gives getStop() ==
        // 0.
        return stop != null ? stop : 0;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    @Nullable
    public String getArrivingFrom() {
        return arrivingFrom;
    }

    public void setArrivingFrom(@Nullable String arrivingFrom) {
        this.arrivingFrom = arrivingFrom;
    }

    @Nullable
    public Integer getAddrSeq() {
        return addrSeq;
    }

    public void setAddrSeq(@Nullable Integer addrSeq) {
        this.addrSeq = addrSeq;
    }

    public String getStateCode() {
        return stateCode != null ? stateCode : "";
    }

    public void setStateCode(@Nullable String stateCode) {
        this.stateCode = stateCode;
    }

    @Nullable
    public String getAirportCode() {
        return airportCode;
    }

    public void setAirportCode(@Nullable String airportCode) {
        this.airportCode = airportCode;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Nullable
    public Integer getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(@Nullable Integer waitTime) {
        this.waitTime = waitTime;
    }

    public boolean isPriceSupported() {
        // A null field reads as false. The setter always stores a non-null value.
        return isPriceSupported != null ? isPriceSupported : false;
    }

    public void setPriceSupported(boolean priceSupported) {
        isPriceSupported = priceSupported;
    }

    //extra Getter And Setter
    public LatLng getLatLng() {
        // Builds a new LatLng on each call from the current latitude and longitude.
        return new LatLng(getLatitude(), getLongitude());
    }

    /**
     * latLng must not be null. Both coordinates are replaced together.
     */
    public void setLatLng(LatLng latLng) {
        this.longitude = latLng.longitude;
        this.latitude = latLng.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Nullable
    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(@Nullable String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    @Nullable
    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Asks for the zone at this address's coordinates at the current time and applies the answer
     * only inside the callback. Every failure path sets timeZoneId to "" and leaves timeZone as it
     * was.
     */
    public void makeTimeZoneRequest() {
        final Date d = new Date();
        // Without a connection nothing is sent, and both time zone fields keep their old values.
        if (!NetworkChangeListenerBroadcast.haveConnection)
            return;

        // the API key is kept out of the logged URL
        String googleApiUrlWithoutKey = "https://maps.googleapis.com/maps/api/timezone/json?location=" + getLatitude() + "," + getLongitude() + "&timestamp=" + ((d.getTime() / 1000));
        // The URL above gives the timestamp in seconds: a d.getTime() of 5,000,123 ms becomes
        // 5000. The key is read from a string resource through Constatns.LAST_CONTEXT, which must
        // already be set when this runs.
        String googleApiUrlStr = googleApiUrlWithoutKey + "&key=" + Constatns.LAST_CONTEXT.getString(R.string.google_places_server_key);
        // "An_" plus the current milliseconds ties together the call, error and response log
        // entries of this request. Two requests started in the same millisecond would share the
        // id.
        final String requestUniqueId = "An_" + Calendar.getInstance().getTimeInMillis();
        GlobalFunctionManager.writeToLogFile(Constatns.LAST_CONTEXT, requestUniqueId, googleApiUrlWithoutKey, GlobalFunctionManager.logFileType.call, "makeTimeZoneRequest");
        // Results are applied only inside this callback, so the fields change when it runs.
        new ServerRequest().jsonRequest(requestUniqueId, 10000, googleApiUrlStr, new JSONObject(), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                GlobalFunctionManager.writeToLogFile(Constatns.LAST_CONTEXT, requestUniqueId, e.toString(), GlobalFunctionManager.logFileType.error, "makeTimeZoneRequest");
                // timeZone is not cleared, so an earlier value survives a failed request.
                setTimeZoneId("");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // On this path the body is never read, so it is closed here. On the success
                    // path, OkHttp's string() reads the body and closes it.
                    if (response.body() != null) response.body().close();
                    GlobalFunctionManager.writeToLogFile(Constatns.LAST_CONTEXT, requestUniqueId, "error", GlobalFunctionManager.logFileType.error, "makeTimeZoneRequest");
                    setTimeZoneId("");
                } else {

                    JSONObject jsonObject = null;
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        try {
                            // Any read or parse error is swallowed here and then handled as the
                            // null case below.
                            jsonObject = new JSONObject(responseBody.string());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (jsonObject == null) {
                        GlobalFunctionManager.writeToLogFile(Constatns.LAST_CONTEXT, requestUniqueId, "error", GlobalFunctionManager.logFileType.error, "makeTimeZoneRequest");
                        setTimeZoneId("");
                    } else {
                        GlobalFunctionManager.writeToLogFile(Constatns.LAST_CONTEXT, requestUniqueId, jsonObject.toString(), GlobalFunctionManager.logFileType.response, "makeTimeZoneRequest");
                        TimeZoneJsonParser timeZoneJsonParser = new TimeZoneJsonParser(jsonObject);
                        // TimeZone.getTimeZone returns GMT for an id it does not know, so an
                        // unexpected id still yields a zone, while timeZoneId keeps the raw
                        // string.
                        timeZone = TimeZone.getTimeZone(timeZoneJsonParser.getTimeZoneID());
                        setTimeZoneId(timeZoneJsonParser.getTimeZoneID());
                    }
                }
            }
        });
    }

    /**
     * Builds a new Airport from the airport code, the description as its name and the coordinates.
     * It does not look at the airport flag returned by isAirport.
     */
    public Airport getAirport() {
        Airport airport = new Airport();
        airport.setAirportCode(getAirportCode());
        airport.setAirportName(getAddressDescription());
        airport.setLatitude(getLatitude());
        airport.setLongitude(getLongitude());
        return airport;
    }

    public String getSublocality() {
        return sublocality != null ? sublocality : "";
    }

    public void setSublocality(@Nullable String sublocality) {
        this.sublocality = sublocality;
    }

    @Nullable
    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(@Nullable String metaData) {
        this.metaData = metaData;
    }

    public boolean isAddrVerifyRequired() {
        return addrVerifyRequired;
    }

    public void setAddrVerifyRequired(boolean addrVerifyRequired) {
        this.addrVerifyRequired = addrVerifyRequired;
    }

    public String getAddressName() {
        return addressName != null ? addressName : "";
    }

    public void setAddressName(@Nullable String addressName) {
        this.addressName = addressName;
    }

    public boolean canMakeReversGeocodeCall() {
        // True only when the street name is empty (null counts as empty) and the types list lacks
        // at least one of country, locality, political and postal_code. Example: types {country,
        // locality, political} with no street gives true. Adding postal_code gives false, and any
        // non-empty street name also gives false.
        return ((!(getTypesArrayList().contains(AddressComponents.AddressComponentType.country) && getTypesArrayList().contains(AddressComponents.AddressComponentType.locality) && getTypesArrayList().contains(AddressComponents.AddressComponentType.political) && getTypesArrayList().contains(AddressComponents.AddressComponentType.postal_code))) && getStreetName().isEmpty());
    }

    public ArrayList<AddressComponents.AddressComponentType> getTypesArrayList() {
        // A null field yields a new empty list, so anything added to the returned list in that
        // case is not kept.
        return typesArrayList != null ? typesArrayList : new ArrayList<AddressComponents.AddressComponentType>();
    }

    public void setTypesArrayList(ArrayList<AddressComponents.AddressComponentType> typesArrayList) {
        // Stores the caller's list itself, so later changes to that list show up here.
        this.typesArrayList = typesArrayList;
    }

    //endregion
}
