// Replacement for the script host object of a data value: the JS class "Data"
package com.briberia.adapters.script.js;

import org.mozilla.javascript.ScriptableObject;

public class JsData extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "Data";
    }
}
