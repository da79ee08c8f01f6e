// Replacement for the toggle-aspect-ratio message: cycles the aspect ratio of the named widget
package com.briberia.adapter.vroom.message;

public class ToggleAspectRatio extends Message {

    private static final long serialVersionUID = 1L;

    private final String widgetName;

    public ToggleAspectRatio(String widgetName) {
        super("ToggleAspectRatio");
        this.widgetName = widgetName;
    }

    public String getWidgetName() {
        return widgetName;
    }
}
