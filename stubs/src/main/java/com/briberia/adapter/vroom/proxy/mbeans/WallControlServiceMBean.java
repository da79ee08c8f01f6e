// Replacement for the wall-control service MBean interface: told when a head application has started
package com.briberia.adapter.vroom.proxy.mbeans;

public interface WallControlServiceMBean {

    String MBEAN_NAME = "com.briberia.adapter.vroom:type=WallControlService";

    void applicationStarted(int headNumber);
}
