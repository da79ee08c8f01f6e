// Replacement for the typed DAO change listener
package com.briberia.monako.dao;

public interface DAOListener<T> {
    void beanAdded(T bean);
    void beanUpdated(T bean);
    void beanRemoved(String uuid);
    void daoContentChanged();
}
