// Stand-in for the renderer: the frame a page runtime is shown in
package com.briberia.icontrol.web.runtime;

import com.briberia.icontrol.service.MirandaLongID;
import com.briberia.icontrol.service.ParameterException;

import java.awt.Container;

public interface ICWFrameInterface {
    void closePanelForService(MirandaLongID id);

    boolean isFullScreen();

    boolean isTotalFullScreen();

    void openPanel(MirandaLongID id, Container invoker)
            throws ParameterException, ClassNotFoundException, InstantiationException, IllegalAccessException;

    void refresh() throws Exception;

    void setFullScreen(boolean fullScreen);

    void setTotalFullScreen(boolean fullScreen);
}
