/*
 * Holds the referral texts and flags for one user, read from a JSON object whose keys match the
 * field names. Every fallback in the constructor equals the field's initial value, so a null
 * object and an object missing keys end in the same state: empty strings, false and 0. Getters
 * return fields as stored, so a setter given null makes its getter return null.
 */
package com.norlazo.clientLibrary.Modules;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class AppReferral extends BaseObject {

    private String appReferralMsg = "";
    private String emailMsg = "";
    private String emailSubject = "";
    private boolean enterCode;
    private String facebookMsg = "";
    private String referralCode = "";
    private boolean sendCode;
    private String smsMsg = "";
    /**
     * Read with optDouble, so a missing key or a value that cannot be parsed as a number falls
     * back to 0.
     */
    private double totalCarCash;
    private String twitterMsg = "";

    public AppReferral() {
        super();
    }

    /**
     * this() runs the base constructor before any field is read, so both constructors start from
     * the same base state.
     */
    public AppReferral(JSONObject appReferral) {
        this();
        if (appReferral != null) {
            this.setAppReferralMsg(appReferral.optString("appReferralMsg", ""));
            this.setEmailMsg(appReferral.optString("emailMsg", ""));
            this.setEmailSubject(appReferral.optString("emailSubject", ""));
            // optBoolean falls back to false for a missing key, or for a value that is neither a
            // boolean nor the string true or false.
            this.setEnterCode(appReferral.optBoolean("enterCode", false));
            this.setFacebookMsg(appReferral.optString("facebookMsg", ""));
            this.setReferralCode(appReferral.optString("referralCode", ""));
            this.setSendCode(appReferral.optBoolean("sendCode", false));
            this.setSmsMsg(appReferral.optString("smsMsg", ""));
            this.setTotalCarCash(appReferral.optDouble("totalCarCash", 0));
            this.setTwitterMsg(appReferral.optString("twitterMsg", ""));
        }
    }

    public String getAppReferralMsg() {
        return appReferralMsg;
    }

    public void setAppReferralMsg(String appReferralMsg) {
        this.appReferralMsg = appReferralMsg;
    }

    public String getEmailMsg() {
        return emailMsg;
    }

    public void setEmailMsg(String emailMsg) {
        this.emailMsg = emailMsg;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public boolean isEnterCode() {
        return enterCode;
    }

    public void setEnterCode(boolean enterCode) {
        this.enterCode = enterCode;
    }

    public String getFacebookMsg() {
        return facebookMsg;
    }

    public void setFacebookMsg(String facebookMsg) {
        this.facebookMsg = facebookMsg;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public boolean isSendCode() {
        return sendCode;
    }

    public void setSendCode(boolean sendCode) {
        this.sendCode = sendCode;
    }

    public String getSmsMsg() {
        return smsMsg;
    }

    public void setSmsMsg(String smsMsg) {
        this.smsMsg = smsMsg;
    }

    public double getTotalCarCash() {
        return totalCarCash;
    }

    public void setTotalCarCash(double totalCarCash) {
        this.totalCarCash = totalCarCash;
    }

    public String getTwitterMsg() {
        return twitterMsg;
    }

    public void setTwitterMsg(String twitterMsg) {
        this.twitterMsg = twitterMsg;
    }
}
