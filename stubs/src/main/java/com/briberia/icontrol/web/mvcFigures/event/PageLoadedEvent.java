// Stand-in for the renderer: a page view finished loading (source: the PageRuntimeUI)
package com.briberia.icontrol.web.mvcFigures.event;

import java.util.EventObject;

public class PageLoadedEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public PageLoadedEvent(Object source) {
        super(source);
    }
}
