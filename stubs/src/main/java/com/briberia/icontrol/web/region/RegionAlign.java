// Stand-in for the renderer: which point of the content goes on the region's registration point
package com.briberia.icontrol.web.region;

public enum RegionAlign {
    TOP_LEFT(0, 0), CENTER(0.5, 0.5);

    private final double x, y;

    RegionAlign(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
