package com.briberia.kaleido.app.cascade;

import com.briberia.adapter.vroom.proxy.HeadInfo;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps the heads served by this system (one per head service started in this process) and its
 * hard slot id, for the cascade zones and the dashboard.
 */
public class CascadeLayerManager extends AbstractMBean implements CascadeLayerManagerMBean {

	private static final Log log = LogFactory.getLog(CascadeLayerManager.class);

	private static CascadeLayerManager instance;

	/**
	 * Lazy singleton, registered as an MBean on creation.
	 */
	public synchronized static CascadeLayerManager getInstance() {
		if (instance == null) {
			instance = new CascadeLayerManager();
			instance.register();
		}
		return instance;
	}

	/**
	 * Copy on write: heads come and go while the dashboard iterates.
	 */
	private final Set<HeadInfo> headInfos = new CopyOnWriteArraySet<HeadInfo>();

	private CascadeLayerManager() {
	}

	public void addHeadInfo(HeadInfo headInfo) {
		headInfos.add(headInfo);
		log.debug("Head added: headID=" + headInfo.getHeadID() + ", heads=" + headInfos.size());
	}

	/**
	 * A null head info (stop after a failed start) is ignored.
	 */
	public void removeHeadInfo(HeadInfo headInfo) {
		if (headInfo != null && headInfos.remove(headInfo)) {
			log.debug("Head removed: headID=" + headInfo.getHeadID() + ", heads=" + headInfos.size());
		}
	}

	/**
	 * Iterating the returned set never fails: it walks a snapshot.
	 */
	public Set<HeadInfo> getHeadInfos() {
		return Collections.unmodifiableSet(headInfos);
	}

	public int getHeadCount() {
		return headInfos.size();
	}

	public String getMBeanName() {
		return MBEAN_NAME;
	}

	public Class getMBeanClass() {
		return CascadeLayerManagerMBean.class;
	}

	public Log getLogger() {
		return log;
	}
}
