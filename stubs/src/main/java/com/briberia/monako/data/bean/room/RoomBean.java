// Replacement for the room bean: its displays, current layout and preferences
package com.briberia.monako.data.bean.room;

import com.briberia.monako.data.bean.Bean;
import com.briberia.monako.data.bean.head.HeadBean;
import com.briberia.monako.data.bean.user.RoomPreferences;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class RoomBean extends Bean {

    private List<HeadBean> heads = new ArrayList<HeadBean>();
    private String currentLayoutUrl;
    private RoomPreferences defaultRoomPreferences;

    /** One HeadBean per display; the index is the display's logical id. */
    public List<HeadBean> getHeads() { return heads; }
    public void setHeads(List<HeadBean> heads) { this.heads = heads; }
    public String getCurrentLayoutUrl() { return currentLayoutUrl; }
    public void setCurrentLayoutUrl(String url) { this.currentLayoutUrl = url; }
    public RoomPreferences getDefaultRoomPreferences() { return defaultRoomPreferences; }
    public void setDefaultRoomPreferences(RoomPreferences p) { this.defaultRoomPreferences = p; }

    /** The live display having an assigned layer for (headId, frameName), or null. */
    public HeadBean getHeadFromAnyLayer(int headId, String frameName) {
        for (HeadBean head : heads) {
            for (HeadBean.LayerHead layer : head.listLayerHeads()) {
                if (layer.matches(headId, frameName)) {
                    return head;
                }
            }
        }
        return null;
    }

    /** Bounding box of the heads in room coordinates (mm). */
    public static Rectangle getHeadsBounds(List<HeadBean> heads) {
        Rectangle r = null;
        for (HeadBean h : heads) {
            r = r == null ? getHeadBounds(h) : r.union(getHeadBounds(h));
        }
        return r == null ? new Rectangle(0, 0, 1, 1) : r;
    }

    /** A fresh rectangle: position and rotated size. */
    public static Rectangle getHeadBounds(HeadBean head) {
        boolean rot = head.isRotated();
        return new Rectangle(head.getX(), head.getY(), rot ? head.getHeight() : head.getWidth(),
                rot ? head.getWidth() : head.getHeight());
    }
}
