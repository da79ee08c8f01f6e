// Stand-in for the renderer: the script object of a zone ("parent": its page's Document, peer: the ZoneUI)
package com.briberia.icontrol.web.runtime.js;

import org.mozilla.javascript.ScriptableObject;

public class Zone extends ScriptableObject {
    private static final long serialVersionUID = 1L;
    private Object peer;

    public String getClassName() {
        return "Zone";
    }

    public Object getPeer() {
        return peer;
    }

    public void setPeer(Object peer) {
        this.peer = peer;
    }
}
