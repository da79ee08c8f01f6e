// Stand-in for the renderer: the script object of a tally widget (script class "Tally")
package com.briberia.icontrol.widget.umd;

import com.briberia.icontrol.widget.js.WidgetJs;

public class TallyJs extends WidgetJs {
    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "Tally";
    }
}
