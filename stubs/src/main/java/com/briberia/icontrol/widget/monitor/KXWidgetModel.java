// Stand-in for the renderer: a composite (monitor) widget of a layout, shown by the project's KxWidgetRuntimeUI
package com.briberia.icontrol.widget.monitor;

import com.briberia.icontrol.web.mvcFigures.model.WidgetModel;
import com.briberia.icontrol.widget.MonitorWallRouterDestination;
import com.briberia.icontrol.widget.Releasable;

public class KXWidgetModel extends WidgetModel implements Releasable {
    /** The frame of the "frame" attribute, or null. */
    public MonitorWallRouterDestination getMonitorWallRouterDestination() {
        final String frame = getAttribute("frame");
        return frame == null ? null : () -> frame;
    }

    /** Nothing is held by the stand-in model while its layout is cached. */
    public void release() {
    }

    public void restore() {
    }
}
