/*
 * Base for objects exported over JMX, where subclasses supply the object name, the management
 * interface class and a logger. register replaces any MBean already registered under that name.
 * getURL builds, once, a JMX RMI service URL that points at this slot's host on port 8084, with
 * the MBean name as the path. The host is resolved from a name built from the hard slot id,
 * falling back to the local host and then to the loopback address.
 */
package com.briberia.kaleido.app.cascade;

import com.briberia.commons.management.MBeanUtils;
import com.briberia.commons.management.NotificationEmitterSupport;
import com.briberia.executive.NativeSupport;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;

import org.apache.commons.logging.Log;

public abstract class AbstractMBean extends NotificationEmitterSupport {
	private String url;
	/**
	 * The hard slot id of this application.
	 */
	private static final int ourHardSlotId = NativeSupport.getOurSlotId();

	public abstract String getMBeanName();

	public abstract Class getMBeanClass();

	public abstract Log getLogger();

	public final void poke() {
	}
	
	public void register() {
		try {
		 // Removing an existing registration first lets a re-created instance take over the name
		 // instead of failing with InstanceAlreadyExistsException.
		 if (MBeanUtils.isRegistered(getMBeanName())) {
		 	MBeanUtils.unregisterMBean(getMBeanName());
		 }
		 MBeanUtils.registerMBean(this, getMBeanName(), getMBeanClass());

		 getLogger().debug("MBean registred: " + getMBeanName());
    } catch (MalformedObjectNameException e) {
        // Every failure is only logged, so register gives callers no sign of whether the MBean was
        // exported.
        getLogger().error("Unable to register InputManager MBean.", e);
    } catch (InstanceAlreadyExistsException e) {
        getLogger().error("Unable to register InputManager MBean.", e);
    } catch (MBeanRegistrationException e) {
        getLogger().error("Unable to register InputManager MBean.", e);
    } catch (NotCompliantMBeanException e) {
        getLogger().error("Unable to register InputManager MBean.", e);
    } catch (NullPointerException e) {
        getLogger().error("Unable to register InputManager MBean.", e);
    } catch (InstanceNotFoundException e) {
        getLogger().error("Unable to register InputManager MBean.", e);
    }
    }
	public String getURL() {
		if (url == null)
			url = "service:jmx:rmi:///jndi/rmi://" + getKxoIpAddress() + ":8084/jmxrmi/" + getMBeanName();
		return url;
	}
	/**
	 * Returns the KXO's IP address.
	 * 
	 * @return the KXO's IP address.
	 */
	public String getKxoIpAddress() {
		try {
			// The host name is the fixed prefix followed by the slot id, so slot 3 resolves
			// kxslot3.
			return InetAddress.getByName("kxslot" + ourHardSlotId).getHostAddress();
		} catch (UnknownHostException e) {
			getLogger().error("Unable to resolve KXO address.", e);
			try {
				// This is the second choice when the slot name does not resolve. If it also fails,
				// the loopback literal is returned, so the method always yields an address string.
				String localHostAddress = InetAddress.getLocalHost().getHostAddress();
				getLogger().error("Using localhost address instead: " + localHostAddress);
				return localHostAddress;
			} catch (UnknownHostException e1) {
				getLogger().error("Unknown local host address.", e1);
				getLogger().error("Using loopback address instead: 127.0.0.1");
				return "127.0.0.1";
			}
		}
	}

	/**
	 * Returns the hard slot id of this application.
	 * 
	 * @return the hard slot id of this application.
	 */
	public int getOurHardSlotId() {
		return ourHardSlotId;
	}
}
