/*
 * Holds a driver's profile read from a server JSON object. The JSONObject constructor copies each
 * field by key once, and the getters and setters then read or replace single fields. Nothing is
 * checked or derived except the licence expiry, which the getter reports as 0 while it is unset.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;
import com.norlazo.clientLibrary.Modules.RequestModules.Phone;

import org.json.JSONObject;

public class Driver extends BaseObject {
    @Nullable
    private String custGenderCodePref;
    @Nullable
    private String emailAddr;
    @Nullable
    private String firstName;
    @Nullable
    private String genderCode;
    @Nullable
    private String lastName;
    @Nullable
    private Long licenceExpDate;
    @Nullable
    private String licenceNum;
    @Nullable
    private String licenceState;
    @Nullable
    private String nickName;
    @Nullable
    private Phone phoneCell;
    @Nullable
    private Phone phoneDevice;
    @Nullable
    private String pictureUrl;

    public Driver() {
    }

    /**
     * A null response leaves every field null, the same as the no-argument constructor. For a
     * present response, a missing key gives custGenderCodePref null, because it passes an explicit
     * null fallback. The other string fields get an empty string instead, because the one-argument
     * optString falls back to "".
     */
    public Driver(JSONObject response) {
        this();
        if (response != null) {
            custGenderCodePref = response.optString("custGenderCodePref", null);
            emailAddr = response.optString("emailAddr");
            firstName = response.optString("firstName");
            genderCode = response.optString("genderCode");
            lastName = response.optString("lastName");
            // optLong returns 0 for a missing or non-numeric value, so after this constructor the
            // expiry is boxed and never null.
            licenceExpDate = response.optLong("licenceExpDate");
            licenceNum = response.optString("licenceNum");
            licenceState = response.optString("licenceState");
            nickName = response.optString("nickName");
            // A Phone is created even when the key is absent; it then receives null from
            // optJSONObject, as it does when the value is not a JSON object.
            phoneCell = new Phone(response.optJSONObject("phoneCell"));
            phoneDevice = new Phone(response.optJSONObject("phoneDevice"));
            pictureUrl = response.optString("pictureUrl");
        }
    }

    @Nullable
    public String getCustGenderCodePref() {
        return custGenderCodePref;
    }

    public void setCustGenderCodePref(@Nullable String custGenderCodePref) {
        this.custGenderCodePref = custGenderCodePref;
    }

    @Nullable
    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(@Nullable String emailAddr) {
        this.emailAddr = emailAddr;
    }

    @Nullable
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(@Nullable String firstName) {
        this.firstName = firstName;
    }

    @Nullable
    public String getGenderCode() {
        return genderCode;
    }

    public void setGenderCode(@Nullable String genderCode) {
        this.genderCode = genderCode;
    }

    @Nullable
    public String getLastName() {
        return lastName;
    }

    public void setLastName(@Nullable String lastName) {
        this.lastName = lastName;
    }

    /**
     * Unboxes the stored value and maps the null left by the no-argument constructor to 0, so
     * callers cannot tell an unset expiry from a server-sent 0.
     */
    public long getLicenceExpDate() {
        return licenceExpDate != null ? licenceExpDate : 0;
    }

    public void setLicenceExpDate(long licenceExpDate) {
        this.licenceExpDate = licenceExpDate;
    }

    @Nullable
    public String getLicenceNum() {
        return licenceNum;
    }

    public void setLicenceNum(@Nullable String licenceNum) {
        this.licenceNum = licenceNum;
    }

    @Nullable
    public String getLicenceState() {
        return licenceState;
    }

    public void setLicenceState(@Nullable String licenceState) {
        this.licenceState = licenceState;
    }

    @Nullable
    public String getNickName() {
        return nickName;
    }

    public void setNickName(@Nullable String nickName) {
        this.nickName = nickName;
    }

    @Nullable
    public Phone getPhoneCell() {
        return phoneCell;
    }

    public void setPhoneCell(@Nullable Phone phoneCell) {
        this.phoneCell = phoneCell;
    }

    @Nullable
    public Phone getPhoneDevice() {
        return phoneDevice;
    }

    public void setPhoneDevice(@Nullable Phone phoneDevice) {
        this.phoneDevice = phoneDevice;
    }

    @Nullable
    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(@Nullable String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
