// Stand-in for the frame's data acquisition: one cluster and frame (NativeInfo.getFrameName()), our slot, its card and two heads
package com.briberia.monako.daq.spi;

import com.briberia.commons.lang.NativeInfo;
import com.briberia.executive.NativeSupport;
import com.briberia.monako.data.Card;
import com.briberia.monako.data.Cluster;
import com.briberia.monako.data.Data;
import com.briberia.monako.data.DataClassEnum;
import com.briberia.monako.data.Frame;
import com.briberia.monako.data.Head;
import com.briberia.monako.data.Slot;

public class DAQManager {

    private static DAQManager instance;

    private final Slot[] slots;

    private DAQManager() {
        Cluster cluster = new Cluster("cluster");
        Frame frame = new Frame(NativeInfo.getFrameName(), cluster);
        cluster.setFrameArray(new Frame[] {frame});
        int slotId = NativeSupport.getOurSlotId();
        Slot slot = new Slot("Slot " + (slotId + 1), frame, slotId);
        Card card = new Card("Card", slot);
        card.setHeads(new Head[] {new Head("Head 1", card, 1), new Head("Head 2", card, 2)});
        slot.setCard(card);
        slots = new Slot[] {slot};
    }

    /** The factory; this stand-in is its own factory and bridge. */
    public static synchronized DAQManager getDAQFactory() throws DAQFactoryException {
        if (instance == null) {
            instance = new DAQManager();
        }
        return instance;
    }

    public DAQManager getDAQBridge() {
        return this;
    }

    public Data[] getAllData(DataClassEnum type) {
        return type == DataClassEnum.SLOT ? slots.clone() : new Data[0];
    }
}
