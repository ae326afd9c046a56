package com.norlazo.clientLibrary.Modules.TutorialModuls;

import java.util.ArrayList;

/**
 * A round spot of the tutorial: a circle of the given radius centred on (pointX, pointY), in
 * screen pixels, with the lines that lead from it to its caption.
 */
public class Points {

    private float pointX;
    private float pointY;
    private float radius;
    private ArrayList<Lines> linesArrayList = new ArrayList<>();
    private Text text = new Text();

    public float getPointX() {
        return pointX;
    }

    public void setPointX(float pointX) {
        this.pointX = pointX;
    }

    public float getPointY() {
        return pointY;
    }

    public void setPointY(float pointY) {
        this.pointY = pointY;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public ArrayList<Lines> getLinesArrayList() {
        return linesArrayList;
    }

    public void setLinesArrayList(ArrayList<Lines> linesArrayList) {
        this.linesArrayList = linesArrayList;
    }

    public Text getText() {
        return text;
    }

    public void setText(Text text) {
        this.text = text;
    }
}
