// Replacement for the script host object of the timer manager: the JS class "TimerManager"
package com.briberia.adapters.script.js;

import org.mozilla.javascript.ScriptableObject;

public class JsTimerManager extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "TimerManager";
    }
}
