// Replacement for an aspect ratio value (x:y), compared by value
package com.briberia.monako.data.types;

import java.io.Serializable;

public class AspectRatio implements Serializable {

    private final int x;
    private final int y;

    public AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() { return x; }
    public int getY() { return y; }

    public boolean equals(Object o) {
        return o instanceof AspectRatio && ((AspectRatio) o).x == x && ((AspectRatio) o).y == y;
    }

    public int hashCode() {
        return x * 31 + y;
    }

    public String toString() {
        return x + ":" + y;
    }
}
