// Stand-in for the renderer: the "XMLHttpRequest" script host class (no members are used on a wall head)
package com.briberia.icontrol.scripting.js;

import org.mozilla.javascript.ScriptableObject;

public class XMLHttpRequest extends ScriptableObject {
    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "XMLHttpRequest";
    }
}
