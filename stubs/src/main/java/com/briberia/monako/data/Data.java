// Stand-in for a node of the frame's acquisition (DAQ) tree: name and parent
package com.briberia.monako.data;

public class Data {

    private final String friendlyName;
    private final Data parent;

    public Data(String friendlyName, Data parent) {
        this.friendlyName = friendlyName;
        this.parent = parent;
    }

    public String getFriendlyName() { return friendlyName; }
    public Data getParent() { return parent; }

    public String toString() {
        return friendlyName;
    }
}
