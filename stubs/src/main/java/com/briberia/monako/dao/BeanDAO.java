// Replacement for the bean data access object: one XMLEncoder file per bean, with change events
package com.briberia.monako.dao;

import com.briberia.monako.data.bean.Bean;
import com.briberia.monako.data.bean.BeanListener;

import java.util.Collection;
import java.util.List;
import java.util.Observer;

public interface BeanDAO<T extends Bean> {

    /** A fresh copy of the stored bean. */
    T retrieve(String uuid) throws NotFoundException;

    /** Stores a new bean, assigning its UUID when it has none; fires ADD. */
    void create(T bean);

    /** Stores the whole bean; fires UPDATE (ADD when it was not stored) and the bean's listeners. */
    void update(T bean);

    /** Removes the bean and its pages; fires DELETE. */
    void delete(String uuid);

    Collection<T> getAllBeans();

    DAOEntityInfo getXmlBeanMetaInfo(String uuid) throws NotFoundException;

    List<DAOEntityInfo> getAllXmlBeanMetaInfo();

    /** Delivers the current bean at once, then the bean on each update. */
    void bindListener(String uuid, BeanListener listener) throws NotFoundException;

    void unbindListener(String uuid, BeanListener listener);

    /** The observer gets a List of DatabaseEvent on each change (the Observable argument is null). */
    void bindDAOListener(Observer observer);

    void unbindDAOListener(Observer observer);
}
