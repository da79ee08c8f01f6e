// Replacement for the wall-control connection: finds the head proxies of a room on the platform MBean server
package com.briberia.adapter.vroom.util;

import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.monako.data.bean.room.RoomBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VroomConnector {

    private static final Log log = LogFactory.getLog(VroomConnector.class);

    private static final VroomConnector INSTANCE = new VroomConnector();

    public static VroomConnector getInstance() {
        return INSTANCE;
    }

    /**
     * The registered heads whose active room is roomUuid, in head order; every head when roomUuid
     * is null or "undefined".
     */
    public List<HeadProxyMBean> getHeads(String roomUuid) {
        List<HeadProxyMBean> heads = new ArrayList<HeadProxyMBean>();
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        try {
            ObjectName pattern = new ObjectName(HeadProxyMBean.MBEAN_NAME + "*");
            for (ObjectName name : new TreeSet<ObjectName>(server.queryNames(pattern, null))) {
                HeadProxyMBean head = JMX.newMBeanProxy(server, name, HeadProxyMBean.class);
                try {
                    RoomBean room = head.getRoomBean();
                    if (roomUuid == null || "undefined".equals(roomUuid)
                            || (room != null && roomUuid.equals(room.getUUID()))) {
                        heads.add(head);
                    }
                } catch (RuntimeException e) {
                    log.warn("Head " + name + " did not answer", e);
                }
            }
        } catch (Exception e) {
            log.error("Cannot list the head proxies", e);
        }
        return heads;
    }
}
