// Stand-in for the renderer: the script object of a clock widget (script class "Clock")
package com.briberia.icontrol.widget.clock;

import com.briberia.icontrol.widget.js.WidgetJs;

public class ClockJs extends WidgetJs {
    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "Clock";
    }
}
