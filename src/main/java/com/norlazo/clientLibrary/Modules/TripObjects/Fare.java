/*
 * Holds a trip's price breakdown as plain number, text and flag fields. Values come either from
 * setters or from a JSON object whose keys match the field names. Several charges are kept as an
 * amount, a percentage and an override flag side by side. Nothing in the class derives one of
 * these from another or recomputes total from the parts, so each value is whatever the JSON or the
 * last setter supplied. A display-text map parsed from the JSON array displayTextList feeds the
 * getters that return description strings.
 */
package com.norlazo.clientLibrary.Modules.TripObjects;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;
import com.norlazo.clientLibrary.JSONParsers.CarmelRequestStrategy;
import com.norlazo.clientLibrary.Modules.DisplayTextParser;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Every number field starts at 0 and every flag at false until the JSON constructor or a setter
 * changes it. gratuityPct is the one exception and starts at 0.20. carCashAvailable is the one
 * amount that can be absent (null) rather than 0.
 */
public class Fare extends BaseObject{

    private double airportFee;
    private double cancelFee;
    private String cancelFeeDescription;
    private double carCashAmt;
    private String carCashDescription;
    /**
     * Boxed so that "not sent" (null) stays distinct from an actual 0. getCarCashAvailable still
     * reports null as 0 to callers.
     */
    @Nullable
    private Double carCashAvailable = null;
    private double congestionFee;
    private double commission;
    private boolean commissionOverride;
    private double commissionPct;
    private double couponAmt;
    private String couponCode;
    private String couponVerificationCode;
    private double discount;
    private boolean discountOverride;
    private double discountPct;
    private double fare;
    private boolean fareOverride;
    private double fees;
    private double fuel;
    private boolean fuelOverride;
    private double fuelPct;
    private double gratuity;
    private boolean gratuityOverride;
    /**
     * Boxed and preset to 0.20, the same value the JSON constructor falls back to, so a Fare built
     * either way without a gratuity percentage reports 0.20. The setter accepts null, and the
     * getter returns it unchanged.
     */
    private Double gratuityPct = 0.20;
    private double hourlyRate;
    private double jobHourQty;
    private double misc;
    private String miscDescription;
    private double nysFund;
    private boolean nysFundOverride;
    private double nysFundPct;
    private double other;
    private String otherDescription;
    private double parking;
    private double processingFee;
    private boolean processingFeeOverride;
    private double processingFeePct;
    private double stops;
    private double tax;
    private boolean taxExampt;
    private boolean taxOverride;
    private double taxPct;
    /**
     * Read from its own JSON key and kept apart from fare and total; none of the three is computed
     * from the others here.
     */
    private double fareForDisplay;
    private double tolls;
    private double total;
    private double voucherCharge;
    private double waitTime;
    private int waitTimeFreeMinutes;
    private double waitTimeHourlyRate;
    private int waitTimeMinutes;

    /**
     * Maps display-text ids to strings. The no-arg constructor never assigns it, so after plain
     * construction it is null and every description getter returns "".
     */
    @CarmelRequestStrategy.SkipSerialization
    @Nullable
    private HashMap<DisplayTextParser.DisplayTextId, String> displayTextsMap;

    /**
     * Sets each String field to "" so the text and coupon getters return "" rather than null until
     * a setter stores null. Number and flag fields keep Java's defaults of 0 and false.
     */
    public Fare() {
        cancelFeeDescription = "";
        carCashDescription = "";
        couponCode = "";
        couponVerificationCode = "";
        miscDescription = "";
        otherDescription = "";
    }

