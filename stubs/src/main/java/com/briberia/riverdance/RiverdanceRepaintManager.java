// Replacement for the riverdance repaint manager: queues Swing dirty regions and paints them only when asked
package com.briberia.riverdance;

import com.briberia.commons.util.MicroTimer;

import java.awt.Container;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Dirty regions of Swing components are only collected here; paintDirtyComponentRegions (called
 * on the event thread, e.g. by the RepaintHandler) paints them, within the painting time budget,
 * and tells the listeners that something was painted. Native exposes and revalidation still go
 * through the standard RepaintManager processing.
 */
public class RiverdanceRepaintManager extends RepaintManager {

    private final Map<JComponent, Rectangle> dirtyRegions = new LinkedHashMap<JComponent, Rectangle>();
    private final List<RiverdanceRepaintManagerListener> listeners =
        new CopyOnWriteArrayList<RiverdanceRepaintManagerListener>();

    /** Milliseconds one call of paintDirtyComponentRegions may spend before leaving the rest queued. */
    private volatile double paintingTimeBudget = 40D;

    public RiverdanceRepaintManager() {
    }

    public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
        if (c == null || w <= 0 || h <= 0 || c.getWidth() <= 0 || c.getHeight() <= 0 || !c.isShowing()) {
            return;
        }
        synchronized (this) {
            Rectangle r = dirtyRegions.get(c);
            if (r == null) {
                dirtyRegions.put(c, new Rectangle(x, y, w, h));
            } else {
                SwingUtilities.computeUnion(x, y, w, h, r);
            }
        }
    }

    public synchronized Rectangle getDirtyRegion(JComponent c) {
        Rectangle r = dirtyRegions.get(c);
        return r == null ? new Rectangle(0, 0, 0, 0) : new Rectangle(r);
    }

    public synchronized void markCompletelyClean(JComponent c) {
        dirtyRegions.remove(c);
    }

    public synchronized int getDirtyRegionsCount() {
        return dirtyRegions.size();
    }

    public double getPaintingTimeBudget() {
        return paintingTimeBudget;
    }

    public void setPaintingTimeBudget(double budget) {
        paintingTimeBudget = budget;
    }

    /**
     * Paints the queued regions (to be called on the event thread). The regions are merged per
     * root pane (the topmost Swing ancestor) and painted from there, so overlapping siblings keep
     * their order. Once the budget is spent the remaining roots stay queued for the next call.
     * Listeners are told true when something was painted.
     */
    public void paintDirtyComponentRegions() {
        double start = MicroTimer.queryTimer();
        Map<JComponent, Rectangle> roots = new LinkedHashMap<JComponent, Rectangle>();
        synchronized (this) {
            for (Map.Entry<JComponent, Rectangle> e : dirtyRegions.entrySet()) {
                JComponent root = e.getKey();
                for (Container p = root.getParent(); p instanceof JComponent; p = p.getParent()) {
                    root = (JComponent) p;
                }
                Rectangle r = SwingUtilities.convertRectangle(e.getKey(), e.getValue(), root);
                Rectangle union = roots.get(root);
                roots.put(root, union == null ? r : union.union(r));
            }
            dirtyRegions.clear();
        }
        int painted = 0;
        for (Map.Entry<JComponent, Rectangle> e : roots.entrySet()) {
            Rectangle r = e.getValue();
            if (painted > 0 && MicroTimer.queryTimer() - start > paintingTimeBudget) {
                addDirtyRegion(e.getKey(), r.x, r.y, r.width, r.height);
            } else if (e.getKey().isShowing()) {
                e.getKey().paintImmediately(r);
                painted++;
            }
        }
        if (painted > 0) {
            for (RiverdanceRepaintManagerListener l : listeners) {
                l.dirtyComponentsPainted(true);
            }
        }
    }

    public void addRiverdanceRepaintManagerListener(RiverdanceRepaintManagerListener listener) {
        listeners.add(listener);
    }

    public void removeRiverdanceRepaintManagerListener(RiverdanceRepaintManagerListener listener) {
        listeners.remove(listener);
    }

    /** Creates the region stack of a head window's pane; it follows the pane's resizes. */
    public ComponentRegionStack createComponentRegionStack(JComponent root) {
        return new ComponentRegionStack(root);
    }

    public void releaseComponentRegionStack(ComponentRegionStack stack) {
        stack.clean();
    }
}
