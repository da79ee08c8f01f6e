package com.briberia.kaleido.app;

import static com.briberia.kaleido.app.HeadTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mozilla.javascript.Scriptable;

import com.briberia.adapter.vroom.server.connection.HeadPortFactory;
import com.briberia.adapters.agent.audioout.AudioOutManagerMBean;
import com.briberia.adapters.agent.audioout.util.AudioOutFactory;
import com.briberia.adapters.script.js.JsKXNavigator;
import com.briberia.adapters.script.message.ScriptException;
import com.briberia.adapters.script.message.ScriptMessage;
import com.briberia.adapters.script.message.ScriptResult;
import com.briberia.icontrol.widget.KaleidoWidgetUI;
import com.briberia.icontrol.widget.video.VideoModel;
import com.briberia.kaleido.app.script.JsWallRoomManager;

/** Scripts evaluated by a head and its JavaScript objects. */
public class ScriptingTest {

    static final String CH = "miranda.data.access:ChannelBean/55555555-0000-0000-0000-00000000000";
    static final String DOC = "navigator.windows[0].document";
    static HeadService head;
    static List<String> log;

    @BeforeClass
    public static void start() throws Exception {
        log = captureLog();
        // Camera 2 gets a "tally" item holding a colour, for setVideoBorderColorFromChannel.
        Path channel = dataDir().toPath().resolve("ChannelBean/55555555-0000-0000-0000-000000000002.xml");
        Files.writeString(channel, Files.readString(channel).replace("<void property=\"channelItems\">",
                "<void property=\"channelItems\"><void method=\"add\"><object class=\"com.briberia.monako.data.bean."
                        + "channel.ChannelItemBean\"><void property=\"name\"><string>tally</string></void><void property="
                        + "\"value\"><string>#ff8000</string></void></object></void>"));
        head = startHead(0);
        waitForLayout(0, "Main layout");
    }

    static String js(String script) {
        return ((ScriptResult) head.handleMessage(new ScriptMessage("test", script))).getResult();
    }

    static VideoModel video(String name) {
        return onEdt(() -> (VideoModel) find(frame(0).getView(), KaleidoWidgetUI.class).stream()
                .filter(w -> name.equals(w.getModel().getName())).findFirst().get().getModel());
    }

    @Test
    public void evaluationGivesTheResultOrAScriptException() throws Exception {
        assertEquals("3", js("1 + 2"));
        try {
            js("nosuch()");
            fail("no ScriptException");
        } catch (ScriptException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nosuch"));
        }
        // the same over the head's events port
        try (Socket s = new Socket("127.0.0.1", HeadPortFactory.getPortNumber(0))) {
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            out.println("script navigator.getCurrentRoomUUID()");
            assertEquals(ROOM, in.readLine());
            out.println("script nosuch(");
            assertTrue(in.readLine().startsWith("error: " + ScriptException.class.getName()));
        }
    }

    @Test
    public void headScopeObjects() throws Exception {
        assertEquals("[object WallNavigator],[object KXWindow],[object DSI],[object ChannelManager],"
                + "[object GPIManager],[object TimerManager],[object RoomManager]",
                js("[navigator, navigator.windows[0], dsi, channelManager, gpiManager, timerManager, roomManager]"));
        assertEquals("function,function,function,function,function,function", js("[typeof Gateway, "
                + "typeof KaleidoK2, typeof KaleidoX, typeof XMLHttpRequest, typeof Cropping, typeof VChip]"));
        Scriptable scope = frame(0).getHeadScope();
        Object roomManager = scope.get("roomManager", scope);
        assertTrue(roomManager instanceof JsWallRoomManager);
    }

    @Test
    public void documentWidgetsAndTheirChannels() {
        assertEquals("[object Video]", js(DOC + ".getElementById('video2')"));
        assertEquals("undefined", js(DOC + ".getElementById('nosuch')"));
        assertEquals(CH + 2, js(DOC + ".video2.channelUri"));
        js(DOC + ".video2.channelUri = '" + CH + 4 + "'");
        assertEquals(CH + 4, head.getChannelUri("video2"));
        assertEquals("Camera 4", onEdt(() -> find(frame(0).getView(), KaleidoWidgetUI.class).stream()
                .filter(w -> "video2".equals(w.getModel().getName())).findFirst().get().getChannelName()));
    }

    @Test
    public void navigatorActsOnTheRoomsHeads() {
        assertEquals(ROOM, js("navigator.getCurrentRoomUUID()"));
        // "undefined" room: this head's room; a channel by friendly name
        js("navigator.assignChannel('video1', 'Camera 3')");
        assertEquals(CH + 3, head.getChannelUri("video1"));
        js("navigator.assignChannel('video1', '" + CH + 1 + "', '" + ROOM + "')");
        assertEquals(CH + 1, head.getChannelUri("video1"));
        js("navigator.assignChannel('video1', 'Camera 2', 'another-room')");
        assertEquals(CH + 1, head.getChannelUri("video1"));

        js("navigator.setVideoBorderColor('comp1', '#ff00ff', '" + ROOM + "')");
        assertEquals(Color.MAGENTA, video("compVideo1").getBorderColor());
        assertEquals(Color.MAGENTA, video("compVideo2").getBorderColor());
        js("navigator.setVideoBorderColorFromChannel('video3', 'Camera 2', 'tally', '" + ROOM + "')");
        assertEquals(new Color(0xff8000), video("video3").getBorderColor());

        js("navigator.log('hello wall', 'el1')");
        assertTrue(log.contains("[el1] hello wall"));
        js("navigator.connectCrosspoint('router/src1', 2, 3, 4)");
        assertTrue(JsKXNavigator.getCrosspoints().contains("router/src1 2 3 4"));
    }

