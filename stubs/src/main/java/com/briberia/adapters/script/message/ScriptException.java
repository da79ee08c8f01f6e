// Replacement for the script failure: wraps an error of a script evaluation
package com.briberia.adapters.script.message;

public class ScriptException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ScriptException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
