// Replacement for one user preference: key and string value
package com.briberia.monako.data.bean.user;

import java.io.Serializable;

public class Preference implements Serializable {

    private final String key;
    private final String value;

    public Preference(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }
    public String getValue() { return value; }
}
