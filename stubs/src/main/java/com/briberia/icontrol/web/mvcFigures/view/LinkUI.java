// Stand-in for the renderer: view of a link figure, showing its kind and name
package com.briberia.icontrol.web.mvcFigures.view;

import com.briberia.icontrol.widget.KaleidoWidgetUI;

public class LinkUI extends KaleidoWidgetUI {
    private static final long serialVersionUID = 1L;
}
