// Stand-in for the card LED command: holds its fields for the log
package com.briberia.monako.command.dictionary;

import com.briberia.monako.command.PCode;

public class EnableLED extends PCode {

    private byte destinationSlotId;
    private byte ledId;
    private byte blinkCount;
    private byte blinkSpeed;
    private byte color;

    public void setDestinationSlotId(byte id) { destinationSlotId = id; }
    public void setLED_Id(byte id) { ledId = id; }
    public void setBlink_count(byte count) { blinkCount = count; }
    public void setBlink_speed(byte speed) { blinkSpeed = speed; }
    public void setColor(byte color) { this.color = color; }

    public String toString() {
        return "EnableLED[slot=" + destinationSlotId + ", led=" + ledId + ", blinkCount=" + blinkCount
                + ", blinkSpeed=" + blinkSpeed + ", color=" + color + "]";
    }
}
