// Replacement for the cascade configuration: the local heads' room displays and layers, computed from the rooms in the data
package com.briberia.adapters.cascade;

import com.briberia.commons.lang.NativeInfo;
import com.briberia.executive.NativeSupport;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.head.HeadBean;
import com.briberia.monako.data.bean.room.RoomBean;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

public class CascadeConfiguration {

    /** Address of every output card (all on this machine). */
    private static final String CARD_IP = "127.0.0.1";

    private static final CascadeConfiguration INSTANCE = new CascadeConfiguration();

    private final Map<Integer, Color> backgrounds = new ConcurrentHashMap<Integer, Color>();
    private volatile List<RoomBean> rooms;

    public static CascadeConfiguration getInstance() {
        return INSTANCE;
    }

    private CascadeConfiguration() {
        DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM).bindDAOListener(new Observer() {
            public void update(Observable o, Object events) {
                rooms = null;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<RoomBean> rooms() {
        List<RoomBean> r = rooms;
        if (r == null) {
            r = new ArrayList<RoomBean>(DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM).getAllBeans());
            rooms = r;
        }
        return r;
    }

    private RoomBean roomOf(int headId) {
        for (RoomBean room : rooms()) {
            if (room.getHeadFromAnyLayer(headId, NativeInfo.getFrameName()) != null) {
                return room;
            }
        }
        return null;
    }

    public void setBackgroundColor(int headId, Color color) {
        if (color != null) {
            backgrounds.put(headId, color);
        }
    }

    /** The background of the head's current layout, black when none was recorded. */
    public Color getBackgroundColor(int headId) {
        Color c = backgrounds.get(headId);
        return c != null ? c : Color.BLACK;
    }

    public Color getCascadeZoneUIBackgroundColor(int slotNumber, int headNumber) {
        return getBackgroundColor(HeadBean.getHeadID(slotNumber, headNumber));
    }

    /** The room display shown by the local head, null when none. */
    public HeadBean getHeadBean(int headId) {
        RoomBean room = roomOf(headId);
        return room == null ? null : room.getHeadFromAnyLayer(headId, NativeInfo.getFrameName());
    }

    public boolean isCascade(int headId) {
        HeadBean display = getHeadBean(headId);
        return display != null && display.isCascade();
    }

    /** A cascade shows its dashboard on its first layer only. */
    public boolean shouldAllowDashBoard(int headId) {
        HeadBean display = getHeadBean(headId);
        return display == null || !display.isCascade() || display.checkIfFirstLayer(headId, NativeInfo.getFrameName());
    }

    public String getRoomUuid(int headId) {
        RoomBean room = roomOf(headId);
        return room == null ? null : room.getUUID();
    }

    public int getDisplayLogicalId(int headId) {
        RoomBean room = roomOf(headId);
        return room == null ? -1 : room.getHeads().indexOf(room.getHeadFromAnyLayer(headId, NativeInfo.getFrameName()));
    }

    /** The card address of a frame in the rooms (or this frame), null when unknown. */
    public String getCardIp(String frameName, int slotNumber) {
        if (frameName == null || frameName.isEmpty() || frameName.equals(NativeInfo.getFrameName())) {
            return CARD_IP;
        }
        for (RoomBean room : rooms()) {
            for (HeadBean display : room.getHeads()) {
                for (HeadBean.LayerHead layer : display.listLayerHeads()) {
                    if (frameName.equals(layer.getFrameName()) && layer.getSlotNumber() == slotNumber) {
                        return CARD_IP;
                    }
                }
            }
        }
        return null;
    }

    /** Head id of the local layer of that room display, -1 when none. */
    public int getLocalHeadId(String roomUuid, int displayLogicalId) {
        HeadBean.LayerHead layer = localLayer(roomUuid, displayLogicalId);
        return layer == null ? -1 : HeadBean.getHeadID(layer.getSlotNumber(), layer.getHeadNumber());
    }

    /** Head number of the local layer of that room display, -1 when none. */
    public int getLocalHeadNumber(String roomUuid, int displayLogicalId) {
        HeadBean.LayerHead layer = localLayer(roomUuid, displayLogicalId);
        return layer == null ? -1 : layer.getHeadNumber();
    }

    private HeadBean.LayerHead localLayer(String roomUuid, int displayLogicalId) {
        for (RoomBean room : rooms()) {
            if (room.getUUID().equals(roomUuid) && displayLogicalId >= 0 && displayLogicalId < room.getHeads().size()) {
                for (HeadBean.LayerHead layer : room.getHeads().get(displayLogicalId).listLayerHeads()) {
                    if (layer.isAssigned() && layer.isLocalFrame() && layer.getSlotNumber() == NativeSupport.getOurSlotId()) {
                        return layer;
                    }
                }
            }
        }
        return null;
    }
}
