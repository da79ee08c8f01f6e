// Replacement for the GSM alarm value: an alarm descriptor with its state code
package com.briberia.icontrol.gsm.common;

import java.io.Serializable;

public class Alarm implements Serializable {
    private static final long serialVersionUID = 1L;
    private final AlarmDescriptor descriptor;
    private final byte state;

    public Alarm(AlarmDescriptor descriptor, byte state) {
        this.descriptor = descriptor;
        this.state = state;
    }

    public AlarmDescriptor getDescriptor() {
        return descriptor;
    }

    /** The StatusEnum code of the alarm. */
    public byte getState() {
        return state;
    }

    public String toString() {
        return descriptor.getURI() + "=" + state;
    }
}
