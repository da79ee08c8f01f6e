// Replacement for one named item of a channel: name and value
package com.briberia.monako.data.bean.channel;

import java.io.Serializable;

public class ChannelItemBean implements Serializable {

    private String name;
    private String value;

    public ChannelItemBean() {
    }

    public ChannelItemBean(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
