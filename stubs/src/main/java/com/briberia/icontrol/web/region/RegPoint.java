// Stand-in for the renderer: a registration point of a region (fractions of its width and height)
package com.briberia.icontrol.web.region;

public class RegPoint {
    private final String name;
    private final double x, y;

    public RegPoint(String name, double x, double y) {
        this.name = name;
        this.x = x;
        this.y = y;
    }

    public String getName() {
        return name;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
