// Stand-in for the head device manager: one HeadConfig per (slot, head)
package com.briberia.monako.config.spi;

import com.briberia.monako.config.HeadConfig;

import java.util.HashMap;
import java.util.Map;

public class HardwareHeadManager {

    private static final Map<String, HardwareHeadManager> instances = new HashMap<String, HardwareHeadManager>();

    private final HeadConfig headConfig;

    private HardwareHeadManager(int slotNumber, int headNumber) {
        headConfig = new HeadConfig(slotNumber, headNumber);
    }

    public static synchronized HardwareHeadManager getInstance(int slotNumber, int headNumber) {
        return instances.computeIfAbsent(slotNumber + "/" + headNumber,
                k -> new HardwareHeadManager(slotNumber, headNumber));
    }

    public HeadConfig getHeadConfig() {
        return headConfig;
    }
}
