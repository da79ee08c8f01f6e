// Replacement for a bean's meta info: uuid, friendly name and path
package com.briberia.monako.dao;

public interface DAOEntityInfo {
    String getUuid();
    String getFriendlyName();
    String getPath();
}
