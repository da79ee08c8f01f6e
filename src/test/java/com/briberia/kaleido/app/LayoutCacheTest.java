/*
 * Checks the layout cache of head 0, with caching switched on for frame model "1" and room for two
 * layouts. Loading layouts fills the cache, and showing a cached layout again hands back the very
 * same view object. A third layout pushes out the least recently used one. The second test touches
 * data files so the folder watcher evicts the affected layout, while an evicted view stays on
 * screen until another layout replaces it. Both tests share the head started in start(), and each
 * one clears the cache first so entries do not carry over between tests.
 */
package com.briberia.kaleido.app;

import static com.briberia.kaleido.app.HeadTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Robot;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.briberia.kaleido.app.util.LayoutCacheManager;
import com.briberia.kaleido.app.view.KxZoneUI;

/** The layout cache of a frame model that enables it (size 2 here), fed by loads and data folder changes. */
public class LayoutCacheTest {

    /**
     * Full URL of the third layout. The first test writes its bean under the part after the last
     * '/' before loading it, so that a third distinct layout meets a cache already holding two.
     */
    static final String THIRD = "miranda.data.access:MultiHeadLayoutBean/22222222-0000-0000-0000-000000000003";

    private static HeadService service;
    private static LayoutCacheManager cache;

    @BeforeClass
    public static void start() throws Exception {
        // Read once when the cache manager class loads: this frame's model id is "1".
        System.setProperty("com.briberia.kaleido.app.util.LayoutCacheManager.enabledFrameModel", "1");
        // With a cache size of 2, loading a third distinct layout has to evict one of the two
        // cached layouts.
        System.setProperty("com.briberia.kaleido.app.util.LayoutCacheManager.cacheSize", "2");
        service = startHead(0);
        waitForLayout(0, "Main layout");
        // Fetched once and shared by both tests; each test clears it before use.
        cache = LayoutCacheManager.getInstance(0);
        assertNotNull(cache);
    }

    /**
     * Loads through the head service, waits until the friendly name is shown, and returns the view
     * read on the EDT, so callers can compare view identity.
     */
    private static Object load(String layout, String name) {
        service.loadHeadLayout(layout);
        waitForLayout(0, name);
        return onEdt(frame(0)::getView);
    }

    @Test
    public void shownLayoutIsRestoredFromTheCacheAndTheLeastRecentlyUsedIsEvicted() throws Exception {
        cache.clearCache();
        Object main = load(MAIN_LAYOUT, "Main layout");
        Object second = load(SECOND_LAYOUT, "Second layout");
        // The empty URL replaces the view with the message, so the next MAIN load cannot just be
        // the view still on screen and has to come from the cache.
        service.loadHeadLayout("");
        waitFor("message", () -> LayoutJobsTest.shows("No layout has been assigned to this room. Please load a layout."));

        // The same object as the first load: the cache returned the view instead of building a new
        // one.
        assertSame(main, load(MAIN_LAYOUT, "Main layout"));
        // The restored view is painted over the message: the top-left video, not the black message screen.
        Robot robot = new Robot();
        Rectangle b = onEdt(frame(0)::getBounds);
        // Samples one screen pixel a quarter of the way into the frame with alpha masked off. Any
        // non-black colour means the cached view was painted rather than the black message screen.
        waitFor("restored view on screen",
                () -> (robot.getPixelColor(b.x + b.width / 4, b.y + b.height / 4).getRGB() & 0xffffff) != 0);

        // Least-recently-used order is now SECOND, then MAIN, because MAIN was just reused.
        // Loading THIRD as the third entry therefore evicts SECOND, which the assertions below
        // check.
        LayoutJobsTest.writeLayout(THIRD.substring(THIRD.lastIndexOf('/') + 1), "Third layout");
        load(THIRD, "Third layout");
        assertTrue(cache.isLayoutLoaded(MAIN_LAYOUT) && cache.isLayoutLoaded(THIRD));
        assertFalse(cache.isLayoutLoaded(SECOND_LAYOUT));
        // A new view object for SECOND confirms that it was built again rather than taken from the
        // cache.
        assertNotSame(second, load(SECOND_LAYOUT, "Second layout"));
    }

    @Test
    public void updatedLayoutOrCompositeIsEvictedButStaysShownUntilReplaced() throws Exception {
        cache.clearCache();
        Object main = load(MAIN_LAYOUT, "Main layout");
        assertTrue(cache.isLayoutLoaded(MAIN_LAYOUT));
        File composite = new File(dataDir(), "WidgetBean/44444444-0000-0000-0000-000000000001.page.xml");
        // Moving the composite page file's modification time 5000 ms forward makes it look updated
        // to the data folder watcher, which evicts MAIN because MAIN uses that composite.
        composite.setLastModified(composite.lastModified() + 5000);
        waitFor("composite update evicts its layout", () -> !cache.isLayoutLoaded(MAIN_LAYOUT));
        // Called on the EDT only so the cache processes its evicted layouts. The next asserts show
        // that the view still on screen keeps its zones.
        onEdt(() -> cache.getCacheObj("drain the evicted layouts"));
        assertSame(main, onEdt(frame(0)::getView));
        assertFalse(onEdt(() -> find(frame(0).getView(), KxZoneUI.class).isEmpty()));

        load(SECOND_LAYOUT, "Second layout");
        // Once SECOND has replaced it, draining again strips the old MAIN view of its zone
        // components.
        onEdt(() -> cache.getCacheObj("drain the evicted layouts"));
        assertTrue(onEdt(() -> find((java.awt.Container) main, KxZoneUI.class).isEmpty()));

        File layout = new File(dataDir(), "MultiHeadLayoutBean/22222222-0000-0000-0000-000000000002.xml");
        // The same applies to the layout bean file itself: updating it evicts SECOND.
        layout.setLastModified(layout.lastModified() + 5000);
        waitFor("layout update evicts it", () -> !cache.isLayoutLoaded(SECOND_LAYOUT));
    }
}
