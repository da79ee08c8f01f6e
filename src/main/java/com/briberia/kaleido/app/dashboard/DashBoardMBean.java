package com.briberia.kaleido.app.dashboard;

import org.apache.commons.lang.ClassUtils;

/**
 * JMX interface of the dash board, reached by the dash boards of the other cards of a cascade.
 */
public interface DashBoardMBean {

    /**
     * E.g. "com.briberia.kaleido.app.dashboard:name=DashBoard", the same on every card.
     */
    public static final String MBEAN_NAME = ClassUtils.getPackageName(DashBoardMBean.class)
            + ":name=DashBoard";

    /**
     * Receives an info, alarms, heart beat or toggle event from another card.
     */
    public void handleDashBoardEvent(DashBoardEvent event);

    public DashBoardInfo getLocalDashBoardInfo();

    public void poke();
}
