// Replacement for the overlay transparency helper: colours and images with a transparency level (0 = opaque)
package com.briberia.commons.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;

/**
 * The level is a transparency percentage: 0 gives an opaque colour or image, 100 a fully
 * transparent one.
 */
public class TransparencyHelper {

    private static int alpha(int level) {
        return Math.round(255 * (100 - Math.max(0, Math.min(100, level))) / 100f);
    }

    public static Color computeTransparency(Color color, int level) {
        if (color == null) {
            return null;
        }
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha(level));
    }

    public static Image encodeTransparency(BufferedImage image, int level) {
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(),
                level == 0 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, alpha(level) / 255f));
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return out;
    }

    /** Gives a head window the overlay's opaque black background. */
    public static void configureWindow(Window window) {
        window.setBackground(computeTransparency(Color.BLACK, 0));
    }
}
