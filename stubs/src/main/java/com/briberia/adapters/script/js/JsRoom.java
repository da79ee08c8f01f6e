// Replacement for the script host object of a room: the JS class "Room"
package com.briberia.adapters.script.js;

import org.mozilla.javascript.ScriptableObject;

public class JsRoom extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "Room";
    }
}
