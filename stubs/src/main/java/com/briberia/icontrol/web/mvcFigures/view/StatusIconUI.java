// Stand-in for the renderer: view of a status icon
package com.briberia.icontrol.web.mvcFigures.view;

public class StatusIconUI extends MacroButtonUI {
    private static final long serialVersionUID = 1L;
}
