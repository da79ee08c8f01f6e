// Stand-in for the renderer: a widget model that may be routed to a given frame
package com.briberia.icontrol.widget;

public interface NamedModel {
    /** The routing destination, or null when the model names none. */
    MonitorWallRouterDestination getMonitorWallRouterDestination();
}
