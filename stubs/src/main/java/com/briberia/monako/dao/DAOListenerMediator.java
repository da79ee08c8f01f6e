// Replacement for the adapter from DAO event batches to typed DAOListener calls
package com.briberia.monako.dao;

import com.briberia.monako.data.bean.Bean;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.store.hibernatedb.event.DatabaseEvent;
import com.briberia.store.hibernatedb.event.DatabaseEventTypeEnum;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

public class DAOListenerMediator<T extends Bean> implements Observer {

    private final BeanDAO<T> dao;
    private final List<DAOListener<T>> listeners = new CopyOnWriteArrayList<DAOListener<T>>();

    @SuppressWarnings("unchecked")
    public DAOListenerMediator(BeanClassEnum type) {
        dao = DAOManager.getFactory().getBeanDAO(type);
        dao.bindDAOListener(this);
    }

    /** The flag is accepted as callers pass it; calls are made on the notifying thread. */
    public void addDAOListener(DAOListener<T> listener, boolean flag) {
        listeners.add(listener);
    }

    public void removeDAOListener(DAOListener<T> listener) {
        listeners.remove(listener);
    }

    public void clean() {
        dao.unbindDAOListener(this);
        listeners.clear();
    }

    public void update(Observable o, Object arg) {
        for (Object e : (List<?>) arg) {
            DatabaseEvent event = (DatabaseEvent) e;
            DatabaseEventTypeEnum op = event.getOptype();
            T bean = null;
            if (op == DatabaseEventTypeEnum.ADD || op == DatabaseEventTypeEnum.UPDATE) {
                try {
                    bean = dao.retrieve(event.getUuid());
                } catch (NotFoundException ex) {
                    continue;
                }
            }
            for (DAOListener<T> l : listeners) {
                if (op == DatabaseEventTypeEnum.ADD) {
                    l.beanAdded(bean);
                } else if (op == DatabaseEventTypeEnum.UPDATE) {
                    l.beanUpdated(bean);
                } else if (op == DatabaseEventTypeEnum.DELETE) {
                    l.beanRemoved(event.getUuid());
                } else {
                    l.daoContentChanged();
                }
            }
        }
    }
}
