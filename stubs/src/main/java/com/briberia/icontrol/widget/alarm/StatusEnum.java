// Replacement for the alarm status codes: the states by severity code
package com.briberia.icontrol.widget.alarm;

public enum StatusEnum {
    NON_EXISTENT(-2), UNKNOWN(-1), NORMAL(0), PENDING(10), WARNING(20), ERROR(30), DISABLED(40);

    private final int value;

    StatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The state of that code, or null for an unknown code. */
    public static StatusEnum getEnum(int code) {
        for (StatusEnum s : values()) {
            if (s.value == code) {
                return s;
            }
        }
        return null;
    }
}
