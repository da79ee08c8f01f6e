// Replacement for the head description: slot, head number and the screen device showing it
package com.briberia.adapter.vroom.proxy;

import com.briberia.monako.data.bean.head.HeadBean;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

public class HeadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int slotNumber;
    private final int headNumber;
    private final transient GraphicsDevice device;
    private final Rectangle bounds;
    private final String displayName;

    public HeadInfo(int slotNumber, int headNumber, GraphicsDevice device) {
        this.slotNumber = slotNumber;
        this.headNumber = headNumber;
        this.device = device;
        this.bounds = device.getDefaultConfiguration().getBounds();
        this.displayName = device.getIDstring();
    }

    public int getHeadID() {
        return HeadBean.getHeadID(slotNumber, headNumber);
    }

    public int getSlotNumber() {
        return slotNumber;
    }

    public int getHeadNumber() {
        return headNumber;
    }

    /** The head in desktop coordinates. */
    public Rectangle getBounds() {
        return new Rectangle(bounds);
    }

    public Rectangle getBoundsInScreen() {
        return new Rectangle(bounds);
    }

    public GraphicsDevice getGraphicsDevice() {
        return device;
    }

    public GraphicsConfiguration getGraphicsConfiguration() {
        return device.getDefaultConfiguration();
    }

    /** Bottom-right pixel of the head, where the pointer is parked. */
    public Point getHidePoint() {
        return new Point(bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String toString() {
        return "HeadInfo[slot=" + slotNumber + ", head=" + headNumber + ", " + displayName + " " + bounds + "]";
    }
}
