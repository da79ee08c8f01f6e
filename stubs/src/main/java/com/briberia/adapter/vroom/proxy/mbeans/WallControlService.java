// Stand-in for the wall-control server: logs the heads that report they started
package com.briberia.adapter.vroom.proxy.mbeans;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WallControlService implements WallControlServiceMBean {

    private static final Log log = LogFactory.getLog(WallControlService.class);

    public void applicationStarted(int headNumber) {
        log.info("applicationStarted(" + headNumber + "): head application " + headNumber + " has started");
    }
}
