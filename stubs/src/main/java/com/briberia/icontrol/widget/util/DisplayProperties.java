// Replacement for the widget display properties: per-head bounds, rotation and pixel aspect ratio
package com.briberia.icontrol.widget.util;

import com.briberia.executive.NativeSupport;
import com.briberia.monako.data.bean.head.HeadBean;
import com.briberia.monako.data.types.AspectRatio;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static registry keyed by head number, filled by each head at start-up.
 */
public class DisplayProperties {

    private static final Map<Integer, Rectangle> bounds = new ConcurrentHashMap<Integer, Rectangle>();
    private static final Map<Integer, Boolean> rotations = new ConcurrentHashMap<Integer, Boolean>();
    private static final Map<Integer, AspectRatio> pixelAspectRatios = new ConcurrentHashMap<Integer, AspectRatio>();

    public static void setDisplayBounds(int headNumber, Rectangle r) {
        bounds.put(headNumber, new Rectangle(r));
    }

    /** A copy of the bounds registered for the head, null when none is. */
    public static Rectangle getDisplayBounds(int headNumber) {
        Rectangle r = bounds.get(headNumber);
        return r == null ? null : new Rectangle(r);
    }

    public static void setRotation(int headNumber, boolean rotated) {
        rotations.put(headNumber, rotated);
    }

    public static boolean isRotated(int headNumber) {
        return Boolean.TRUE.equals(rotations.get(headNumber));
    }

    public static void setPixelAspectRatio(int headNumber, AspectRatio ratio) {
        if (ratio == null) {
            pixelAspectRatios.remove(headNumber);
        } else {
            pixelAspectRatios.put(headNumber, ratio);
        }
    }

    /** Null when none was set. */
    public static AspectRatio getPixelAspectRatio(int headNumber) {
        return pixelAspectRatios.get(headNumber);
    }

    /** The head of the window holding the component (or of its owner), 0 when none knows it. */
    public static int getHeadNumber(Component c) {
        HeadNumberProvider provider = findProvider(c);
        return provider == null ? 0 : provider.getHeadNumber();
    }

    /** The head id (slot and head) of the component's display. */
    public static int getHeadId(Component c) {
        HeadNumberProvider provider = findProvider(c);
        return provider == null ? HeadBean.getHeadID(NativeSupport.getOurSlotId(), 0) : provider.getHeadId();
    }

    private static HeadNumberProvider findProvider(Component c) {
        for (Component p = c; p != null; p = p instanceof Window ? ((Window) p).getOwner() : p.getParent()) {
            if (p instanceof HeadNumberProvider) {
                return (HeadNumberProvider) p;
            }
        }
        return null;
    }
}
