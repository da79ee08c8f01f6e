package com.briberia.kaleido.app;

import static com.briberia.kaleido.app.HeadTestSupport.*;
import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.management.JMX;
import javax.management.ObjectName;
import javax.swing.JLabel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import com.briberia.adapter.vroom.proxy.CoordinatesImpl;
import com.briberia.adapter.vroom.proxy.FullscreenZoneInfo;
import com.briberia.adapter.vroom.proxy.VroomProxyFactory;
import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.adapter.vroom.server.connection.HeadPortFactory;
import com.briberia.icontrol.web.mvcFigures.model.PageModel;
import com.briberia.icontrol.web.mvcFigures.model.ZoneModel;
import com.briberia.icontrol.web.mvcFigures.view.ZoneUI;
import com.briberia.kaleido.app.alert.AlertMessagePopup;
import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.room.RoomBean;

/** Remote input, fullscreen, head state, capture and diagnostics on a started head. */
public class WallControlTest {

    private static final int ALICE = "alice".hashCode();
    private static final int BOB = "bob".hashCode();
    private static final String NOT_ENABLED = "This head is not enabled. Please activate the option.";
    private static final String NO_ROOM = "Head not assigned to any room.";
    private static final URI CAM1 = URI.create("miranda.data.access:ChannelBean/55555555-0000-0000-0000-000000000001");
    private static final URI CAM2 = URI.create("miranda.data.access:ChannelBean/55555555-0000-0000-0000-000000000002");

    private static HeadService head;
    private static Rectangle bounds;

    @BeforeClass
    public static void start() throws Exception {
        head = startHead(0);
        waitForLayout(0, "Main layout");
        bounds = head.getHeadInfo().getBounds();
    }

