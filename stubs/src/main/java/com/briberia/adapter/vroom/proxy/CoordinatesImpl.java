// Replacement for the wall-control coordinates: a head-local pixel position
package com.briberia.adapter.vroom.proxy;

import com.briberia.commons.generic.Coordinates;

public class CoordinatesImpl implements Coordinates {

    private static final long serialVersionUID = 1L;

    private final int x;
    private final int y;

    public CoordinatesImpl(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
