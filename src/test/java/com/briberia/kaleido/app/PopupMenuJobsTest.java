/*
 * Exercises head 0's right-click wall menu, the dialogs its entries open, and the Ctrl+Alt+R key.
 * Tests prepare configuration.properties or the room bean, then start an entry either through the
 * wall action provider or with real input from an AWT Robot. Each dialog is answered by title:
 * answer reads the dialog's first label and presses a button later on the EDT, so a modal dialog
 * opened by that press cannot block the test thread. Effects are checked in the configuration
 * file, the captured log, the room's head bean and the hardware head config.
 */
package com.briberia.kaleido.app;

import static com.briberia.kaleido.app.HeadTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.briberia.commons.lang.NativeInfo;
import com.briberia.commons.ui.IPTextField;
import com.briberia.icontrol.widget.WallActionProviderFactory;
import com.briberia.kaleido.app.config.ResolutionHelper;
import com.briberia.monako.config.HeadConfig;
import com.briberia.monako.config.spi.HardwareHeadManager;
import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.head.HeadBean;
import com.briberia.monako.data.bean.head.ResolutionSettingsBean;
import com.briberia.monako.data.bean.room.RoomBean;

/** The wall popup menu, system configuration, display configuration and Ctrl+Alt+R. */
public class PopupMenuJobsTest {

    /**
     * Two resolution settings UUIDs. The display test switches to whichever one is not current,
     * and Ctrl+Alt+R must select R1080.
     */
    private static final String R1080 = "66666666-0000-0000-0000-000000001080";
    private static final String R720 = "66666666-0000-0000-0000-000000000720";
    /**
     * Captured at class initialisation, before startHead, so the head's messages are all recorded.
     */
    private static final List<String> log = captureLog();
    private static File configuration;
    private static Robot robot;

    @BeforeClass
    public static void start() throws Exception {
        configuration = new File(dataDir(), "configuration.properties");
        startHead(0);
        waitForLayout(0, "Main layout");
        // Drives the real mouse and keyboard, so the head must be on screen at the coordinates
        // used below.
        robot = new Robot();
    }

    @Test
    public void rightClickOpensTheWallMenuWithinTheHead() {
        // A real right-click inside the head opens the menu through the normal event path.
        robot.mouseMove(600, 500);
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        waitFor("wall menu", () -> onEdt(() -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0));
        JPopupMenu menu = onEdt(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
        List<String> entries = onEdt(() -> Arrays.stream(menu.getSubElements()).map(e -> ((AbstractButton) e).getText())
                .collect(Collectors.toList()));
        assertEquals(Arrays.asList("Refresh", "Load layout...", "Unlatch / Acknowledge all", "Show dashboard",
                "Hide all dashboards", "System configuration...", "Display configuration..."), entries);
        // The menu's screen rectangle must lie entirely inside the head frame.
        assertTrue(frame(0).getBounds().contains(onEdt(() -> new Rectangle(menu.getLocationOnScreen(), menu.getSize()))));
        onEdt(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return null;
        });
    }

    @Test
    public void systemConfigurationValidatesAndAppliesOnlyChangesAfterTheRestartQuestion() throws Exception {
        // Three frame addresses and two output card IPs, which give five IP fields in this order.
        Files.writeString(configuration.toPath(), "frameIpAddress=127.0.0.1\nnetworkMask=255.255.255.0\nnetworkGateway=127.0.0.254\n"
                + "outputCardCount=2\noutputCard.0.ip=127.0.0.2\noutputCard.1.ip=127.0.0.3\n");
        Window dialog = openMenu("System configuration...", "System Configuration");
        List<IPTextField> fields = find(dialog, IPTextField.class);
        assertEquals(Arrays.asList("127.0.0.1", "255.255.255.0", "127.0.0.254", "127.0.0.2", "127.0.0.3"),
                onEdt(() -> fields.stream().map(IPTextField::getText).collect(Collectors.toList())));

        // OK without a change closes, nothing applied.
        long stamp = configuration.lastModified();
        // OK with nothing changed closes without writing, as the unchanged lastModified proves.
        press(dialog, "OK");
        waitFor("closed", () -> !dialog.isDisplayable());
        assertEquals(stamp, configuration.lastModified());

        Window edit = openMenu("System configuration...", "System Configuration");
        List<IPTextField> edits = find(edit, IPTextField.class);
        // 300 is outside the 0-255 range of an IPv4 part, so validation names the frame IP field.
        setText(edits.get(0), "300.0.0.1");
        press(edit, "OK");
        assertEquals("<html>Invalid value for field: \"Frame IP address\".</html>", answer("Error", "OK"));
        setText(edits.get(0), "127.0.0.1");
        // Card 2 set to card 1's address is rejected as a duplicate, and the dialog stays open.
        setText(edits.get(4), "127.0.0.2");
        press(edit, "OK");
        assertEquals("Duplicate value for card address.", answer("Error", "OK"));
        assertTrue(edit.isShowing());

        setText(edits.get(4), "127.0.0.9");
        press(edit, "OK");
        // Cleared before confirming the restart, so the expected line can only come from this
        // apply.
        log.clear();
        answer("Restart System", "Yes");
        waitFor("applied", () -> readConfiguration().contains("outputCard.1.ip=127.0.0.9") && log.contains(
                "Configuration applied: frame 127.0.0.1/255.255.255.0 gateway 127.0.0.254; the system restarts now (stand-in: nothing restarts)"));
        // The progress dialog is left through its Hide button.
        answer("Applying Changes", "Hide");
    }

