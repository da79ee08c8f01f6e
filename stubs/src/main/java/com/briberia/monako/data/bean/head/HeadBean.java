// Replacement for the room display bean: size, position, resolution and its cascade layers
package com.briberia.monako.data.bean.head;

import com.briberia.commons.generic.RealCoordinates;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.monako.data.bean.Bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HeadBean extends Bean {

    private int slotNumber;
    private int headNumber;
    private String frameName;
    private int width = 1;
    private int height = 1;
    private int x;
    private int y;
    private String rotation = "normal";
    private String sdiRes;
    private String sdiDisplayMode;
    private String resolutionSettingsUuid;
    private boolean automaticResolutionDetection;
    private boolean allowDashboard = true;
    private int processingDelay = ProcessingDelay.LOW_LATENCY.ordinal();
    private boolean cascade;
    private List<LayerHead> layerHeads = new ArrayList<LayerHead>();

    /** Unique across slots: slot * 2 + head. */
    public static int getHeadID(int slotNumber, int headNumber) {
        return slotNumber * 2 + headNumber;
    }

    public int getHeadID() {
        return getHeadID(slotNumber, headNumber);
    }

    public int getSlotNumber() { return slotNumber; }
    public void setSlotNumber(int slotNumber) { this.slotNumber = slotNumber; }
    public int getHeadNumber() { return headNumber; }
    public void setHeadNumber(int headNumber) { this.headNumber = headNumber; }
    public String getFrameName() { return frameName; }
    public void setFrameName(String frameName) { this.frameName = frameName; }

    /** Physical width in mm, not rotated. */
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    /** Position in the room, mm. */
    public int getX() { return x; }
    public void setX(int x) { this.x = x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }

    public void setDimension(RealCoordinates c) {
        width = c.getX();
        height = c.getY();
    }

    public void setPosition(RealCoordinates c) {
        x = c.getX();
        y = c.getY();
    }

    /** Size in mm after rotation. */
    public RealCoordinates getRotDimension() {
        return isRotated() ? new RealCoordinates(height, width) : new RealCoordinates(width, height);
    }

    public boolean isRotated() {
        return rotation != null && !"normal".equals(rotation);
    }

    public String getRotation() { return rotation; }
    public void setRotation(String rotation) { this.rotation = rotation; }
    public String getSdiRes() { return sdiRes; }
    public void setSdiRes(String sdiRes) { this.sdiRes = sdiRes; }
    public String getSdiDisplayMode() { return sdiDisplayMode; }
    public void setSdiDisplayMode(String sdiDisplayMode) { this.sdiDisplayMode = sdiDisplayMode; }
    public String getResolutionSettingsUuid() { return resolutionSettingsUuid; }
    public void setResolutionSettingsUuid(String uuid) { this.resolutionSettingsUuid = uuid; }
    public boolean isAutomaticResolutionDetection() { return automaticResolutionDetection; }
    public void setAutomaticResolutionDetection(boolean b) { this.automaticResolutionDetection = b; }
    public boolean isAllowDashboard() { return allowDashboard; }
    public void setAllowDashboard(boolean allowDashboard) { this.allowDashboard = allowDashboard; }
    /** A ProcessingDelay ordinal. */
    public int getProcessingDelay() { return processingDelay; }
    public void setProcessingDelay(int processingDelay) { this.processingDelay = processingDelay; }
    public boolean isCascade() { return cascade; }
    public void setCascade(boolean cascade) { this.cascade = cascade; }

    /** All layer slots in layer order, unassigned ones included. */
    public List<LayerHead> getLayerHeads() { return layerHeads; }
    public void setLayerHeads(List<LayerHead> layerHeads) { this.layerHeads = layerHeads; }

    public List<LayerHead> listLayerHeads() {
        return layerHeads;
    }

    public LayerHead getLayerHead(int layerIndex) {
        return layerIndex >= 0 && layerIndex < layerHeads.size() ? layerHeads.get(layerIndex) : null;
    }

    private List<LayerHead> assigned() {
        List<LayerHead> l = new ArrayList<LayerHead>();
        for (LayerHead h : layerHeads) {
            if (h.isAssigned()) {
                l.add(h);
            }
        }
        return l;
    }

    public int computeLayerCount() {
        return assigned().size();
    }

    /** Index among the assigned layers of the one showing (headId, frame), -1 when none. */
    public int getLayerId(int headId, String frameName) {
        List<LayerHead> l = assigned();
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).matches(headId, frameName)) {
                return i;
            }
        }
        return -1;
    }

    public boolean checkIfFirstLayer(int headId, String frameName) {
        return getLayerId(headId, frameName) == 0;
    }

    public boolean checkIfLastLayer(int headId, String frameName) {
        int id = getLayerId(headId, frameName);
        return id != -1 && id == computeLayerCount() - 1;
    }

    public Object clone() throws CloneNotSupportedException {
        HeadBean b = (HeadBean) super.clone();
        b.layerHeads = new ArrayList<LayerHead>();
        for (LayerHead h : layerHeads) {
            b.layerHeads.add(new LayerHead(h.frameName, h.slotNumber, h.headNumber, h.assigned));
        }
        return b;
    }

    /** One layer of a display: the (frame, slot, head) output that draws it. */
    public static class LayerHead implements Serializable {
        private String frameName = "";
        private int slotNumber;
        private int headNumber;
        private boolean assigned;

        public LayerHead() {
        }

        public LayerHead(String frameName, int slotNumber, int headNumber, boolean assigned) {
            this.frameName = frameName;
            this.slotNumber = slotNumber;
            this.headNumber = headNumber;
            this.assigned = assigned;
        }

        public String getFrameName() { return frameName; }
        public void setFrameName(String frameName) { this.frameName = frameName; }
        public int getSlotNumber() { return slotNumber; }
        public void setSlotNumber(int slotNumber) { this.slotNumber = slotNumber; }
        public int getHeadNumber() { return headNumber; }
        public void setHeadNumber(int headNumber) { this.headNumber = headNumber; }
        public boolean isAssigned() { return assigned; }
        public void setAssigned(boolean assigned) { this.assigned = assigned; }

        /** Empty frame name or the local frame's name. */
        public boolean isLocalFrame() {
            return StringUtils.isEmpty(frameName) || frameName.equals(NativeInfo.getFrameName());
        }

        public boolean matches(int headId, String frame) {
            boolean sameFrame = StringUtils.isEmpty(frameName)
                    ? frame == null || frame.equals(NativeInfo.getFrameName()) : frameName.equals(frame);
            return assigned && sameFrame && getHeadID(slotNumber, headNumber) == headId;
        }
    }
}
