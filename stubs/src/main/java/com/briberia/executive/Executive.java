// Stand-in for the executive host: serves JMX on 127.0.0.1:8084/8086, registers wall control and starts the heads
package com.briberia.executive;

import com.briberia.adapter.vroom.proxy.mbeans.WallControlService;
import com.briberia.adapter.vroom.proxy.mbeans.WallControlServiceMBean;
import com.briberia.commons.management.MBeanUtils;
import com.briberia.kaleido.app.HeadService;

import java.io.IOException;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Executive {

    private static final Log log = LogFactory.getLog(Executive.class);

    /** 8084: this card; 8086: wall control. */
    private static final int[] JMX_PORTS = { 8084, 8086 };

    private static boolean served;

    public static void main(String[] args) {
        start(args);
    }

    /** Serves JMX once per JVM, registers the wall-control stand-in and starts one HeadService per head=N. */
    public static synchronized List<HeadService> start(String[] args) {
        if (!served) {
            serveJmx();
            served = true;
        }
        try {
            MBeanUtils.registerMBean(new WallControlService(), WallControlServiceMBean.MBEAN_NAME,
                    WallControlServiceMBean.class);
        } catch (Exception e) {
            log.error("Cannot register the wall control service", e);
        }
        List<String> heads = new ArrayList<String>();
        for (String arg : args) {
            if (arg.startsWith("head=")) {
                heads.add(arg);
            }
        }
        if (heads.isEmpty()) {
            heads.add("head=0");
        }
        List<HeadService> started = new ArrayList<HeadService>();
        for (String head : heads) {
            HeadService service = new HeadService();
            try {
                service.start(new String[] { "slot=" + NativeSupport.getOurSlotId(), head });
                started.add(service);
                log.info("Started " + head);
            } catch (Exception e) {
                log.error("Cannot start " + head, e);
            }
        }
        return started;
    }

    private static void serveJmx() {
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        }
        LoopbackSocketFactory factory = new LoopbackSocketFactory();
        Map<String, Object> env = new HashMap<String, Object>();
        env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, factory);
        for (int port : JMX_PORTS) {
            try {
                LocateRegistry.createRegistry(port, null, factory);
                JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi");
                JMXConnectorServerFactory.newJMXConnectorServer(url, env, ManagementFactory.getPlatformMBeanServer())
                        .start();
                log.info("JMX served at " + url);
            } catch (Exception e) {
                log.error("Cannot serve JMX on port " + port, e);
            }
        }
    }

    /** Server sockets on 127.0.0.1 only. */
    private static class LoopbackSocketFactory implements RMIServerSocketFactory, Serializable {

        private static final long serialVersionUID = 1L;

        public ServerSocket createServerSocket(int port) throws IOException {
            return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        }

        public boolean equals(Object o) {
            return o instanceof LoopbackSocketFactory;
        }

        public int hashCode() {
            return 1;
        }
    }
}
