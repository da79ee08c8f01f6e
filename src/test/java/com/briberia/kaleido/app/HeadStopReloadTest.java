/*
 * Exercises the life cycle of one shared head 0: stop and restart, reload after the room rotates
 * the head, and, in a child JVM, the LED command sent by the shutdown hook. The rotation test
 * changes both the room and a purchased option and restores them in finally, so the other tests
 * see head 0 unrotated. Helpers probe the head's event port, its MBeans and the visible alert
 * popup.
 */
package com.briberia.kaleido.app;

import static com.briberia.kaleido.app.HeadTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.adapter.vroom.server.connection.HeadPortFactory;
import com.briberia.kaleido.app.alert.AlertMessagePopup;
import com.briberia.monako.config.HeadConfig;
import com.briberia.monako.config.spi.HardwareHeadManager;
import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.room.RoomBean;
import com.briberia.monako.update.manager.client.UpdateDashboardMBean;

/** stop(), reload(args), the rotation alert and the shutdown hook's LED command. */
public class HeadStopReloadTest {

    private static final String[] ARGS = { "slot=0", "head=0" };
    private static final String ROTATION = "ninetyDegreeDisplayRotation";

    private static HeadService head;
    private static HeadConfig config;

    @BeforeClass
    public static void start() throws Exception {
        head = startHead(0);
        waitForLayout(0, "Main layout");
        // The config of slot 0, head 0 is kept to watch graphics enabling and rotation across
        // stop, start and reload.
        config = HardwareHeadManager.getInstance(0, 0).getHeadConfig();
    }

    private static boolean portOpen() {
        // A successful connect on the loopback event port means the head is listening; any
        // failure, refused or otherwise, counts as closed.
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), HeadPortFactory.getPortNumber(0))) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean registered(String prefix) throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        return server.isRegistered(new ObjectName(prefix + 0));
    }

    /** The text of the visible alert popup, null when none shows. */
    private static String alert() {
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof AlertMessagePopup && w.isVisible()) {
                    // The popup's first label holds the message text.
                    return find(((AlertMessagePopup) w).getContentPane(), JLabel.class).get(0).getText();
                }
            }
            return null;
        });
    }

    @Test
    public void stopRemovesFrameMBeansAndPortAndStartBringsThemBackWithTheLayout() throws Exception {
        // An alert shown before stop checks that stop also closes alert popups.
        head.showAlertMessage("Before stop");
        waitFor("alert", () -> alert() != null);
        head.stop();
        assertNull(frame(0));
        assertFalse(registered(HeadProxyMBean.MBEAN_NAME));
        assertFalse(registered(UpdateDashboardMBean.MBEAN_NAME));
        assertFalse(portOpen());
        // Stop disables graphics on the head config; after start the test waits for it to come
        // back rather than asserting at once.
        assertFalse(config.isGfx_en());
        assertFalse(onEdt(() -> java.util.Arrays.stream(Window.getWindows())
                .anyMatch(w -> w.isVisible() && (w instanceof HeadFrame || w instanceof AlertMessagePopup))));

        head.start(ARGS);
        waitForLayout(0, "Main layout");
        assertTrue(registered(HeadProxyMBean.MBEAN_NAME));
        assertTrue(registered(UpdateDashboardMBean.MBEAN_NAME));
        assertTrue(portOpen());
        waitFor("graphics on", config::isGfx_en);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reloadOfAHeadTheRoomRotatesShowsTheRotationAlertUntilTheOptionIsPurchased() throws Exception {
        BeanDAO<RoomBean> dao = DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM);
        RoomBean room = dao.retrieve(ROOM);
        // Rotation is set in the room, and the test waits for the head config to follow before
        // reloading, so reload sees the rotation.
        room.getHeads().get(0).setRotation("left");
        dao.update(room);
        try {
            waitFor("head rotated", () -> "left".equals(config.getRotation()));
            head.reload(ARGS);
            waitForLayout(0, "Main layout");
            String text = ResourceBundle.getBundle("PopupMessages")
                    .getString("com.briberia.executive.alert.message.missingRotatorOption");
            waitFor("rotation alert", () -> text.equals(alert()));

            // Buying the option must hide the alert with no further reload.
            setOption(ROTATION, true);
            waitFor("alert hidden", () -> alert() == null);
        } finally {
            // Restores rotation and disables the option even when an assertion above failed.
            room.getHeads().get(0).setRotation("normal");
            dao.update(room);
            waitFor("head not rotated", () -> "normal".equals(config.getRotation()));
            setOption(ROTATION, false);
        }
    }

    /** The test's own purchase of an option (the device stand-in keeps that hook private). */
    private static void setOption(String option, boolean enabled) throws Exception {
        // The hook is a private static method, so it is looked up and made accessible by
        // reflection and invoked with a null target.
        Method set = HeadConfig.class.getDeclaredMethod("setOptionEnabledForTest", String.class, boolean.class);
        set.setAccessible(true);
        set.invoke(null, option, enabled);
    }

    /** Loads HeadService (which registers the hook) and exits. */
    public static class LoadHeadService {
        public static void main(String[] args) throws Exception {
            // Class.forName initializes the class as well as loading it; System.exit(0) then runs
            // the registered shutdown hooks.
            Class.forName(HeadService.class.getName());
            System.exit(0);
        }
    }

    @Test
    public void shutdownHookSendsTheLedCommandToTheDevice() throws Exception {
        File out = Files.createTempFile("exit", ".log").toFile();
        // The child JVM reuses this JVM's class path and the same copied data folder, and writes
        // output and errors to one temp file.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--add-exports", "java.desktop/sun.awt=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
                "-Dcom.briberia.monako.dao.dir=" + dataDir(), LoadHeadService.class.getName())
                .redirectErrorStream(true).redirectOutput(out).start();
        // Forty seconds for the child to exit; a hook that hangs fails the test here.
        assertTrue("the JVM exits", p.waitFor(40, TimeUnit.SECONDS));
        String log = new String(Files.readAllBytes(out.toPath()));
        // The log must contain the exact text of the LED command for slot 0.
        assertTrue(log, log.contains("command: EnableLED[slot=0, led=2, blinkCount=-1, blinkSpeed=7, color=3]"));
    }
}
