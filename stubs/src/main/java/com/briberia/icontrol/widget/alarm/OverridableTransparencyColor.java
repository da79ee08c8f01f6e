// Replacement for the status colours: a colour keeping the transparency it was given
package com.briberia.icontrol.widget.alarm;

import java.awt.Color;

public class OverridableTransparencyColor extends Color {
    private static final long serialVersionUID = 1L;

    public OverridableTransparencyColor(Color color) {
        super(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }
}
