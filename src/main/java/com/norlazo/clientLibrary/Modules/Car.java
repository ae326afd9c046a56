/*
 * Holds one vehicle record read from a JSON object: text details about the car, its class and its
 * company, plus three capacity counts. The JSON constructor copies each key into the field of the
 * same name, and the getters and setters then read and replace those fields directly with no other
 * logic. Every field starts as an empty string or zero, so an instance built from null, or from
 * JSON that lacks some keys, returns non-null values until a setter stores null.
 */
package com.norlazo.clientLibrary.Modules;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import org.json.JSONObject;

public class Car extends BaseObject {
    /**
     * Like every text field here, this starts as an empty string, so a car built with the
     * no-argument constructor returns "" rather than null from its getters.
     */
    private String carClassDesc = "";
    private String carClassID = "";
    private String carClassPictureUrl = "";
    private String carColor = "";
    private String carID = "";
    private String carMake = "";
    private String carModel = "";
    private String carPictureUrl = "";
    private String carPlateNum = "";
    private String carVinNum = "";
    private String companyBaseID = "";
    private String companyID = "";
    private String companyName = "";
    /**
     * The capacity counts are boxed Integers that start at 0. The setters accept null, and the
     * getters would then return it.
     */
    private Integer maxLuggage = 0;
    private Integer maxPassengers = 0;
    private Integer maxWeelchairs = 0;

    public Car() {
    }

    /**
     * A null argument leaves every field at its initial empty or zero value instead of throwing.
     * Each optString call falls back to "" when its key is missing, so JSON holding only carID
     * yields a car whose other text fields are all empty.
     */
    public Car(JSONObject jsonObject) {
        this();
        if (jsonObject != null) {
            carClassDesc = jsonObject.optString("carClassDesc", "");
            carClassID = jsonObject.optString("carClassID", "");
            carClassPictureUrl = jsonObject.optString("carClassPictureUrl", "");
            carColor = jsonObject.optString("carColor", "");
            carID = jsonObject.optString("carID", "");
            carMake = jsonObject.optString("carMake", "");
            carModel = jsonObject.optString("carModel", "");
            carPictureUrl = jsonObject.optString("carPictureUrl", "");
            carPlateNum = jsonObject.optString("carPlateNum", "");
            carVinNum = jsonObject.optString("carVinNum", "");
            companyBaseID = jsonObject.optString("companyBaseID", "");
            companyID = jsonObject.optString("companyID", "");
            companyName = jsonObject.optString("companyName", "");
            // optInt returns 0 when the key is missing or its value can't be read as a number. A
            // numeric string such as "4" is converted to 4.
            maxLuggage = jsonObject.optInt("maxLuggage", 0);
            maxPassengers = jsonObject.optInt("maxPassengers", 0);
            maxWeelchairs = jsonObject.optInt("maxWeelchairs", 0);
        }
    }

    public String getCarClassDesc() {
        return carClassDesc;
    }

    public void setCarClassDesc(String carClassDesc) {
        this.carClassDesc = carClassDesc;
    }

    public String getCarClassID() {
        return carClassID;
    }

    public void setCarClassID(String carClassID) {
        this.carClassID = carClassID;
    }

    public String getCarClassPictureUrl() {
        return carClassPictureUrl;
    }

    public void setCarClassPictureUrl(String carClassPictureUrl) {
        this.carClassPictureUrl = carClassPictureUrl;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getCarID() {
        return carID;
    }

    public void setCarID(String carID) {
        this.carID = carID;
    }

    public String getCarMake() {
        return carMake;
    }

    public void setCarMake(String carMake) {
        this.carMake = carMake;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarPictureUrl() {
        return carPictureUrl;
    }

    public void setCarPictureUrl(String carPictureUrl) {
        this.carPictureUrl = carPictureUrl;
    }

    public String getCarPlateNum() {
        return carPlateNum;
    }

    public void setCarPlateNum(String carPlateNum) {
        this.carPlateNum = carPlateNum;
    }

    public String getCarVinNum() {
        return carVinNum;
    }

    public void setCarVinNum(String carVinNum) {
        this.carVinNum = carVinNum;
    }

    public String getCompanyBaseID() {
        return companyBaseID;
    }

    public void setCompanyBaseID(String companyBaseID) {
        this.companyBaseID = companyBaseID;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Integer getMaxLuggage() {
        return maxLuggage;
    }

    public void setMaxLuggage(Integer maxLuggage) {
        this.maxLuggage = maxLuggage;
    }

    public Integer getMaxPassengers() {
        return maxPassengers;
    }

    public void setMaxPassengers(Integer maxPassengers) {
        this.maxPassengers = maxPassengers;
    }

    public Integer getMaxWeelchairs() {
        return maxWeelchairs;
    }

    public void setMaxWeelchairs(Integer maxWeelchairs) {
        this.maxWeelchairs = maxWeelchairs;
    }
}
