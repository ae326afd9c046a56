/*
 * Stores the four edges of a tutorial rectangle as given, each behind its own getter and setter,
 * with no check that left stays below right or top above the bottom edge.
 */
package com.norlazo.clientLibrary.Modules.TutorialModuls;

/**
 * A rectangle of the tutorial in screen pixels. "botton" is the bottom edge.
 */
public class Rectangle {

    private float left;
    private float top;
    private float right;
    /**
     * Bottom edge; callers must use the getBotton and setBotton spelling.
     */
    private float botton;

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBotton() {
        return botton;
    }

    public void setBotton(float botton) {
        this.botton = botton;
    }
}
