package com.briberia.kaleido.app.script;

import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.adapters.script.js.JsRoomManager;

/**
 * The JS <i><code>RoomManager</code></i> object of a wall head, based on
 * <i><code>JsRoomManager</code></i>.
 */
public class JsWallRoomManager extends JsRoomManager {

    private static final long serialVersionUID = 1L;

    /**
     * The head proxy to work with.
     */
    private HeadProxyMBean headProxy;

    /**
     * {@inheritDoc}
     */
    public String getClassName() {
        return "RoomManager";
    }

    public void setHeadProxy(HeadProxyMBean headProxy) {
        this.headProxy = headProxy;
    }
}
