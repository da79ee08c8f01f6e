// Stand-in for the head output device configuration: records and logs what it is told; options answer not enabled
package com.briberia.monako.config;

import com.briberia.monako.data.bean.head.ResolutionSettingsBean;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HeadConfig {

    private static final Log log = LogFactory.getLog(HeadConfig.class);

    public static final String[] OPTIONS = {"ninetyDegreeDisplayRotation", "dualOutputOption"};

    private static final Map<String, Boolean> enabledOptions = new ConcurrentHashMap<String, Boolean>();
    private static final CopyOnWriteArrayList<OptionListener> optionListeners = new CopyOnWriteArrayList<OptionListener>();

    private final String name;
    private boolean gfxEnabled;
    private short hOffset;
    private short vOffset;
    private String rotation = "normal";
    private ResolutionSettingsBean resolutionSettings;
    private byte layerId;
    private byte layerCount = 1;
    private byte processingDelay;
    private byte dviModeOverride = -1;

    public HeadConfig(int slotNumber, int headNumber) {
        name = "head config " + slotNumber + "/" + headNumber;
    }

    /** Calls back at once with each option's state (not enabled unless a test enabled it). */
    public void registerOptionCallback(OptionListener listener) {
        optionListeners.addIfAbsent(listener);
        for (String option : OPTIONS) {
            listener.updateOptionState(option, isOptionEnabled(option));
        }
    }

    public static boolean isOptionEnabled(String option) {
        return Boolean.TRUE.equals(enabledOptions.get(option));
    }

    /** Only tests call this (through reflection: scripts reach public members): flips an option and notifies the listeners. */
    private static void setOptionEnabledForTest(String option, boolean enabled) {
        enabledOptions.put(option, enabled);
        for (OptionListener l : optionListeners) {
            l.updateOptionState(option, enabled);
        }
    }

    public void setGfx_en(boolean enabled) {
        gfxEnabled = enabled;
        log.info(name + ": gfx_en " + enabled);
    }

    public boolean isGfx_en() { return gfxEnabled; }

    public void setGfx_h_offset(short offset) {
        hOffset = offset;
        log.info(name + ": gfx_h_offset " + offset);
    }

    public void setGfx_v_offset(short offset) {
        vOffset = offset;
        log.info(name + ": gfx_v_offset " + offset);
    }

    public short getGfx_h_offset() { return hOffset; }
    public short getGfx_v_offset() { return vOffset; }

    public String getRotation() {
        return rotation;
    }

    public void setResolutionSettings(ResolutionSettingsBean settings, String rotation, String sdiRes, String sdiDisplayMode) {
        resolutionSettings = settings;
        this.rotation = rotation == null ? "normal" : rotation;
        log.info(name + ": resolution " + (settings == null ? null : settings.getWidth() + "x" + settings.getHeight())
                + ", rotation " + rotation + ", sdi " + sdiRes + "/" + sdiDisplayMode);
    }

    public ResolutionSettingsBean getResolutionSettings() { return resolutionSettings; }

    public void setLayerId(byte id) {
        layerId = id;
        log.info(name + ": layer id " + id);
    }

    public void setLayerCount(byte count) {
        layerCount = count;
        log.info(name + ": layer count " + count);
    }

    public void setProcessingDelay(byte delay) {
        processingDelay = delay;
        log.info(name + ": processing delay " + delay);
    }

    public byte getLayerId() { return layerId; }
    public byte getLayerCount() { return layerCount; }
    public byte getProcessingDelay() { return processingDelay; }

    public void overrideDvi_mode(byte mode) {
        dviModeOverride = mode;
        log.info(name + ": dvi_mode overridden to " + mode);
    }

    public void resetDvi_mode() {
        dviModeOverride = -1;
        log.info(name + ": dvi_mode reset");
    }

    /** The forced dvi mode, -1 when not overridden. */
    public byte getDvi_modeOverride() { return dviModeOverride; }

    /** Key colour through which the frontend background shows. */
    public Color getDVIBackgroundKey() {
        return new Color(0x10, 0x00, 0x10);
    }
}
