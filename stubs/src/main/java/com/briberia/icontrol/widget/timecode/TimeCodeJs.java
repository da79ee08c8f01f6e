// Stand-in for the renderer: the script object of a time code widget (script class "TimeCode")
package com.briberia.icontrol.widget.timecode;

import com.briberia.icontrol.widget.js.WidgetJs;

public class TimeCodeJs extends WidgetJs {
    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "TimeCode";
    }
}
