// Replacement for the script host object of a head: the JS class "Head"
package com.briberia.adapters.script.js;

import org.mozilla.javascript.ScriptableObject;

public class JsHead extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "Head";
    }
}
