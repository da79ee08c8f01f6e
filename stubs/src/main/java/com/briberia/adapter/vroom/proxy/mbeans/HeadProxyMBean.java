// Replacement for the head proxy MBean interface: the head's management and wall-control operations
package com.briberia.adapter.vroom.proxy.mbeans;

import com.briberia.adapter.vroom.proxy.HeadApplication;
import com.briberia.adapter.vroom.proxy.HeadInfo;
import com.briberia.commons.generic.Coordinates;
import com.briberia.monako.data.bean.head.HeadBean;
import com.briberia.monako.data.bean.room.RoomBean;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.io.IOException;

public interface HeadProxyMBean extends HeadApplication {

    /** Object name prefix; the head number is appended. */
    String MBEAN_NAME = "com.briberia.adapter.vroom:type=HeadProxy,head=";

    HeadInfo getHeadInfo();

    /** The active room, null when the head is in no room. */
    RoomBean getRoomBean();

    HeadBean getHeadBean();

    void processKeyEvent(int keyCode, byte modifiers);

    void processCharEvent(char typedChar);

    /** Head-local position; (-1,-1) parks the pointer at the hide point. */
    void setMousePosition(Coordinates position);

    void setMousePosition(Coordinates position, int userHash);

    void mousePress(int eventMask);

    void mouseRelease(int eventMask);

    void hidePopup(int userHash);

    Coordinates getPosition(int userHash);

    int getLastUserHash();

    void shutdownHead();

    void triggerSourceSelection(int userHash);

    void toggleFullScreen(int userHash);

    String getSystemPropertiesReport();

    void resetJmxConnection();

    int test();

    void showAlertMessage(String message);

    void poke();

    void dumpScreenCapture(String path, String format, Rectangle bounds) throws IOException, AWTException;

    void dumpScreenCapture(String path, String format) throws IOException, AWTException;

    void dumpScreenCapture(String path, Rectangle bounds) throws IOException, AWTException;

    void dumpScreenCapture(String path) throws IOException, AWTException;
}
