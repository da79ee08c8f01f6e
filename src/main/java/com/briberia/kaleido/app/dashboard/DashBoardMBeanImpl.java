/*
 * Tracks dashboard data for the local heads and swaps it with remote systems through per-card
 * MBean connectors. Local alarms arrive through dispatchAlarms and are merged into activeAlarms
 * under the local system id. They are then queued to remote cards through dispatchDashBoardEvent
 * and one DashBoardEventDispatcher per card IP. Events from remote systems enter through
 * handleDashBoardEvent and are stored in remoteDashBoardInfos and activeAlarms, keyed by system
 * id. Every change only schedules a refresh of the local DashBoard views through two one-shot
 * Swing timers. The single instance comes from getInstance, which runs init before handing it out.
 */
package com.briberia.kaleido.app.dashboard;

import com.briberia.adapter.vroom.proxy.HeadInfo;
import com.briberia.adapters.cascade.CascadeConfiguration;
import com.briberia.adapters.gsm.client.ServiceException;
import com.briberia.adapters.gsm.client.spi.AlarmServiceInterfaceFactory;
import com.briberia.commons.management.MBeanConnector;
import com.briberia.commons.management.MBeanConnectorListener;
import com.briberia.icontrol.gsm.common.Alarm;
import com.briberia.icontrol.gsm.common.AlarmConsumer;
import com.briberia.kaleido.app.HeadFrame;
import com.briberia.kaleido.app.cascade.AbstractMBean;
import com.briberia.kaleido.app.cascade.CascadeLayerManager;
import com.briberia.monako.data.bean.head.HeadBean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dash board implementation object.
 */
public class DashBoardMBeanImpl extends AbstractMBean implements DashBoardMBean, AlarmConsumer {

    private static final Log log = LogFactory.getLog(DashBoardMBeanImpl.class);

    /**
     * Separate named logger that receives only request and timing messages for the refresh passes.
     */
    private static final Log dashBoardPerformanceLog = LogFactory.getLog("DashBoardPerformance");

    /**
     * Delay in milliseconds before a scheduled refresh pass runs. Refresh requests made within
     * this window share one pass.
     */
    private static final int UPDATE_TIMEOUT = 1000;

    private static DashBoardMBeanImpl dashBoardMBeanImpl;

    /**
     * Synchronized so that only one instance is built and init finishes before any caller receives
     * it.
     */
    public synchronized static DashBoardMBeanImpl getInstance() {
        if (dashBoardMBeanImpl == null) {
            dashBoardMBeanImpl = new DashBoardMBeanImpl();
            dashBoardMBeanImpl.init();
        }
        return dashBoardMBeanImpl;
    }

    /**
     * Connectors keyed by card IP, created lazily in getRemoteDashBoard. The get-create-put there
     * is guarded by locking on this map, because the synchronized wrapper makes only single calls
     * atomic.
     */
    private final Map<String, MBeanConnector<DashBoardMBean>> remoteDashBoards =
        Collections.synchronizedMap(new HashMap<String, MBeanConnector<DashBoardMBean>>());

    /**
     * One outgoing event dispatcher per card IP, created on first use by getEventDispatcher.
     */
    private final Map<String, DashBoardEventDispatcher> eventDispatchers =
        Collections.synchronizedMap(new HashMap<String, DashBoardEventDispatcher>());

    /**
     * Latest info received from each remote system, keyed by system id. The local system's info
     * lives in localDashBoardInfo instead.
     */
    private final Map<String, DashBoardInfo> remoteDashBoardInfos =
        Collections.synchronizedMap(new HashMap<String, DashBoardInfo>());

    /**
     * System id to alarm URI to alarm. The local system's alarms are stored here too, under
     * localDashBoardInfo's system id. Multi-step access synchronizes on this map.
     */
    private final Map<String, Map<URI, Alarm>> activeAlarms =
        Collections.synchronizedMap(new HashMap<String, Map<URI, Alarm>>());

    /**
     * Local dashboards keyed by head id, so at most one per head. The timers synchronize on this
     * map while iterating, as the synchronized wrapper requires.
     */
    private final Map<Integer, DashBoard> localDashBoards =
        Collections.synchronizedMap(new HashMap<Integer, DashBoard>());

    // System names
    private final String[] roomNames = new String[2];
    /**
     * Both arrays are indexed by head number, so only head numbers 0 and 1 fit. Entries stay null
     * until updateLocalInfo sets them.
     */
    private final String[] layoutNames = new String[2];

