/*
 * Stores a phone number as a country code and a national number, both as strings, and formats them
 * into international form with libphonenumber on request.
 */
package com.norlazo.clientLibrary.Modules.RequestModules;

import android.content.Context;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import org.json.JSONObject;

public class Phone extends BaseObject {

    private String countryCode = "";
    private String number = "";

    public Phone() {
    }

    /**
     * Copies both strings; the source must not be null.
     */
    public Phone(Phone phone) {
        countryCode = phone.getCountryCode();
        number = phone.getNumber();
    }

    public Phone(JSONObject obj) {
        this();
        if (obj != null) {
            countryCode = obj.optString("countryCode", "");
            number = obj.optString("number", "");
        }
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Returns an empty string when either part fails to parse as a number or when formatting
     * throws. For countryCode "1" and number "2025550123" the result is "+1 202-555-0123".
     * Long.parseLong drops leading zeros, so a number of "0612" is read as 612.
     */
    public String getFormatNumber(Context context) {

        String number = "";
        PhoneNumberUtil phoneUtil = null;
        Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();

        try {
            phoneNumber.setCountryCode(Integer.parseInt(getCountryCode()));
        } catch (Exception e) {
            e.printStackTrace();
            return number;
        }

        try {
            phoneNumber.setNationalNumber(Long.parseLong(getNumber()));
        } catch (Exception e) {
            e.printStackTrace();
            return number;
        }

        try {
            // A new PhoneNumberUtil is created from the context on each call.
            phoneUtil = PhoneNumberUtil.createInstance(context);
            number = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return number;
    }
}
