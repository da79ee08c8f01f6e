// Replacement for a bean's meta info value object
package com.briberia.monako.dao.impl;

import com.briberia.monako.dao.DAOEntityInfo;
import com.briberia.monako.data.bean.BeanClassEnum;

public class DAOEntityInfoImpl implements DAOEntityInfo {

    private final BeanClassEnum type;
    private String uuid;
    private String friendlyName;
    private String path;

    public DAOEntityInfoImpl(BeanClassEnum type) {
        this.type = type;
    }

    public BeanClassEnum getType() { return type; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getFriendlyName() { return friendlyName; }
    public void setFriendlyName(String friendlyName) { this.friendlyName = friendlyName; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public String toString() {
        return friendlyName;
    }
}