    // Local dash info
    private DashBoardInfo localDashBoardInfo;

    /**
     * Told about every incoming event, heartbeats included.
     */
    private DashBoardHeartBeatMonitor heartBeatMonitor = new DashBoardHeartBeatMonitor();

    private Timer updateLocalDashBoardInfoTimer;
    private Timer updateLocalDashBoardAlarmsTimer;

    public Log getLogger() {
        return log;
    }

    public Class getMBeanClass() {
        return DashBoardMBean.class;
    }

    public String getMBeanName() {
        return DashBoardMBean.MBEAN_NAME;
    }

    /**
     * The timers and localDashBoardInfo are built before registering. Incoming events start the
     * timers, and alarm callbacks read localDashBoardInfo's system id, so both must exist once
     * callbacks can arrive.
     */
    private void init() {
        initUpdateLocalDashBoardInfoTimer();
        initUpdateLocalDashBoardAlarmsTimer();
        localDashBoardInfo = new DashBoardInfo();
        register();
        registerAlarm();
    }

    /**
     * A failure is only logged. The instance still works, but no local alarms are recorded.
     */
    private void registerAlarm() {
        try {
            AlarmServiceInterfaceFactory.getService().activateSystemAlarms(this);
        } catch (ServiceException e) {
            log.error("Unable to register to local alarms.", e);
        }
    }

    /**
     * Every event first marks its sender alive. Exceptions from the handlers are logged here and
     * never reach the caller.
     */
    public void handleDashBoardEvent(final DashBoardEvent event) {
        heartBeatMonitor.notifyAlive(event);

        try {
            if (log.isDebugEnabled()) {
                // Heartbeats are left out of the debug log.
                if (!(event.getEventType() == DashBoardEvent.EventType.HEART_BEAT)) {
                    log.debug("Received dash board event: " + event);
                }
            }

            switch (event.getEventType()) {
                case UPDATE_INFO:
                    handleUpdateInfo(event);
                    break;
                case UPDATE_ALARMS:
                    handleUpdateAlarms(event);
                    break;
                case HEART_BEAT:
                    // do nuthin.
                    break;
                case TOGGLE:
                    handleToggle(event);
                    break;

                default:
                    log.error("Unknown event: " + event);
            }
        } catch (Exception e) {
            log.error("Exception while executing the zone event: " + event, e);
        }
    }

    /**
     * Replaces the whole stored info for the sender's system id. The local views change only when
     * the scheduled timer pass runs.
     */
    public void handleUpdateInfo(DashBoardEvent event) {
        remoteDashBoardInfos.put(event.getDashBoardInfo().getSystemId(), event.getDashBoardInfo());
        updateLocalDashBoardsInfo();
    }

    /**
     * Replaces the sender's entire alarm map rather than merging, unlike dispatchAlarms, which
     * merges local alarms per URI.
     */
    public void handleUpdateAlarms(DashBoardEvent event) {
        activeAlarms.put(event.getDashBoardInfo().getSystemId(), event.getAlarms());
        updateLocalDashBoardsAlarms();
    }

    /**
     * The receiving side of dispatchToggleDashBoard, run on the Swing event thread. The room UUID
     * and display logical id are mapped to this system's own head id, where -1 means no local
     * head. The dashboard flips between hidden and shown only if the configuration allows a
     * dashboard on that head.
     */
    public void handleToggle(final DashBoardEvent event) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                String roomUuid = event.getRoomUuid();
                int displayLogicalId = event.getDisplayLogicalId();

                int localHeadId =
                    CascadeConfiguration.getInstance().getLocalHeadId(roomUuid, displayLogicalId);

