/*
 * Starts one head on layout data edited beforehand, then drives it through the head service and
 * checks the widget models and their painted pixels on the Swing view. Most checks first move the
 * real pointer over a widget with pointAt, because toggles, audio or source selection and
 * unlatching act on the widget under the pointer. Other checks go by widget name or by message.
 * The tests cover aspect-ratio cycling, channel assignment including composites, border colours
 * and alarm latching through nested pages. All tests share the static head started once in
 * start(), so channels assigned, ratios toggled and alarms latched by one test stay for the tests
 * that follow.
 */
package com.briberia.kaleido.app;

import static com.briberia.kaleido.app.HeadTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Test;

import com.briberia.adapter.vroom.message.Message;
import com.briberia.adapter.vroom.message.ToggleAspectRatio;
import com.briberia.adapter.vroom.message.UnlatchAllMessage;
import com.briberia.adapter.vroom.proxy.CoordinatesImpl;
import com.briberia.icontrol.web.mvcFigures.model.MacroButtonModel;
import com.briberia.icontrol.widget.KaleidoWidgetUI;
import com.briberia.icontrol.widget.WallActionProviderFactory;
import com.briberia.icontrol.widget.alarm.StatusEnum;
import com.briberia.icontrol.widget.video.AspectRatioModel;
import com.briberia.icontrol.widget.video.VideoModel;
import com.briberia.monako.data.bean.channel.ChannelBean;
import com.briberia.monako.data.decoder.Cropping;

/** Commands to the widget under the pointer or by name, channel selection and unlatching. */
public class WidgetCommandsTest {

    /**
     * Channel URI prefix that the tests complete with one digit; CH + 4 is the channel whose
     * friendly name the chooser and widgets show as "Camera 4".
     */
    static final String CH = "miranda.data.access:ChannelBean/55555555-0000-0000-0000-00000000000";
    /**
     * Same value the wall event link passes for a "move" line that names no user, since it hashes
     * the default "Admin".
     */
    static final int USER = "Admin".hashCode();
    static HeadService head;

    /**
     * The edits must run before startHead, because the head reads these data files as it starts.
     */
    @BeforeClass
    public static void start() throws Exception {
        // Test data: a custom aspect ratio on video3, an empty zone (no widget) on the main layout,
        // and a status icon inside the composite page (nested unlatch).
        edit("MultiHeadLayoutBean/22222222-0000-0000-0000-000000000001.0.page.xml", "name=\"video3\"",
                "name=\"video3\" customAspectRatio=\"21:9\"");
        // Zone z8 holds no widget; its centre, (0 + 80/2, 1000 + 80/2) = (40, 1040), is where the
        // audio test points to reach empty space.
        edit("MultiHeadLayoutBean/22222222-0000-0000-0000-000000000001.0.page.xml", "</page>",
                "<zone id=\"z8\" x=\"0\" y=\"1000\" width=\"80\" height=\"80\" z=\"2\"/></page>");
        // The status icon sits inside the composite's own page, so unlatching it needs the unlatch
        // to reach nested pages.
        edit("WidgetBean/44444444-0000-0000-0000-000000000001.page.xml", "</page>",
                "<zone id=\"z3\" x=\"440\" y=\"0\" width=\"200\" height=\"80\" z=\"2\">"
                        + "<statusIcon name=\"nested\" alarm=\"alarm://frame1/cam3/video\"/></zone></page>");
        head = startHead(0);
        waitForLayout(0, "Main layout");
    }

    /**
     * Rewrites the file in place, replacing every occurrence of from; if from is absent the file
     * is left unchanged and no error is raised.
     */
    static void edit(String file, String from, String to) throws Exception {
        Path p = dataDir().toPath().resolve(file);
        Files.writeString(p, Files.readString(p).replace(from, to));
    }

    /**
     * Entry point for callers off the event thread; w itself is meant for code already inside an
     * onEdt lambda.
     */
    static KaleidoWidgetUI widget(String name) {
        return onEdt(() -> w(name));
    }

