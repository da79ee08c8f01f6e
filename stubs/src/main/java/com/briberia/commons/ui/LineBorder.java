// Replacement for the commons line border: a line of a given thickness with rounded corners
package com.briberia.commons.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class LineBorder extends AbstractBorder {

    private static final long serialVersionUID = 1L;

    private final Color color;
    private final int thickness;
    private final int arc;

    /**
     * @param arc radius of the rounded corners, 0 for square ones
     */
    public LineBorder(Color color, int thickness, int arc) {
        this.color = color;
        this.thickness = thickness;
        this.arc = arc;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color old = g.getColor();
        g.setColor(color);
        for (int i = 0; i < thickness; i++) {
            g.drawRoundRect(x + i, y + i, width - 2 * i - 1, height - 2 * i - 1, 2 * arc, 2 * arc);
        }
        g.setColor(old);
    }

    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(thickness, thickness, thickness, thickness);
        return insets;
    }

}
