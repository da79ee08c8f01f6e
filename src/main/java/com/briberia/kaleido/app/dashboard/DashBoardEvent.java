package com.briberia.kaleido.app.dashboard;

import com.briberia.icontrol.gsm.common.Alarm;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Message between the dash boards of the cards of a cascade. It carries the full state: the
 * sender's info, its active alarms, or the room display whose dash board to toggle.
 */
public class DashBoardEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum EventType {
        UPDATE_INFO, UPDATE_ALARMS, HEART_BEAT, TOGGLE
    }

    private final EventType eventType;
    private final DashBoardInfo dashBoardInfo;
    private final Map<URI, Alarm> alarms;
    private final String roomUuid;
    private final int displayLogicalId;

    /**
     * The alarms are copied: the caller's map keeps changing while the event waits to be sent.
     */
    public DashBoardEvent(DashBoardInfo dashBoardInfo, EventType eventType, Map<URI, Alarm> alarms) {
        this.dashBoardInfo = dashBoardInfo;
        this.eventType = eventType;
        this.alarms = alarms == null ? null : new HashMap<URI, Alarm>(alarms);
        this.roomUuid = null;
        this.displayLogicalId = -1;
    }

    /**
     * The sender is the local system, so the receiver counts the event as a sign of life.
     */
    public DashBoardEvent(EventType eventType, String roomUuid, int displayLogicalId) {
        this.dashBoardInfo = DashBoardMBeanImpl.getInstance().getLocalDashBoardInfo();
        this.eventType = eventType;
        this.alarms = null;
        this.roomUuid = roomUuid;
        this.displayLogicalId = displayLogicalId;
    }

    public EventType getEventType() {
        return eventType;
    }

    public DashBoardInfo getDashBoardInfo() {
        return dashBoardInfo;
    }

    public Map<URI, Alarm> getAlarms() {
        return alarms;
    }

    public String getRoomUuid() {
        return roomUuid;
    }

    public int getDisplayLogicalId() {
        return displayLogicalId;
    }

    @Override
    public String toString() {
        return "{type=" + eventType + ", from=" + (dashBoardInfo == null ? null : dashBoardInfo.getSystemId())
                + (alarms == null ? "" : ", alarms=" + alarms.size())
                + (roomUuid == null ? "" : ", room=" + roomUuid + ", display=" + displayLogicalId)
                + (eventType == EventType.UPDATE_INFO ? ", info=" + dashBoardInfo : "") + "}";
    }
}
