// Replacement for the script host object of the GPI manager: the JS class "GPIManager"
package com.briberia.adapters.script.js;

import org.mozilla.javascript.ScriptableObject;

public class JsGPIManager extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "GPIManager";
    }
}
