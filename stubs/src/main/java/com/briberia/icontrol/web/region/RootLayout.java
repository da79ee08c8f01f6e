// Stand-in for the renderer: the root layout of a page (its size and the scale to the display it is shown at)
package com.briberia.icontrol.web.region;

import java.awt.Dimension;
import java.awt.Rectangle;

public class RootLayout {
    private final int width, height;
    private double scaleX = 1, scaleY = 1;
    private RootLayoutHelper rootLayoutHelper;

    public RootLayout(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The page is shown at that size: regions are scaled to it. */
    public void setDisplaySize(Dimension d) {
        if (d != null && d.width > 0 && d.height > 0 && width > 0 && height > 0) {
            scaleX = d.width / (double) width;
            scaleY = d.height / (double) height;
        }
    }

    public double getScaleX() {
        return scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    Rectangle toDisplay(Rectangle r) {
        int x = (int) Math.round(r.x * scaleX), y = (int) Math.round(r.y * scaleY);
        return new Rectangle(x, y, (int) Math.round((r.x + r.width) * scaleX) - x,
                (int) Math.round((r.y + r.height) * scaleY) - y);
    }

    public RootLayoutHelper getRootLayoutHelper() {
        return rootLayoutHelper;
    }

    public void setRootLayoutHelper(RootLayoutHelper rootLayoutHelper) {
        this.rootLayoutHelper = rootLayoutHelper;
    }
}
