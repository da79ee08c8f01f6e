// Stand-in for the renderer: the web privilege manager hooks the application supplies
package com.briberia.icontrol.web;

import com.briberia.icontrol.common.gui.UserIdDisplayer;
import com.briberia.icontrol.security.PrivilegeManager;

public abstract class WebPrivilegeManager extends PrivilegeManager {
    public abstract String getPreferencesPath();

    public abstract String getStartActionName();

    public abstract UserIdDisplayer getUserIdDisplayer();
}
