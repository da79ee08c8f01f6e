// Replacement for the unlatch-all message: every head of the room unlatches its alarms
package com.briberia.adapter.vroom.message;

public class UnlatchAllMessage extends Message {

    private static final long serialVersionUID = 1L;

    public UnlatchAllMessage() {
        super("UnlatchAllMessage");
    }
}