    /**
     * Takes the first widget of head 0 whose model name matches exactly; get() throws
     * NoSuchElementException when none matches.
     */
    static KaleidoWidgetUI w(String name) {
        return find(frame(0).getView(), KaleidoWidgetUI.class).stream()
                .filter(w -> name.equals(w.getModel().getName())).findFirst().get();
    }

    /**
     * The cast throws ClassCastException for a widget that is not a video, such as a clock.
     */
    static VideoModel video(String name) {
        return (VideoModel) widget(name).getModel();
    }

    /**
     * Gives the label of the current ratio, such as "4:3", "16:9" or the custom "21:9" set up for
     * video3.
     */
    static String ratio(String name) {
        AspectRatioModel arm = video(name).getAspectRatioModel();
        return arm.getLabel(arm.getCurrentAspectRatio());
    }

    /** Moves the real pointer (head-local = screen coordinates on head 0) through the head proxy. */
    static void pointAt(Point p) {
        head.setMousePosition(new CoordinatesImpl(p.x, p.y), USER);
        // Polls until the system pointer reports exactly p, so later commands see the new widget
        // under the pointer.
        waitFor("pointer at " + p, () -> p.equals(MouseInfo.getPointerInfo().getLocation()));
    }

    static void pointAt(String name) {
        pointAt(onEdt(() -> {
            KaleidoWidgetUI w = w(name);
            Point p = w.getLocationOnScreen();
            // Centre of the widget in screen coordinates: a widget at (100, 200) sized 320x240
            // gives (260, 320); odd sizes round down.
            p.translate(w.getWidth() / 2, w.getHeight() / 2);
            return p;
        }));
    }

