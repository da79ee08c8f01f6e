// Stand-in for the renderer: view of an alarm panel widget, showing its kind and name
package com.briberia.icontrol.web.mvcFigures.view;

import com.briberia.icontrol.widget.KaleidoWidgetUI;

public class AlarmPanelUI extends KaleidoWidgetUI {
    private static final long serialVersionUID = 1L;

    /** The flag (a display option of the real panel) does not change the stand-in view. */
    public AlarmPanelUI(boolean option) {
    }
}
