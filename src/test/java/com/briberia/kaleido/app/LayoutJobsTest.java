/*
 * Drives head 0 through each way its layout can change: JMX calls on the head's MBean, room-wide
 * dispatches, the Load layout dialog from the right-click popup, Refresh, files edited in the data
 * folder, fullscreen shows of a headless layout, and moves between rooms. Results are read on the
 * EDT from the frame, from the room bean's stored layout URL, and from log lines gathered by
 * captureLog. Tests record the log size before acting so they only inspect lines logged
 * afterwards. The package-visible helpers, such as writeLayout and shows, are also used by
 * LayoutCacheTest.
 */
package com.briberia.kaleido.app;

import static com.briberia.kaleido.app.HeadTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.BeforeClass;
import org.junit.Test;

import com.briberia.adapter.vroom.proxy.VroomProxy;
import com.briberia.adapter.vroom.proxy.VroomProxyFactory;
import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.icontrol.web.mvcFigures.model.PageModel;
import com.briberia.icontrol.web.mvcFigures.model.ZoneModel;
import com.briberia.icontrol.web.mvcFigures.view.ZoneUI;
import com.briberia.kaleido.app.actions.ui.LayoutHeadPreview;
import com.briberia.kaleido.app.actions.ui.LoadLayoutModel;
import com.briberia.kaleido.app.actions.ui.LoadLayoutPreviewPane;
import com.briberia.kaleido.app.view.KxZoneUI;
import com.briberia.monako.config.spi.HardwareHeadManager;
import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOEntityInfo;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.layout.MultiHeadLayoutBean;
import com.briberia.monako.data.bean.room.RoomBean;

/** Every way of changing the layout on a head (no layout cache here, see LayoutCacheTest). */
public class LayoutJobsTest {

    /**
     * Layout URL that the tests treat as absent; loading it shows the "does not exist" message.
     */
    static final String MISSING = "miranda.data.access:MultiHeadLayoutBean/22222222-0000-0000-0000-0000000000ff";
    /**
     * Channel URL without its last digit. The fullscreen test appends 1 or 2 to get two different
     * channels.
     */
    static final String CHANNEL = "miranda.data.access:ChannelBean/55555555-0000-0000-0000-00000000000";

    /**
     * Every message captured since start(). Tests use subList(mark, size) to look only at what
     * their own steps logged.
     */
    private static List<String> log;
    private static HeadService service;
    /**
     * JMX proxy for the head's MBean, registered on the platform MBean server under MBEAN_NAME
     * followed by the head index 0.
     */
    private static HeadProxyMBean proxy;

