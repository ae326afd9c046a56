/*
 * Models a customer profile: names, email, login, password, two phones, reward program data and
 * flags. One shared instance is created lazily by getInstance; setInstance(JSONObject) replaces it
 * with a fresh parse and setInstance(Cust) installs a given object. The copy and JSON constructors
 * build standalone objects whose fields start from the declared defaults and are then overwritten.
 */
package com.norlazo.clientLibrary.Modules.RequestModules;

import android.support.annotation.Nullable;
import android.util.Log;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Cust extends BaseObject {

    /**
     * May be set to null through setInstance(Cust), after which getInstance creates an empty
     * customer.
     */
    public static Cust instance;
    private boolean autoPostToCalendar = false;
    private boolean debugUser = false;
    private String emailAddr = "";
    private String firstName = "";
    private boolean guestUser = false;
    private String lastName = "";
    private String loginId = "";
    private String password = "";
    private Phone phone = new Phone();
    private Phone phoneIce = new Phone();
    private String pictureUrl = "";
    /**
     * Left null unless the payload has a rewardProgramId readable as an int, so callers must
     * null-check the getter.
     */
    @Nullable
    private Integer rewardProgramId = null;
    @Nullable
    private String rewardProgramMember = null;
    /**
     * These two fields are public, so they can be read and written directly as well as through the
     * accessors.
     */
    @Nullable
    public String updateGroup = null;
    @Nullable
    public String language = null;

    public Cust() {
    }

    /**
     * A null source leaves every field at its default. updateGroup is not copied, so a copy always
     * starts with it null.
     */
    public Cust(Cust cust) {
        if (null != cust) {
            autoPostToCalendar = cust.isAutoPostToCalendar();
            debugUser = cust.isDebugUser();
            emailAddr = cust.getEmailAddr();
            firstName = cust.getFirstName();
            guestUser = cust.isGuestUser();
            lastName = cust.getLastName();
            loginId = cust.getLoginId();
            password = cust.getPassword();
            // Phones are duplicated so edits to the copy's phones do not reach the source; the
            // string fields are shared, which is fine because strings cannot change.
            phone = new Phone(cust.getPhone());
            phoneIce = new Phone(cust.getPhoneIce());
            pictureUrl = cust.getPictureUrl();
            rewardProgramId = cust.getRewardProgramId();
            rewardProgramMember = cust.getRewardProgramMember();
            language = cust.getLanguage();
        }
    }

    public Cust(JSONObject obj) {
        this();
        // The payload holds the password, so only its presence is logged
        Log.d("CustUpdate","Cust: "+(obj != null ? "received" : "null"));
        if (obj != null) {
            autoPostToCalendar = obj.optBoolean("autoPostToCalendar", false);
            debugUser = obj.optBoolean("debugUser", false);
            emailAddr = obj.optString("emailAddr", "");
            firstName = obj.optString("firstName", "");
            guestUser = obj.optBoolean("guestUser", false);
            lastName = obj.optString("lastName", "");
            loginId = obj.optString("loginId", "");
            password = obj.optString("password", "");
            // A missing phone key still yields a Phone object, passed a null JSONObject, so it
            // keeps an empty country code and number.
            phone = new Phone(obj.optJSONObject("phone"));
            phoneIce = new Phone(obj.optJSONObject("phoneIce"));
            pictureUrl = obj.optString("pictureUrl", "");
            // getInt throws when the key is absent or its value cannot be read as an int; the
            // exception is caught and printed, leaving rewardProgramId null instead of failing the
            // whole parse.
            try {
                rewardProgramId = obj.getInt("rewardProgramId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A null fallback keeps these two null when their keys are absent, unlike the other
            // strings, which default to empty.
            rewardProgramMember = obj.optString("rewardProgramMember", null);
            language = obj.optString("language", null);
        }
    }

    public static Cust getInstance() {
        if (null == instance) {
            instance = new Cust();
        }
        return instance;
    }

    /**
     * Always makes a new object, so a null payload installs a default customer and all earlier
     * state is dropped.
     */
    public static Cust setInstance(JSONObject obj) {
        instance = new Cust(obj);
        return instance;
    }

    public static void setInstance(Cust cust) {
        instance = cust;
    }

    public boolean isAutoPostToCalendar() {
        return autoPostToCalendar;
    }

    public void setAutoPostToCalendar(boolean autoPostToCalendar) {
        this.autoPostToCalendar = autoPostToCalendar;
    }

    public boolean isDebugUser() {
        return debugUser;
    }

    public void setDebugUser(boolean debugUser) {
        this.debugUser = debugUser;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public boolean isGuestUser() {
        return guestUser;
    }

    public void setGuestUser(boolean guestUser) {
        this.guestUser = guestUser;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Phone getPhone() {
        return phone;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    public Phone getPhoneIce() {
        return phoneIce;
    }

    public void setPhoneIce(Phone phoneIce) {
        this.phoneIce = phoneIce;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    @Nullable
    public Integer getRewardProgramId() {
        return rewardProgramId;
    }

    public void setRewardProgramId(@Nullable Integer rewardProgramId) {
        this.rewardProgramId = rewardProgramId;
    }

    @Nullable
    public String getRewardProgramMember() {
        return rewardProgramMember;
    }

    public void setRewardProgramMember(@Nullable String rewardProgramMember) {
        this.rewardProgramMember = rewardProgramMember;
    }

    @Nullable
    public String getUpdateGroup() {
        return updateGroup;
    }

    public void setUpdateGroup(@Nullable String updateGroup) {
        this.updateGroup = updateGroup;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    public void setLanguage(@Nullable String language) {
        this.language = language;
    }

    /**
     * Maps each update group to the upper-case string it carries; for example, profile gives
     * "PROFILE" from getUpdateGroupValue. The constant named language is separate from the Cust
     * field of the same name.
     */
    public enum UpdateGroup {

        profile("PROFILE"),
        language("LANGUAGE"),
        reward("REWARD");

        private final String updateGroupValue;

        UpdateGroup(String dataValue) {
            updateGroupValue = dataValue;
        }

        public String getUpdateGroupValue() {
            return updateGroupValue;
        }
    }
}
