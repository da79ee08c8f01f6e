// Replacement for the riverdance region stack: the z-ordered regions of the components of one head window
package com.briberia.riverdance;

import com.briberia.commons.util.MicroTimer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The visible components under a root pane with their bounds in root coordinates, topmost first.
 * It is rebuilt by resync and, while the AWT listeners are on, whenever the root is resized.
 */
public class ComponentRegionStack {

    private static final Log log = LogFactory.getLog(ComponentRegionStack.class);

    private final JComponent root;
    private final List<Component> components = new ArrayList<Component>();
    private final List<Rectangle> regions = new ArrayList<Rectangle>();
    private double initializationTime;

    private final ComponentAdapter resizeListener = new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
            resync();
        }
    };

    public ComponentRegionStack(JComponent root) {
        this.root = root;
        resync();
        addAWTListeners();
    }

    /** Rebuilds the regions from the current component tree; the time taken is kept. */
    public synchronized void resync() {
        double start = MicroTimer.queryTimer();
        components.clear();
        regions.clear();
        collect(root);
        initializationTime = MicroTimer.queryTimer() - start;
    }

    // Children come before their parent, and lower indexes (painted last) first: topmost first.
    private void collect(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                if (c instanceof Container) {
                    collect((Container) c);
                }
                components.add(c);
                regions.add(SwingUtilities.convertRectangle(parent, c.getBounds(), root));
            }
        }
    }

    public void addAWTListeners() {
        root.removeComponentListener(resizeListener);
        root.addComponentListener(resizeListener);
    }

    public void removeAWTListeners() {
        root.removeComponentListener(resizeListener);
    }

    public synchronized void clean() {
        removeAWTListeners();
        components.clear();
        regions.clear();
    }

    public synchronized long getRegionCount() {
        return regions.size();
    }

    /** Milliseconds the last build of the regions took. */
    public synchronized double getInitializationTime() {
        return initializationTime;
    }

    public synchronized String getRegionStack() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < regions.size(); i++) {
            b.append(i).append(": ").append(describe(components.get(i), regions.get(i))).append('\n');
        }
        return b.toString();
    }

    public void dumpRegionStack() {
        log.info("Region stack (" + getRegionCount() + " regions):\n" + getRegionStack());
    }

    public void dumpComponentTree() {
        StringBuilder b = new StringBuilder();
        tree(root, "", b);
        log.info("Component tree:\n" + b);
    }

    private static void tree(Component c, String indent, StringBuilder b) {
        b.append(indent).append(describe(c, c.getBounds())).append(c.isVisible() ? "\n" : " hidden\n");
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                tree(child, indent + "  ", b);
            }
        }
    }

    private static String describe(Component c, Rectangle r) {
        return c.getClass().getName() + (c.getName() == null ? "" : " '" + c.getName() + "'") + " [" + r.x + ","
                + r.y + " " + r.width + "x" + r.height + "]";
    }
}
