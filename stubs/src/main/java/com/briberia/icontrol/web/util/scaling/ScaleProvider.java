// Stand-in for the renderer: converts normalized sizes to screen pixels and back (identity scale)
package com.briberia.icontrol.web.util.scaling;

import java.awt.Font;

public class ScaleProvider {
    public int getScaled(int normalized) {
        return normalized;
    }

    public int getNormalized(int scaled) {
        return scaled;
    }

    public Font getUIScaledFont(Font font) {
        return font;
    }
}
