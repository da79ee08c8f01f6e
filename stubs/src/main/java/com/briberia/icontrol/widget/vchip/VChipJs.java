// Stand-in for the renderer: the script object of a V-chip widget (script class "VChip")
package com.briberia.icontrol.widget.vchip;

import com.briberia.icontrol.widget.js.WidgetJs;

public class VChipJs extends WidgetJs {
    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "VChip";
    }
}
