// Stand-in for the renderer: the frame a widget's video is routed to
package com.briberia.icontrol.widget;

public interface MonitorWallRouterDestination {
    String getFrameReference();
}
