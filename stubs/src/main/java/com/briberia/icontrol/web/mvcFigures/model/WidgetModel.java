// Stand-in for the renderer: a composite widget, a named page read from its "src"
package com.briberia.icontrol.web.mvcFigures.model;

import java.net.URL;

public class WidgetModel extends PageModel {
    public URL getWidgetURL() {
        return getPageSourceURL();
    }
}
