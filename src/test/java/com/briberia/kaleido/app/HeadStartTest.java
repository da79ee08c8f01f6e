/*
 * Starts head 0 and checks the whole start path: every zone of the room's layout is rendered, the
 * frame fills screen device 0, the head proxy MBean is registered and the start is logged. It then
 * starts head 1, which without the dual output option shows only the not-enabled message. The log
 * is captured before the start so the applicationStarted line cannot be missed.
 */
package com.briberia.kaleido.app;

import static com.briberia.kaleido.app.HeadTestSupport.*;
import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.management.ObjectName;
import javax.swing.JLabel;

import org.junit.Test;

import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.icontrol.web.mvcFigures.model.PageModel;
import com.briberia.icontrol.web.mvcFigures.model.ZoneModel;
import com.briberia.kaleido.app.view.KxZoneUI;

public class HeadStartTest {

    @Test
    public void headZeroShowsTheRoomLayoutFullScreenAndHeadOneIsNotEnabled() throws Exception {
        List<String> log = captureLog();
        startHead(0);
        waitForLayout(0, "Main layout");
        HeadFrame frame = frame(0);

        List<ZoneModel> zones = onEdt(() -> ((PageModel) frame.getView().getModel()).getOrderedZones());
        List<Object> shown = onEdt(() -> find(frame.getView(), KxZoneUI.class).stream()
                .map(KxZoneUI::getModel).collect(Collectors.toList()));
        // At least seven zones, and each ordered zone must be the model of some KxZoneUI; extra
        // UIs are allowed.
        assertTrue(zones.size() >= 7);
        assertTrue(shown.containsAll(zones));
        assertEquals(GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0]
                .getDefaultConfiguration().getBounds(), onEdt(frame::getBounds));
        // The MBean name is the head proxy prefix followed by the head number.
        assertTrue(ManagementFactory.getPlatformMBeanServer()
                .isRegistered(new ObjectName(HeadProxyMBean.MBEAN_NAME + 0)));
        waitFor("applicationStarted(0) at the wall control", () -> log.stream()
                .anyMatch(m -> m.startsWith("applicationStarted(0)")));

        // The dual output option is not purchased: head 1 shows the message instead of a layout.
        startHead(1);
        waitFor("head 1 message", () -> onEdt(() -> find(frame(1).getContentPane(), JLabel.class).stream()
                .anyMatch(l -> "This head is not enabled. Please activate the option.".equals(l.getText()))));
        // Nor can a JMX client enable it.
        assertFalse(Arrays.stream(ManagementFactory.getPlatformMBeanServer().getMBeanInfo(new ObjectName(
                HeadProxyMBean.MBEAN_NAME + 1)).getOperations()).anyMatch(o -> "enableHead".equals(o.getName())));
    }
}
