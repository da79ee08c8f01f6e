// Replacement for the script host object of a channel: the JS class "Channel"
package com.briberia.adapters.script.js;

import org.mozilla.javascript.ScriptableObject;

public class JsChannel extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "Channel";
    }
}