                if (CascadeConfiguration.getInstance().shouldAllowDashBoard(localHeadId)) {
                    if (localHeadId != -1) {
                        DashBoard dashBoard = localDashBoards.get(localHeadId);
                        if (dashBoard != null) {
                            if (dashBoard.isVisible()) {
                                log.debug("Hiding the dashboard: " + localHeadId);
                                dashBoard.hideDashBoard();
                            } else {
                                log.debug("Manually showing the dashboard: " + localHeadId);
                                dashBoard.manuallyShowDashBoard();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only reconnects a connector that already exists. An unknown card IP is ignored.
     */
    public void connectionError(String cardIp) {
        MBeanConnector<DashBoardMBean> registry = remoteDashBoards.get(cardIp);
        if (registry != null) {
            registry.reconnect();
        }
    }

    /**
     * Creates the connector on first request for a card, on port 8084. Its listener pushes the
     * local info and alarms to that card whenever the remote MBean is found. The lock keeps two
     * threads from creating two connectors for the same IP.
     */
    public DashBoardMBean getRemoteDashBoard(final String cardIp) {
        MBeanConnector<DashBoardMBean> mbeanConnector;
        synchronized (remoteDashBoards) {
            mbeanConnector = remoteDashBoards.get(cardIp);

            if (mbeanConnector == null) {
                log.debug("Starting connector: cardIp=" + cardIp);
                mbeanConnector = new MBeanConnector<DashBoardMBean>(cardIp, Integer.toString(8084),
                                                           DashBoardMBean.MBEAN_NAME, DashBoardMBean.class);

                mbeanConnector.addMBeanConnectorListener(new MBeanConnectorListener<DashBoardMBean>() {

                    @Override
                    public void mbeanLost() {
                    }

                    @Override
                    public void mbeanFound(DashBoardMBean mbean) {
                        DashBoardMBeanImpl.this.mbeanFound(cardIp);
                    }
                });

                mbeanConnector.start();

                remoteDashBoards.put(cardIp, mbeanConnector);
            }
        }

        return mbeanConnector.getMBean();
    }

    /**
     * Posts to the Swing event thread and sends info first, then alarms, to that one card only.
     */
    private void mbeanFound(final String cardIp) {
        log.debug("MBean found for card: " + cardIp);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                sendUpdate(DashBoardEvent.EventType.UPDATE_INFO, cardIp);
                sendUpdate(DashBoardEvent.EventType.UPDATE_ALARMS, cardIp);
            }
        });
    }

    /**
     * A null cardIp sends to every remote card, while a non-null value sends only to that card.
     * Alarms are sent only once a local alarm map exists, so nothing goes out before the first
     * local alarm.
     */
    private void sendUpdate(DashBoardEvent.EventType eventType, String cardIp) {

        if (eventType == DashBoardEvent.EventType.UPDATE_INFO) {
            DashBoardEvent dashBoardEvent = new DashBoardEvent(localDashBoardInfo, eventType, null);
            dispatchDashBoardEvent(dashBoardEvent, cardIp);

        } else if (eventType == DashBoardEvent.EventType.UPDATE_ALARMS) {
            // Held while the event is built and queued, so dispatchAlarms cannot insert the local
            // map or add to it meanwhile.
            synchronized (activeAlarms) {
                Map<URI, Alarm> alarmsMap = activeAlarms.get(localDashBoardInfo.getSystemId());
                if (alarmsMap != null) {

                    DashBoardEvent dashBoardEvent =
                        new DashBoardEvent(localDashBoardInfo, eventType, alarmsMap);
                    dispatchDashBoardEvent(dashBoardEvent, cardIp);
                }
            }
        } else {
            log.fatal("Unsupported update: EventType= " + eventType);
        }
    }

    public DashBoardEventDispatcher getEventDispatcher(String cardIp) {
        synchronized (eventDispatchers) {
            DashBoardEventDispatcher eventDispatcher = eventDispatchers.get(cardIp);

            if (eventDispatcher == null) {
                eventDispatcher = new DashBoardEventDispatcher(cardIp);
                eventDispatchers.put(cardIp, eventDispatcher);
            }
            return eventDispatcher;
        }
    }

    /**
     * Stores the names at the head's index, replaces localDashBoardInfo with a fresh object,
     * schedules a local refresh and sends the new info to every remote card. Any exception, such
     * as a head number outside 0 and 1, is only logged.
     */
    public void updateLocalInfo(HeadFrame headFrame) {
        try {
            int headNumber = headFrame.getHeadNumber();
            roomNames[headNumber] = headFrame.getRoomFriendlyName();
            layoutNames[headNumber] = headFrame.getCurrentLayoutFriendlyName();

            this.localDashBoardInfo = new DashBoardInfo();

            updateLocalDashBoardsInfo();
            sendUpdate(DashBoardEvent.EventType.UPDATE_INFO, null);
        } catch (Exception e) {
            log.error("Unable to update local head frame information.", e);
        }
    }

    public String getRoomName(int localHeadNumber) {
        return roomNames[localHeadNumber];
    }

    public String getLayoutName(int localHeadNumber) {
        return layoutNames[localHeadNumber];
    }

    /**
     * Drops a remote owner's info and alarms and then schedules both refreshes, so its data
     * disappears from the local views.
     */
    public void cleanup(String ownerSystemId) {
        log.debug("Cleaning up alarms for owner: " + ownerSystemId);
        remoteDashBoardInfos.remove(ownerSystemId);
        activeAlarms.remove(ownerSystemId);
        updateLocalDashBoardsInfo();
        updateLocalDashBoardsAlarms();
    }

    /**
     * If this head may show a dashboard, it is shown here directly. Otherwise a TOGGLE event
     * naming the room UUID and display logical id goes to every remote card, and each receiver
     * resolves it to its own head in handleToggle.
     */
    public void dispatchToggleDashBoard(DashBoard localDashBoard) {
        int headId = localDashBoard.getFrame().getHeadId();

        if (CascadeConfiguration.getInstance().shouldAllowDashBoard(headId)) {
            localDashBoard.manuallyShowDashBoard();
        } else {
            DashBoardEvent dashBoardEvent =
                new DashBoardEvent(
                                      DashBoardEvent.EventType.TOGGLE,
                                      CascadeConfiguration.getInstance().getRoomUuid(headId),
                                      CascadeConfiguration.getInstance()
                                          .getDisplayLogicalId(headId)
                );

            dispatchDashBoardEvent(dashBoardEvent, null);
        }
    }

    /**
     * Walks every known head and keeps only cascade heads whose layer 0 is assigned to a non-local
     * frame. Each frame name and slot is resolved to a card IP, and the event is queued for that
     * card. Example: heads on frame A slot 1, frame A slot 1 and frame B slot 2 with a null cardIp
     * give one event each to two dispatchers.
     */
    private void dispatchDashBoardEvent(DashBoardEvent dashBoardEvent, String cardIp) {
        Set<HeadInfo> headInfos = CascadeLayerManager.getInstance().getHeadInfos();

        // each remote system is notified only once
        Set<String> notifiedSystems = new HashSet<String>();

        for (HeadInfo headInfo : headInfos) {
            int headId = headInfo.getHeadID();
            HeadBean display = CascadeConfiguration.getInstance().getHeadBean(headId);
            if (display != null && display.isCascade()) {
                HeadBean.LayerHead layerHead = display.getLayerHead(0);

                if (layerHead != null && layerHead.isAssigned()) {
                    String frameName = layerHead.getFrameName();
                    int slotNumber = layerHead.getSlotNumber();

                    if (layerHead.isLocalFrame()) {
                        // local frames are skipped.
                    } else {
                        String resolvedCardIp =
                            CascadeConfiguration.getInstance().getCardIp(frameName, slotNumber);
                        if (resolvedCardIp != null) {
                            // A null cardIp means broadcast. Otherwise heads resolving to other
                            // cards are passed over.
                            if ((cardIp == null) ||
                                StringUtils.equals(cardIp, resolvedCardIp)) {
                                if (!notifiedSystems.contains(resolvedCardIp)) {
                                    getEventDispatcher(resolvedCardIp).add(dashBoardEvent);
                                    notifiedSystems.add(resolvedCardIp);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public DashBoardInfo getLocalDashBoardInfo() {
        return localDashBoardInfo;
    }

    /**
     * Local alarms are merged by descriptor URI, so an alarm with a known URI replaces the old
     * entry. This method only adds or replaces entries and never removes them. The full local map
     * is then sent to every remote card, and a local refresh is scheduled.
     */
    public void dispatchAlarms(Alarm[] alarms) throws RemoteException {
        if (log.isDebugEnabled()) {
            log.debug("Local alarms detected:" + Arrays.toString(alarms));
        }

        // merge new alarm with existing list.
        for (Alarm alarm : alarms) {
            // Locked per alarm so that the check, create and put of the local map stay atomic with
            // respect to sendUpdate.
            synchronized (activeAlarms) {
                Map<URI, Alarm> localAlarms = activeAlarms.get(localDashBoardInfo.getSystemId());
                if (localAlarms == null) {
                    localAlarms = new HashMap<URI, Alarm>();
                    activeAlarms.put(localDashBoardInfo.getSystemId(), localAlarms);
                }
                localAlarms.put(alarm.getDescriptor().getURI(), alarm);
            }
        }

        sendUpdate(DashBoardEvent.EventType.UPDATE_ALARMS, null);
        updateLocalDashBoardsAlarms();
    }

    /**
     * Replaces any dashboard already registered for this head. It is updated right away instead of
     * waiting for the next timer pass.
     */
    public void addDashBoard(DashBoard dashBoard) {
        int headId = dashBoard.getFrame().getHeadId();
        localDashBoards.put(headId, dashBoard);
        log.debug("Added dash board for headID=" + headId);

        dashBoard.update();
    }

    public void removeDashBoard(DashBoard dashBoard) {
        int headId = dashBoard.getFrame().getHeadId();
        localDashBoards.remove(headId);
        log.debug("Removed dash board for headID=" + headId);
    }

    /**
     * The timer fires on the Swing event thread one UPDATE_TIMEOUT after it is started. It
     * refreshes the info of every local dashboard while holding the map lock.
     */
    private void initUpdateLocalDashBoardInfoTimer() {
        updateLocalDashBoardInfoTimer = new Timer(UPDATE_TIMEOUT, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                long before = System.currentTimeMillis();

                log.debug("Updating local dash boards info: " + localDashBoards.size());

                synchronized (localDashBoards) {
                    for (DashBoard dashBoard : localDashBoards.values()) {
                        int headId = dashBoard.getFrame().getHeadId();
                        if (log.isDebugEnabled()) {
                            log.debug("Updating dash board info: headId=" + headId);
                        }

                        dashBoard.updateDashboardInfo();
                    }
                }

                long after = System.currentTimeMillis();
                dashBoardPerformanceLog.info("Updated dashboards info in " + (after - before)
                                                 + "ms.");
            }
        });

        updateLocalDashBoardInfoTimer.setCoalesce(true);
        // One pass per start. Calling start again while the timer is still pending does not add a
        // second pass.
        updateLocalDashBoardInfoTimer.setRepeats(false);
    }

    /**
     * Same pattern as the info timer, but each pass refreshes alarms instead of info.
     */
    private void initUpdateLocalDashBoardAlarmsTimer() {
        updateLocalDashBoardAlarmsTimer = new Timer(UPDATE_TIMEOUT, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                long before = System.currentTimeMillis();

                log.debug("Updating local dash boards alarms: " + localDashBoards.size());

                synchronized (localDashBoards) {
                    for (DashBoard dashBoard : localDashBoards.values()) {
                        int headId = dashBoard.getFrame().getHeadId();
                        if (log.isDebugEnabled()) {
                            log.debug("Updating dash board alarms: headId=" + headId);
                        }
                        dashBoard.updateAlarms();
                    }
                }

                long after = System.currentTimeMillis();
                dashBoardPerformanceLog.info("Updated dashboards alarms in " + (after - before)
                                                 + "ms.");
            }
        });

        updateLocalDashBoardAlarmsTimer.setCoalesce(true);
        updateLocalDashBoardAlarmsTimer.setRepeats(false);
    }

    /**
     * Only schedules the refresh. Example: three remote updates arriving within 1000 ms lead to
     * one updateDashboardInfo call per dashboard.
     */
    public void updateLocalDashBoardsInfo() {
        dashBoardPerformanceLog.debug("Requested dashboards update info.");
        updateLocalDashBoardInfoTimer.start();
    }

    public void updateLocalDashBoardsAlarms() {
        dashBoardPerformanceLog.debug("Requested dashboards update alarms.");
        updateLocalDashBoardAlarmsTimer.start();
    }

    /**
     * The system id is built from the frame name and slot. A match with the local system returns
     * the local info. Otherwise the stored remote info is returned, or null if none was received.
     */
    public DashBoardInfo getDashBoardInfo(String frameName, int slotNumber) {
        String systemId = DashBoardInfo.getSystemId(frameName, slotNumber);
        if (StringUtils.equals(localDashBoardInfo.getSystemId(), systemId)) {
            return localDashBoardInfo;
        }

        return remoteDashBoardInfos.get(systemId);
    }

    /**
     * Returns the stored map itself, or null when no alarms are known for that system. For the
     * local system this is the same map that dispatchAlarms changes.
     */
    public Map<URI, Alarm> getActiveAlarms(String frameName, int slotNumber) {
        String systemId = DashBoardInfo.getSystemId(frameName, slotNumber);

        return activeAlarms.get(systemId);
    }
}
