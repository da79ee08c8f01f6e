// Replacement for one store change event: a plain value object
package com.briberia.store.hibernatedb.event;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds the fields of one store change event, each set once in the constructor; toString joins
 * them as "optype beanType/uuid".
 */
public class DatabaseEventImpl implements DatabaseEvent, Serializable {

    private final String uuid;
    private final String beanType;
    private final DatabaseEventTypeEnum optype;
    private final Date createdTime;
    private final String clientIp;
    private final int clientPort;

    public DatabaseEventImpl(String uuid, String beanType, DatabaseEventTypeEnum optype,
            Date createdTime, String clientIp, int clientPort) {
        this.uuid = uuid;
        this.beanType = beanType;
        this.optype = optype;
        this.createdTime = createdTime;
        this.clientIp = clientIp;
        this.clientPort = clientPort;
    }

    public String getUuid() { return uuid; }
    public String getBeanType() { return beanType; }
    public DatabaseEventTypeEnum getOptype() { return optype; }
    public Date getCreatedTime() { return createdTime; }
    public String getClientIp() { return clientIp; }
    public int getClientPort() { return clientPort; }

    public String toString() {
        return optype + " " + beanType + "/" + uuid;
    }
}
