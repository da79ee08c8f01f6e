// Replacement for the commons MBean helpers: standard MBeans on the platform MBean server
package com.briberia.commons.management;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.JMX;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationEmitter;
import javax.management.ObjectName;
import javax.management.StandardEmitterMBean;
import javax.management.StandardMBean;

public class MBeanUtils {

    private static MBeanServer server() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    /**
     * Registers impl under objectName with the management interface mbeanInterface, replacing an
     * MBean already registered under that name.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void registerMBean(Object mbean, String objectName, Class mbeanInterface)
            throws MalformedObjectNameException, InstanceAlreadyExistsException, MBeanRegistrationException,
            NotCompliantMBeanException {
        ObjectName name = ObjectName.getInstance(objectName);
        if (server().isRegistered(name)) {
            try {
                server().unregisterMBean(name);
            } catch (InstanceNotFoundException e) {
                // gone meanwhile
            }
        }
        boolean mx = JMX.isMXBeanInterface(mbeanInterface);
        StandardMBean standard = mbean instanceof NotificationEmitter
                ? new StandardEmitterMBean(mbean, mbeanInterface, mx, (NotificationEmitter) mbean)
                : new StandardMBean(mbean, mbeanInterface, mx);
        server().registerMBean(standard, name);
    }

    public static void unregisterMBean(String objectName)
            throws MalformedObjectNameException, InstanceNotFoundException, MBeanRegistrationException {
        server().unregisterMBean(ObjectName.getInstance(objectName));
    }

    public static boolean isRegistered(String objectName) throws MalformedObjectNameException {
        return server().isRegistered(ObjectName.getInstance(objectName));
    }
}
