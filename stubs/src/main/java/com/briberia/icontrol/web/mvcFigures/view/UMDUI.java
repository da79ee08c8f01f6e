// Stand-in for the renderer: view of an under-monitor display
package com.briberia.icontrol.web.mvcFigures.view;

import com.briberia.icontrol.widget.js.WidgetJs;
import com.briberia.icontrol.widget.umd.UMDJs;

public class UMDUI extends MacroButtonUI {
    private static final long serialVersionUID = 1L;

    protected Class<? extends WidgetJs> getJsClass() {
        return UMDJs.class;
    }
}
