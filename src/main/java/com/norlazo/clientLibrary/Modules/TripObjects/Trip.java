/*
 * Holds one trip record for the client library. The JSONObject constructor fills it by reading a
 * server JSON object field by field, and it is then read or changed through plain getters and
 * setters. Nested parts such as the addresses, customer, car, driver rating, fare, payment and
 * recent trip each get their own sub-object to parse. Scalar flags and strings fall back to false,
 * 0 or "" when a key is missing. The two message getters read from a display-text map filled from
 * the "displayTextList" array, so they depend on the JSON constructor having run.
 */
package com.norlazo.clientLibrary.Modules.TripObjects;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;
import com.norlazo.clientLibrary.Modules.Account;
import com.norlazo.clientLibrary.Modules.Addr;
import com.norlazo.clientLibrary.Modules.Car;
import com.norlazo.clientLibrary.Modules.DisplayTextParser;
import com.norlazo.clientLibrary.Modules.DisplayTextParser.DisplayTextId;
import com.norlazo.clientLibrary.Modules.Driver;
import com.norlazo.clientLibrary.Modules.DriverRating;
import com.norlazo.clientLibrary.Modules.RecentTrip;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Trip extends BaseObject {
    /**
     * Stays null unless the JSON holds an object under "account", so callers must check it before
     * use.
     */
    @Nullable
    private Account account = null;
    private Addr addrDo;
    private Addr addrPu;
    private boolean asap = false;
    private String cancelReason = "";
    /**
     * Only the JSON constructor assigns this map; the no-argument constructor leaves it null.
     */
    private HashMap<DisplayTextId, String> displayTextsMap;
    private boolean canceled;
    private boolean completed;
    private boolean custArrived = false;
    private Cust cust = new Cust();
    private Car car = new Car();
    @Nullable
    private Driver driver;
    private DriverRating driverRating = new DriverRating();
    private Fare fare = new Fare();
    private Fop fop = new Fop();
    private int luggQty;
    private int passQty = 0;
    private boolean prepaid = false;
    private RecentTrip recentTrip = new RecentTrip();
    private String requestedDriverGender = "";
    private String serviceType = "";
    @Nullable
    private String tripDate;
    private int tripId = 0;
    /**
     * Starts as an empty array, so callers can iterate it without a null check when the JSON has
     * no "tripOptions" array.
     */
    private String[] tripOptions = {};
    private String tripStatus = "";
    @Nullable
    private String tripTime;
    private boolean useCarCash = false;
    private boolean custFirstTrip = false;
    private boolean puInstructions = false;
    private boolean showExtraCharge = false;
    private boolean showPrepay = false;
    private boolean verifyTerminal = false;

    public Trip() {
    }

    /**
     * Fills the fields from the given object using opt* lookups, so missing keys never throw. A
     * null argument leaves every field initializer in place except displayTextsMap.
     */
    public Trip(JSONObject jsonObject) {
        this();
        // Set before the null check, so the map holds whatever DisplayTextParser returns for no
        // input even when jsonObject is null. It is reassigned from the real array further down.
        displayTextsMap = DisplayTextParser.parseDisplayTextArray(null);
        if (jsonObject != null) {
            // Built only when the key holds a JSON object, so account stays null otherwise instead
            // of wrapping a null object.
            if (jsonObject.optJSONObject("account") != null) {
                account = new Account(jsonObject.optJSONObject("account"));
            }
            displayTextsMap = DisplayTextParser.parseDisplayTextArray(jsonObject.optJSONArray("displayTextList"));
            // Unlike account and driver, these nested types are constructed even when
            // optJSONObject returns null, so their constructors receive null for a missing key.
            addrDo = new Addr(jsonObject.optJSONObject("addrDo"));
            addrPu = new Addr(jsonObject.optJSONObject("addrPu"));
            asap = jsonObject.optBoolean("asap", false);
            cancelReason = jsonObject.optString("cancelReason", "");
            canceled = jsonObject.optBoolean("canceled", false);
            completed = jsonObject.optBoolean("completed", false);
            custArrived = jsonObject.optBoolean("custArrived", false);
            cust = new Cust(jsonObject.optJSONObject("cust"));
            car = new Car(jsonObject.optJSONObject("car"));
            // Driver is handled like account: it is left null when no driver object is present,
            // which the @Nullable on getDriver signals to callers.
            if (jsonObject.optJSONObject("driver") != null) {
                driver = new Driver(jsonObject.optJSONObject("driver"));
            }
            driverRating = new DriverRating(jsonObject.optJSONObject("driverRating"));
            fare = new Fare(jsonObject.optJSONObject("fare"));
            // The lookup key is "Fop" with a capital F, and JSONObject matches keys
            // case-sensitively.
            fop = new Fop(jsonObject.optJSONObject("Fop"));
            luggQty = jsonObject.optInt("luggQty", 0);
            passQty = jsonObject.optInt("passQty", 0);
            prepaid = jsonObject.optBoolean("prepaid", false);
            recentTrip = new RecentTrip(jsonObject.optJSONObject("recentTrip"));
            requestedDriverGender = jsonObject.optString("requestedDriverGender", "");
            serviceType = jsonObject.optString("serviceType", "");
            // The null fallback keeps a missing date distinct from an empty string; tripTime below
            // is read the same way.
            tripDate = jsonObject.optString("tripDate", null);
            tripId = jsonObject.optInt("tripId", 0);
            // A missing or non-array "tripOptions" value leaves the empty default array untouched.
            JSONArray tempArray = jsonObject.optJSONArray("tripOptions");
            if (tempArray != null) {
                String[] returningValue = new String[tempArray.length()];
                // optString converts each element to text, so ["wifi", 2] becomes {"wifi", "2"}.
                for (int i = 0; i < tempArray.length(); i++) {
                    returningValue[i] = tempArray.optString(i);
                }
                tripOptions = returningValue;
            }
            tripStatus = jsonObject.optString("tripStatus", "");
            tripTime = jsonObject.optString("tripTime", null);
            useCarCash = jsonObject.optBoolean("useCarCash", false);
            custFirstTrip = jsonObject.optBoolean("custFirstTrip", false);
            puInstructions = jsonObject.optBoolean("puInstructions", false);
            showExtraCharge = jsonObject.optBoolean("showExtraCharge", false);
            showPrepay = jsonObject.optBoolean("showPrepay", false);
            verifyTerminal = jsonObject.optBoolean("verifyTerminal", false);
        }
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    public void setAccount(@Nullable Account account) {
        this.account = account;
    }

    public Addr getAddrDo() {
        return addrDo;
    }

    public void setAddrDo(Addr addrDo) {
        this.addrDo = addrDo;
    }

    public Addr getAddrPu() {
        return addrPu;
    }

    public void setAddrPu(Addr addrPu) {
        this.addrPu = addrPu;
    }

    public boolean isAsap() {
        return asap;
    }

    public void setAsap(boolean asap) {
        this.asap = asap;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    /**
     * Looks up CAR_LOCATION_MESSAGE in the parsed display texts. HashMap.get returns null when the
     * server sent no entry with that id.
     */
    public String getCarLocationMessage() {
        return displayTextsMap.get(DisplayTextId.CAR_LOCATION_MESSAGE);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCustArrived() {
        return custArrived;
    }

    public void setCustArrived(boolean custArrived) {
        this.custArrived = custArrived;
    }

    public Cust getCust() {
        return cust;
    }

    public void setCust(Cust cust) {
        this.cust = cust;
    }

    public Car getCar() {
        return car;
    }

    public void setCar(Car car) {
        this.car = car;
    }

    @Nullable
    public Driver getDriver() {
        return driver;
    }

    public void setDriver(@Nullable Driver driver) {
        this.driver = driver;
    }

    public DriverRating getDriverRating() {
        return driverRating;
    }

    public void setDriverRating(DriverRating driverRating) {
        this.driverRating = driverRating;
    }

    public Fare getFare() {
        return fare;
    }

    public void setFare(Fare fare) {
        this.fare = fare;
    }

    public Fop getFop() {
        return fop;
    }

    public void setFop(Fop fop) {
        this.fop = fop;
    }

    /**
     * Same lookup as getCarLocationMessage, but for ITINERARY_MESSAGE.
     */
    public String getItineraryMessage() {
        return displayTextsMap.get(DisplayTextId.ITINERARY_MESSAGE);
    }

    public int getLuggQty() {
        return luggQty;
    }

    public void setLuggQty(int luggQty) {
        this.luggQty = luggQty;
    }

    public int getPassQty() {
        return passQty;
    }

    public void setPassQty(int passQty) {
        this.passQty = passQty;
    }

    public boolean isPrepaid() {
        return prepaid;
    }

    public void setPrepaid(boolean prepaid) {
        this.prepaid = prepaid;
    }

    public RecentTrip getRecentTrip() {
        return recentTrip;
    }

    public void setRecentTrip(RecentTrip recentTrip) {
        this.recentTrip = recentTrip;
    }

    public String getRequestedDriverGender() {
        return requestedDriverGender;
    }

    public void setRequestedDriverGender(String requestedDriverGender) {
        this.requestedDriverGender = requestedDriverGender;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    @Nullable
    public String getTripDate() {
        return tripDate;
    }

    public void setTripDate(@Nullable String tripDate) {
        this.tripDate = tripDate;
    }

    /**
     * Boxes the int field, so the result is never null even though the Integer type allows it.
     */
    public Integer getTripId() {
        return tripId;
    }

    /**
     * Unboxes into the int field, so passing null throws NullPointerException. A plain int
     * argument selects the int overload further down instead.
     */
    public void setTripId(Integer tripId) {
        this.tripId = tripId;
    }

    public String[] getTripOptions() {
        return tripOptions;
    }

    public void setTripOptions(String[] tripOptions) {
        this.tripOptions = tripOptions;
    }

    public String getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(String tripStatus) {
        this.tripStatus = tripStatus;
    }

    @Nullable
    public String getTripTime() {
        return tripTime;
    }

    public void setTripTime(@Nullable String tripTime) {
        this.tripTime = tripTime;
    }

    public boolean isUseCarCash() {
        return useCarCash;
    }

    public void setUseCarCash(boolean useCarCash) {
        this.useCarCash = useCarCash;
    }

    public boolean isCustFirstTrip() {
        return custFirstTrip;
    }

    public void setCustFirstTrip(boolean custFirstTrip) {
        this.custFirstTrip = custFirstTrip;
    }

    public boolean isPuInstructions() {
        return puInstructions;
    }

    public void setPuInstructions(boolean puInstructions) {
        this.puInstructions = puInstructions;
    }

    public boolean isShowExtraCharge() {
        return showExtraCharge;
    }

    public void setShowExtraCharge(boolean showExtraCharge) {
        this.showExtraCharge = showExtraCharge;
    }

    public boolean isShowPrepay() {
        return showPrepay;
    }

    public void setShowPrepay(boolean showPrepay) {
        this.showPrepay = showPrepay;
    }

    /**
     * Overload of setTripId(Integer) for primitive arguments; both write the same field.
     */
    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public boolean isVerifyTerminal() {
        return verifyTerminal;
    }

    public void setVerifyTerminal(boolean verifyTerminal) {
        this.verifyTerminal = verifyTerminal;
    }
}
