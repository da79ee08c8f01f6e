// Stand-in for the renderer: the layout of a page, holding its named registration points
package com.briberia.icontrol.web.region;

public class Layout {
    public static final RegPoint TOP_LEFT = new RegPoint("topLeft", 0, 0);
    public static final RegPoint CENTER = new RegPoint("center", 0.5, 0.5);

    /** The registration point of that name, or null. */
    public RegPoint getRegionPoint(String name) {
        if (TOP_LEFT.getName().equals(name)) {
            return TOP_LEFT;
        }
        return CENTER.getName().equals(name) ? CENTER : null;
    }
}
