// Stand-in for the status tick service: calls every bound listener every 40 ms from a daemon timer
package com.briberia.monako.dsi.spi;

import com.briberia.commons.util.URINode;
import com.briberia.monako.data.Data;
import com.briberia.monako.data.DataClassEnum;
import com.briberia.monako.data.DataListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DSIManager {

    private static final Log log = LogFactory.getLog(DSIManager.class);

    private static final DSIManager INSTANCE = new DSIManager();

    private final List<Object[]> bindings = new CopyOnWriteArrayList<Object[]>();
    private Timer timer;
    private long tick;

    /** The factory; this stand-in is its own factory and data service. */
    public static DSIManager getDSIFactory() {
        return INSTANCE;
    }

    public DSIManager getDataService() {
        return this;
    }

    public synchronized void bindListener(URINode uri, DataListener listener, DataClassEnum type) {
        bindings.add(new Object[] {new Data(String.valueOf(uri), null), listener});
        if (timer == null) {
            timer = new Timer("dsi-ticks", true);
            timer.schedule(new TimerTask() {
                public void run() {
                    Long value = ++tick;
                    for (Object[] b : bindings) {
                        try {
                            ((DataListener) b[1]).handle((Data) b[0], value);
                        } catch (RuntimeException e) {
                            log.error("tick listener failed", e);
                        }
                    }
                }
            }, 40, 40);
        }
    }
}
