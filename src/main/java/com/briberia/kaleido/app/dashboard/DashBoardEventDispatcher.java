package com.briberia.kaleido.app.dashboard;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends the dash board events of this system to one remote card, in order, on its own thread.
 * A heart beat goes out whenever no event was sent for a heart beat period.
 */
public class DashBoardEventDispatcher implements Runnable {

    private static final Log log = LogFactory.getLog(DashBoardEventDispatcher.class);

    /**
     * Milliseconds between heart beats to an idle card.
     */
    public static final long HEART_BEAT_PERIOD =
        Long.getLong("com.briberia.kaleido.app.dashboard.heartBeatPeriod", 5000L);

    private final String cardIp;

    private final BlockingQueue<DashBoardEvent> events = new LinkedBlockingQueue<DashBoardEvent>();

    public DashBoardEventDispatcher(String cardIp) {
        this.cardIp = cardIp;
        Thread thread = new Thread(this, "DashBoardEventDispatcher-" + cardIp);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Only queues the event: callers hold locks or run on the Swing thread.
     */
    public void add(DashBoardEvent event) {
        events.add(event);
    }

    public void run() {
        while (true) {
            DashBoardEvent event;
            try {
                event = events.poll(HEART_BEAT_PERIOD, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }

            DashBoardMBeanImpl dashBoard = DashBoardMBeanImpl.getInstance();
            if (event == null) {
                event = new DashBoardEvent(dashBoard.getLocalDashBoardInfo(), DashBoardEvent.EventType.HEART_BEAT, null);
            }
            send(dashBoard, event);
        }
    }

    /**
     * An event is dropped while the card is not connected: on connection the card is sent the full
     * info and alarms anyway.
     */
    private void send(DashBoardMBeanImpl dashBoard, DashBoardEvent event) {
        DashBoardMBean remote = dashBoard.getRemoteDashBoard(cardIp);
        if (remote == null) {
            log.debug("Card " + cardIp + " not connected, event dropped: " + event);
            return;
        }

        try {
            remote.handleDashBoardEvent(event);
        } catch (RuntimeException e) {
            log.warn("Unable to send the dash board event to card " + cardIp + ": " + event, e);
            dashBoard.connectionError(cardIp);
        }
    }
}
