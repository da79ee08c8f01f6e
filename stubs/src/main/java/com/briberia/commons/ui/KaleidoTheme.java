// Replacement for the wall look and feel theme: a dark Metal theme with light text, as on the black wall
package com.briberia.commons.ui;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class KaleidoTheme extends DefaultMetalTheme {

    private static final ColorUIResource TEXT = new ColorUIResource(235, 235, 235);
    private static final ColorUIResource BACKGROUND = new ColorUIResource(40, 40, 40);

    public String getName() {
        return "Wall";
    }

    public ColorUIResource getBlack() {
        return TEXT;
    }

    public ColorUIResource getWhite() {
        return BACKGROUND;
    }

    protected ColorUIResource getPrimary1() {
        return new ColorUIResource(150, 150, 210);
    }

    protected ColorUIResource getPrimary2() {
        return new ColorUIResource(90, 90, 150);
    }

    protected ColorUIResource getPrimary3() {
        return new ColorUIResource(60, 60, 120);
    }

    protected ColorUIResource getSecondary1() {
        return new ColorUIResource(150, 150, 150);
    }

    protected ColorUIResource getSecondary2() {
        return new ColorUIResource(100, 100, 100);
    }

    protected ColorUIResource getSecondary3() {
        return new ColorUIResource(60, 60, 60);
    }

    public String toString() {
        return getName();
    }
}
