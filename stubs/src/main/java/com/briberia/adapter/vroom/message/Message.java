// Replacement for the wall-control message: a command sent to a head, naming its sender
package com.briberia.adapter.vroom.message;

import java.io.Serializable;

public abstract class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object source;

    protected Message(Object source) {
        this.source = source;
    }

    /** The sender; scripts use it as their source name. */
    public Object getSource() {
        return source;
    }
}
