// Stand-in for the renderer host: the process-wide privilege manager
package com.briberia.icontrol.security;

public abstract class PrivilegeManager {
    private static PrivilegeManager instance;

    /** Installs the manager and lets it customize the access control. */
    public static synchronized void setInstance(PrivilegeManager manager) {
        instance = manager;
        if (manager != null) {
            manager.customizeAccessControl();
        }
    }

    public static synchronized PrivilegeManager getInstance() {
        return instance;
    }

    protected abstract void customizeAccessControl();
}
