package com.norlazo.clientLibrary.Modules.TutorialModuls;

/**
 * A rectangle with a circle at each side (a rounded bar). point1 also carries the lines and the
 * caption that TutorialLayout draws for the shape.
 */
public class RectangleWithSideCircle {

    private Rectangle rectangle = new Rectangle();
    private Points point1 = new Points();
    private Points point2 = new Points();

    public Rectangle getRectangle() {
        return rectangle;
    }

    public void setRectangle(Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    public Points getPoint1() {
        return point1;
    }

    public void setPoint1(Points point1) {
        this.point1 = point1;
    }

    public Points getPoint2() {
        return point2;
    }

    public void setPoint2(Points point2) {
        this.point2 = point2;
    }
}
