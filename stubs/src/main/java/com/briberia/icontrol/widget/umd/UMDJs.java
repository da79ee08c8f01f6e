// Stand-in for the renderer: the script object of an under-monitor display widget (script class "UMD")
package com.briberia.icontrol.widget.umd;

import com.briberia.icontrol.widget.js.WidgetJs;

public class UMDJs extends WidgetJs {
    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "UMD";
    }
}
