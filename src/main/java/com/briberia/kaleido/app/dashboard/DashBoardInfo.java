/*
 * Builds a serializable snapshot of this system's identity and per-head names for the dash boards.
 * The constructor takes the system id and frame address from the native frame info and the cascade
 * layer manager, the version from the package manifest, and the room and layout names from the
 * dash board singleton; the getters only return what was captured then. Head names start empty and
 * are filled only for head infos whose number fits the two slots.
 */
package com.briberia.kaleido.app.dashboard;

import com.briberia.adapter.vroom.proxy.HeadInfo;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.kaleido.app.cascade.CascadeLayerManager;
import com.briberia.kaleido.app.cascade.CascadeZone;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Snapshot of what the dash boards show about this system: room, layout and head names of each
 * local head, frame address and software version. Sent to the other cards of a cascade.
 */
public class DashBoardInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Heads per card.
     */
    private static final int HEAD_COUNT = 2;

    /**
     * All values are fixed at construction, so a later rename or layout change shows up only in a
     * newly built snapshot.
     */
    private final String systemId;
    private final String frameIpAddress;
    private final String version;
    private final String[] roomNames = new String[HEAD_COUNT];
    private final String[] layoutNames = new String[HEAD_COUNT];
    private final String[] headNames = new String[HEAD_COUNT];

    /**
     * Built from the names DashBoardMBeanImpl keeps for the local heads.
     */
    public DashBoardInfo() {
        DashBoardMBeanImpl dashBoard = DashBoardMBeanImpl.getInstance();
        CascadeLayerManager layerManager = CascadeLayerManager.getInstance();

        systemId = getSystemId(NativeInfo.getFrameName(), layerManager.getOurHardSlotId());
        frameIpAddress = NativeInfo.getFrameIPAddress();

        // getPackage can return null, and getImplementationVersion is null when the manifest has
        // no such entry, so both cases fall back to "unknown".
        Package pkg = DashBoardInfo.class.getPackage();
        String implementationVersion = pkg == null ? null : pkg.getImplementationVersion();
        version = implementationVersion == null ? "unknown" : implementationVersion;

        for (int headNumber = 0; headNumber < HEAD_COUNT; headNumber++) {
            roomNames[headNumber] = dashBoard.getRoomName(headNumber);
            layoutNames[headNumber] = dashBoard.getLayoutName(headNumber);
            // Empty rather than null, so a head with no matching head info prints as an empty
            // name.
            headNames[headNumber] = "";
        }
        for (HeadInfo headInfo : layerManager.getHeadInfos()) {
            int headNumber = headInfo.getHeadNumber();
            // Head numbers outside 0..1 are skipped, so an extra head info cannot overflow the
            // two-slot arrays.
            if (headNumber >= 0 && headNumber < HEAD_COUNT) {
                headNames[headNumber] = DashBoard.getHeadFriendlyName(headInfo);
            }
        }
    }

    /**
     * Same id as the owner system id of the cascade zones.
     */
    public static String getSystemId(String frameName, int slotNumber) {
        return CascadeZone.getSystemId(frameName, slotNumber);
    }

    public String getSystemId() {
        return systemId;
    }

    /**
     * headNumber must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException, as in the
     * other two name getters.
     */
    public String getRoomName(int headNumber) {
        return roomNames[headNumber];
    }

    public String getLayoutName(int headNumber) {
        return layoutNames[headNumber];
    }

    public String getHeadName(int headNumber) {
        return headNames[headNumber];
    }

    public String getFrameIpAddress() {
        return frameIpAddress;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "{systemId=" + systemId + ", address=" + frameIpAddress + ", version=" + version
                + ", rooms=" + Arrays.toString(roomNames) + ", layouts=" + Arrays.toString(layoutNames)
                + ", heads=" + Arrays.toString(headNames) + "}";
    }
}
