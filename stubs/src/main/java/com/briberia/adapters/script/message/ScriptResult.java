// Replacement for the script result: the evaluated value as a string
package com.briberia.adapters.script.message;

import com.briberia.adapter.vroom.message.Result;

public class ScriptResult implements Result {

    private static final long serialVersionUID = 1L;

    private final String result;

    public ScriptResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public String toString() {
        return result;
    }
}
