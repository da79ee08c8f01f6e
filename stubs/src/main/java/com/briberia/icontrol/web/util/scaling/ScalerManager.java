// Stand-in for the renderer: the display scale provider (identity: the head shows pages at 1:1)
package com.briberia.icontrol.web.util.scaling;

public class ScalerManager {
    private static final ScaleProvider provider = new ScaleProvider();

    public static ScaleProvider getProvider() {
        return provider;
    }
}
