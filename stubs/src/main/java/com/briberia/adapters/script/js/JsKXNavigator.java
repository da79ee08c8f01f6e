// Replacement for the script navigator host object: room-wide wall commands, router and audio calls from scripts
package com.briberia.adapters.script.js;

import com.briberia.adapter.vroom.proxy.VroomProxyFactory;
import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.adapter.vroom.util.VroomConnector;
import com.briberia.adapters.agent.audioout.AudioOutManagerMBean;
import com.briberia.adapters.agent.audioout.util.AudioOutFactory;
import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOEntityInfo;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.dao.DaoUrlEncoder;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.channel.ChannelBean;
import com.briberia.monako.data.bean.channel.ChannelItemBean;

import java.awt.Color;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mozilla.javascript.ScriptableObject;

/** The JS "KXNavigator": acts on the heads of the given room. */
public class JsKXNavigator extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(JsKXNavigator.class);

    /** Crosspoints taken by the router stand-in, "source level x y". */
    private static final List<String> crosspoints = Collections.synchronizedList(new ArrayList<String>());

    private transient VroomConnector vroomConnector = VroomConnector.getInstance();

    public String getClassName() {
        return "KXNavigator";
    }

    public void setVroomConnector(VroomConnector vroomConnector) {
        this.vroomConnector = vroomConnector;
    }

    public static List<String> getCrosspoints() {
        return new ArrayList<String>(crosspoints);
    }

    public void jsFunction_assignChannel(String destCompositeName, String srcChannelName, String roomUuid)
            throws Exception {
        String channel = resolveChannel(srcChannelName);
        for (HeadProxyMBean head : vroomConnector.getHeads(roomUuid)) {
            head.assignChannel(channel, destCompositeName);
        }
    }

    public void jsFunction_log(String message, String elementName) {
        log.info("[" + elementName + "] " + message);
    }

    public void jsFunction_loadDocument(String roomUuid, String pageXml) throws Exception {
        VroomProxyFactory.getInstance().dispatchLoadLayout(roomUuid, pageXml);
    }

    public void jsFunction_connectCrosspoint(String source, int level, int x, int y) {
        String crosspoint = source + " " + level + " " + x + " " + y;
        crosspoints.add(crosspoint);
        log.info("router stand-in: crosspoint " + crosspoint + " connected");
    }

    /** Shows, in the room's fullscreen zone, the channel of the named widget. */
    public void jsFunction_showFullscreen(String roomUuid, String level, String pageXml, String compositeName)
            throws Exception {
        String channel = null;
        for (HeadProxyMBean head : vroomConnector.getHeads(roomUuid)) {
            channel = StringUtils.defaultIfEmpty(channel, head.getChannelUri(compositeName));
        }
        VroomProxyFactory.getInstance().dispatchShowFullscreen(roomUuid,
                StringUtils.isEmpty(channel) ? null : new URI(channel), "Admin".hashCode());
    }

    public void jsFunction_hideFullscreen(String roomUuid, String zone) throws Exception {
        VroomProxyFactory.getInstance().dispatchHideFullscreen(roomUuid, zone, "Admin".hashCode());
    }

    /** Routes the source's audio item audioName (or the source itself) to the output. */
    public void jsFunction_connectAudioOut(String source, String out, String audioName) {
        if (out == null) {
            log.warn("No audio output for " + source);
            return;
        }
        ChannelBean channel = channel(source);
        ChannelItemBean item = channel != null ? channel.getChannelItem(audioName) : null;
        audioOut().assignAudioOut(item != null ? item.getValue() : source, out);
    }

    public String jsFunction_getAudioMode(String out) {
        return audioOut().getAudioMode(out);
    }

    public void jsFunction_setAudioMode(String mode, String out) {
        audioOut().setAudioMode(mode, out);
    }

    /** Raises (up) or lowers the output's volume by the step; gives the new volume. */
    public double jsFunction_setAudioVolume(boolean up, double volume, String out) {
        AudioOutManagerMBean manager = audioOut();
        return manager.setAudioVolume(manager.getAudioVolume(out) + (up ? volume : -volume), out);
    }

    public double jsFunction_getAudioVolume(String out) {
        return audioOut().getAudioVolume(out);
    }

    /** Sets the border colour from the channel's item colorLevelName (#rrggbb). */
    public void jsFunction_setVideoBorderColorFromChannel(String destCompositeName, String srcChannelName,
            String colorLevelName, String roomUuid) {
        ChannelBean channel = channel(srcChannelName);
        ChannelItemBean item = channel != null ? channel.getChannelItem(colorLevelName) : null;
        if (item == null) {
            log.warn("No colour " + colorLevelName + " in channel " + srcChannelName);
            return;
        }
        jsFunction_setVideoBorderColor(destCompositeName, item.getValue(), roomUuid);
    }

    public void jsFunction_setVideoBorderColor(String destCompositeName, String color, String roomUuid) {
        Color c = Color.decode(color);
        for (HeadProxyMBean head : vroomConnector.getHeads(roomUuid)) {
            head.setVideoBorderColor(destCompositeName, c);
        }
    }

    private AudioOutManagerMBean audioOut() {
        return AudioOutFactory.getInstance();
    }

    /** A channel URI as is, or the URI of the channel with that friendly name. */
    private String resolveChannel(String name) {
        if (name == null || name.indexOf(':') >= 0) {
            return name;
        }
        BeanDAO<?> dao = DAOManager.getFactory().getBeanDAO(BeanClassEnum.CHANNEL);
        for (DAOEntityInfo info : dao.getAllXmlBeanMetaInfo()) {
            if (name.equals(info.getFriendlyName())) {
                try {
                    return DaoUrlEncoder.getInstance().encodeBeanUrl(BeanClassEnum.CHANNEL, info.getUuid()).toString();
                } catch (Exception e) {
                    log.warn("Bad channel " + info.getUuid(), e);
                }
            }
        }
        return name;
    }

    private ChannelBean channel(String name) {
        try {
            Object bean = new URL(resolveChannel(name)).openConnection().getContent();
            return bean instanceof ChannelBean ? (ChannelBean) bean : null;
        } catch (Exception e) {
            return null;
        }
    }
}