    @Test
    public void unresponsiveMultiViewersAskToForceAndAnUnreadableConfigurationIsUnavailable() throws Exception {
        // mv2, listed as unresponsive, makes the apply ask whether to force the changes.
        Files.writeString(configuration.toPath(), "outputCard.0.ip=127.0.0.2\nunresponsiveMultiViewers=mv2\n");
        Window dialog = openMenu("System configuration...", "System Configuration");
        // Index 3 is the first card field, after the three frame fields.
        setText(find(dialog, IPTextField.class).get(3), "127.0.0.7");
        press(dialog, "OK");
        answer("Restart System", "Yes");
        answer("Force Changes", "OK");
        waitFor("forced", () -> readConfiguration().contains("outputCard.0.ip=127.0.0.7"));
        answer("Applying Changes", "Hide");

        // An unreadable card count leaves the frame rows alone, which still validate and apply.
        Files.writeString(configuration.toPath(), "outputCardCount=none\n");
        Window noCards = openMenu("System configuration...", "System Configuration");
        List<IPTextField> frameFields = find(noCards, IPTextField.class);
        // Only the three frame fields are built; there are no card rows.
        assertEquals(3, frameFields.size());
        setText(frameFields.get(2), "127.0.0.253");
        press(noCards, "OK");
        answer("Restart System", "Yes");
        waitFor("applied without cards", () -> readConfiguration().contains("networkGateway=127.0.0.253"));
        answer("Applying Changes", "Hide");

        Files.writeString(configuration.toPath(), "frameIpAddress=\\uZZZZ\n");
        // menu rather than openMenu, because no System Configuration dialog appears.
        menu("System configuration...");
        assertEquals("<html>Sorry, the system configuration panel is currently unavailable.</html>", answer("Error", "OK"));
    }

    @Test
    public void displayConfigurationRevertsUnlessConfirmedAndTheSameResolutionIsANoOp() throws Exception {
        HeadConfig device = HardwareHeadManager.getInstance(0, 0).getHeadConfig();
        String current = head().getResolutionSettingsUuid();
        // Picks the resolution that is not current, so the test works from either starting state.
        String other = R1080.equals(current) ? R720 : R1080;
        File roomFile = new File(dataDir(), "RoomBean/" + ROOM + ".xml");

        long stamp = roomFile.lastModified();
        // OK on the unchanged selection writes nothing: the room file's time stays the same and no
        // test dialog opens.
        press(openMenu("Display configuration...", "Display Configuration"), "OK");
        waitForDisplayConfiguration();
        assertEquals(stamp, roomFile.lastModified());
        assertNull(showing("Display Configuration Test"));

        // Cancel (like the 15 s timeout) reverts, and the revert is reported once.
        choose(openMenu("Display configuration...", "Display Configuration"), other, false);
        // choose has already pressed OK. The new UUID is stored in the room first and reaches the
        // device config later, so the device is awaited.
        showingOrWait("Display Configuration Test");
        assertEquals(other, head().getResolutionSettingsUuid());
        waitFor("new resolution on the head", () -> other.equals(device.getResolutionSettings().getUUID()));
        // Cancel reverts, and the answer that follows returns the single revert message.
        answer("Display Configuration Test", "Cancel");
        assertEquals("The resolution settings have been reverted.", answer("Resolution Settings", "OK"));
        waitForDisplayConfiguration();
        assertEquals(current, head().getResolutionSettingsUuid());
        assertEquals(current, device.getResolutionSettings().getUUID());
        // Once the revert has been reported, the frame does not count as restored.
        assertFalse(ResolutionHelper.isResolutionRestored(frame(0)));

        // OK keeps it, with automatic detection.
        choose(openMenu("Display configuration...", "Display Configuration"), other, true);
        // With OK, no "Resolution Settings" message follows, and the new UUID and automatic
        // detection stay stored.
        answer("Display Configuration Test", "OK");
        waitForDisplayConfiguration();
        assertNull(showing("Resolution Settings"));
        assertEquals(other, head().getResolutionSettingsUuid());
        assertTrue(head().isAutomaticResolutionDetection());
    }

