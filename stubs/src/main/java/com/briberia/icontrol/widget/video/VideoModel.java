// Stand-in for the renderer: model of a video widget (channel, aspect ratio, cropping, safe area, border colour)
package com.briberia.icontrol.widget.video;

import com.briberia.icontrol.web.mvcFigures.model.GenericModel;
import com.briberia.icontrol.web.region.Region;
import com.briberia.icontrol.widget.MonitorWallRouterDestination;
import com.briberia.icontrol.widget.NamedModel;
import com.briberia.monako.data.bean.channel.ChannelBean;
import com.briberia.monako.data.bean.channel.ChannelItemBean;
import com.briberia.monako.data.decoder.Cropping;

import java.awt.Color;

/**
 * Page attributes: "channel", "aspectRatio" and "customAspectRatio" ("w:h"), "underscan" and "safeArea"
 * ("true"), "borderColor" ("#rrggbb"), "audioSrc" (else the "audio_1" item of the channel), "frame".
 */
public class VideoModel extends GenericModel implements NamedModel {
    private SafeAreaMarkersModel safeAreaMarkersModel;
    private AspectRatioModel aspectRatioModel;
    private Cropping cropping;
    private Color borderColor;
    private boolean borderColorSet;

    public synchronized SafeAreaMarkersModel getSafeAreaMarkersModel() {
        if (safeAreaMarkersModel == null) {
            safeAreaMarkersModel = new SafeAreaMarkersModel(this, Boolean.parseBoolean(getAttribute("safeArea")));
        }
        return safeAreaMarkersModel;
    }

    public synchronized AspectRatioModel getAspectRatioModel() {
        if (aspectRatioModel == null) {
            aspectRatioModel = new AspectRatioModel(this, getAttribute("aspectRatio"), getAttribute("customAspectRatio"));
        }
        return aspectRatioModel;
    }

    public synchronized Cropping getCurrentCropping() {
        if (cropping == null) {
            cropping = Boolean.parseBoolean(getAttribute("underscan")) ? Cropping.UNDERSCAN : getDefaultedOverscan();
        }
        return cropping;
    }

    public void setCurrentCropping(Cropping c) {
        Cropping old = getCurrentCropping();
        synchronized (this) {
            cropping = c;
        }
        firePropertyChange("cropping", old, c);
    }

    /** The cropping used when underscan is turned off. */
    public Cropping getDefaultedOverscan() {
        return Cropping.OVERSCAN;
    }

    public synchronized Color getBorderColor() {
        return borderColorSet ? borderColor : Region.parseColor(getAttribute("borderColor"));
    }

    public void setBorderColor(Color color) {
        Color old = getBorderColor();
        synchronized (this) {
            borderColor = color;
            borderColorSet = true;
        }
        firePropertyChange("borderColor", old, color);
    }

    /** The audio source to monitor: "audioSrc", else the channel's "audio_1" item; null when none. */
    public String getAudioSrc() {
        if (getAttribute("audioSrc") != null || getChannelURI() == null) {
            return getAttribute("audioSrc");
        }
        Object bean = openBean(getChannelURI());
        ChannelItemBean item = bean instanceof ChannelBean ? ((ChannelBean) bean).getChannelItem("audio_1") : null;
        return item == null ? null : item.getValue();
    }

    /** The channel URI, as text. */
    public String getSrc() {
        return getChannelURI() == null ? null : getChannelURI().toString();
    }

    public MonitorWallRouterDestination getMonitorWallRouterDestination() {
        final String frame = getAttribute("frame");
        return frame == null ? null : () -> frame;
    }
}
