// Stand-in for the head's hardware window layout: records hold/apply calls and logs them
package com.briberia.monako.config.spi;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HardwareLayoutManager {

    private static final Log log = LogFactory.getLog(HardwareLayoutManager.class);

    private static final Map<String, HardwareLayoutManager> instances = new HashMap<String, HardwareLayoutManager>();

    private final String name;
    private volatile boolean hold;
    private volatile int appliedCount;

    private HardwareLayoutManager(String name) {
        this.name = name;
    }

    public static synchronized HardwareLayoutManager getInstance(int slotNumber, int headNumber) {
        return instances.computeIfAbsent(slotNumber + "/" + headNumber, HardwareLayoutManager::new);
    }

    public void setHoldApplyLayout(boolean hold) {
        this.hold = hold;
        log.debug("layout " + name + ": hold " + hold);
    }

    public boolean isHoldApplyLayout() { return hold; }

    /** Pushes the pending layout unless held. */
    public synchronized void applyLayout() {
        if (hold) {
            log.debug("layout " + name + ": apply held back");
            return;
        }
        appliedCount++;
        log.info("layout " + name + ": applied (" + appliedCount + ")");
    }

    public int getAppliedCount() { return appliedCount; }
}
