// Stand-in for the window layout manager factory: one per head number
package com.briberia.monako.config.spi;

import java.util.HashMap;
import java.util.Map;

public class HardwareWindowLayoutManagerFactory {

    private static final Map<Integer, HardwareWindowLayoutManager> instances = new HashMap<Integer, HardwareWindowLayoutManager>();

    public static synchronized HardwareWindowLayoutManager getInstance(int headNumber) {
        return instances.computeIfAbsent(headNumber, HardwareWindowLayoutManager::new);
    }
}
