// Replacement for the commons real coordinates: an x/y pair (e.g. a physical size) kept as a JavaBean
package com.briberia.commons.generic;

public class RealCoordinates implements Coordinates {

    private static final long serialVersionUID = 1L;

    private int x;
    private int y;

    public RealCoordinates() {
    }

    public RealCoordinates(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