    @Test
    public void ctrlAltRResetsTheDefaultResolutionWithoutAutomaticDetection() throws Exception {
        BeanDAO<RoomBean> rooms = rooms();
        RoomBean room = rooms.retrieve(ROOM);
        // A non-default resolution with automatic detection on, so the key's effect can be seen on
        // both.
        room.getHeads().get(0).setResolutionSettingsUuid(R720);
        room.getHeads().get(0).setAutomaticResolutionDetection(true);
        rooms.update(room);

        robot.mouseMove(600, 500);
        // A left click focuses the head so the key combination reaches its window.
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        waitFor("head focused", () -> frame(0).isFocused());
        // Keys are pressed Ctrl, Alt, R and released in reverse order.
        robot.keyPress(KeyEvent.VK_CONTROL);
        robot.keyPress(KeyEvent.VK_ALT);
        robot.keyPress(KeyEvent.VK_R);
        robot.keyRelease(KeyEvent.VK_R);
        robot.keyRelease(KeyEvent.VK_ALT);
        robot.keyRelease(KeyEvent.VK_CONTROL);
        waitFor("default resolution, automatic detection off", () -> R1080.equals(head().getResolutionSettingsUuid())
                && !head().isAutomaticResolutionDetection());
        // The device config must then take the new settings, read back through their width.
        waitFor("on the head", () -> HardwareHeadManager.getInstance(0, 0).getHeadConfig().getResolutionSettings().getWidth() == 1920);
    }

    @SuppressWarnings("unchecked")
    private static BeanDAO<RoomBean> rooms() {
        return DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM);
    }

    private static HeadBean head() {
        try {
            // Head 0 of this frame from any layer of the room, read fresh from the DAO on each
            // call. Exceptions become IllegalStateException so it can run inside waitFor lambdas.
            return rooms().retrieve(ROOM).getHeadFromAnyLayer(0, NativeInfo.getFrameName());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readConfiguration() {
        try {
            // Read fresh each call so waitFor sees the file's latest content; failures become
            // unchecked.
            return Files.readString(configuration.toPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the wall menu entry of head 0 as the right-click menu does. */
    private static void menu(String name) {
        onEdt(() -> {
            // Finds the action by its NAME value and runs it on the EDT with a null event. An
            // unknown name fails the test.
            for (Action action : WallActionProviderFactory.getWallActionProvider(0).getActions()) {
                if (name.equals(action.getValue(Action.NAME))) {
                    action.actionPerformed(null);
                    return null;
                }
            }
            throw new AssertionError("no menu entry " + name);
        });
    }

    private static Window openMenu(String entry, String title) {
        menu(entry);
        return showingOrWait(title);
    }

    private static Window showing(String title) {
        // Returns null when no showing dialog has this title.
        return onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof Dialog
                && title.equals(((Dialog) w).getTitle())).findFirst().orElse(null));
    }

    private static Window showingOrWait(String title) {
        waitFor(title, () -> showing(title) != null);
        // Looks the window up again once the wait has seen it.
        return showing(title);
    }

    /** Waits for the dialog, presses one of its buttons and returns its message. */
    private static String answer(String title, String button) {
        Window dialog = showingOrWait(title);
        // The message is taken before pressing, from the first JLabel found, and is null when the
        // dialog has none.
        String message = onEdt(() -> find(dialog, JLabel.class).stream().map(JLabel::getText).findFirst().orElse(null));
        press(dialog, button);
        waitFor(title + " closed", () -> !dialog.isShowing());
        return message;
    }

    /** Presses later on the EDT: the button may open a modal dialog. */
    private static void press(Window dialog, String text) {
        // The button is looked up on the EDT; get() throws when no button has the text.
        JButton button = onEdt(() -> find(dialog, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get());
        SwingUtilities.invokeLater(button::doClick);
    }

    private static void setText(IPTextField field, String text) {
        onEdt(() -> {
            field.setText(text);
            return null;
        });
    }

    private static void choose(Window dialog, String resolution, boolean automatic) {
        onEdt(() -> {
            JComboBox<?> box = find(dialog, JComboBox.class).get(0);
            for (int i = 0; i < box.getItemCount(); i++) {
                // Selects the entry whose ResolutionSettingsBean UUID matches. With no match, the
                // selection stays as it was.
                if (resolution.equals(((ResolutionSettingsBean) box.getItemAt(i)).getUUID())) {
                    box.setSelectedIndex(i);
                }
            }
            // The dialog's first check box sets automatic detection.
            find(dialog, JCheckBox.class).get(0).setSelected(automatic);
            return null;
        });
        press(dialog, "OK");
    }

    private static void waitForDisplayConfiguration() {
        // Waits until no thread named DisplayConfigAction is alive, then runs an empty EDT task so
        // the events it queued are handled before the checks.
        waitFor("display configuration done", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("DisplayConfigAction")));
        onEdt(() -> null);
    }
}
