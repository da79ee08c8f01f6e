// Stand-in for the renderer: the script window object ("document": the page shown, peer: the frame)
package com.briberia.icontrol.web.runtime.js;

import org.mozilla.javascript.ScriptableObject;

public class Window extends ScriptableObject {
    private static final long serialVersionUID = 1L;
    private Object peer;

    public String getClassName() {
        return "Window";
    }

    public void setPeer(Object peer) {
        this.peer = peer;
    }

    public Object getPeer() {
        return peer;
    }

    /** Destroys the window's script timers; the stand-in window schedules none. */
    public void cancelTimer() {
    }
}
