// Replacement for the resolution manager: per head number, the room showing it and its resolution, kept from the data
package com.briberia.adapter.vroom.resolution;

import com.briberia.adapter.vroom.proxy.mbeans.X11HeadInfo;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.commons.observer.Observer;
import com.briberia.commons.observer.Subject;
import com.briberia.executive.NativeSupport;
import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.head.HeadBean;
import com.briberia.monako.data.bean.head.ResolutionSettingsBean;
import com.briberia.monako.data.bean.room.RoomBean;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResolutionManager implements Subject {

    private static final Log log = LogFactory.getLog(ResolutionManager.class);

    /** Head numbers kept in the active config. */
    private static final int HEAD_COUNT = 4;

    private static ResolutionManager instance;

    private final List<Observer> observers = new CopyOnWriteArrayList<Observer>();
    private volatile Map<Integer, X11HeadInfo> activeConfig;

    public static synchronized ResolutionManager getInstance() {
        if (instance == null) {
            instance = new ResolutionManager();
        }
        return instance;
    }

    private ResolutionManager() {
        java.util.Observer listener = new java.util.Observer() {
            public void update(Observable o, Object events) {
                configChanged();
            }
        };
        DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM).bindDAOListener(listener);
        DAOManager.getFactory().getBeanDAO(BeanClassEnum.RESOLUTION).bindDAOListener(listener);
        activeConfig = compute();
    }

    /** The default resolution, 1920x1080: the stored one when there is one, otherwise a new bean without UUID. */
    @SuppressWarnings("unchecked")
    public static ResolutionSettingsBean getDefaultResolutionSettings() {
        Collection<ResolutionSettingsBean> all = DAOManager.getFactory().getBeanDAO(BeanClassEnum.RESOLUTION).getAllBeans();
        for (ResolutionSettingsBean r : all) {
            if (r.getWidth() == 1920 && r.getHeight() == 1080) {
                return r;
            }
        }
        ResolutionSettingsBean r = new ResolutionSettingsBean();
        r.setFriendlyName("1920x1080");
        r.setWidth(1920);
        r.setHeight(1080);
        return r;
    }

    /** X11HeadInfo per head number. */
    public Map<Integer, X11HeadInfo> getActiveConfig() {
        return activeConfig;
    }

    /** Observers are told at once, then on every change. */
    public void attach(Observer observer) {
        observers.add(observer);
        observer.update(this);
    }

    public void detach(Observer observer) {
        observers.remove(observer);
    }

    private void configChanged() {
        activeConfig = compute();
        for (Observer o : observers) {
            try {
                o.update(this);
            } catch (RuntimeException e) {
                log.error("Observer failed on a configuration change", e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<Integer, X11HeadInfo> compute() {
        BeanDAO<RoomBean> rooms = DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM);
        BeanDAO<ResolutionSettingsBean> resolutions = DAOManager.getFactory().getBeanDAO(BeanClassEnum.RESOLUTION);
        Collection<RoomBean> all = rooms.getAllBeans();
        Map<Integer, X11HeadInfo> config = new HashMap<Integer, X11HeadInfo>();
        int slot = NativeSupport.getOurSlotId();
        for (int head = 0; head < HEAD_COUNT; head++) {
            String roomUuid = null;
            ResolutionSettingsBean resolution = null;
            for (RoomBean room : all) {
                HeadBean display = room.getHeadFromAnyLayer(HeadBean.getHeadID(slot, head), NativeInfo.getFrameName());
                if (display != null) {
                    roomUuid = room.getUUID();
                    if (display.getResolutionSettingsUuid() != null) {
                        try {
                            resolution = resolutions.retrieve(display.getResolutionSettingsUuid());
                        } catch (Exception e) {
                            log.warn("Unknown resolution " + display.getResolutionSettingsUuid() + " in room " + roomUuid);
                        }
                    }
                    break;
                }
            }
            X11HeadInfo info = new X11HeadInfo(head, roomUuid,
                    resolution != null ? resolution : getDefaultResolutionSettings());
            config.put(head, info);
            log.debug(info);
        }
        return config;
    }
}