    /**
     * Chains to the no-arg constructor first, so the string fields start empty and stay empty when
     * json is null. Each key is read with an opt call and a fallback, so a missing or
     * unconvertible value yields 0, false, "" or 0.20 instead of an exception. carCashAvailable is
     * the only field read with a throwing call.
     */
    public Fare(JSONObject json) {
        this();
        // Assigned before the null check, so even a null json leaves the map as whatever the
        // parser builds from a null array.
        displayTextsMap = DisplayTextParser.parseDisplayTextArray(null);
        if (json != null) {
            // Replaces that first map with texts from displayTextList. optJSONArray gives null
            // when the key is missing or is not an array, so that case gets the same parser
            // treatment as the line above.
            displayTextsMap = DisplayTextParser.parseDisplayTextArray(json.optJSONArray("displayTextList"));
            fareForDisplay = json.optDouble("fareForDisplay",
                    0);
            congestionFee = json.optDouble("congestionFee",
                    0);
            airportFee = json.optDouble("airportFee",
                    0);
            cancelFee = json.optDouble("cancelFee",
                    0);
            cancelFeeDescription = json.optString("cancelFeeDescription",
                    "");
            carCashAmt = json.optDouble("carCashAmt",
                    0);
            // Uses getDouble so that a missing or non-numeric key throws and leaves
            // carCashAvailable null, keeping "absent" distinct from 0. For example, JSON without
            // the key gives null here and 0 from getCarCashAvailable, while a value of 0 in the
            // JSON stores 0.0. The exception is only printed, and parsing continues with the next
            // key.
            try {
                carCashAvailable = json.getDouble("carCashAvailable");
            }catch (Exception ex){
                ex.printStackTrace();
            }
            carCashDescription = json.optString("carCashDescription",
                    "");
            commission = json.optDouble("commission",
                    0);
            commissionOverride = json.optBoolean("commissionOverride",
                    false);
            commissionPct = json.optDouble("commissionPct",
                    0);
            couponAmt = json.optDouble("couponAmt",
                    0);
            couponCode = json.optString("couponCode",
                    "");
            couponVerificationCode = json.optString("couponVerificationCode",
                    "");

            discount = json.optDouble("discount",
                    0);
            discountOverride = json.optBoolean("discountOverride",
                    false);
            discountPct = json.optDouble("discountPct",
                    0);
            fare = json.optDouble("fare",
                    0);
            fareOverride = json.optBoolean("fareOverride",
                    false);
            fees = json.optDouble("fees",
                    0);
            fuel = json.optDouble("fuel",
                    0);
            fuelOverride = json.optBoolean("fuelOverride",
                    false);
            fuelPct = json.optDouble("fuelPct",
                    0);
            gratuity = json.optDouble("gratuity",
                    0);
            gratuityOverride = json.optBoolean("gratuityOverride",
                    false);
            // The fallback matches the field's initial 0.20, so a JSON object without gratuityPct
            // does not reset it to 0. A numeric string such as "0.15" is coerced to 0.15 by
            // optDouble.
            gratuityPct = json.optDouble("gratuityPct",
                    0.20);
            hourlyRate = json.optDouble("hourlyRate",
                    0);
            jobHourQty = json.optDouble("jobHourQty",
                    0);
            misc = json.optDouble("misc",
                    0);
            miscDescription = json.optString("miscDescription",
                    "");
            nysFund = json.optDouble("nysFund",
                    0);
            nysFundOverride = json.optBoolean("nysFundOverride",
                    false);
            nysFundPct = json.optDouble("nysFundPct",
                    0);
            other = json.optDouble("other",
                    0);
            otherDescription = json.optString("otherDescription",
                    "");
            parking = json.optDouble("parking",
                    0);
            processingFee = json.optDouble("processingFee",
                    0);
            processingFeeOverride = json.optBoolean("processingFeeOverride",
                    false);
            processingFeePct = json.optDouble("processingFeePct",
                    0);
            stops = json.optDouble("stops",
                    0);
            tax = json.optDouble("tax",
                    0);
            taxExampt = json.optBoolean("taxExampt",
                    false);
            taxOverride = json.optBoolean("taxOverride",
                    false);
            taxPct = json.optDouble("taxPct",
                    0);
            tolls = json.optDouble("tolls",
                    0);
            total = json.optDouble("total",
                    0);
            voucherCharge = json.optDouble("voucherCharge",
                    0);
            waitTime = json.optDouble("waitTime",
                    0);
            // optInt truncates a fractional number, so 12.7 is stored as 12. A missing key gives
            // 0, as it does for waitTimeMinutes below.
            waitTimeFreeMinutes = json.optInt("waitTimeFreeMinutes",
                    0);
            waitTimeHourlyRate = json.optDouble("waitTimeHourlyRate",
                    0);
            waitTimeMinutes = json.optInt("waitTimeMinutes",
                    0);

        }
    }

    public double getAirportFee() {
        return airportFee;
    }

    public void setAirportFee(double airportFee) {
        this.airportFee = airportFee;
    }

    /**
     * Looks up FARE_ALL_INCLUSIVE_DESC. The result is "" only when the map itself is null; a map
     * without that id makes HashMap.get return null.
     */
    public String getAllInclusiveFareDesc() {
        return (displayTextsMap != null) ?
                displayTextsMap.get(DisplayTextParser.DisplayTextId.FARE_ALL_INCLUSIVE_DESC) :
                "";
    }

