// Stand-in for a DAQ frame (chassis) of the cluster
package com.briberia.monako.data;

public class Frame extends Data {
    public Frame(String name, Cluster parent) {
        super(name, parent);
    }
}
