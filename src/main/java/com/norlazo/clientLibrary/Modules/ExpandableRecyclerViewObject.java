package com.norlazo.clientLibrary.Modules;

/**
 * One expandable section of the car-cash screen: a category title and its car-cash entries.
 */
public class ExpandableRecyclerViewObject {

    private String title = "";
    private CarCash[] list = new CarCash[0];

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CarCash[] getList() {
        return list;
    }

    public void setList(CarCash[] list) {
        this.list = list;
    }
}
