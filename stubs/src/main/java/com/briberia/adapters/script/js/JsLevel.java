// Replacement for the script host object of a router level: the JS class "Level"
package com.briberia.adapters.script.js;

import org.mozilla.javascript.ScriptableObject;

public class JsLevel extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "Level";
    }
}
