// Replacement for the commons MBean connector: connects in the background to a remote MBean over JMX RMI
package com.briberia.commons.management;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Looks for objectName at service:jmx:rmi:///jndi/rmi://host:port/jmxrmi every RETRY_DELAY ms
 * for up to TIMEOUT ms (reconnect() starts another round). Listeners get mbeanFound with the
 * proxy, and mbeanLost when the connection closes or fails (then it connects again).
 */
public class MBeanConnector<T> implements NotificationListener {

    private static final Log log = LogFactory.getLog(MBeanConnector.class);

    static final long RETRY_DELAY = 2000;
    static final long TIMEOUT = 60000;

    private final String url;
    private final String objectName;
    private final Class<T> iface;
    private final List<MBeanConnectorListener<T>> listeners = new CopyOnWriteArrayList<MBeanConnectorListener<T>>();

    private volatile JMXConnector connector;
    private volatile T mbean;
    private Thread thread;

    public MBeanConnector(String host, String port, String objectName, Class<T> iface) {
        this.url = "service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi";
        this.objectName = objectName;
        this.iface = iface;
    }

    public void addMBeanConnectorListener(MBeanConnectorListener<T> listener) {
        listeners.add(listener);
    }

    /** The proxy, or null while not connected. */
    public T getMBean() {
        return mbean;
    }

    /** Starts connecting in the background, unless connected or connecting already. */
    public synchronized void start() {
        if (mbean == null && (thread == null || !thread.isAlive())) {
            thread = new Thread(this::connect, "MBeanConnector " + url);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** Drops the connection (telling mbeanLost when there was one) and connects again. */
    public void reconnect() {
        JMXConnector c;
        T lost;
        synchronized (this) {
            c = connector;
            lost = mbean;
            connector = null;
            mbean = null;
        }
        close(c);
        if (lost != null) {
            listeners.forEach(l -> l.mbeanLost());
        }
        start();
    }

    private void connect() {
        long end = System.currentTimeMillis() + TIMEOUT;
        do {
            JMXConnector c = null;
            try {
                c = JMXConnectorFactory.connect(new JMXServiceURL(url));
                MBeanServerConnection connection = c.getMBeanServerConnection();
                ObjectName name = ObjectName.getInstance(objectName);
                if (connection.isRegistered(name)) {
                    T proxy = JMX.newMBeanProxy(connection, name, iface);
                    c.addConnectionNotificationListener(this, null, c);
                    connector = c;
                    mbean = proxy;
                    log.debug("MBean " + objectName + " found at " + url);
                    listeners.forEach(l -> l.mbeanFound(proxy));
                    return;
                }
            } catch (Exception e) {
                log.debug("MBean " + objectName + " not reachable at " + url + ": " + e);
            }
            close(c);
            try {
                Thread.sleep(RETRY_DELAY);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        log.warn("Gave up connecting to " + objectName + " at " + url);
    }

    private static void close(JMXConnector c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            // closed already
        }
    }

    /** A closed or failed connection is dropped and connected again. */
    public void handleNotification(Notification n, Object handback) {
        if (handback == connector && (JMXConnectionNotification.CLOSED.equals(n.getType())
                || JMXConnectionNotification.FAILED.equals(n.getType()))) {
            log.info("Connection to " + url + " lost");
            new Thread(this::reconnect, "MBeanConnector reconnect " + url).start();
        }
    }
}
