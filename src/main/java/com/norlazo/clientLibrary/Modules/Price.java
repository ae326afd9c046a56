/*
 * Describes one priced car-class option: availability, cash rules, a Fare, driver-gender choices,
 * capacity limits, a picture link, a selected flag, and two nested arrays of payment types and tip
 * options. The JSON constructor reads each scalar with a false, 0 or null fallback and builds the
 * Fare from the "custFare" object. It then builds one PriceFopType and one TipOption per array
 * element. Getters and setters store and return fields and arrays as they are.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;
import com.norlazo.clientLibrary.Modules.TripObjects.Fare;

import org.json.JSONArray;
import org.json.JSONObject;

public class Price extends BaseObject
{
    private boolean available;
    private double carCashAvailable;
    @Nullable
	private String carClassDesc;
    @Nullable
    private String carClassID;
    private boolean cashAllowed;
    private boolean cashHide;
    @Nullable
    private Fare fare;
    private boolean driverGenderAvailableAny;
    private boolean driverGenderAvailableFemale;
    private boolean driverGenderAvailableMale;
    private int maxLuggage;
    private int maxPassengers;
    private int maxWeelchairs;
    @Nullable
    private String pictureUrl;
    /**
     * Stays null, not empty, when "tipOptions" is absent; priceFopTypes behaves the same for
     * "priceFopTypes". Callers must check both arrays for null.
     */
    @Nullable
    private TipOption tipOptions[] = null;
    @Nullable
    private PriceFopType priceFopTypes[];
    private boolean selected;

    public Price()
    {

    }

    public Price(JSONObject jsonObject)
    {
        this();

        if (jsonObject != null)
        {
            this.available = jsonObject.optBoolean("available", false);
            // A missing or non-numeric "carCashAvailable" yields 0.0.
            this.carCashAvailable = jsonObject.optDouble("carCashAvailable", 0.00d);
            this.carClassDesc = jsonObject.optString("carClassDesc", null);
            this.carClassID = jsonObject.optString("carClassID", null);
            this.cashAllowed = jsonObject.optBoolean("cashAllowed", false);
            this.cashHide = jsonObject.optBoolean("cashHide", false);

            // A Fare is created even when "custFare" is absent, with null passed in. After this
            // constructor the fare field is therefore non-null, while the no-arg constructor
            // leaves it null.
            this.fare = new Fare(jsonObject.optJSONObject("custFare"));

            this.driverGenderAvailableAny = jsonObject.optBoolean("driverGenderAvailableAny", false);
            this.driverGenderAvailableFemale = jsonObject.optBoolean("driverGenderAvailableFemale", false);
            this.driverGenderAvailableMale = jsonObject.optBoolean("driverGenderAvailableMale", false);

            // Capacity limits default to 0 when a key is missing. The key "maxWeelchairs" is read
            // with exactly this spelling.
            this.maxLuggage = jsonObject.optInt("maxLuggage", 0);
            this.maxPassengers = jsonObject.optInt("maxPassengers", 0);
            this.maxWeelchairs = jsonObject.optInt("maxWeelchairs", 0);

            this.pictureUrl = jsonObject.optString("pictureUrl", null);
            this.selected = jsonObject.optBoolean("selected", false);

            JSONArray jsonArray = jsonObject.optJSONArray("priceFopTypes");

            if (jsonArray != null)
            {
                // There is one slot per JSON element; an element that is not an object reaches
                // PriceFopType as null.
                this.priceFopTypes = new PriceFopType[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    this.priceFopTypes[i] = new PriceFopType(jsonArray.optJSONObject(i));

                }
            }

            // Reuses the local jsonArray. The priceFopTypes array built above already holds its
            // own entries, so reassigning the local does not affect it.
            jsonArray = jsonObject.optJSONArray("tipOptions");

            if (jsonArray != null)
            {
                this.tipOptions = new TipOption[jsonArray.length()];

                // Bounded by tipOptions.length, which was just set to jsonArray.length(), so this
                // loop runs the same number of times as the one above.
                for (int i = 0; i < this.tipOptions.length; i++)
                {
                    this.tipOptions[i] = new TipOption(jsonArray.optJSONObject(i));

                }
            }

        }
    }
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public double getCarCashAvailable() {
        return carCashAvailable;
    }

    public void setCarCashAvailable(double carCashAvailable) {
        this.carCashAvailable = carCashAvailable;
    }

    @Nullable
    public String getCarClassDesc() {
        return carClassDesc;
    }

    public void setCarClassDesc(@Nullable String carClassDesc) {
        this.carClassDesc = carClassDesc;
    }

    @Nullable
    public String getCarClassID() {
        return carClassID;
    }

    public void setCarClassID(@Nullable String carClassID) {
        this.carClassID = carClassID;
    }

    public boolean isCashAllowed() {
        return cashAllowed;
    }

    public void setCashAllowed(boolean cashAllowed) {
        this.cashAllowed = cashAllowed;
    }

    public boolean isCashHide() {
        return cashHide;
    }

    public void setCashHide(boolean cashHide) {
        this.cashHide = cashHide;
    }

    @Nullable
    public Fare getFare() {
        return fare;
    }

    public void setFare(@Nullable Fare fare) {
        this.fare = fare;
    }

    public boolean isDriverGenderAvailableAny() {
        return driverGenderAvailableAny;
    }

    public void setDriverGenderAvailableAny(boolean driverGenderAvailableAny) {
        this.driverGenderAvailableAny = driverGenderAvailableAny;
    }

    public boolean isDriverGenderAvailableFemale() {
        return driverGenderAvailableFemale;
    }

    public void setDriverGenderAvailableFemale(boolean driverGenderAvailableFemale) {
        this.driverGenderAvailableFemale = driverGenderAvailableFemale;
    }

    public boolean isDriverGenderAvailableMale() {
        return driverGenderAvailableMale;
    }

    public void setDriverGenderAvailableMale(boolean driverGenderAvailableMale) {
        this.driverGenderAvailableMale = driverGenderAvailableMale;
    }

    public int getMaxLuggage() {
        return maxLuggage;
    }

    public void setMaxLuggage(int maxLuggage) {
        this.maxLuggage = maxLuggage;
    }

    public int getMaxPassengers() {
        return maxPassengers;
    }

    public void setMaxPassengers(int maxPassengers) {
        this.maxPassengers = maxPassengers;
    }

    public int getMaxWeelchairs() {
        return maxWeelchairs;
    }

    public void setMaxWeelchairs(int maxWeelchairs) {
        this.maxWeelchairs = maxWeelchairs;
    }

    @Nullable
    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(@Nullable String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * Returns the stored array without copying; it may be null.
     */
    public TipOption[] getTipOptions() {
        return tipOptions;
    }

    public void setTipOptions(@Nullable TipOption[] tipOptions) {
        this.tipOptions = tipOptions;
    }

    public PriceFopType[] getPriceFopTypes() {
        return priceFopTypes;
    }

    public void setPriceFopTypes(@Nullable PriceFopType[] priceFopTypes) {
        this.priceFopTypes = priceFopTypes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
