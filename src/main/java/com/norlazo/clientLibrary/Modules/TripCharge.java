/*
 * Holds the data for charging a trip: fare, form of payment, tip choices with a default, available
 * car cash, prepay types and flags. The JSON constructor fills every field from a payload,
 * defaulting numbers to 0 and leaving arrays null when their keys are absent. The no-arg
 * constructor leaves the nullable fields null, and the car cash getter maps that null to 0.0.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;
import com.norlazo.clientLibrary.Modules.TripObjects.Fare;
import com.norlazo.clientLibrary.Modules.TripObjects.Fop;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripCharge extends BaseObject {

    @Nullable
    private Double carCashAvailable = null;
    private boolean charge;
    @Nullable
    private String chargeType = null;
    @Nullable
    private Fare fare = null;
    @Nullable
    private Fop fop = null;
    @Nullable
    private Integer tipOptionDefaultSeq = null;
    @Nullable
    private TipOption[] tipOptions = null;
    private int tripId;
    private boolean useCarCash;
    @Nullable
    private String[] prepayTypes = null;

    public TripCharge() {
    }

    public TripCharge(JSONObject obj) {
        this();
        if (obj != null) {
            // After a parse this is never null: a missing or non-numeric value becomes 0.0.
            carCashAvailable = obj.optDouble("carCashAvailable", 0.0);
            charge = obj.optBoolean("charge", false);
            chargeType = obj.optString("chargeType", null);
            // fare and fop are always constructed here, and they receive null when their keys are
            // absent.
            fare = new Fare(obj.optJSONObject("fare"));
            fop = new Fop(obj.optJSONObject("fop"));
            // A missing key gives 0, not null, so null appears only on an object built without a
            // payload.
            tipOptionDefaultSeq = obj.optInt("tipOptionDefaultSeq", 0);

            JSONArray array = obj.optJSONArray("tipOptions");
            if (array != null) {
                tipOptions = new TipOption[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject yields null for non-object entries, and each such entry
                    // becomes a TipOption built from null.
                    tipOptions[i] = new TipOption(array.optJSONObject(i));
                }
            }

            tripId = obj.optInt("tripId", 0);
            useCarCash = obj.optBoolean("useCarCash", false);

            // The same local array variable is reused for the second list.
            array = obj.optJSONArray("prepayTypes");
            if (array != null) {
                prepayTypes = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    // Entries are expected to be JSON strings; a number or object entry makes the
                    // cast throw ClassCastException and ends the constructor.
                    prepayTypes[i] = (String) array.opt(i);
                }
            }
        }
    }

    /**
     * Returns a primitive, turning an unset value into 0.0 so callers need no null check.
     */
    public double getCarCashAvailable() {
        return carCashAvailable != null ? carCashAvailable : 0.0;
    }

    public void setCarCashAvailable(@Nullable Double carCashAvailable) {
        this.carCashAvailable = carCashAvailable;
    }

    public boolean isCharge() {
        return charge;
    }

    public void setCharge(boolean charge) {
        this.charge = charge;
    }

    @Nullable
    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(@Nullable String chargeType) {
        this.chargeType = chargeType;
    }

    @Nullable
    public Fare getFare() {
        return fare;
    }

    public void setFare(@Nullable Fare fare) {
        this.fare = fare;
    }

    @Nullable
    public Fop getFop() {
        return fop;
    }

    public void setFop(@Nullable Fop fop) {
        this.fop = fop;
    }

    @Nullable
    public Integer getTipOptionDefaultSeq() {
        return tipOptionDefaultSeq;
    }

    public void setTipOptionDefaultSeq(@Nullable Integer tipOptionDefaultSeq) {
        this.tipOptionDefaultSeq = tipOptionDefaultSeq;
    }

    public TipOption[] getTipOptions() {
        return tipOptions;
    }

    public void setTipOptions(@Nullable TipOption[] tipOptions) {
        this.tipOptions = tipOptions;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Integer getTripId() {
        return tripId;
    }

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public boolean isUseCarCash() {
        return useCarCash;
    }

    public void setUseCarCash(boolean useCarCash) {
        this.useCarCash = useCarCash;
    }

    public String[] getPrepayTypes() {
        return prepayTypes;
    }

    public void setPrepayTypes(@Nullable String[] prepayTypes) {
        this.prepayTypes = prepayTypes;
    }
}
