// Replacement for the commons JMX connection manager: cached JMX RMI connections and MBean proxies
package com.briberia.commons.management;

import com.briberia.commons.lang.ServiceException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JmxConnectionManager {

    private static final Log log = LogFactory.getLog(JmxConnectionManager.class);

    private static final JmxConnectionManager instance = new JmxConnectionManager();

    private final Map<String, JMXConnector> connectors = new ConcurrentHashMap<String, JMXConnector>();

    public static JmxConnectionManager getInstance() {
        return instance;
    }

    /**
     * A proxy of objectName on the JMX server at jmxUrl (connection kept per URL). A failed
     * connection or a missing MBean is retried every second until timeoutMs has passed.
     */
    public Object getMBeanProxy(String jmxUrl, String objectName, Class<?> iface, int timeoutMs)
            throws ServiceException {
        long end = System.currentTimeMillis() + timeoutMs;
        Exception last = null;
        while (true) {
            try {
                ObjectName name = ObjectName.getInstance(objectName);
                JMXConnector connector = connectors.get(jmxUrl);
                if (connector == null) {
                    connector = JMXConnectorFactory.connect(new JMXServiceURL(jmxUrl));
                    connectors.put(jmxUrl, connector);
                }
                MBeanServerConnection connection = connector.getMBeanServerConnection();
                if (connection.isRegistered(name)) {
                    return JMX.newMBeanProxy(connection, name, iface);
                }
            } catch (Exception e) {
                last = e;
                resetConnection(jmxUrl);
            }
            if (System.currentTimeMillis() + 1000 > end) {
                throw new ServiceException("MBean " + objectName + " not reachable at " + jmxUrl, last);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new ServiceException("Interrupted while connecting to " + jmxUrl, e);
            }
        }
    }

    /** Closes the connection kept for jmxUrl; the next proxy request connects again. */
    public void resetConnection(String jmxUrl) {
        JMXConnector connector = connectors.remove(jmxUrl);
        if (connector != null) {
            try {
                connector.close();
            } catch (Exception e) {
                log.debug("Closing " + jmxUrl + ": " + e);
            }
            log.info("JMX connection reset: " + jmxUrl);
        }
    }
}
