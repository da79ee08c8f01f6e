// Stand-in for the software-update status window's management interface
package com.briberia.monako.update.manager.client;

public interface UpdateDashboardMBean {

    String MBEAN_NAME = "com.briberia.monako.update.manager.client:type=UpdateDashboard,head=";

    /** Shows the message on the head, or hides the window for null. */
    void setStatus(String message);

    String getStatus();
}
