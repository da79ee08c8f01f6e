// Replacement for the data bean base: a JavaBean with UUID, friendly name and path, stored with XMLEncoder
package com.briberia.monako.data.bean;

import java.io.Serializable;

public abstract class Bean implements Serializable, Cloneable {

    private String uuid;
    private String friendlyName;
    private String path;

    public String getUUID() { return uuid; }
    public void setUUID(String uuid) { this.uuid = uuid; }

    public String getFriendlyName() { return friendlyName; }
    public void setFriendlyName(String friendlyName) { this.friendlyName = friendlyName; }

    /** Owner path: a layout's holds its room UUID, a widget's is "/<layoutUuid>". */
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public String toString() {
        return getClass().getSimpleName() + "[" + uuid + ", " + friendlyName + "]";
    }
}
