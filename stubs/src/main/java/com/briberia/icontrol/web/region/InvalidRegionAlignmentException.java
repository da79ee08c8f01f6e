// Stand-in for the renderer: a region whose alignment cannot be resolved
package com.briberia.icontrol.web.region;

public class InvalidRegionAlignmentException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidRegionAlignmentException(String message) {
        super(message);
    }
}
