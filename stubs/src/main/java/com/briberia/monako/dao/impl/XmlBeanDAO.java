// Replacement for the bean store: <dataDir>/<BeanSimpleName>/<uuid>.xml written with XMLEncoder, with change events
package com.briberia.monako.dao.impl;

import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOEntityInfo;
import com.briberia.monako.dao.DAOException;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.dao.NotFoundException;
import com.briberia.monako.data.bean.Bean;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.BeanListener;
import com.briberia.store.hibernatedb.event.DatabaseEvent;
import com.briberia.store.hibernatedb.event.DatabaseEventImpl;
import com.briberia.store.hibernatedb.event.DatabaseEventTypeEnum;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XmlBeanDAO<T extends Bean> implements BeanDAO<T> {

    private static final Log log = LogFactory.getLog(XmlBeanDAO.class);

    private final BeanClassEnum type;
    private final List<Observer> observers = new CopyOnWriteArrayList<Observer>();
    private final Map<String, List<BeanListener>> beanListeners = new ConcurrentHashMap<String, List<BeanListener>>();
    /** uuid -> signature of its files, as last seen or written. */
    private Map<String, Long> snapshot;

    public XmlBeanDAO(BeanClassEnum type) {
        this.type = type;
        snapshot = scan();
    }

    private File dir() {
        return new File(DAOManager.getDataDir(), type.getBeanClass().getSimpleName());
    }

    private File file(String uuid) {
        return new File(dir(), uuid + ".xml");
    }

    @SuppressWarnings("unchecked")
    public T retrieve(String uuid) throws NotFoundException {
        File f = file(uuid);
        if (uuid == null || !f.isFile()) {
            throw new NotFoundException(type + " " + uuid + " not found");
        }
        Exception[] error = new Exception[1];
        try (XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(f)), null,
                e -> error[0] = e, getClass().getClassLoader())) {
            Object o = d.readObject();
            if (error[0] != null) {
                throw error[0];
            }
            T bean = (T) o;
            bean.setUUID(uuid);
            return bean;
        } catch (Exception e) {
            throw new DAOException("Cannot read " + f, e);
        }
    }

    public void create(T bean) {
        if (bean.getUUID() == null) {
            bean.setUUID(UUID.randomUUID().toString());
        }
        write(bean);
    }

    public void update(T bean) {
        write(bean);
    }

    private void write(T bean) {
        DatabaseEventTypeEnum op;
        synchronized (this) {
            File f = file(bean.getUUID());
            op = f.isFile() ? DatabaseEventTypeEnum.UPDATE : DatabaseEventTypeEnum.ADD;
            f.getParentFile().mkdirs();
            File tmp = new File(f.getParentFile(), bean.getUUID() + ".tmp");
            Exception[] error = new Exception[1];
            try {
                try (XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(tmp)))) {
                    e.setExceptionListener(ex -> error[0] = ex);
                    e.writeObject(bean);
                }
                if (error[0] != null) {
                    throw error[0];
                }
                Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                tmp.delete();
                throw new DAOException("Cannot write " + f, e);
            }
            snapshot.put(bean.getUUID(), scan().get(bean.getUUID()));
        }
        log.debug(op + " " + bean);
        fire(op, bean.getUUID());
    }

    public void delete(String uuid) {
        synchronized (this) {
            File[] files = dir().listFiles((d, n) -> n.startsWith(uuid + "."));
            for (File f : files == null ? new File[0] : files) {
                f.delete();
            }
            snapshot.remove(uuid);
        }
        fire(DatabaseEventTypeEnum.DELETE, uuid);
    }

    public Collection<T> getAllBeans() {
        List<T> beans = new ArrayList<T>();
        for (String uuid : scan().keySet()) {
            try {
                beans.add(retrieve(uuid));
            } catch (Exception e) {
                log.warn("Skipping " + type + " " + uuid + ": " + e);
            }
        }
        return beans;
    }

    public DAOEntityInfo getXmlBeanMetaInfo(String uuid) throws NotFoundException {
        T bean = retrieve(uuid);
        DAOEntityInfoImpl info = new DAOEntityInfoImpl(type);
        info.setUuid(uuid);
        info.setFriendlyName(bean.getFriendlyName());
        info.setPath(bean.getPath());
        return info;
    }

    public List<DAOEntityInfo> getAllXmlBeanMetaInfo() {
        List<DAOEntityInfo> infos = new ArrayList<DAOEntityInfo>();
        for (String uuid : scan().keySet()) {
            try {
                infos.add(getXmlBeanMetaInfo(uuid));
            } catch (Exception e) {
                log.warn("Skipping " + type + " " + uuid + ": " + e);
            }
        }
        return infos;
    }

    public void bindListener(String uuid, BeanListener listener) throws NotFoundException {
        T bean = retrieve(uuid);
        beanListeners.computeIfAbsent(uuid, k -> new CopyOnWriteArrayList<BeanListener>()).add(listener);
        listener.update(bean);
    }

    public void unbindListener(String uuid, BeanListener listener) {
        List<BeanListener> ls = beanListeners.get(uuid);
        if (ls != null) {
            ls.remove(listener);
        }
    }

    public void bindDAOListener(Observer observer) {
        observers.add(observer);
    }

    public void unbindDAOListener(Observer observer) {
        observers.remove(observer);
    }

    /** Fires the changes that another program made in the folder since the last look. */
    public void poll() {
        List<DatabaseEvent> events = new ArrayList<DatabaseEvent>();
        synchronized (this) {
            Map<String, Long> now = scan();
            for (Map.Entry<String, Long> e : now.entrySet()) {
                Long old = snapshot.get(e.getKey());
                if (old == null) {
                    events.add(event(DatabaseEventTypeEnum.ADD, e.getKey()));
                } else if (!old.equals(e.getValue())) {
                    events.add(event(DatabaseEventTypeEnum.UPDATE, e.getKey()));
                }
            }
            for (String uuid : snapshot.keySet()) {
                if (!now.containsKey(uuid)) {
                    events.add(event(DatabaseEventTypeEnum.DELETE, uuid));
                }
            }
            snapshot = now;
        }
        if (!events.isEmpty()) {
            log.info("Data folder changed: " + events);
            fire(events);
        }
    }

    public void fireUpdateAll() {
        synchronized (this) {
            snapshot = scan();
        }
        fire(DatabaseEventTypeEnum.UPDATEALL, null);
    }

    private DatabaseEvent event(DatabaseEventTypeEnum op, String uuid) {
        return new DatabaseEventImpl(uuid, type.getBeanClass().getSimpleName(), op, new Date(), "127.0.0.1", 0);
    }

    private void fire(DatabaseEventTypeEnum op, String uuid) {
        List<DatabaseEvent> events = new ArrayList<DatabaseEvent>();
        events.add(event(op, uuid));
        fire(events);
    }

    private void fire(List<DatabaseEvent> events) {
        for (Observer o : observers) {
            try {
                o.update(null, events);
            } catch (RuntimeException e) {
                log.error("DAO listener failed", e);
            }
        }
        for (DatabaseEvent e : events) {
            List<BeanListener> ls = beanListeners.get(String.valueOf(e.getUuid()));
            if (e.getOptype() == DatabaseEventTypeEnum.UPDATE && ls != null && !ls.isEmpty()) {
                try {
                    T bean = retrieve(e.getUuid());
                    for (BeanListener l : ls) {
                        l.update(bean);
                    }
                } catch (Exception ex) {
                    log.error("Bean listener update failed for " + e.getUuid(), ex);
                }
            }
        }
    }

    /** Beans of the folder (files <uuid>.xml), each with a signature of all its files (bean and pages). */
    private Map<String, Long> scan() {
        Map<String, Long> sigs = new HashMap<String, Long>();
        List<String> beans = new ArrayList<String>();
        File[] files = dir().listFiles((d, n) -> n.endsWith(".xml"));
        for (File f : files == null ? new File[0] : files) {
            String n = f.getName();
            String uuid = n.substring(0, n.indexOf('.'));
            if (n.length() == uuid.length() + 4) {
                beans.add(uuid);
            }
            sigs.merge(uuid, (n.hashCode() * 31L + f.lastModified()) * 31 + f.length(), Long::sum);
        }
        sigs.keySet().retainAll(beans);
        return sigs;
    }
}
