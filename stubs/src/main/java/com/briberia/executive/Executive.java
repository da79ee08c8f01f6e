// Stand-in for the executive host: serves JMX on 127.0.0.1:8084/8086, registers wall control, starts, reloads and stops the heads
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.misc.Signal;

public class Executive {

    private static final Log log = LogFactory.getLog(Executive.class);

    /** 8084: this card; 8086: wall control. */
    private static final int[] JMX_PORTS = { 8084, 8086 };

    private static boolean served;

    /** The arguments each head was started with, for its reload. */
    private static final Map<HeadService, String[]> startArgs = new LinkedHashMap<HeadService, String[]>();

    /** Starts the heads; the JVM's end stops each of them and SIGHUP reloads each with its start arguments. */
    public static void main(String[] args) {
        List<HeadService> heads = start(args);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> stop(heads)));
        Signal.handle(new Signal("HUP"), signal -> reload(heads));
    }

    private static synchronized void stop(List<HeadService> heads) {
        for (HeadService head : heads) {
            head.stop();
            log.info("Stopped " + String.join(" ", startArgs.get(head)));
        }
    }

    private static synchronized void reload(List<HeadService> heads) {
        for (HeadService head : heads) {
            String[] headArgs = startArgs.get(head);
            try {
                head.reload(headArgs);
                log.info("Reloaded " + String.join(" ", headArgs));
            } catch (Exception e) {
                log.error("Cannot reload " + String.join(" ", headArgs), e);
            }
        }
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
            String[] headArgs = { "slot=" + NativeSupport.getOurSlotId(), head };
            try {
                service.start(headArgs);
                started.add(service);
                startArgs.put(service, headArgs);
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
