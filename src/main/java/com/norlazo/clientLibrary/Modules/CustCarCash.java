/*
 * Assembles a customer's car-cash summary from one JSON object: a title, groups of car-cash
 * entries, a list of markets sorted by name, the requested market and a total.
 * expandableListDetail then turns the groups into title-and-entries rows for an expandable list,
 * copying each group's entries into a new array. The array fields start empty rather than null,
 * and parsing replaces them only when the matching JSON arrays are present.
 */
package com.norlazo.clientLibrary.Modules;

import com.norlazo.clientLibrary.BaseObjects.BaseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustCarCash extends BaseObject {
    String carCashTitle = "";
    /**
     * These start as empty arrays, so the getters return arrays of length 0, not null, when the
     * JSON lacks these lists.
     */
    CarCashList[] custCarDollarsList = new CarCashList[0];
    Market[] marketList = new Market[0];
    boolean requestCarCash;
    Integer requestedMarket = 0;
    Double totalAmount = (double) 0;

    public CustCarCash() {
    }

    public CustCarCash(JSONObject jsonObject) {
        this();
        if (jsonObject != null) {
            carCashTitle = jsonObject.optString("carCashTitle", "");

            JSONArray custCarDollarsListJSONArray = jsonObject.optJSONArray("custCarDollarsList");
            if (custCarDollarsListJSONArray != null) {
                custCarDollarsList = new CarCashList[custCarDollarsListJSONArray.length()];
                for (int i = 0; i < custCarDollarsListJSONArray.length(); i++) {
                    custCarDollarsList[i] = new CarCashList(custCarDollarsListJSONArray.optJSONObject(i));
                }
            }

            // Markets are collected into a list first so they can be sorted by name before being
            // copied into the array.
            JSONArray marketListJSONArray = jsonObject.optJSONArray("marketList");
            if (marketListJSONArray != null) {
                ArrayList<Market> marketArrayList = new ArrayList<>();
                for (int i = 0; i < marketListJSONArray.length(); i++) {
                    marketArrayList.add(new Market(marketListJSONArray.optJSONObject(i)));
                }
                try {
                    // Names are compared with String.compareTo, so the order is case-sensitive:
                    // "Boston" sorts before "austin". If a name is null the comparison throws, the
                    // exception is printed, and the markets are copied in whatever order the list
                    // holds afterwards.
                    Collections.sort(marketArrayList, (one, two) -> one.getName().compareTo(two.getName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                marketList = new Market[marketArrayList.size()];
                for (int i = 0; i < marketArrayList.size(); i++) {
                    marketList[i] = marketArrayList.get(i);
                }
                marketArrayList.add(0, new Market());
            }
            requestCarCash = jsonObject.optBoolean("requestCarCash", false);
            requestedMarket = jsonObject.optInt("requestedMarket", 0);
            totalAmount = jsonObject.optDouble("totalAmount", 0);
        }
    }

    public String getCarCashTitle() {
        return carCashTitle;
    }

    public void setCarCashTitle(String carCashTitle) {
        this.carCashTitle = carCashTitle;
    }

    public CarCashList[] getCustCarDollarsList() {
        return custCarDollarsList;
    }

    public void setCustCarDollarsList(CarCashList[] custCarDollarsList) {
        this.custCarDollarsList = custCarDollarsList;
    }

    public Market[] getMarketList() {
        return marketList;
    }

    public void setMarketList(Market[] marketList) {
        this.marketList = marketList;
    }

    public boolean isRequestCarCash() {
        return requestCarCash;
    }

    public void setRequestCarCash(boolean requestCarCash) {
        this.requestCarCash = requestCarCash;
    }

    public Integer getRequestedMarket() {
        return requestedMarket;
    }

    public void setRequestedMarket(Integer requestedMarket) {
        this.requestedMarket = requestedMarket;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Builds one ExpandableRecyclerViewObject for each group, titled with the group's category
     * description and holding a copy of its CarCash array. For groups with 3 and 0 entries, it
     * returns two rows holding arrays of length 3 and 0. If a group's carCashList is null, the
     * exception is caught and printed, and only the rows built before that group are returned.
     */
    public List<ExpandableRecyclerViewObject> expandableListDetail() {
        List<ExpandableRecyclerViewObject> expandableListDetail = new ArrayList<>();
        try {
            for (int i = 0; i < getCustCarDollarsList().length; i++) {
                // Copying into a new array gives each row its own array, so replacing elements in
                // a row's array does not change the group's carCashList.
                CarCash[] arrRide = new CarCash[getCustCarDollarsList()[i].carCashList.length];
                CarCashList rideListObject = getCustCarDollarsList()[i];
                for (int j = 0; j < getCustCarDollarsList()[i].carCashList.length; j++) {
                    arrRide[j] = getCustCarDollarsList()[i].carCashList[j];
                }
                ExpandableRecyclerViewObject expandableRecyclerViewObject = new ExpandableRecyclerViewObject();
                expandableRecyclerViewObject.setTitle(rideListObject.getCategoryDescription());
                expandableRecyclerViewObject.setList(arrRide);
                expandableListDetail.add(expandableRecyclerViewObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expandableListDetail;
    }
}
