// Replacement for one store change event
package com.briberia.store.hibernatedb.event;

import java.util.Date;

public interface DatabaseEvent {
    String getUuid();
    /** Simple class name of the bean. */
    String getBeanType();
    DatabaseEventTypeEnum getOptype();
    Date getCreatedTime();
    String getClientIp();
    int getClientPort();
}
