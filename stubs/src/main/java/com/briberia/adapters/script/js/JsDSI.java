// Replacement for the script host object of the data service interface: the JS class "DSI"
package com.briberia.adapters.script.js;

import org.mozilla.javascript.ScriptableObject;

public class JsDSI extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "DSI";
    }
}
