// Replacement for the DAO factory: one XML-file DAO per bean kind under the data folder, polled every 2 s
package com.briberia.monako.dao;

import com.briberia.monako.dao.impl.XmlBeanDAO;
import com.briberia.monako.data.bean.BeanClassEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DAOManager {

    private static final Log log = LogFactory.getLog(DAOManager.class);

    public static final String DIR_PROPERTY = "com.briberia.monako.dao.dir";

    private static final DAOManager INSTANCE = new DAOManager();

    private final Map<BeanClassEnum, XmlBeanDAO<?>> daos = new EnumMap<BeanClassEnum, XmlBeanDAO<?>>(BeanClassEnum.class);
    private Timer poller;

    public static DAOManager getFactory() {
        return INSTANCE;
    }

    /** The data folder: system property com.briberia.monako.dao.dir, default stubs/data. */
    public static File getDataDir() {
        return new File(System.getProperty(DIR_PROPERTY, "stubs/data"));
    }

    @SuppressWarnings("rawtypes")
    public synchronized BeanDAO getBeanDAO(BeanClassEnum type) {
        XmlBeanDAO<?> dao = daos.get(type);
        if (dao == null) {
            dao = new XmlBeanDAO(type);
            daos.put(type, dao);
        }
        if (poller == null) {
            poller = new Timer("dao-poll", true);
            poller.schedule(new TimerTask() {
                public void run() {
                    for (XmlBeanDAO<?> d : all()) {
                        try {
                            d.poll();
                        } catch (Exception e) {
                            log.warn("DAO poll failed", e);
                        }
                    }
                }
            }, 2000, 2000);
        }
        return dao;
    }

    private synchronized ArrayList<XmlBeanDAO<?>> all() {
        return new ArrayList<XmlBeanDAO<?>>(daos.values());
    }

    /** Tells every DAO's listeners to reload everything (UPDATEALL). */
    public void reloadAll() {
        for (XmlBeanDAO<?> d : all()) {
            d.fireUpdateAll();
        }
    }
}
