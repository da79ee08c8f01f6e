// Replacement for the kinds of store change event
package com.briberia.store.hibernatedb.event;

public enum DatabaseEventTypeEnum {
    ADD, UPDATE, DELETE, UPDATEALL
}
