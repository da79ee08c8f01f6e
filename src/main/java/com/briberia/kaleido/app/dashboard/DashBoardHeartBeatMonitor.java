package com.briberia.kaleido.app.dashboard;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Watches the remote systems that send dash board events. A system silent for longer than the
 * heart beat timeout is cleaned up from the local dash boards.
 */
public class DashBoardHeartBeatMonitor {

    private static final Log log = LogFactory.getLog(DashBoardHeartBeatMonitor.class);

    /**
     * Three heart beats missed.
     */
    public static final long HEART_BEAT_TIMEOUT = 3 * DashBoardEventDispatcher.HEART_BEAT_PERIOD;

    private final Map<String, Long> lastEvents = new ConcurrentHashMap<String, Long>();

    private Timer timer;

    /**
     * Created by DashBoardMBeanImpl while it is being built: nothing here may use it yet.
     */
    public DashBoardHeartBeatMonitor() {
    }

    /**
     * Records the sender's sign of life. Never throws. An event without sender is ignored, and so
     * is one of this system (a card address that resolves to this machine): it is never cleaned up.
     */
    public void notifyAlive(DashBoardEvent event) {
        DashBoardInfo info = event == null ? null : event.getDashBoardInfo();
        if (info == null || info.getSystemId() == null) {
            return;
        }
        DashBoardInfo localInfo = DashBoardMBeanImpl.getInstance().getLocalDashBoardInfo();
        if (localInfo != null && info.getSystemId().equals(localInfo.getSystemId())) {
            return;
        }
        lastEvents.put(info.getSystemId(), System.currentTimeMillis());
        startTimer();
    }

    private synchronized void startTimer() {
        if (timer == null) {
            timer = new Timer("DashBoardHeartBeatMonitor", true);
            timer.schedule(new TimerTask() {
                public void run() {
                    checkAlive();
                }
            }, DashBoardEventDispatcher.HEART_BEAT_PERIOD, DashBoardEventDispatcher.HEART_BEAT_PERIOD);
        }
    }

    private void checkAlive() {
        long limit = System.currentTimeMillis() - HEART_BEAT_TIMEOUT;
        for (Map.Entry<String, Long> entry : lastEvents.entrySet()) {
            String systemId = entry.getKey();
            // remove(key, value) fails if an event came in meanwhile.
            if (entry.getValue() < limit && lastEvents.remove(systemId, entry.getValue())) {
                log.info("No dash board event from " + systemId + " for " + HEART_BEAT_TIMEOUT
                        + "ms, cleaning it up.");
                try {
                    DashBoardMBeanImpl.getInstance().cleanup(systemId);
                } catch (RuntimeException e) {
                    log.error("Unable to clean up " + systemId, e);
                }
            }
        }
    }
}
