// Stand-in for the renderer host: an invalid service parameter
package com.briberia.icontrol.service;

public class ParameterException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParameterException(String message) {
        super(message);
    }
}
