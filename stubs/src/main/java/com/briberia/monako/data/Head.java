// Stand-in for a DAQ card output (signal numbers start at 1)
package com.briberia.monako.data;

public class Head extends Data {

    private final int signalNumber;

    public Head(String name, Card parent, int signalNumber) {
        super(name, parent);
        this.signalNumber = signalNumber;
    }

    public int getSignalNumber() { return signalNumber; }
}