    /** True when the widget's painting holds a pixel of that colour. */
    static boolean shows(String name, Color color) {
        return onEdt(() -> {
            KaleidoWidgetUI w = w(name);
            // A widget with zero width or height makes this constructor throw
            // IllegalArgumentException.
            BufferedImage image = new BufferedImage(w.getWidth(), w.getHeight(), BufferedImage.TYPE_INT_RGB);
            w.paint(image.getGraphics());
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    // The match is exact, with no tolerance: TYPE_INT_RGB reports alpha 255, so
                    // only opaque colours can match, and blended edge pixels do not count.
                    if (image.getRGB(x, y) == color.getRGB()) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    @Test
    public void togglesChangeTheVideoUnderThePointer() {
        pointAt("video1");
        head.toggleSafeArea();
        assertTrue(video("video1").getSafeAreaMarkersModel().isShowMarkers());
        assertTrue(shows("video1", Color.YELLOW));
        // A second toggle must remove the yellow markers again.
        head.toggleSafeArea();
        assertFalse(shows("video1", Color.YELLOW));

        head.toggleUnderScan();
        assertEquals(Cropping.UNDERSCAN, video("video1").getCurrentCropping());
        head.toggleUnderScan();
        // Toggling under-scan off returns to the widget's defaulted overscan, not to a fixed
        // cropping.
        assertEquals(video("video1").getDefaultedOverscan(), video("video1").getCurrentCropping());

        // 4:3 -> 16:9 -> 4:3 without a custom ratio, under the pointer and by message
        pointAt("video2");
        head.toggleAspectRatio();
        assertEquals("16:9", ratio("video2"));
        // A handled ToggleAspectRatio message answers with a null result.
        assertNull(head.handleMessage(new ToggleAspectRatio("video2")));
        assertEquals("4:3", ratio("video2"));
        // video1 is checked to show that neither toggle on video2 reached it.
        assertEquals("16:9", ratio("video1"));

        // 16:9 -> custom -> 4:3 -> 16:9 by name; an unknown name changes nothing
        head.toggleAspectRatio("video3");
        assertEquals("21:9", ratio("video3"));
        head.toggleAspectRatio("video3");
        assertEquals("4:3", ratio("video3"));
        head.toggleAspectRatio("video3");
        assertEquals("16:9", ratio("video3"));
        // An unknown name neither throws nor changes any widget.
        head.toggleAspectRatio("nosuch");
        assertEquals("16:9", ratio("video3"));
    }

    @Test
    public void audioMonitoringSourceOfTheWidgetUnderThePointer() throws Exception {
        pointAt("video2");
        // A video widget gives the audio source of its own camera.
        assertEquals("Camera 2 audio", head.triggerAudioMonitoringSourceSelection());
        pointAt("audio1");
        assertEquals("Camera 1 audio", head.triggerAudioMonitoringSourceSelection());
        pointAt("umd1");
        // umd1 has no audio source until a channel is assigned to it.
        assertNull(head.triggerAudioMonitoringSourceSelection());
        assertTrue(head.assignChannel(CH + 4, "umd1"));
        assertEquals("Camera 4 audio", head.triggerAudioMonitoringSourceSelection());
        pointAt(new Point(40, 1040));
        // The pointer now sits over empty zone z8, where no widget gives a source.
        assertNull(head.triggerAudioMonitoringSourceSelection());
    }

    static JDialog chooser(String widgetName) {
        String title = "Select a channel for " + widgetName;
        // Looks the dialog up again after waiting instead of keeping the result of the wait.
        waitFor(title, () -> chooserShown(title) != null);
        return chooserShown(title);
    }

    static JDialog chooserShown(String title) {
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                // Only a showing JDialog whose title matches exactly counts; hidden dialogs with
                // the same title are skipped.
                if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    static void pick(JDialog dialog, String channel) {
        onEdt(() -> {
            // Uses the first list in the dialog; when several entries share the friendly name the
            // last one stays selected, and when none matches OK is still clicked.
            JList<ChannelBean> list = find(dialog.getContentPane(), JList.class).get(0);
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (channel.equals(list.getModel().getElementAt(i).getFriendlyName())) {
                    list.setSelectedIndex(i);
                }
            }
            find(dialog.getContentPane(), AbstractButton.class).stream()
                    .filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
            return null;
        });
    }

    @Test
    public void sourceSelectionTogglesTheChooserAndAssignsThePick() {
        pointAt("video3");
        head.triggerSourceSelection(USER);
        pick(chooser("video3"), "Camera 4");
        // The assignment is checked by polling, as it does not finish within doClick.
        waitFor("video3 on Camera 4", () -> (CH + 4).equals(head.getChannelUri("video3")));
        assertEquals("Camera 4", onEdt(() -> w("video3").getChannelName()));

        // a widget inside a composite: the pick goes to the composite
        pointAt("compVideo1");
        head.triggerSourceSelection(0, 0);
        pick(chooser("comp1"), "Camera 1");
        waitFor("comp1 on Camera 1", () -> (CH + 1).equals(head.getChannelUri("comp1")));
        // Both videos inside comp1 follow the channel picked for the composite.
        assertEquals(CH + 1, String.valueOf(video("compVideo2").getChannelURI()));

        pointAt("video1");
        head.triggerSourceSelection(USER);
        chooser("video1");
        // A second trigger on the same widget closes the open chooser instead of opening another.
        head.triggerSourceSelection(USER);
        waitFor("chooser closed", () -> chooserShown("Select a channel for video1") == null);
    }

    @Test
    public void commandsByWidgetName() throws Exception {
        // A widget without a channel answers an empty string, while an unknown name answers null.
        assertEquals("", head.getChannelUri("clock1"));
        assertNull(head.getChannelUri("nosuch"));
        assertTrue(head.assignChannel(CH + 2, "video1"));
        assertEquals(CH + 2, head.getChannelUri("video1"));
        assertEquals("Camera 2", onEdt(() -> w("video1").getChannelName()));
        // An unknown widget name makes the assignment return false.
        assertFalse(head.assignChannel(CH + 3, "nosuch"));
        assertTrue(head.assignChannel(CH + 3, "comp1"));
        assertEquals(CH + 3, head.getChannelUri("comp1"));
        // Assigning to the composite passes the channel to its inner videos.
        assertEquals(CH + 3, String.valueOf(video("compVideo2").getChannelURI()));

        assertTrue(head.setVideoBorderColor("video2", Color.GREEN));
        assertTrue(shows("video2", Color.GREEN));
        // On a composite the colour goes to every inner video, as the two checks below show.
        assertTrue(head.setVideoBorderColor("comp1", Color.MAGENTA));
        assertEquals(Color.MAGENTA, video("compVideo1").getBorderColor());
        assertEquals(Color.MAGENTA, video("compVideo2").getBorderColor());
        // A non-video widget and an unknown name both make the call return false.
        assertFalse(head.setVideoBorderColor("clock1", Color.RED));
        assertFalse(head.setVideoBorderColor("nosuch", Color.RED));
    }

    static void alarms(String cam1, String cam3) throws Exception {
        // The colon in each key is escaped because it separates key from value in a properties
        // file; each value is the state, a comma and the description. The whole file is
        // overwritten on each call.
        Files.writeString(dataDir().toPath().resolve("alarms.properties"), "alarm\\://frame1/cam1/video=" + cam1
                + ",Camera 1 video\nalarm\\://frame1/cam3/video=" + cam3 + ",Camera 3 video\n");
    }

    static MacroButtonModel status(String name) {
        return (MacroButtonModel) widget(name).getModel();
    }

    /** Raises both alarms to the state, clears them, and waits until both widgets keep it latched. */
    static void latch(String state) throws Exception {
        alarms(state, state);
        // getCurrentStatus follows the live alarm, while getStatus keeps the latched state once
        // the alarm has cleared.
        waitFor("alarms " + state, () -> status("umd1").getCurrentStatus() == StatusEnum.valueOf(state)
                && status("nested").getCurrentStatus() == StatusEnum.valueOf(state));
        alarms("NORMAL", "NORMAL");
        waitFor("alarms cleared", () -> status("umd1").getCurrentStatus() == StatusEnum.NORMAL
                && status("nested").getCurrentStatus() == StatusEnum.NORMAL);
        // Both widgets must still hold the raised state after the alarms went back to NORMAL,
        // which is what being latched means here.
        assertEquals(StatusEnum.valueOf(state), status("umd1").getStatus());
        assertEquals(StatusEnum.valueOf(state), status("nested").getStatus());
    }

    @Test
    public void unlatchUnderThePointerAndUnlatchAllWithNestedPages() throws Exception {
        latch("ERROR");
        // The red check shows the latched ERROR is painted on umd1.
        assertTrue(shows("umd1", new Color(200, 0, 0)));
        pointAt("umd1");
        head.unlatchStatus();
        assertEquals(StatusEnum.NORMAL, status("umd1").getStatus());
        assertFalse(shows("umd1", new Color(200, 0, 0)));
        // Unlatching under the pointer reaches only umd1; the nested icon stays latched until the
        // unlatch-all message.
        assertEquals(StatusEnum.ERROR, status("nested").getStatus());
        assertNull(head.handleMessage(new UnlatchAllMessage()));
        assertEquals(StatusEnum.NORMAL, status("nested").getStatus());

        // the popup's entry unlatches the room through the wall control
        latch("WARNING");
        onEdt(() -> {
            for (Action a : WallActionProviderFactory.getWallActionProvider(0).getActions()) {
                if ("Unlatch / Acknowledge all".equals(a.getValue(Action.NAME))) {
                    // The action is called with a null event; if no action has this name, nothing
                    // runs and the wait below fails.
                    a.actionPerformed(null);
                }
            }
            return null;
        });
        // Polled, since unlatching through the action does not finish within actionPerformed.
        waitFor("all unlatched", () -> status("umd1").getStatus() == StatusEnum.NORMAL
                && status("nested").getStatus() == StatusEnum.NORMAL);
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherMessagesAreRejected() {
        // An anonymous Message subclass is a type the head does not handle, so handleMessage must
        // throw IllegalArgumentException.
        head.handleMessage(new Message("test") {
            private static final long serialVersionUID = 1L;
        });
    }
}
