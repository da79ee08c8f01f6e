// Replacement for a room's user preferences: a key/value map
package com.briberia.monako.data.bean.user;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RoomPreferences implements Serializable {

    private Map<String, String> preferences = new HashMap<String, String>();

    public Map<String, String> getPreferences() { return preferences; }
    public void setPreferences(Map<String, String> preferences) { this.preferences = preferences; }

    /** The preference of that key, or null. */
    public Preference lookupPreference(String key) {
        String v = preferences.get(key);
        return v == null ? null : new Preference(key, v);
    }
}
