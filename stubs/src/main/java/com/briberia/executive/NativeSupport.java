// Replacement for the executive's native support: this application's slot id from a system property
package com.briberia.executive;

public class NativeSupport {

    public static int getOurSlotId() {
        return Integer.getInteger("com.briberia.executive.NativeSupport.slotId", 0);
    }
}
