// Stand-in for the renderer: a latched status that can be unlatched (acknowledged)
package com.briberia.icontrol.widget.alarm;

public interface Unlatchable {
    void unlatch();
}
