// Replacement for the status colour model: the colour shown for each alarm state
package com.briberia.icontrol.widget.alarm;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

public class StatusColorModel {
    private final String name;
    private final Map<StatusEnum, Color> colors = new EnumMap<StatusEnum, Color>(StatusEnum.class);

    public StatusColorModel(String name) {
        this.name = name;
        colors.put(StatusEnum.NORMAL, new Color(0, 160, 0));
        colors.put(StatusEnum.WARNING, new Color(200, 200, 0));
        colors.put(StatusEnum.ERROR, new Color(200, 0, 0));
        colors.put(StatusEnum.UNKNOWN, Color.GRAY);
        colors.put(StatusEnum.PENDING, Color.WHITE);
        colors.put(StatusEnum.DISABLED, Color.BLACK);
        colors.put(StatusEnum.NON_EXISTENT, new Color(0, 0, 200));
    }

    public String getName() {
        return name;
    }

    public void setDefaultColor(StatusEnum status, OverridableTransparencyColor color) {
        colors.put(status, color);
    }

    /** The colour of the state; that of UNKNOWN for null. */
    public Color getColor(StatusEnum status) {
        return colors.get(status == null ? StatusEnum.UNKNOWN : status);
    }
}
