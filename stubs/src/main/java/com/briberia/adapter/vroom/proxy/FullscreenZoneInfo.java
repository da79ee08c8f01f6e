// Replacement for the fullscreen zone description: a user's zone UUID and its head-local bounds
package com.briberia.adapter.vroom.proxy;

import java.awt.Rectangle;
import java.io.Serializable;

public class FullscreenZoneInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String zoneUUID;
    private final Rectangle zoneBounds;

    public FullscreenZoneInfo(String zoneUUID, Rectangle zoneBounds) {
        this.zoneUUID = zoneUUID;
        this.zoneBounds = zoneBounds;
    }

    public String getZoneUUID() {
        return zoneUUID;
    }

    public Rectangle getZoneBounds() {
        return zoneBounds;
    }
}
