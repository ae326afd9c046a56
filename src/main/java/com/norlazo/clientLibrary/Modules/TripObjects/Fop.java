/*
 * Carries one form of payment with its booking details: billing address, card data, a saved-card
 * sequence and payment code, prepayment settings, and optional luggage and passenger counts. It is
 * filled through setters or from a JSON object with matching keys, and it can be cloned and
 * Java-serialized. Nullable fields use null for "not given". The JSON constructor keeps null only
 * for fopCode, updateMode, luggQty, passQty and prepaid; other missing keys fall back to "", 0 or
 * false.
 */
package com.norlazo.clientLibrary.Modules.TripObjects;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class Fop extends BaseObject implements Serializable,Cloneable {

    private boolean autoCharge;
    private String billingCity;
    private String billingState;
    private String billingZip;
    private String billingAddr;
    private String billingCountryCode;
    private String cardCvvCode;
    private String cardExpMonth;
    private String cardExpYear;
    private String cardHolder;
    private String cardNumber;
    /**
     * Null after the no-arg constructor.
     */
    @Nullable
    private Integer cardSeq;
    /**
     * getFopCode turns null into "", so through the getter an unset code looks the same as an
     * empty one.
     */
    @Nullable
    private String fopCode;
    private double gratuityPct;
    private boolean onFile;
    /**
     * "" after the no-arg constructor, but "DFLT" when parsed from JSON that lacks the key, so the
     * two construction paths give different values.
     */
    private String prepayType;
    private boolean saveNew;

    @Nullable
    private String updateMode;
    private String itineraryMessage;
    /**
     * luggQty, passQty and prepaid stay null unless the JSON holds a convertible value or a setter
     * runs. The int setters for the two counts cannot put them back to null.
     */
    @Nullable
    private Integer luggQty;
    @Nullable
    private Integer passQty;
    @Nullable
    private Boolean prepaid;

    public Fop() {
        billingCity = "";
        billingState = "";
        billingZip = "";
        billingCountryCode = "";
        billingAddr = "";

        cardCvvCode = "";
        cardExpMonth = "";
        cardExpYear = "";
        cardHolder = "";
        cardNumber = "";

        onFile = false;
        prepayType = "";

        updateMode = null;
        itineraryMessage = "";
        luggQty = null;
        passQty = null;
        prepaid = null;
    }

    /**
     * Starts from the no-arg defaults, then reads each key with an opt call and a fallback, except
     * the last three, which use throwing getters.
     */
    public Fop(JSONObject json) {
        this();
        if (json != null) {
            autoCharge = json.optBoolean("autoCharge", false);
            billingCity = json.optString("billingCity", "");
            billingState = json.optString("billingState", "");
            billingZip = json.optString("billingZip", "");
            billingCountryCode = json.optString("billingCountryCode", "");
            billingAddr = json.optString("billingAddr", "");
            cardCvvCode = json.optString("cardCvvCode", "");
            cardExpMonth = json.optString("cardExpMonth", "");
            cardExpYear = json.optString("cardExpYear", "");
            cardHolder = json.optString("cardHolder", "");
            cardNumber = json.optString("cardNumber", "");

            // The fallback of 0 replaces the null set by this(), so a Fop parsed from JSON without
            // cardSeq reports 0, not null.
            cardSeq = json.optInt("cardSeq", 0);

            fopCode = json.optString("fopCode", null);

            gratuityPct = json.optDouble("gratuityPct", 0);

            onFile = json.optBoolean("onFile", false);
            prepayType = json.optString("prepayType", "DFLT");
            saveNew = json.optBoolean("saveNew", false);

            updateMode = json.optString("updateMode", null);
            itineraryMessage = json.optString("itineraryMessage", "");
            // getInt throws JSONException when luggQty is missing or not convertible to a number,
            // which leaves the field null. The exception is printed and parsing goes on. For
            // example, a luggQty of 2 stores 2, while an object without the key keeps null.
            try{
                luggQty = json.getInt("luggQty");
            }catch (Exception ex) {
                ex.printStackTrace();
            }
            // Same handling as luggQty: passQty stays null when the key is missing or not numeric.
            try{
                passQty = json.getInt("passQty");
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // getBoolean accepts a JSON boolean or the strings "true" and "false" in any case.
            // Anything else, or a missing key, throws and leaves prepaid null.
            try {
                prepaid = json.getBoolean("prepaid");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public boolean isAutoCharge() {
        return autoCharge;
    }

    public void setAutoCharge(boolean autoCharge) {
        this.autoCharge = autoCharge;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public String getBillingState() {
        return billingState;
    }

    public void setBillingState(String billingState) {
        this.billingState = billingState;
    }

    public String getBillingZip() {
        return billingZip;
    }

    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    public String getCardCvvCode() {
        return cardCvvCode;
    }

    public void setCardCvvCode(String cardCvvCode) {
        this.cardCvvCode = cardCvvCode;
    }

    public String getCardExpMonth() {
        return cardExpMonth;
    }

    public void setCardExpMonth(String cardExpMonth) {
        this.cardExpMonth = cardExpMonth;
    }

    public String getCardExpYear() {
        return cardExpYear;
    }

    public void setCardExpYear(String cardExpYear) {
        this.cardExpYear = cardExpYear;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    @Nullable
    public Integer getCardSeq() {
        return cardSeq;
    }

    public void setCardSeq(@Nullable Integer cardSeq) {
        this.cardSeq = cardSeq;
    }

    /**
     * Converts a null code to "" so callers never receive null from this getter.
     */
    public String getFopCode() {
        return (fopCode != null) ? fopCode : "";
    }

    public void setFopCode(@Nullable String fopCode) {
        this.fopCode = fopCode;
    }

    public double getGratuityPct() {
        return gratuityPct;
    }

    public void setGratuityPct(double gratuityPct) {
        this.gratuityPct = gratuityPct;
    }

    public boolean isOnFile() {
        return onFile;
    }

    public void setOnFile(boolean onFile) {
        this.onFile = onFile;
    }

    public String getPrepayType() {
        return prepayType;
    }

    public void setPrepayType(String prepayType) {
        this.prepayType = prepayType;
    }

    public boolean isSaveNew() {
        return saveNew;
    }

    public void setSaveNew(boolean saveNew) {
        this.saveNew = saveNew;
    }

    @Nullable
    public String getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(@Nullable String updateMode) {
        this.updateMode = updateMode;
    }

    public String getItineraryMessage() {
        return itineraryMessage;
    }

    public void setItineraryMessage(String itineraryMessage) {
        this.itineraryMessage = itineraryMessage;
    }

    @Nullable
    public Integer getLuggQty() {
        return luggQty;
    }

    /**
     * The int is autoboxed, so after this call getLuggQty is non-null.
     */
    public void setLuggQty(int luggQty) {
        this.luggQty = luggQty;
    }

    @Nullable
    public Integer getPassQty() {
        return passQty;
    }

    public void setPassQty(int passQty) {
        this.passQty = passQty;
    }

    /**
     * Returns the boxed flag as it is. null means no prepaid value was parsed or set, and unboxing
     * it in a boolean condition throws NullPointerException, so callers must test for null first.
     */
    public Boolean isPrepaid() {
        return prepaid;
    }

    public void setPrepaid(@Nullable Boolean prepaid) {
        this.prepaid = prepaid;
    }

    public String getBillingCountryCode() {
        return billingCountryCode;
    }

    public void setBillingCountryCode(String billingCountryCode) {
        this.billingCountryCode = billingCountryCode;
    }

    public String getBillingAddr() {
        return billingAddr;
    }

    public void setBillingAddr(String billingAddr) {
        this.billingAddr = billingAddr;
    }

    /**
     * Makes clone public and delegates to the superclass. The Cloneable marker on this class is
     * what Object.clone checks before copying instead of throwing CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
