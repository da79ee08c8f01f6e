package com.briberia.kaleido.app.cascade;

import org.apache.commons.lang.ClassUtils;

/**
 * JMX interface of the cascade layer manager.
 */
public interface CascadeLayerManagerMBean {

	/**
	 * E.g. "com.briberia.kaleido.app.cascade:name=CascadeLayerManager".
	 */
	public static final String MBEAN_NAME = ClassUtils.getPackageName(CascadeLayerManagerMBean.class)
			+ ":name=CascadeLayerManager";

	public int getOurHardSlotId();

	/**
	 * Number of local heads tracked.
	 */
	public int getHeadCount();

	public void poke();
}
