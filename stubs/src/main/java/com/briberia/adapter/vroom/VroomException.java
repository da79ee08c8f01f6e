// Replacement for the wall-control exception: a failure with an error code (2 = multi-viewers not responding)
package com.briberia.adapter.vroom;

public class VroomException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public VroomException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
