// Stand-in for the head's hardware video windows: none are allocated here
package com.briberia.monako.config.spi;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HardwareWindowLayoutManager {

    private static final Log log = LogFactory.getLog(HardwareWindowLayoutManager.class);

    private final int headNumber;
    private int usedWindows;

    HardwareWindowLayoutManager(int headNumber) {
        this.headNumber = headNumber;
    }

    public synchronized int getUsedWindows() {
        return usedWindows;
    }

    public synchronized void releaseAllWindows() {
        log.info("head " + headNumber + ": releasing " + usedWindows + " windows");
        usedWindows = 0;
    }
}
