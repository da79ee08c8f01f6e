/*
 * Drives the dash board of head 0 through the wall menu, an alarms file, the room's display
 * permission and a JMX toggle, and checks what it shows and when. One head is started once for the
 * whole class. After each test, alarms are reset to NORMAL, permission is restored and the dash
 * board is hidden, so the tests do not depend on their order. Alarm states are set by rewriting a
 * properties file in the copied data folder, and visible label text is read on the event dispatch
 * thread.
 */
package com.briberia.kaleido.app;

import static com.briberia.kaleido.app.HeadTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.stream.Collectors;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.Timer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.briberia.icontrol.widget.WallActionProviderFactory;
import com.briberia.kaleido.app.dashboard.AutoHideHeaderTabbedPane;
import com.briberia.kaleido.app.dashboard.DashBoard;
import com.briberia.kaleido.app.dashboard.DashBoardEvent;
import com.briberia.kaleido.app.dashboard.DashBoardMBean;
import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.room.RoomBean;

/** The dashboard of a head (info, alarms, menu entries, X, snooze, display permission, cascade toggle). */
public class DashBoardTest {

    private static DashBoard dashboard;

    @BeforeClass
    public static void start() throws Exception {
        startHead(0);
        waitForLayout(0, "Main layout");
        dashboard = frame(0).getDashBoard();
    }

    /**
     * Waits until no message remains before hiding, so the next test starts with a hidden dash
     * board and no alarm.
     */
    @After
    public void clear() throws Exception {
        alarms("NORMAL", "NORMAL");
        allowDashboard(true);
        waitFor("alarms cleared", () -> onEdt(() -> !dashboard.hasMessage()));
        onEdt(() -> {
            dashboard.hideDashBoard();
            return null;
        });
    }

    @Test
    public void tabsAddedOutOfOrderEachShowTheirOwnCardAndTheFirstIsSelected() {
        onEdt(() -> {
            AutoHideHeaderTabbedPane tabs = new AutoHideHeaderTabbedPane();
            JLabel[] cards = { new JLabel("0"), new JLabel("1"), new JLabel("2") };
            // Inserting at indexes 2, 0, 1 checks that each card keeps its own tab even when it is
            // inserted before existing ones, and that the toggle at position 0 ends up selected.
            tabs.add(2, cards[2]);
            tabs.add(0, cards[0]);
            tabs.add(1, cards[1]);
            assertTrue(find(tabs, JToggleButton.class).get(0).isSelected());
            for (int i : new int[] { 0, 1, 2 }) {
                tabs.setSelectedIndex(i);
                assertTrue(cards[i].isVisible());
            }
            return null;
        });
    }

    @Test
    public void showDashboardListsTheLayerInfoAtTheBottomRightAndHideDashboardHidesIt() {
        menu("Show dashboard");
        assertTrue(dashboard.isVisible());
        String info = text();
        // The double backslash is a Java escape, so the label must contain frame1\Control Room.
        for (String part : new String[] { "Main layout", "(Slot 1 - Head 1)", "frame1\\Control Room", "(127.0.0.1)", "Version:" }) {
            assertTrue(info, info.contains(part));
        }
        Rectangle head = frame(0).getBounds();
        Rectangle bounds = dashboard.getBounds();
        // Matching right and bottom edges means the dash board's bottom right corner is the head
        // frame's.
        assertEquals(head.x + head.width, bounds.x + bounds.width);
        assertEquals(head.y + head.height, bounds.y + bounds.height);
        menu("Hide dashboard");
        assertFalse(dashboard.isVisible());
    }

