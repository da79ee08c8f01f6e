/*
 * Helpers that start heads as the launcher does, on a copied sample data folder, and then observe
 * them. dataDir must run before any head starts, because it sets the system properties for the
 * data folder and the port base; startHead calls it first for that reason. Checks poll with
 * waitFor, read Swing state through onEdt, search component trees with find and collect log
 * messages with a root appender.
 */
package com.briberia.kaleido.app;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import com.briberia.executive.Executive;

/** Starts heads as the launcher does, on a private copy of the sample data (one JVM per test class). */
public final class HeadTestSupport {

    public static final String ROOM = "11111111-0000-0000-0000-000000000001";
    public static final String MAIN_LAYOUT = "miranda.data.access:MultiHeadLayoutBean/22222222-0000-0000-0000-000000000001";
    public static final String SECOND_LAYOUT = "miranda.data.access:MultiHeadLayoutBean/22222222-0000-0000-0000-000000000002";

    /**
     * Created once per JVM and reused by every test class run in it.
     */
    private static File dataDir;

    private HeadTestSupport() {
    }

    /** Copies stubs/data to a temp folder and points the data replacement at it. */
    public static synchronized File dataDir() throws IOException {
        if (dataDir == null) {
            Path target = Files.createTempDirectory("wall-data");
            Path source = new File("stubs/data").toPath();
            try (Stream<Path> files = Files.walk(source)) {
                // Files.walk lists a folder before its contents, so each directory exists before
                // its files are copied into it.
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path to = target.resolve(source.relativize(p).toString());
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            System.setProperty("com.briberia.monako.dao.dir", target.toString());
            // Events ports of their own, so test runs beside a running head do not collide.
            System.setProperty("com.briberia.adapter.vroom.headPortBase", String.valueOf(20000 + (int) (ProcessHandle.current().pid() % 20000)));
            dataDir = target.toFile();
        }
        return dataDir;
    }

    /** Starts the head through the launcher, as the README's start does. */
    public static HeadService startHead(int head) throws Exception {
        dataDir();
        // Executive.start returns the started head services; an empty list means the start failed.
        List<HeadService> heads = Executive.start(new String[] { "head=" + head });
        if (heads.isEmpty()) {
            fail("head " + head + " did not start");
        }
        return heads.get(0);
    }

    public static HeadFrame frame(int head) {
        return KaleidoWallApp.getInstance().getFrame(head);
    }

    /** Waits for the head to show the named layout. */
    public static void waitForLayout(int head, String friendlyName) {
        waitFor("layout " + friendlyName + " on head " + head,
                () -> friendlyName.equals(onEdt(() -> frame(head).getCurrentLayoutFriendlyName())));
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 50 ms for up to 20 s; the condition is checked before the timeout, so one
        // that turns true late still passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked exception, which ends the test.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Collects the rendered log messages from now on. */
    public static List<String> captureLog() {
        // A copy-on-write list, because appenders may add from logging threads while the test
        // reads it.
        List<String> messages = new java.util.concurrent.CopyOnWriteArrayList<String>();
        // The appender is never removed, so messages keep collecting for the rest of the JVM.
        Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                messages.add(event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        return messages;
    }

    /**
     * Runs the call on the event dispatch thread and waits for it; an exception thrown by the
     * call, or one from invokeAndWait itself, is rethrown wrapped in IllegalStateException.
     */
    public static <T> T onEdt(Callable<T> call) {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(call.call());
                } catch (Exception e) {
                    error.set(e);
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (error.get() != null) {
            throw new IllegalStateException(error.get());
        }
        return result.get();
    }

    /** All components of a type below a container. */
    public static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Depth first: a match's own children are searched as well, and results keep tree order.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
