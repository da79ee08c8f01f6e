// Stand-in for the renderer: listener of page loads
package com.briberia.icontrol.web.mvcFigures.event;

import java.util.EventListener;

public interface PageLoadedEventListener extends EventListener {
    void pageLoaded(PageLoadedEvent event);
}
