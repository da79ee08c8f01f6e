// Stand-in for the renderer: converts a head's physical size to pixels for the root layout
package com.briberia.icontrol.web.region;

public interface RootLayoutHelper {
    double getHorizontalPixelToInchesRatio();

    double getVerticalPixelToInchesRatio();
}
