/*
 * Holds a business perk parsed from a server JSON object: contact and business details, phones, an
 * address, opening hours and offers. The constructor builds nested Phone, Addr, OperationHours and
 * PerkOffer objects from sub-objects and arrays. distanceBetweenMyLocation is not read from JSON
 * and is only set through its setter. getId joins the business name with the address coordinates
 * into a key string.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;
import com.norlazo.clientLibrary.Modules.RequestModules.Phone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Perk extends BaseObject{
    /**
     * Starts at 0 and stays there until setDistanceBetweenMyLocation is called.
     */
    float distanceBetweenMyLocation=0;
    @Nullable
    String contactEmail;
    @Nullable
    String contactName;
    @Nullable
    String businessName;
    @Nullable
    String businessDesc;
    @Nullable
    Phone phone;
    @Nullable
    OperationHours[] operationHours;
    @Nullable
    String category;
    @Nullable
    Addr addr;
    @Nullable
    Phone contactPhone;
    @Nullable
    String businessLogoUrl;
    @Nullable
    String perkTitle;
    @Nullable
    PerkOffer[] perkOffers;

    public Perk() {
    }

    /**
     * With a null response every field keeps its initial value. Otherwise string fields fall back
     * to null for missing keys, while phone, addr and contactPhone are always constructed,
     * receiving null when their sub-object is missing.
     */
    public Perk(JSONObject response) {
        this();
        if(response != null){
            contactEmail = response.optString("contactEmail",null);
            contactName = response.optString("contactName",null);
            businessName = response.optString("businessName",null);
            businessDesc = response.optString("businessDesc",null);
            phone = new Phone(response.optJSONObject("phone"));

            // A missing array leaves operationHours null. Each entry that is not an object still
            // gets an OperationHours built from null, whose strings then stay null and whose
            // closed flag stays false.
            JSONArray operationHoursJsonArr = response.optJSONArray("operationHours");
            if(operationHoursJsonArr != null) {
                operationHours = new OperationHours[operationHoursJsonArr.length()];
                for (int i = 0; i < operationHoursJsonArr.length(); i++) {
                    operationHours[i] = new OperationHours(operationHoursJsonArr.optJSONObject(i));
                }
            }

            category = response.optString("category",null);
            addr = new Addr(response.optJSONObject("addr"));
            contactPhone = new Phone(response.optJSONObject("contactPhone"));
            businessLogoUrl = response.optString("businessLogoUrl",null);
            perkTitle = response.optString("perkTitle",null);

            // A missing array leaves perkOffers null, which getPerkOffers hides by returning an
            // empty array.
            JSONArray perkOffersJsonArr = response.optJSONArray("perkOffers");
            if(perkOffersJsonArr != null) {
                perkOffers = new PerkOffer[perkOffersJsonArr.length()];
                for (int i = 0; i < perkOffersJsonArr.length(); i++) {
                    perkOffers[i] = new PerkOffer(perkOffersJsonArr.optJSONObject(i));
                }
            }
        }
    }

    @Nullable
    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(@Nullable String contactEmail) {
        this.contactEmail = contactEmail;
    }

    @Nullable
    public String getContactName() {
        return contactName;
    }

    public void setContactName(@Nullable String contactName) {
        this.contactName = contactName;
    }

    @Nullable
    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(@Nullable String businessName) {
        this.businessName = businessName;
    }

    @Nullable
    public String getBusinessDesc() {
        return businessDesc;
    }

    public void setBusinessDesc(@Nullable String businessDesc) {
        this.businessDesc = businessDesc;
    }

    @Nullable
    public Phone getPhone() {
        return phone;
    }

    public void setPhone(@Nullable Phone phone) {
        this.phone = phone;
    }

    /**
     * Unlike getPerkOffers, this can return null when the response had no operationHours array.
     */
    public OperationHours[] getOperationHours() {
        return operationHours;
    }

    public void setOperationHours(@Nullable OperationHours[] operationHours) {
        this.operationHours = operationHours;
    }

    @Nullable
    public String getCategory() {
        return category;
    }

    public void setCategory(@Nullable String category) {
        this.category = category;
    }

    @Nullable
    public Addr getAddr() {
        return addr;
    }

    public void setAddr(@Nullable Addr addr) {
        this.addr = addr;
    }

    @Nullable
    public Phone getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(@Nullable Phone contactPhone) {
        this.contactPhone = contactPhone;
    }

    @Nullable
    public String getBusinessLogoUrl() {
        return businessLogoUrl;
    }

    public void setBusinessLogoUrl(@Nullable String businessLogoUrl) {
        this.businessLogoUrl = businessLogoUrl;
    }

    @Nullable
    public String getPerkTitle() {
        return perkTitle;
    }

    public void setPerkTitle(@Nullable String perkTitle) {
        this.perkTitle = perkTitle;
    }

    public float getDistanceBetweenMyLocation() {
        return distanceBetweenMyLocation;
    }

    public void setDistanceBetweenMyLocation(float distanceBetweenMyLocation) {
        this.distanceBetweenMyLocation = distanceBetweenMyLocation;
    }

    /**
     * Builds a key from the business name and the address's LatLng text, or the fixed text "0.0
     * ,0.0" when addr is null. addr is null only after the no-argument constructor or
     * setAddr(null). Concatenation turns a null name into "null", so a perk with no name and no
     * address gives "null,0.0 ,0.0".
     */
    public String getId(){
        String addrStr = "";
        if(getAddr()!=null){
            addrStr = getAddr().getLatLng().toString();
        }else{
            addrStr = "0.0 ,0.0";
        }
        return getBusinessName()+","+addrStr;
    }

    /**
     * Returns a new empty array rather than null, so callers can loop without a null check.
     */
    public PerkOffer[] getPerkOffers() {
        return perkOffers!=null?perkOffers:new PerkOffer[0];
    }

    public void setPerkOffers(@Nullable PerkOffer[] perkOffers) {
        this.perkOffers = perkOffers;
    }
}
