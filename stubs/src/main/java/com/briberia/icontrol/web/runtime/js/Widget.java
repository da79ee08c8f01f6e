// Stand-in for the renderer: the script object of a composite widget (a Document named "Widget")
package com.briberia.icontrol.web.runtime.js;

public class Widget extends Document {
    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "Widget";
    }
}
