// Stand-in for the wall-control server: room-wide commands dispatched in this process to the room's head proxies
package com.briberia.adapter.vroom.proxy;

import com.briberia.adapter.vroom.message.Message;
import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.adapter.vroom.util.VroomConnector;
import com.briberia.adapters.sites.RoomSite;
import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOEntityInfo;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.dao.DaoUrlEncoder;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.room.RoomBean;

import java.awt.Rectangle;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VroomProxyFactory {

    private static final Log log = LogFactory.getLog(VroomProxyFactory.class);

    private static final VroomProxy INSTANCE = new LocalVroomProxy();

    public static VroomProxy getInstance() {
        return INSTANCE;
    }

    private static class LocalVroomProxy implements VroomProxy {

        private List<HeadProxyMBean> heads(String roomUUID) {
            return VroomConnector.getInstance().getHeads(roomUUID);
        }

        public String getZoneUUID(String roomUUID, int userHash) {
            return UUID.nameUUIDFromBytes(("fullscreen/" + roomUUID + "/" + userHash).getBytes()).toString();
        }

        public void dispatchHideFullscreen(String roomUUID, String zoneUUID, int userHash) {
            String zone = zoneUUID != null ? zoneUUID : getZoneUUID(roomUUID, userHash);
            log.info("hide fullscreen zone " + zone + " in room " + roomUUID);
            for (HeadProxyMBean head : heads(roomUUID)) {
                head.hideFullscreen(zone);
            }
        }

        public void dispatchShowFullscreen(String roomUUID, URI channelURI, int userHash) {
            URL layout = getFullscreenLayout(roomUUID);
            if (layout == null) {
                log.warn("No headless layout for fullscreen in room " + roomUUID);
                return;
            }
            String zone = getZoneUUID(roomUUID, userHash);
            log.info("show fullscreen zone " + zone + " in room " + roomUUID + ": " + layout + " with " + channelURI);
            for (HeadProxyMBean head : heads(roomUUID)) {
                Rectangle b = head.getHeadInfo().getBounds();
                head.showFullscreen(new FullscreenZoneInfo(zone, new Rectangle(0, 0, b.width, b.height)), layout,
                        channelURI);
            }
        }

        /** The room's first headless layout by name. */
        private URL getFullscreenLayout(String roomUUID) {
            BeanDAO<?> dao = DAOManager.getFactory().getBeanDAO(BeanClassEnum.HEADLESS_LAYOUT);
            DAOEntityInfo first = null;
            for (DAOEntityInfo info : dao.getAllXmlBeanMetaInfo()) {
                if (roomUUID != null && StringUtils.contains(info.getPath(), roomUUID) && (first == null || StringUtils
                        .defaultString(info.getFriendlyName()).compareTo(StringUtils.defaultString(first.getFriendlyName())) < 0)) {
                    first = info;
                }
            }
            try {
                return first == null ? null
                        : DaoUrlEncoder.getInstance().encodeBeanUrl(BeanClassEnum.HEADLESS_LAYOUT, first.getUuid());
            } catch (Exception e) {
                log.error("Bad headless layout " + first.getUuid(), e);
                return null;
            }
        }

        public void dispatchLoadLayout(String roomUUID, String layout) {
            String url = layout;
            try {
                if (StringUtils.isNotEmpty(layout)) {
                    url = new URL(RoomSite.pagesPath(), layout).toString();
                }
            } catch (Exception e) {
                log.warn("Cannot resolve layout " + layout + ": " + e);
            }
            log.info("load layout " + url + " in room " + roomUUID);
            for (HeadProxyMBean head : heads(roomUUID)) {
                try {
                    head.loadHeadLayout(url);
                } catch (RuntimeException e) {
                    log.error("load layout failed on a head", e);
                }
            }
            if (StringUtils.isNotEmpty(url)) {
                currentLayoutChangedNotification(roomUUID, url);
            }
        }

        public void dispatchHideDashBoard(String roomUUID) {
            for (HeadProxyMBean head : heads(roomUUID)) {
                head.hideDashBoard();
            }
        }

        public void dispatchMessageToRoom(Message message, String roomUUID) {
            for (HeadProxyMBean head : heads(roomUUID)) {
                try {
                    head.handleMessage(message);
                } catch (RuntimeException e) {
                    log.error("message " + message + " failed on a head", e);
                }
            }
        }

        @SuppressWarnings("unchecked")
        public void currentLayoutChangedNotification(String roomUUID, String currentLayoutUrl) {
            try {
                BeanDAO<RoomBean> dao = DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM);
                RoomBean room = dao.retrieve(roomUUID);
                if (!StringUtils.equals(room.getCurrentLayoutUrl(), currentLayoutUrl)) {
                    room.setCurrentLayoutUrl(currentLayoutUrl);
                    dao.update(room);
                    log.info("room " + roomUUID + " current layout is now " + currentLayoutUrl);
                }
            } catch (Exception e) {
                log.error("Cannot store the current layout of room " + roomUUID, e);
            }
        }
    }
}
