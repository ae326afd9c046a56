package com.norlazo.clientLibrary.Modules.TutorialModuls;

/**
 * A tutorial caption drawn at (pointX, pointY) in screen pixels. TutorialLayout splits the text
 * at "/n" and draws the parts upwards from that point.
 */
public class Text {

    private String text = "";
    private float pointX;
    private float pointY;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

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
}
