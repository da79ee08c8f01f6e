// Replacement for the script host object of the channel manager: the JS class "ChannelManager"
package com.briberia.adapters.script.js;

import org.mozilla.javascript.ScriptableObject;

public class JsChannelManager extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "ChannelManager";
    }
}
