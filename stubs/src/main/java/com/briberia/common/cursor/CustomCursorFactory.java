// Replacement for the common custom cursor factory: a drawn arrow cursor, small or large
package com.briberia.common.cursor;

import com.briberia.monako.data.types.CursorSize;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

public class CustomCursorFactory {

    private static final CustomCursorFactory instance = new CustomCursorFactory();

    private final Cursor[] cursors = new Cursor[2];

    public static CustomCursorFactory getInstance() {
        return instance;
    }

    public Cursor getDefaultCursor() {
        return getCursor(CursorSize.SMALL);
    }

    /** The arrow of the given size (null: small); the system default when none can be made. */
    public synchronized Cursor getCursor(CursorSize size) {
        int i = size == CursorSize.LARGE ? 1 : 0;
        if (cursors[i] == null) {
            try {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Dimension d = toolkit.getBestCursorSize(24 * (i + 1), 24 * (i + 1));
                BufferedImage image = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
                Polygon arrow = new Polygon(new int[] { 0, 0, 5, 9, 12, 8, 14 }, new int[] { 0, 19, 14, 22, 20, 13, 13 }, 7);
                Graphics2D g = image.createGraphics();
                g.scale(d.width / 24D, d.height / 24D);
                g.setColor(Color.WHITE);
                g.fill(arrow);
                g.setColor(Color.BLACK);
                g.draw(arrow);
                g.dispose();
                cursors[i] = toolkit.createCustomCursor(image, new Point(0, 0), "wall arrow " + i);
            } catch (Exception e) {
                cursors[i] = Cursor.getDefaultCursor();
            }
        }
        return cursors[i];
    }
}
