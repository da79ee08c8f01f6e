// Replacement for the active head configuration: the head's room and resolution
package com.briberia.adapter.vroom.proxy.mbeans;

import com.briberia.monako.data.bean.head.ResolutionSettingsBean;

import java.io.Serializable;

public class X11HeadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int headNumber;
    private final String roomUuid;
    private final ResolutionSettingsBean resolutionSettings;

    public X11HeadInfo(int headNumber, String roomUuid, ResolutionSettingsBean resolutionSettings) {
        this.headNumber = headNumber;
        this.roomUuid = roomUuid;
        this.resolutionSettings = resolutionSettings;
    }

    /** UUID of the room showing this head, null when none. */
    public String getRoomUuid() {
        return roomUuid;
    }

    public ResolutionSettingsBean getResolutionSettings() {
        return resolutionSettings;
    }

    public String toString() {
        return "X11HeadInfo[head=" + headNumber + ", room=" + roomUuid + ", resolution="
                + resolutionSettings.getWidth() + "x" + resolutionSettings.getHeight() + "]";
    }
}
