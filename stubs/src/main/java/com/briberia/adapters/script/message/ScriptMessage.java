// Replacement for the script message: JavaScript a head evaluates in its scope
package com.briberia.adapters.script.message;

import com.briberia.adapter.vroom.message.Message;

public class ScriptMessage extends Message {

    private static final long serialVersionUID = 1L;

    private final String script;

    public ScriptMessage(Object source, String script) {
        super(source);
        this.script = script;
    }

    public String getScript() {
        return script;
    }
}