    @Test
    public void errorsAndWarningsShowTheDashboardWhichComesBackAfterTheSnoozeUntilTheyClear() throws Exception {
        alarms("ERROR", "WARNING");
        waitFor("dashboard in alarm", dashboard::isVisible);
        waitFor("alarms listed", () -> text().contains("Camera 1 video") && text().contains("Camera 2 video"));

        // The snooze timer is private, so reflection shortens its initial delay to 1.5 s. The
        // finally block sets the initial delay back to the timer's period, which restores the old
        // value only if the two were equal before.
        Field field = DashBoard.class.getDeclaredField("snoozeTimer");
        field.setAccessible(true);
        Timer snooze = (Timer) field.get(dashboard);
        snooze.setInitialDelay(1500);
        try {
            onEdt(() -> {
                button("X").doClick();
                return null;
            });
            // X hides the window at once; the ERROR alarm is still active, so the shortened snooze
            // brings it back.
            assertFalse(dashboard.isVisible());
            waitFor("back after the snooze", dashboard::isVisible);
        } finally {
            snooze.setInitialDelay(snooze.getDelay());
        }

        // With only the warning left, the camera 1 line goes away but the dash board stays
        // visible.
        alarms("NORMAL", "WARNING");
        waitFor("warning alone", () -> !text().contains("Camera 1 video"));
        assertTrue(dashboard.isVisible());
        alarms("NORMAL", "NORMAL");
        waitFor("hidden once cleared", () -> !dashboard.isVisible());
    }

    @Test
    public void hideAllDashboardsHidesTheRoomsDashboards() {
        menu("Show dashboard");
        menu("Hide all dashboards");
        assertFalse(dashboard.isVisible());
    }

    @Test
    public void aDisplayThatDoesNotAllowTheDashboardNeverShowsIt() throws Exception {
        // With permission off, the alarm is still recorded (hasMessage) while the window stays
        // hidden; turning permission back on shows the pending alarm without a new one.
        allowDashboard(false);
        alarms("ERROR", "NORMAL");
        waitFor("alarm seen", () -> onEdt(dashboard::hasMessage));
        assertFalse(dashboard.isVisible());
        allowDashboard(true);
        waitFor("shown once allowed", dashboard::isVisible);
    }

    @Test
    public void aToggleFromAnotherCardOfTheCascadeShowsAndHidesTheDashboard() throws Exception {
        // A proxy on the local platform MBean server, found by the shared MBean name, takes the
        // same path as a call from another card.
        DashBoardMBean remote = JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(),
                new ObjectName(DashBoardMBean.MBEAN_NAME), DashBoardMBean.class);
        // Two TOGGLE events for head 0 of the room flip visibility on, then off.
        remote.handleDashBoardEvent(new DashBoardEvent(DashBoardEvent.EventType.TOGGLE, ROOM, 0));
        waitFor("toggled on", dashboard::isVisible);
        remote.handleDashBoardEvent(new DashBoardEvent(DashBoardEvent.EventType.TOGGLE, ROOM, 0));
        waitFor("toggled off", () -> !dashboard.isVisible());
    }

    private static void alarms(String camera1, String camera2) throws Exception {
        Files.writeString(new File(dataDir(), "alarms.properties").toPath(), "alarm\\://frame1/cam1/video=" + camera1
                + ",Camera 1 video\nalarm\\://frame1/cam2/video=" + camera2 + ",Camera 2 video\n");
    }

    @SuppressWarnings("unchecked")
    private static void allowDashboard(boolean allow) throws Exception {
        BeanDAO<RoomBean> rooms = DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM);
        RoomBean room = rooms.retrieve(ROOM);
        // Updates only when the flag differs, so the cleanup after every test does not write the
        // room needlessly.
        if (room.getHeads().get(0).isAllowDashboard() != allow) {
            room.getHeads().get(0).setAllowDashboard(allow);
            rooms.update(room);
        }
    }

    /** Runs the wall menu entry of head 0 (the actions the right-click menu shows). */
    private static void menu(String name) {
        onEdt(() -> {
            // Matches on the action's NAME value and fails if no entry has it, so a renamed menu
            // entry breaks the test loudly.
            for (Action action : WallActionProviderFactory.getWallActionProvider(0).getActions()) {
                if (name.equals(action.getValue(Action.NAME))) {
                    action.actionPerformed(new ActionEvent(frame(0), ActionEvent.ACTION_PERFORMED, name));
                    return null;
                }
            }
            throw new AssertionError("no menu entry " + name);
        });
    }

    private static String text() {
        // Only visible labels count, so hidden alarm rows cannot satisfy the text checks; their
        // texts are joined with newlines.
        return onEdt(() -> find(dashboard.getContentPane(), JLabel.class).stream().filter(JLabel::isVisible)
                .map(JLabel::getText).collect(Collectors.joining("\n")));
    }

    private static JButton button(String text) {
        // findFirst().get() throws NoSuchElementException when no button has that text.
        return find(dashboard.getContentPane(), JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }
}
