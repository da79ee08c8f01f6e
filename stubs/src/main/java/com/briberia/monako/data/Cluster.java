// Stand-in for the DAQ cluster of frames
package com.briberia.monako.data;

public class Cluster extends Data {

    private Frame[] frames = new Frame[0];

    public Cluster(String name) {
        super(name, null);
    }

    public Frame[] getFrameArray() { return frames; }
    public void setFrameArray(Frame[] frames) { this.frames = frames; }
}
