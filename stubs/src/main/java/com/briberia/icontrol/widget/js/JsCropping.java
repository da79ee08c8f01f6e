// Stand-in for the renderer: the script object of a video cropping value (script class "Cropping")
package com.briberia.icontrol.widget.js;

import org.mozilla.javascript.ScriptableObject;

public class JsCropping extends ScriptableObject {
    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "Cropping";
    }
}