    /** Sends lines to the head's events port and returns the answers (script results). */
    private static List<String> send(String... lines) throws Exception {
        List<String> answers = new ArrayList<String>();
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), HeadPortFactory.getPortNumber(0))) {
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            for (String line : lines) {
                out.println(line);
            }
            s.shutdownOutput();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            for (String a = in.readLine(); a != null; a = in.readLine()) {
                answers.add(a);
            }
        }
        return answers;
    }

    private static boolean pointerAt(int x, int y) {
        return MouseInfo.getPointerInfo().getLocation().equals(new Point(x, y));
    }

    private static boolean popupShowing() {
        return onEdt(() -> {
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            return path.length > 0 && path[0].getComponent().isShowing();
        });
    }

    private static boolean shows(String message) {
        return onEdt(() -> find(frame(0).getContentPane(), JLabel.class).stream()
                .anyMatch(l -> message.equals(l.getText())));
    }

    private static boolean showsLayout() {
        return onEdt(() -> frame(0).getView() != null && find(frame(0).getContentPane(), JLabel.class).stream()
                .noneMatch(l -> NOT_ENABLED.equals(l.getText()) || NO_ROOM.equals(l.getText())));
    }

    /** The visible window of the given class, null when none. */
    private static Window visible(String simpleName) {
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isVisible() && w.getClass().getSimpleName().equals(simpleName)) {
                    return w;
                }
            }
            return null;
        });
    }

    private static ZoneUI zone(String zoneUUID) {
        return onEdt(() -> frame(0).getView() == null ? null : find(frame(0).getView(), ZoneUI.class).stream()
                .filter(z -> zoneUUID.equals(((ZoneModel) z.getModel()).getZoneID())).findFirst().orElse(null));
    }

    private static URI channel(ZoneUI zone) {
        return onEdt(() -> ((ZoneModel) zone.getModel()).getContentModel().getChannelURI());
    }

    @Test
    public void moveLinesPlaceThePointerPerUserAndMinusOneParksItAtTheHidePoint() throws Exception {
        send("move 300 200 alice");
        waitFor("pointer on the head at 300,200", () -> pointerAt(bounds.x + 300, bounds.y + 200));
        assertEquals("(300,200)", head.getPosition(ALICE).toString());
        assertEquals(ALICE, head.getLastUserHash());

        send("move -1 -1 bob");
        Point hide = head.getHeadInfo().getHidePoint();
        waitFor("pointer at the hide point", () -> pointerAt(hide.x, hide.y));
        assertEquals(BOB, head.getLastUserHash());
        assertEquals("(300,200)", head.getPosition(ALICE).toString());
    }

    @Test
    public void rightClickOpensTheWallPopupThatOnlyTheClickingUserHides() throws Exception {
        send("move 300 200 alice", "press 4", "release 4");
        waitFor("wall popup menu", WallControlTest::popupShowing);

        head.hidePopup(BOB);
        onEdt(() -> null);
        assertTrue("another user's hidePopup leaves the menu", popupShowing());
        head.hidePopup(ALICE);
        waitFor("popup hidden", () -> !popupShowing());
    }

    @Test
    public void keyCharAndScriptLinesReachTheHead() throws Exception {
        List<KeyEvent> keys = new CopyOnWriteArrayList<KeyEvent>();
        AWTEventListener listener = e -> keys.add((KeyEvent) e);
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.KEY_EVENT_MASK);
        try {
            // The robot types into the focused window: a click gives the head the focus an alert may have taken.
            send("move 1900 10 alice", "press 16", "release 16");
            waitFor("head focused", () -> onEdt(() -> frame(0).isFocused()));
            assertEquals(Collections.singletonList("42"), send("key 65 1", "char x", "char @", "script 6*7"));
            waitFor("typed A, x and @", () -> {
                StringBuilder typed = new StringBuilder();
                keys.stream().filter(k -> k.getID() == KeyEvent.KEY_TYPED).forEach(k -> typed.append(k.getKeyChar()));
                return typed.indexOf("A") >= 0 && typed.indexOf("x") >= 0 && typed.indexOf("@") >= 0;
            });
            assertTrue(keys.stream().anyMatch(k -> k.getID() == KeyEvent.KEY_PRESSED
                    && k.getKeyCode() == KeyEvent.VK_A && k.isShiftDown()));
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
        }
    }

    @Test
    public void buttonMask8ShowsTheMouseLocatorAroundThePointer() throws Exception {
        System.setProperty("com.briberia.kaleido.app.enableMouseLocator", "true");
        try {
            send("move 900 500 alice", "press 8", "release 8");
            waitFor("mouse locator around the pointer", () -> {
                Window w = visible("LocatorWindow");
                return w != null && new Rectangle(bounds.x + 899, bounds.y + 499, 3, 3).contains(
                        w.getBounds().getCenterX(), w.getBounds().getCenterY());
            });
            waitFor("mouse locator hidden", () -> visible("LocatorWindow") == null);
        } finally {
            System.clearProperty("com.briberia.kaleido.app.enableMouseLocator");
        }
    }

    @Test
    public void toggleFullScreenShowsTheChannelUnderThePointerAndHidesOnlyInsideTheZone() throws Exception {
        String zoneUUID = VroomProxyFactory.getInstance().getZoneUUID(ROOM, ALICE);
        head.setMousePosition(new CoordinatesImpl(300, 200), ALICE);
        head.toggleFullScreen(ALICE);
        waitFor("fullscreen zone", () -> zone(zoneUUID) != null);
        ZoneUI shown = zone(zoneUUID);
        assertEquals(CAM1, channel(shown));

        // A shown zone with the same clean layout only changes its channel.
        URL layout = onEdt(() -> ((PageModel) ((ZoneModel) shown.getModel())
                .getContentModel()).getPageSourceURL());
        head.showFullscreen(new FullscreenZoneInfo(zoneUUID, new Rectangle(0, 0, bounds.width, bounds.height)), layout, CAM2);
        waitFor("channel 2 in the zone", () -> CAM2.equals(channel(shown)));
        assertSame(shown, zone(zoneUUID));

        // Outside the zone (pointer parked): shown again, not hidden.
        head.setMousePosition(new CoordinatesImpl(-1, -1), ALICE);
        head.toggleFullScreen(ALICE);
        onEdt(() -> null);
        assertSame(shown, zone(zoneUUID));

        head.setMousePosition(new CoordinatesImpl(300, 200), ALICE);
        head.toggleFullScreen(ALICE);
        waitFor("fullscreen hidden", () -> zone(zoneUUID) == null);
    }

    @Test
    public void hideFullscreenAndLayoutLoadsRemoveFullscreenZones() throws Exception {
        String zoneUUID = VroomProxyFactory.getInstance().getZoneUUID(ROOM, ALICE);
        head.setMousePosition(new CoordinatesImpl(300, 200), ALICE);
        head.toggleFullScreen(ALICE);
        waitFor("fullscreen zone", () -> zone(zoneUUID) != null);
        head.hideFullscreen(zoneUUID);
        waitFor("fullscreen hidden", () -> zone(zoneUUID) == null);

        head.toggleFullScreen(ALICE);
        waitFor("fullscreen zone again", () -> zone(zoneUUID) != null);
        head.loadHeadLayout(SECOND_LAYOUT);
        waitForLayout(0, "Second layout");
        assertNull(zone(zoneUUID));
        head.loadHeadLayout(MAIN_LAYOUT);
        waitForLayout(0, "Main layout");
    }

    @Test
    public void enableHeadSwitchesToTheOptionMessageAndBackToTheRoomLayout() {
        head.enableHead(false);
        waitFor("not enabled message", () -> shows(NOT_ENABLED));
        head.enableHead(true);
        waitFor("layout back", WallControlTest::showsLayout);
        assertEquals("Main layout", onEdt(() -> frame(0).getCurrentLayoutFriendlyName()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void enableHeadWithoutARoomComesBackToTheNoRoomMessage() throws Exception {
        BeanDAO<RoomBean> dao = DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM);
        RoomBean saved = dao.retrieve(ROOM);
        RoomBean empty = dao.retrieve(ROOM);
        empty.getHeads().clear();
        dao.update(empty);
        try {
            waitFor("no room message", () -> head.getRoomBean() == null && shows(NO_ROOM));
            head.enableHead(false);
            waitFor("not enabled message", () -> shows(NOT_ENABLED) && !shows(NO_ROOM));
            head.enableHead(true);
            waitFor("no room message again", () -> shows(NO_ROOM) && !shows(NOT_ENABLED));
        } finally {
            dao.update(saved);
            waitFor("room back", () -> head.getRoomBean() != null);
            head.loadHeadLayout(MAIN_LAYOUT);
            waitFor("layout back", WallControlTest::showsLayout);
        }
    }

    @Test
    public void showAlertMessageShowsTheAlertAtTheBottomAndNullOrEmptyHidesIt() {
        head.showAlertMessage("Fire drill at 3 pm");
        waitFor("alert", () -> visible("AlertMessagePopup") != null);
        AlertMessagePopup alert = (AlertMessagePopup) visible("AlertMessagePopup");
        assertEquals("Fire drill at 3 pm", onEdt(() -> find(alert.getContentPane(), JLabel.class).get(0).getText()));
        assertEquals(bounds.y + bounds.height, onEdt(() -> alert.getY() + alert.getHeight()).intValue());
        head.showAlertMessage(null);
        waitFor("alert hidden by null", () -> visible("AlertMessagePopup") == null);
        head.showAlertMessage("Second");
        waitFor("alert again", () -> visible("AlertMessagePopup") != null);
        head.showAlertMessage("");
        waitFor("alert hidden by empty text", () -> visible("AlertMessagePopup") == null);
    }

    @Test
    public void theAlertSitsAtItsHeadsLeftEdgeAndClosingItOnlyHidesIt() {
        Rectangle right = new Rectangle(bounds.x + 200, bounds.y, 800, 600);
        AlertMessagePopup alert = onEdt(() -> new AlertMessagePopup(frame(0).getGraphicsConfiguration(), right));
        try {
            onEdt(() -> {
                alert.setMessage("Right head");
                alert.showAlert();
                return null;
            });
            assertEquals(right.x, onEdt(alert::getX).intValue());
            onEdt(() -> {
                alert.dispatchEvent(new WindowEvent(alert, WindowEvent.WINDOW_CLOSING));
                return null;
            });
            assertFalse(alert.isVisible());
        } finally {
            alert.dispose();
        }
    }

    private static String format(File f) throws Exception {
        try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            return reader.getFormatName().toLowerCase() + " " + reader.getWidth(0) + "x" + reader.getHeight(0);
        }
    }

    @Test
    public void dumpScreenCaptureWritesTheHeadOrTheBounds() throws Exception {
        File dir = Files.createTempDirectory("capture").toFile();
        String full = bounds.width + "x" + bounds.height;
        head.dumpScreenCapture(new File(dir, "a").getPath());
        head.dumpScreenCapture(new File(dir, "b").getPath(), "png");
        head.dumpScreenCapture(new File(dir, "c").getPath(), new Rectangle(10, 20, 400, 300));
        head.dumpScreenCapture(new File(dir, "d").getPath(), "png", new Rectangle(0, 0, 64, 32));
        assertEquals("jpeg " + full, format(new File(dir, "a")));
        assertEquals("png " + full, format(new File(dir, "b")));
        assertEquals("jpeg 400x300", format(new File(dir, "c")));
        assertEquals("png 64x32", format(new File(dir, "d")));
    }

    @Test
    public void diagnosticsAnswerOverJmxAndResetJmxRunsOffTheCallersThread() throws Exception {
        HeadProxyMBean proxy = JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(),
                new ObjectName(HeadProxyMBean.MBEAN_NAME + 0), HeadProxyMBean.class);
        assertTrue(Arrays.asList(proxy.getSystemPropertiesReport().split("\n"))
                .contains("com.briberia.monako.dao.dir=" + System.getProperty("com.briberia.monako.dao.dir")));
        assertEquals(0, proxy.test());
        proxy.poke();
        proxy.shutdownHead();

        List<LoggingEvent> events = new CopyOnWriteArrayList<LoggingEvent>();
        Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                events.add(event);
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        proxy.resetJmxConnection();
        String caller = Thread.currentThread().getName();
        waitFor("store reinitialized", () -> events.stream().anyMatch(e -> String.valueOf(e.getMessage())
                .startsWith("Store reinitialized") && !caller.equals(e.getThreadName())));
    }
}
