/*
 * Groups car-cash entries under one category, with a sequence number and a total, parsed from a
 * JSON object whose carCashList array becomes an array of CarCash. Its fields are package-private,
 * and CustCarCash reads the entry array directly.
 */
package com.norlazo.clientLibrary.Modules;

import android.support.annotation.Nullable;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarCashList extends BaseObject {
    /**
     * Stays null when the JSON has no carCashList array, so any code that indexes into it has to
     * check for null first.
     */
    @Nullable
    CarCash[] carCashList;
    @Nullable
    Integer carCashSeq;
    @Nullable
    String categoryDescription;
    @Nullable
    Double totalAmount;

    public CarCashList() {
    }

    public CarCashList(JSONObject jsonObject) {
        this();
        if (jsonObject != null) {
            // Each element becomes a CarCash at the same position. An element that is not a JSON
            // object makes optJSONObject return null, and CarCash then keeps an empty entry with
            // every field null.
            JSONArray carCashJSONArray = jsonObject.optJSONArray("carCashList");
            if (carCashJSONArray != null) {
                carCashList = new CarCash[carCashJSONArray.length()];
                for (int i = 0; i < carCashJSONArray.length(); i++) {
                    carCashList[i] = new CarCash(carCashJSONArray.optJSONObject(i));
                }
            }

            carCashSeq = jsonObject.optInt("carCashSeq", 0);
            // With no fallback given, optString returns an empty string when the key is missing.
            categoryDescription = jsonObject.optString("categoryDescription");
            totalAmount = jsonObject.optDouble("totalAmount", 0);
        }
    }

    public CarCash[] getCarCashList() {
        return carCashList;
    }

    public void setCarCashList(@Nullable CarCash[] carCashList) {
        this.carCashList = carCashList;
    }

    @Nullable
    public Integer getCarCashSeq() {
        return carCashSeq;
    }

    public void setCarCashSeq(@Nullable Integer carCashSeq) {
        this.carCashSeq = carCashSeq;
    }

    @Nullable
    public String getCategoryDescription() {
        return categoryDescription;
    }

    public void setCategoryDescription(@Nullable String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    @Nullable
    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(@Nullable Double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
