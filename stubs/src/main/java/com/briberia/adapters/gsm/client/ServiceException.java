// Replacement for the alarm client exception: the alarm service cannot be reached
package com.briberia.adapters.gsm.client;

public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
