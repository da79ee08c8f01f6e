// Stand-in for a DAQ card with its output heads
package com.briberia.monako.data;

public class Card extends Data {

    private Head[] heads = new Head[0];

    public Card(String name, Slot parent) {
        super(name, parent);
    }

    public Head[] getHeads() { return heads; }
    public void setHeads(Head[] heads) { this.heads = heads; }
}