    @BeforeClass
    public static void start() throws Exception {
        log = captureLog();
        service = startHead(0);
        waitForLayout(0, "Main layout");
        proxy = JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(),
                new ObjectName(HeadProxyMBean.MBEAN_NAME + 0), HeadProxyMBean.class);
    }

    @Test
    public void loadOverJmxAndRoomWideWithMissingAndEmptyLayouts() throws Exception {
        // A JMX load of MAIN is followed at once by a room-wide load of SECOND. SECOND, the later
        // request, is the one that ends up shown.
        proxy.loadHeadLayout(MAIN_LAYOUT);
        VroomProxyFactory.getInstance().dispatchLoadLayout(ROOM, SECOND_LAYOUT);
        waitForLayout(0, "Second layout");
        // Every zone of the page model has a KxZoneUI component in the view, so the whole page was
        // built.
        assertTrue(onEdt(() -> find(frame(0).getView(), KxZoneUI.class).stream().map(KxZoneUI::getModel)
                .collect(Collectors.toList()).containsAll(((PageModel) frame(0).getView().getModel()).getOrderedZones())));
        // A room-wide load also stores the room's current layout URL.
        assertEquals(SECOND_LAYOUT, currentLayout());

        proxy.loadHeadLayout(MAIN_LAYOUT);
        waitForLayout(0, "Main layout");
        // A head-only JMX load leaves the room's stored layout at SECOND.
        assertEquals(SECOND_LAYOUT, currentLayout());

        // A missing layout and an empty URL each replace the view with a message label, matched by
        // exact text through shows.
        proxy.loadHeadLayout(MISSING);
        waitFor("missing layout message", () -> shows("Could not load the layout since it does not exist."));
        proxy.loadHeadLayout("");
        waitFor("empty URL message", () -> shows("No layout has been assigned to this room. Please load a layout."));
    }

    @Test
    public void overlappingLoadsAreCoalescedToTheLatest() throws Exception {
        proxy.loadHeadLayout(MAIN_LAYOUT);
        CountDownLatch gate = new CountDownLatch(1);
        // Blocks the EDT on the latch so the first load cannot finish while the later requests
        // arrive.
        SwingUtilities.invokeLater(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
            }
        });
        int mark = log.size();
        Thread first = new Thread(() -> proxy.loadHeadLayout(SECOND_LAYOUT));
        first.start();
        // The loader thread is WAITING and has logged the start of SECOND, so a load is known to
        // be in progress while the EDT is held.
        waitFor("first load waiting for the EDT", () -> first.getState() == Thread.State.WAITING
                && log.subList(mark, log.size()).contains("loading layout '" + SECOND_LAYOUT + "' on head 0"));
        // Both return at once: the latest request is loaded when the running load is done.
        proxy.loadHeadLayout(MISSING);
        // MAIN supersedes MISSING before the running load ends. Only SECOND and then MAIN reach
        // loadNewPageOnHead, and MISSING never does.
        proxy.loadHeadLayout(MAIN_LAYOUT);
        // Releasing the EDT lets SECOND finish, after which the latest queued request runs.
        gate.countDown();
        // Waits at most 20 s for the blocked JMX call to return.
        first.join(20000);
        waitForLayout(0, "Main layout");
        List<String> loads = log.subList(mark, log.size());
        assertTrue(loads.contains("loadNewPageOnHead - '" + SECOND_LAYOUT + "' headID=0"));
        assertFalse(loads.contains("loadNewPageOnHead - '" + MISSING + "' headID=0"));
    }

    @Test
    public void loadLayoutDialogListsPreviewsCancelsAndLoads() throws Exception {
        VroomProxy vroom = VroomProxyFactory.getInstance();
        // Starts from a room-wide load of MAIN, so MAIN is both the shown layout and the room's
        // stored one when the dialog opens.
        vroom.dispatchLoadLayout(ROOM, MAIN_LAYOUT);
        waitForLayout(0, "Main layout");

        JDialog dialog = openLoadLayoutDialog();
        JList<?> list = find(dialog.getContentPane(), JList.class).get(0);
        // Names are read on the EDT. A copy sorted with the default-locale Collator must match
        // them, which proves the list is in collation order.
        List<String> names = onEdt(() -> names((LoadLayoutModel) list.getModel()));
        List<String> sorted = new ArrayList<String>(names);
        Collections.sort(sorted, Collator.getInstance());
        assertEquals(sorted, names);
        int main = names.indexOf("Main layout");
        // The row of the shown layout is preselected.
        assertEquals(main, onEdt(list::getSelectedIndex).intValue());
        for (int i = 0; i < names.size(); i++) {
            int row = i;
            // The raw cast lets the renderer take the model's element. Every row is rendered
            // unselected and unfocused, so boldness can only come from the row's layout: only
            // MAIN, the current one, may be bold.
            @SuppressWarnings({ "rawtypes", "unchecked" })
            boolean bold = onEdt(() -> ((JList) list).getCellRenderer().getListCellRendererComponent(list,
                    list.getModel().getElementAt(row), row, false, false).getFont().isBold());
            assertEquals(names.get(i), i == main, bold);
        }
        // The preview renders the layout's page of display 0: its top-left quarter is a video.
        LayoutHeadPreview preview = find(dialog.getContentPane(), LayoutHeadPreview.class).get(0);
        // The preview's visible width equals its full width, so it is not cropped sideways.
        assertEquals(preview.getWidth(), onEdt(preview::getVisibleRect).width);
        waitFor("preview image", () -> onEdt(() -> {
            // Paints the preview into an offscreen RGB image and samples the pixel a quarter of
            // the way in. The wait repeats until that pixel is no longer black.
            BufferedImage img = new BufferedImage(preview.getWidth(), preview.getHeight(), BufferedImage.TYPE_INT_RGB);
            preview.paint(img.getGraphics());
            return (img.getRGB(img.getWidth() / 4, img.getHeight() / 4) & 0xffffff) != 0;
        }));

        int second = names.indexOf("Second layout");
        int before = log.size();
        // Selecting SECOND and pressing Cancel in one EDT task must load nothing. This shows as no
        // "load layout " log line, MAIN still stored for the room, and MAIN still named on the
        // frame.
        onEdt(() -> {
            list.setSelectedIndex(second);
            button(dialog, "Cancel").doClick();
            return null;
        });
        // The dialog's action runs after the click, so the checks wait until the frame reports
        // that it is no longer executing.
        waitFor("dialog action done", () -> !frame(0).isLoadLayoutActionExecuting());
        assertTrue(log.subList(before, log.size()).stream().noneMatch(m -> m.startsWith("load layout ")));
        assertEquals(MAIN_LAYOUT, currentLayout());
        assertEquals("Main layout", onEdt(frame(0)::getCurrentLayoutFriendlyName));

        JDialog again = openLoadLayoutDialog();
        JList<?> list2 = find(again.getContentPane(), JList.class).get(0);
        // OK with SECOND selected loads it on the head. The room's stored URL changes separately,
        // so it is awaited on its own.
        onEdt(() -> {
            list2.setSelectedIndex(second);
            button(again, "OK").doClick();
            return null;
        });
        waitForLayout(0, "Second layout");
        waitFor("room current layout stored", () -> SECOND_LAYOUT.equals(currentLayout()));

        // A double-click on a layout loads it like OK.
        JDialog third = openLoadLayoutDialog();
        JList<?> list3 = find(third.getContentPane(), JList.class).get(0);
        // Kept so that, after the dialog closes, the test can prove its model and preview pane
        // stop changing.
        LoadLayoutModel closedModel = (LoadLayoutModel) list3.getModel();
        LoadLayoutPreviewPane closedPane = find(third.getContentPane(), LoadLayoutPreviewPane.class).get(0);
        onEdt(() -> {
            Rectangle cell = list3.getCellBounds(main, main);
            // A press and a release on the MAIN row, 5 px in and halfway down, each with a click
            // count of 2, act as a double-click.
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
                list3.dispatchEvent(new MouseEvent(list3, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                        cell.x + 5, cell.y + cell.height / 2, 2, false, MouseEvent.BUTTON1));
            }
            return null;
        });
        waitForLayout(0, "Main layout");
        // dispatched() is also required, because the room-wide load thread stores the room's
        // layout last, after the view has already changed.
        waitFor("dialog closed", () -> !third.isShowing() && !frame(0).isLoadLayoutActionExecuting() && dispatched());

        // A closed dialog follows neither the layouts nor the room any more.
        int rows = closedModel.getSize();
        int previews = onEdt(closedPane::getComponentCount);
        BeanDAO<RoomBean> rooms = DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM);
        // An unchanged room update and a new layout for the room are events an open dialog would
        // follow. The closed one must keep its row count and its number of previews.
        rooms.update(rooms.retrieve(ROOM));
        String added = createLayout("Added after closing", ROOM);
        try {
            assertEquals(rows, closedModel.getSize());
            assertEquals(previews, onEdt(closedPane::getComponentCount).intValue());
        } finally {
            // Deleted in finally so the extra layout does not appear in other tests' lists.
            DAOManager.getFactory().getBeanDAO(BeanClassEnum.LAYOUT).delete(added);
        }
    }

    @Test
    public void refreshFromThePopupAndTheFrameReloadsTheLayout() throws Exception {
        proxy.loadHeadLayout(MAIN_LAYOUT);
        waitForLayout(0, "Main layout");
        Object shown = onEdt(frame(0)::getView);
        // Refresh builds a new view object for the same layout, so identity rather than the name
        // shows that it ran.
        popupItem("Refresh");
        // A request for the layout being loaded is dropped, so the second refresh waits for the first.
        waitFor("refreshed view", () -> onEdt(frame(0)::getView) != shown && dispatched()
                && "Main layout".equals(onEdt(frame(0)::getCurrentLayoutFriendlyName)));
        Object refreshed = onEdt(frame(0)::getView);
        // The frame's own refresh must also replace the view, this time compared with the first
        // refreshed one.
        frame(0).refresh();
        waitFor("refreshed again", () -> onEdt(frame(0)::getView) != refreshed && dispatched());
    }

    @Test
    public void openModelFollowsLayoutsAddedRenamedAndRemovedInTheDataFolder() throws Exception {
        // A model created directly, with no dialog, stays open and follows the room's layouts.
        LoadLayoutModel model = new LoadLayoutModel(ROOM);
        List<String> events = new CopyOnWriteArrayList<String>();
        // Records only additions and removals by first index; contentsChanged is ignored.
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                events.add("+" + e.getIndex0());
            }

            public void intervalRemoved(ListDataEvent e) {
                events.add("-" + e.getIndex0());
            }

            public void contentsChanged(ListDataEvent e) {
            }
        });
        // Written as files rather than through the DAO, so the model can only learn of it from the
        // data folder poll.
        File bean = writeLayout("22222222-0000-0000-0000-000000000009", "Another layout");
        waitFor("layout added", () -> names(model).equals(List.of("Another layout", "Main layout", "Second layout")));
        // In sort order the rename moves the entry from first to last. With "Another" at 0 it
        // becomes "Zeta" at 2, reported as "-0" then "+2" after the earlier "+0".
        write(bean, Files.readString(bean.toPath()).replace("Another layout", "Zeta layout"));
        waitFor("layout renamed", () -> names(model).equals(List.of("Main layout", "Second layout", "Zeta layout")));
        assertEquals(List.of("+0", "-0", "+2"), events);
        // Deletes the bean together with the page files that share its UUID prefix.
        for (File f : bean.getParentFile().listFiles((d, n) -> n.startsWith("22222222-0000-0000-0000-000000000009"))) {
            f.delete();
        }
        waitFor("layout removed", () -> names(model).equals(List.of("Main layout", "Second layout")));
        // Removing "Zeta layout" at index 2 is the fourth recorded event.
        assertEquals("-2", events.get(3));

        // A layout added for another room is not listed.
        String foreign = createLayout("Foreign layout", ROOM.replace("0001", "0002"));
        // createLayout goes through the DAO, whose listeners hear it at once, so the list can be
        // asserted without waiting.
        try {
            assertEquals(List.of("Main layout", "Second layout"), names(model));
        } finally {
            DAOManager.getFactory().getBeanDAO(BeanClassEnum.LAYOUT).delete(foreign);
        }
    }

    @Test
    public void updatedHeadlessLayoutIsReloadedForFullscreen() throws Exception {
        proxy.loadHeadLayout(MAIN_LAYOUT);
        waitForLayout(0, "Main layout");
        VroomProxy vroom = VroomProxyFactory.getInstance();
        // Showing a channel fullscreen builds a zone whose content is a page from a
        // HeadLessLayoutBean URL.
        vroom.dispatchShowFullscreen(ROOM, URI.create(CHANNEL + 1), 7);
        waitFor("fullscreen zone", () -> fullscreenZone() != null);
        ZoneUI zone = fullscreenZone();
        // A second show with another channel keeps the same zone object and only swaps its channel
        // URI.
        vroom.dispatchShowFullscreen(ROOM, URI.create(CHANNEL + 2), 7);
        waitFor("channel swapped in place", () -> fullscreenZone() == zone
                && URI.create(CHANNEL + 2).equals(((ZoneModel) zone.getModel()).getContentModel().getChannelURI()));

        File headless = new File(dataDir(), "HeadLessLayoutBean/33333333-0000-0000-0000-000000000001.xml");
        // Moving the headless layout file's time forward makes the watcher log an UPDATE, which is
        // waited for before the next show.
        headless.setLastModified(headless.lastModified() + 5000);
        waitFor("headless update seen", () -> log.stream().anyMatch(m -> m.contains("UPDATE HeadLessLayoutBean/")));
        // Marked dirty: the next show builds the zone again instead of only swapping the channel.
        waitFor("fullscreen zone rebuilt", () -> {
            // Dispatched again on each poll until a show returns a zone object different from the
            // old one.
            vroom.dispatchShowFullscreen(ROOM, URI.create(CHANNEL + 1), 7);
            return fullscreenZone() != null && fullscreenZone() != zone;
        });
        vroom.dispatchHideFullscreen(ROOM, null, 7);
        waitFor("fullscreen hidden", () -> fullscreenZone() == null);
    }

    @Test
    public void headFollowsItsRoomAssignment() throws Exception {
        File room1 = new File(dataDir(), "RoomBean/" + ROOM + ".xml");
        String room2Uuid = ROOM.replace("0001", "0002");
        File room2 = new File(dataDir(), "RoomBean/" + room2Uuid + ".xml");
        // The original room XML, written back in finally so later tests find head 0 in its room
        // with a processing delay of 0.
        String xml = Files.readString(room1.toPath());
        try {
            // Replacing each true boolean in the room file with false leaves the head in no room,
            // which both the message and a null room bean confirm.
            write(room1, xml.replace("<boolean>true</boolean>", "<boolean>false</boolean>"));
            waitFor("head out of every room", () -> shows("Head not assigned to any room.") && service.getRoomBean() == null);

            // A copy of the room with a new UUID and name, plus a processingDelay of 2 added
            // inside HeadBean0. The head moves there, and its hardware config must report the
            // delay.
            write(room2, xml.replace(ROOM, room2Uuid).replace("Control Room", "Studio Room")
                    .replace("id=\"HeadBean0\">", "id=\"HeadBean0\"><void property=\"processingDelay\"><int>2</int></void>"));
            waitFor("head in the new room", () -> service.getRoomBean() != null
                    && room2Uuid.equals(onEdt(frame(0)::getSite).getRoomBean().getUUID())
                    && HardwareHeadManager.getInstance(0, 0).getHeadConfig().getProcessingDelay() == 2);
        } finally {
            // Removing the copy and restoring the original moves the head back, and the delay
            // returns to 0.
            room2.delete();
            write(room1, xml);
            waitFor("head back in its room", () -> service.getRoomBean() != null
                    && ROOM.equals(onEdt(frame(0)::getSite).getRoomBean().getUUID())
                    && HardwareHeadManager.getInstance(0, 0).getHeadConfig().getProcessingDelay() == 0);
        }
    }

    /** Writes a layout of the room (a copy of the second one) as another program would. */
    static File writeLayout(String uuid, String name) throws Exception {
        File dir = new File(dataDir(), "MultiHeadLayoutBean");
        String second = SECOND_LAYOUT.substring(SECOND_LAYOUT.lastIndexOf('/') + 1);
        // The display-0 page file is copied first. The bean XML is then written atomically, with
        // every occurrence of the second layout's UUID and name replaced.
        Files.copy(new File(dir, second + ".0.page.xml").toPath(), new File(dir, uuid + ".0.page.xml").toPath());
        File bean = new File(dir, uuid + ".xml");
        write(bean, Files.readString(new File(dir, second + ".xml").toPath()).replace(second, uuid)
                .replace("Second layout", name));
        return bean;
    }

    /** Stores a copy of the second layout under the room path through the DAO (its listeners hear it at once). */
    static String createLayout(String name, String room) throws Exception {
        BeanDAO<MultiHeadLayoutBean> layouts = DAOManager.getFactory().getBeanDAO(BeanClassEnum.LAYOUT);
        MultiHeadLayoutBean copy = layouts.retrieve(SECOND_LAYOUT.substring(SECOND_LAYOUT.lastIndexOf('/') + 1));
        // The UUID is cleared before create and read back after it, so the returned id is the one
        // the DAO stored.
        copy.setUUID(null);
        copy.setFriendlyName(name);
        // The path ties the copy to that room, which decides whether a room's layout list shows
        // it.
        copy.setPath(room);
        layouts.create(copy);
        return copy.getUUID();
    }

    /** Replaces a data file at once, so the folder poll never reads half of it. */
    static void write(File file, String text) throws Exception {
        File tmp = new File(file.getPath() + ".tmp");
        Files.writeString(tmp.toPath(), text);
        // REPLACE_EXISTING with ATOMIC_MOVE swaps the file in one rename, so a reader sees either
        // the old text or all of the new. The move throws if the file system cannot rename
        // atomically.
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    static String currentLayout() {
        // Retrieves the room on the EDT each call and returns its stored layout URL.
        return onEdt(() -> ((RoomBean) DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM).retrieve(ROOM))
                .getCurrentLayoutUrl());
    }

    /** True when no room-wide load dispatched by the head is still running (it stores the room's layout last). */
    static boolean dispatched() {
        // Searches every live thread for one with this exact name.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "Dispatch load layout Thread".equals(t.getName()));
    }

    static boolean shows(String message) {
        // Exact text match against any JLabel under the frame's content pane.
        return onEdt(() -> find(frame(0).getContentPane(), JLabel.class).stream()
                .anyMatch(l -> message.equals(l.getText())));
    }

    private static List<String> names(LoadLayoutModel model) {
        List<String> names = new ArrayList<String>();
        // The model can shrink between getSize and getElementAt while a folder change is applied.
        // The exception ends the read with the names collected so far, and the caller's waitFor
        // retries.
        try {
            for (int i = 0; i < model.getSize(); i++) {
                names.add(((DAOEntityInfo) model.getElementAt(i)).getFriendlyName());
            }
        } catch (IndexOutOfBoundsException changing) {
        }
        return names;
    }

    /** Right-clicks the head and clicks the popup menu item. */
    private static void popupItem(String text) {
        onEdt(() -> {
            HeadFrame frame = frame(0);
            // A synthetic right-button press at (300, 300), flagged as a popup trigger and passed
            // straight to the frame's mouse listeners.
            MouseEvent click = new MouseEvent(frame, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, 300, 300, 1, true, MouseEvent.BUTTON3);
            for (MouseListener l : frame.getMouseListeners()) {
                l.mousePressed(click);
            }
            // The popup the listeners opened is the first element of the menu selection path.
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            for (Component item : menu.getComponents()) {
                if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
                    ((JMenuItem) item).doClick();
                }
            }
            // Clears the selection path so the popup does not stay open for the next step.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return null;
        });
    }

    private static JDialog openLoadLayoutDialog() {
        // Waits for any earlier dialog action to finish, so the popup does not start a second one.
        waitFor("no dialog action running", () -> !frame(0).isLoadLayoutActionExecuting());
        popupItem("Load layout...");
        JDialog[] found = new JDialog[1];
        waitFor("Load layout dialog", () -> onEdt(() -> {
            // Scans every window for a showing dialog with the room's title; a later match
            // overwrites an earlier one.
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && "Load layout on Control Room".equals(((JDialog) w).getTitle())) {
                    found[0] = (JDialog) w;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private static AbstractButton button(JDialog dialog, String text) {
        // findFirst().get() throws when no button has the text, which fails the test.
        return find(dialog.getContentPane(), AbstractButton.class).stream().filter(b -> text.equals(b.getText()))
                .findFirst().get();
    }

    private static ZoneUI fullscreenZone() {
        // A zone counts as fullscreen when its content is a page loaded from a HeadLessLayoutBean
        // URL. Returns null when there is none.
        return onEdt(() -> find(frame(0).getView(), ZoneUI.class).stream().filter(z -> {
            Object content = ((ZoneModel) z.getModel()).getContentModel();
            return content instanceof PageModel && ((PageModel) content).getPageSourceURL() != null
                    && ((PageModel) content).getPageSourceURL().toString().contains("HeadLessLayoutBean");
        }).findFirst().orElse(null));
    }
}
