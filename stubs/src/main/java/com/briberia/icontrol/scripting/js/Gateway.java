// Stand-in for the renderer: the "Gateway" script host class (no members are used on a wall head)
package com.briberia.icontrol.scripting.js;

import org.mozilla.javascript.ScriptableObject;

public class Gateway extends ScriptableObject {
    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "Gateway";
    }
}
