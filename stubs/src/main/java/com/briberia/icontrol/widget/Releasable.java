// Stand-in for the renderer: a view or model parked (released) while its layout is cached, then restored
package com.briberia.icontrol.widget;

public interface Releasable {
    void release();

    void restore();
}
