// Replacement for the widget head number provider: a window that knows which head it is on
package com.briberia.icontrol.widget.util;

public interface HeadNumberProvider {

    int getHeadNumber();

    int getSlotNumber();

    int getHeadId();
}
