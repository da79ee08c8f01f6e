// Replacement for the script host object of a control property: the JS class "ControlProperty"
package com.briberia.adapters.script.js;

import org.mozilla.javascript.ScriptableObject;

public class JsControlProperty extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "ControlProperty";
    }
}
