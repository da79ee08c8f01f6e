// Stand-in for the renderer: a content UI could not be built from the viewer configuration
package com.briberia.icontrol.web.mvcFigures.config;

public class InvalidConfigException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
