// Stand-in for a DAQ slot of a frame, holding a card
package com.briberia.monako.data;

public class Slot extends Data {

    private final Integer logicalId;
    private Card card;

    public Slot(String name, Frame parent, int logicalId) {
        super(name, parent);
        this.logicalId = logicalId;
    }

    public Integer getLogicalId() { return logicalId; }
    public Card getCard() { return card; }
    public void setCard(Card card) { this.card = card; }
}
