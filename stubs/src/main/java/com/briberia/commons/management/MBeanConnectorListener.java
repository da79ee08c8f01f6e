// Replacement for the commons MBean connector listener: told when the remote MBean is found or lost
package com.briberia.commons.management;

public interface MBeanConnectorListener<T> {

    void mbeanFound(T mbean);

    void mbeanLost();
}
