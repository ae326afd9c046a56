package com.norlazo.clientLibrary.Modules.TutorialModuls;

/**
 * A straight tutorial line in screen pixels, from (startX, startY) to (endX, endY).
 * TutorialLayout draws it in white and marks its start.
 */
public class Lines {

    private float startX;
    private float startY;
    private float endX;
    private float endY;

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public float getEndX() {
        return endX;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public float getEndY() {
        return endY;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }
}
