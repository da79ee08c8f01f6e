// Stand-in for the renderer: the wall action providers, by head number
package com.briberia.icontrol.widget;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WallActionProviderFactory {
    private static final Map<Integer, WallActionProvider> providers = new ConcurrentHashMap<Integer, WallActionProvider>();

    public static void setWallActionProvider(int headNumber, WallActionProvider provider) {
        providers.put(headNumber, provider);
    }

    public static WallActionProvider getWallActionProvider(int headNumber) {
        return providers.get(headNumber);
    }
}