    @Test
    public void navigatorAudioResolvesTheUsersOutput() {
        AudioOutManagerMBean audio = AudioOutFactory.getInstance();
        // no output for the head's user (Admin) in the room yet
        assertEquals("null", js("navigator.getAudioMode()"));
        audio.setOutputUriForUserInRoom("Admin", ROOM, "out1");

        js("navigator.connectAudioOut('Camera 1')");
        assertEquals("Camera 1", audio.getAudioOut("out1"));
        js("navigator.connectAudioOut('')");
        assertEquals("Camera 1", audio.getAudioOut("out1"));
        js("navigator.connectAudioOut('Camera 2', undefined, 'audio_1')");
        assertEquals("Camera 2 audio", audio.getAudioOut("out1"));
        js("navigator.connectAudioOut('Camera 3', 'out2', 'audio_1')");
        assertEquals("Camera 3 audio", audio.getAudioOut("out2"));

        js("navigator.setAudioMode('mono')");
        assertEquals("mono", js("navigator.getAudioMode()"));
        assertEquals("stereo", js("navigator.getAudioMode('out2')"));
        assertEquals("55", js("navigator.setAudioVolume(true, 5)"));
        assertEquals("45", js("navigator.setAudioVolume(false, 5, 'out2')"));
        assertEquals("55", js("navigator.getAudioVolume()"));
    }

    @Test
    public void layoutsAndFullscreenFromScripts() {
        // (refreshed first: a reload of the same layout while its load is in progress is coalesced away)
        js(DOC + ".video1.channelUri = '" + CH + 4 + "'");
        js("navigator.windows[0].refreshDocument()");
        waitFor("layout reloaded", () -> (CH + 1).equals(head.getChannelUri("video1")));
        js("navigator.loadDocument('" + ROOM + "', '" + SECOND_LAYOUT + "')");
        waitForLayout(0, "Second layout");

        js("navigator.showFullscreen('" + CH + 2 + "')");
        waitFor("fullscreen video", () -> onEdt(() -> find(frame(0).getView(), KaleidoWidgetUI.class).stream()
                .anyMatch(w -> "fullscreenVideo".equals(w.getModel().getName()) && "Camera 2".equals(w.getChannelName()))));
        js("navigator.hideFullscreen()");
        waitFor("fullscreen hidden", () -> onEdt(() -> find(frame(0).getView(), KaleidoWidgetUI.class).stream()
                .noneMatch(w -> "fullscreenVideo".equals(w.getModel().getName()))));

        js("navigator.windows[0].loadDocument('" + MAIN_LAYOUT + "')");
        waitForLayout(0, "Main layout");
    }

    /** Runs the script, presses the button of its dialog (after typing the text) and gives the result. */
    static String answer(String script, String title, String text, String button) throws Exception {
        FutureTask<String> result = new FutureTask<String>(() -> js(script));
        Thread t = new Thread(result);
        t.start();
        // Pressed once the script waits in the modal dialog and the dialog's shown event (which resets the
        // option pane's value) has been handled.
        waitFor(title, () -> t.getState() == Thread.State.WAITING && onEdt(() -> {
            JDialog d = shown(title);
            if (d == null || Toolkit.getDefaultToolkit().getSystemEventQueue()
                    .peekEvent(ComponentEvent.COMPONENT_SHOWN) != null) {
                return false;
            }
            if (text != null) {
                find(d.getContentPane(), JTextField.class).get(0).setText(text);
            }
            find(d.getContentPane(), AbstractButton.class).stream()
                    .filter(b -> button.equals(b.getText())).findFirst().get().doClick();
            return true;
        }));
        return result.get(20, TimeUnit.SECONDS);
    }

    static JDialog shown(String title) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
                return (JDialog) w;
            }
        }
        return null;
    }

    @Test
    public void windowDialogs() throws Exception {
        String w = "navigator.windows[0].";
        assertEquals("undefined", answer(w + "alert('Hello wall')", "Script message", null, "OK"));
        assertEquals("true", answer(w + "confirm('Go?')", "Script confirmation", null, "OK"));
        assertEquals("false", answer(w + "confirm('Go?')", "Script confirmation", null, "Cancel"));
        assertEquals("xyz", answer(w + "prompt('Name?', 'abc')", "Script input", "xyz", "OK"));
        assertEquals("null", answer(w + "prompt('Name?', 'abc')", "Script input", "xyz", "Cancel"));
        // Without a default the field starts empty.
        assertEquals("", answer(w + "prompt('Name?')", "Script input", null, "OK"));
    }
}
