// Stand-in for the DAQ access failure
package com.briberia.monako.daq.spi;

public class DAQFactoryException extends Exception {
    public DAQFactoryException(String message) {
        super(message);
    }
}
