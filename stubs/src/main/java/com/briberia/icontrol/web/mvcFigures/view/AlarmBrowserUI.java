// Stand-in for the renderer: view of an alarm browser widget, showing its kind and name
package com.briberia.icontrol.web.mvcFigures.view;

import com.briberia.icontrol.web.mvcFigures.model.AlarmBrowserModel;
import com.briberia.icontrol.widget.KaleidoWidgetUI;

public class AlarmBrowserUI extends KaleidoWidgetUI {
    private static final long serialVersionUID = 1L;

    /** The alarm browser has no script object. */
    public void initialize(AlarmBrowserModel model) {
        initialize(model, getSize(), null);
    }
}
