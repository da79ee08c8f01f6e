// Replacement for the script host object of the room manager: the JS class "RoomManager"
package com.briberia.adapters.script.js;

import org.mozilla.javascript.ScriptableObject;

public class JsRoomManager extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "RoomManager";
    }
}