    /**
     * Same lookup rule as getAllInclusiveFareDesc, using FARE_BASIC_DESC: "" for a null map, null
     * for a missing id.
     */
    public String getBasicFareDesc() {
        return (displayTextsMap != null) ?
                displayTextsMap.get(DisplayTextParser.DisplayTextId.FARE_BASIC_DESC) : "";
    }

    public double getCancelFee() {
        return cancelFee;
    }

    public void setCancelFee(double cancelFee) {
        this.cancelFee = cancelFee;
    }

    public String getCancelFeeDescription() {
        return cancelFeeDescription;
    }

    public void setCancelFeeDescription(String cancelFeeDescription) {
        this.cancelFeeDescription = cancelFeeDescription;
    }

    public double getCarCashAmt() {
        return carCashAmt;
    }

    public void setCarCashAmt(double carCashAmt) {
        this.carCashAmt = carCashAmt;
    }

    public String getCarCashDescription() {
        return carCashDescription;
    }

    public void setCarCashDescription(String carCashDescription) {
        this.carCashDescription = carCashDescription;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public boolean isCommissionOverride() {
        return commissionOverride;
    }

    public void setCommissionOverride(boolean commissionOverride) {
        this.commissionOverride = commissionOverride;
    }

    public double getCommissionPct() {
        return commissionPct;
    }

    public void setCommissionPct(double commissionPct) {
        this.commissionPct = commissionPct;
    }

    public double getCouponAmt() {
        return couponAmt;
    }

    public void setCouponAmt(double couponAmt) {
        this.couponAmt = couponAmt;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCouponVerificationCode() {
        return couponVerificationCode;
    }

    public void setCouponVerificationCode(String couponVerificationCode) {
        this.couponVerificationCode = couponVerificationCode;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public boolean isDiscountOverride() {
        return discountOverride;
    }

    public void setDiscountOverride(boolean discountOverride) {
        this.discountOverride = discountOverride;
    }

    public double getDiscountPct() {
        return discountPct;
    }

    public void setDiscountPct(double discountPct) {
        this.discountPct = discountPct;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public boolean isFareOverride() {
        return fareOverride;
    }

    public void setFareOverride(boolean fareOverride) {
        this.fareOverride = fareOverride;
    }

    public double getFees() {
        return fees;
    }

    public void setFees(double fees) {
        this.fees = fees;
    }

    public double getFuel() {
        return fuel;
    }

    public void setFuel(double fuel) {
        this.fuel = fuel;
    }

    public boolean isFuelOverride() {
        return fuelOverride;
    }

    public void setFuelOverride(boolean fuelOverride) {
        this.fuelOverride = fuelOverride;
    }

    public double getFuelPct() {
        return fuelPct;
    }

    public void setFuelPct(double fuelPct) {
        this.fuelPct = fuelPct;
    }

    public double getGratuity() {
        return gratuity;
    }

    public void setGratuity(double gratuity) {
        this.gratuity = gratuity;
    }

    public boolean isGratuityOverride() {
        return gratuityOverride;
    }

    public void setGratuityOverride(boolean gratuityOverride) {
        this.gratuityOverride = gratuityOverride;
    }

    public Double getGratuityPct() {
        return gratuityPct;
    }

    public void setGratuityPct(Double gratuityPct) {
        this.gratuityPct = gratuityPct;
    }

    public double getHourlyRate() {
        return hourlyRate;
    }

    public void setHourlyRate(double hourlyRate) {
        this.hourlyRate = hourlyRate;
    }

    public double getJobHourQty() {
        return jobHourQty;
    }

    public void setJobHourQty(double jobHourQty) {
        this.jobHourQty = jobHourQty;
    }

    public double getMisc() {
        return misc;
    }

    public void setMisc(double misc) {
        this.misc = misc;
    }

    public String getMiscDescription() {
        return miscDescription;
    }

    public void setMiscDescription(String miscDescription) {
        this.miscDescription = miscDescription;
    }

    public double getNysFund() {
        return nysFund;
    }

    public void setNysFund(double nysFund) {
        this.nysFund = nysFund;
    }

    public boolean isNysFundOverride() {
        return nysFundOverride;
    }

    public void setNysFundOverride(boolean nysFundOverride) {
        this.nysFundOverride = nysFundOverride;
    }

    public double getNysFundPct() {
        return nysFundPct;
    }

    public void setNysFundPct(double nysFundPct) {
        this.nysFundPct = nysFundPct;
    }

    public double getOther() {
        return other;
    }

    public void setOther(double other) {
        this.other = other;
    }

    public String getOtherDescription() {
        return otherDescription;
    }

    public void setOtherDescription(String otherDescription) {
        this.otherDescription = otherDescription;
    }

    public double getParking() {
        return parking;
    }

    public void setParking(double parking) {
        this.parking = parking;
    }

    /**
     * Same lookup rule, using FARE_PRICE_QUOTE: "" only when the map is null, null when the id is
     * missing.
     */
    public String getPriceQuotesIncludes() {
        return (displayTextsMap != null) ?
                displayTextsMap.get(DisplayTextParser.DisplayTextId.FARE_PRICE_QUOTE) :
                "";
    }

    public double getProcessingFee() {
        return processingFee;
    }

    public void setProcessingFee(double processingFee) {
        this.processingFee = processingFee;
    }

    public boolean isProcessingFeeOverride() {
        return processingFeeOverride;
    }

    public void setProcessingFeeOverride(boolean processingFeeOverride) {
        this.processingFeeOverride = processingFeeOverride;
    }

    public double getProcessingFeePct() {
        return processingFeePct;
    }

    public void setProcessingFeePct(double processingFeePct) {
        this.processingFeePct = processingFeePct;
    }

    public double getStops() {
        return stops;
    }

    public void setStops(double stops) {
        this.stops = stops;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public boolean isTaxExampt() {
        return taxExampt;
    }

    public void setTaxExampt(boolean taxExampt) {
        this.taxExampt = taxExampt;
    }

    public boolean isTaxOverride() {
        return taxOverride;
    }

    public void setTaxOverride(boolean taxOverride) {
        this.taxOverride = taxOverride;
    }

    public double getTaxPct() {
        return taxPct;
    }

    public void setTaxPct(double taxPct) {
        this.taxPct = taxPct;
    }

    public double getTolls() {
        return tolls;
    }

    public void setTolls(double tolls) {
        this.tolls = tolls;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getVoucherCharge() {
        return voucherCharge;
    }

    public void setVoucherCharge(double voucherCharge) {
        this.voucherCharge = voucherCharge;
    }

    public double getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(double waitTime) {
        this.waitTime = waitTime;
    }

    public int getWaitTimeFreeMinutes() {
        return waitTimeFreeMinutes;
    }

    public void setWaitTimeFreeMinutes(int waitTimeFreeMinutes) {
        this.waitTimeFreeMinutes = waitTimeFreeMinutes;
    }

    public double getWaitTimeHourlyRate() {
        return waitTimeHourlyRate;
    }

    public void setWaitTimeHourlyRate(double waitTimeHourlyRate) {
        this.waitTimeHourlyRate = waitTimeHourlyRate;
    }

    public int getWaitTimeMinutes() {
        return waitTimeMinutes;
    }

    public void setWaitTimeMinutes(int waitTimeMinutes) {
        this.waitTimeMinutes = waitTimeMinutes;
    }

    /**
     * Reports 0 both when the value was never parsed or set and when it really is 0, so callers
     * needing that difference cannot get it through this getter.
     */
    public double getCarCashAvailable() {
        return (carCashAvailable != null) ? carCashAvailable : 0;
    }

    /**
     * Primitive overload. An argument such as 3.5 resolves here and always stores a non-null
     * value.
     */
    public void setCarCashAvailable(double carCashAvailable) {
        this.carCashAvailable = carCashAvailable;
    }

    /**
     * Uses the same null-map rule as the other description getters, for CONGESTION_FEE_DESC.
     */
    public String getCongestionDesc() {
        if (displayTextsMap != null) {
            return displayTextsMap.get(
                    DisplayTextParser.DisplayTextId.CONGESTION_FEE_DESC);
        }
        return "";
    }

    public double getCongestionFee() {
        return congestionFee;
    }

    public void setCongestionFee(double congestionFee) {
        this.congestionFee = congestionFee;
    }

    /**
     * Boxed overload, and the only way to clear carCashAvailable back to null. A literal null
     * argument resolves here because the double overload cannot take null; getCarCashAvailable
     * then reports 0 again.
     */
    public void setCarCashAvailable(Double carCashAvailable) {
        this.carCashAvailable = carCashAvailable;
    }

    public double getFareForDisplay() {
        return fareForDisplay;
    }

    public void setFareForDisplay(double fareForDisplay) {
        this.fareForDisplay = fareForDisplay;
    }

    /**
     * Returns the amount read from the JSON key fare or last set, unrelated in this class to
     * fareForDisplay or total.
     */
    public double getFare() {

        return fare;
    }
}
