/*
 * Holds one reward program's details: id, member description, name, a show-terms flag with its
 * link and text, point total, member id, and a redeem flag with its link. The JSON constructor
 * reads each key with a 0, false or null fallback. toString returns the program name, so that name
 * is what appears wherever the object is turned into a string.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class RewardProgram extends BaseObject
{
    /**
     * id and totalPoints are boxed, but the JSON constructor stores an int through autoboxing.
     * They are therefore null only when that constructor has not run or a setter stored null.
     */
    @Nullable
    private Integer id;
    @Nullable
    private String memberDesc;
    @Nullable
    private String name;
    private boolean showTerms;
    @Nullable
    private String termsUrl;
    @Nullable
    private String termsDesc;
    @Nullable
    private Integer totalPoints;
    @Nullable
    private String memberID;
    private boolean redeemPoints;
    @Nullable
    private String redeemPointsUrl;

    public RewardProgram()
    {

    }

    public RewardProgram(JSONObject iniObj)
    {
        this();

        if (iniObj != null)
        {
            // A missing or non-numeric "id" becomes 0; "totalPoints" below follows the same rule.
            this.id = iniObj.optInt("id", 0);
            this.memberDesc = iniObj.optString("memberDesc", null);
            this.name = iniObj.optString("name", null);
            this.showTerms = iniObj.optBoolean("showTerms", false);
            this.termsUrl = iniObj.optString("termsUrl", null);
            this.termsDesc = iniObj.optString("termsDesc", null);
            this.totalPoints = iniObj.optInt("totalPoints", 0);
            this.memberID = iniObj.optString("memberID", null);
            this.redeemPoints = iniObj.optBoolean("redeemPoints", false);
            this.redeemPointsUrl = iniObj.optString("redeemPointsUrl", null);
        }
    }

    @Nullable
    public Integer getId() {
        return id;
    }

    public void setId(@Nullable Integer id) {
        this.id = id;
    }

    @Nullable
    public String getMemberDesc() {
        return memberDesc;
    }

    public void setMemberDesc(@Nullable String memberDesc) {
        this.memberDesc = memberDesc;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public boolean isShowTerms() {
        return showTerms;
    }

    public void setShowTerms(boolean showTerms) {
        this.showTerms = showTerms;
    }

    @Nullable
    public String getTermsUrl() {
        return termsUrl;
    }

    public void setTermsUrl(@Nullable String termsUrl) {
        this.termsUrl = termsUrl;
    }

    @Nullable
    public String getTermsDesc() {
        return termsDesc;
    }

    public void setTermsDesc(@Nullable String termsDesc) {
        this.termsDesc = termsDesc;
    }

    @Nullable
    public Integer getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(@Nullable Integer totalPoints) {
        this.totalPoints = totalPoints;
    }

    @Nullable
    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(@Nullable String memberID) {
        this.memberID = memberID;
    }

    /**
     * May return null, because name is null when the key is missing or the no-arg constructor was
     * used. String concatenation then shows the text "null".
     */
    @Override
    public String toString()
    {
        return this.name;
    }

    public boolean isRedeemPoints() {
        return redeemPoints;
    }

    public void setRedeemPoints(boolean redeemPoints) {
        this.redeemPoints = redeemPoints;
    }

    @Nullable
    public String getRedeemPointsUrl() {
        return redeemPointsUrl;
    }

    public void setRedeemPointsUrl(@Nullable String redeemPointsUrl) {
        this.redeemPointsUrl = redeemPointsUrl;
    }
}
