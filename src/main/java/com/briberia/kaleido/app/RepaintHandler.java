/*
 * Decides when the riverdance manager paints its dirty regions: a data service notification bound
 * through bind, or a Swing Timer firing after a quiet period, queues run on the event thread when
 * dirty regions exist. Each notification restarts the timer, so the timer only forces a check when
 * notifications stop for longer than its delay. run records the gap between checks and the time
 * spent painting into two sample trackers exposed through the MBean getters. The queued counter
 * limits how many run calls can wait on the event queue, and listeners are told when a
 * notification found nothing to paint.
 */
package com.briberia.kaleido.app;

import com.briberia.commons.stats.SamplesTracker;
import com.briberia.commons.swing.MouseHysteresisListener;
import com.briberia.commons.util.MicroTimer;
import com.briberia.commons.util.URINode;
import com.briberia.commons.util.URITreeNode;
import com.briberia.monako.data.Data;
import com.briberia.monako.data.DataClassEnum;
import com.briberia.monako.data.DataListener;
import com.briberia.monako.dsi.spi.DSIManager;
import com.briberia.riverdance.RiverdanceRepaintManager;
import com.briberia.riverdance.RiverdanceRepaintManagerListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.awt.AppContext;

/**
 * Triggers the painting of the riverdance dirty regions when a notification is received, or when
 * none has been received before the timeout, and tracks the painting statistics.
 */
public class RepaintHandler implements Runnable, RepaintHandlerMBean, DataListener, ActionListener {

    private static Log log = LogFactory.getLog(RepaintHandler.class);

    public static final String MAX_ELAPSE_PROP_ID = "com.briberia.kaleido.repaint.timeout";
    public static final String DEFAULT_BIND_NAME = "miranda.monako.daq://local/DAQStatus";

    /**
     * The riverdance repaint manager
     */
    private RiverdanceRepaintManager repaintManager;

    /**
     * To track the time elapse between two repaint and the corresponding painting time
     */
    private SamplesTracker elapseTime = new SamplesTracker(200);
    /**
     * Both trackers keep 200 samples; the constructors set thresholds of 1000 for the gap and 10
     * for painting, in MicroTimer units.
     */
    private SamplesTracker paintingTime = new SamplesTracker(200);

    /**
     * The binding name used by monako to notify when to check for a repaint
     */
    private String bindingName;

    /**
     * Start time of the last repaint check
     */
    private double lastElapseTime = 0D;

    /**
     * Initial timer delay in milliseconds; setTimeoutDelay changes it at runtime.
     */
    private static int DEFAULT_TIMEOUT = 100;

    private Timer timeoutTimer;

    /**
     * Counts run() calls handed to invokeLater. It grows only while it is at most 1, so it stays
     * at 2 or less. Atomic, since notifications arrive on the data service thread while the event
     * thread runs and decrements it.
     */
    private final AtomicInteger queuedRepaintEventCount = new AtomicInteger();

    /**
     * Created on first add and reset to null once emptied, so handle can skip locking when no
     * listener is registered.
     */
    private List<RiverdanceRepaintManagerListener> listeners;

    /**
     * Each constructor starts the timer at once, so actionPerformed can fire on the event thread
     * before a repaint manager or binding exists.
     */
    public RepaintHandler() {
        elapseTime.setMaxThreshold(1000D);
        paintingTime.setMaxThreshold(10D);

        timeoutTimer = new Timer(DEFAULT_TIMEOUT, this);
        timeoutTimer.start();
    }

    public RepaintHandler(RiverdanceRepaintManager aRepaintManager) {
        elapseTime.setMaxThreshold(1000D);
        paintingTime.setMaxThreshold(10D);

        timeoutTimer = new Timer(DEFAULT_TIMEOUT, this);
        timeoutTimer.start();

        repaintManager = aRepaintManager;
    }

    public RepaintHandler(RiverdanceRepaintManager aRepaintManager, String aName) {
        elapseTime.setMaxThreshold(1000D);
        paintingTime.setMaxThreshold(10D);

        timeoutTimer = new Timer(DEFAULT_TIMEOUT, this);
        timeoutTimer.start();

        repaintManager = aRepaintManager;
        bind(aName);
    }

    public void bind(String aName) {
        // A blank or null name leaves the previous binding and bindingName unchanged.
        if (StringUtils.isNotBlank(aName)) {
            this.bindingName = aName;

            URINode uri = null;
            try {
                uri = URITreeNode.create(aName);
                // Listens for STATUS data at the URI; a parse or bind failure is only logged,
                // leaving the handler driven by the timer alone.
                DSIManager.getDSIFactory().getDataService().bindListener(uri, this, DataClassEnum.STATUS);
            } catch (Exception e) {
                log.error("Unable to bind the repaint manager to the tick notification service " + uri, e);
            }
        }
    }

    public String getBindingName() {
        return bindingName;
    }

    public double getPaintingTimeBudget() {
        return repaintManager.getPaintingTimeBudget();
    }

    public void setPaintingTimeBudget(double budget) {
        repaintManager.setPaintingTimeBudget(budget);
    }

    public double getAveragePaintingTime() {
        return paintingTime.average();
    }

    public double getPeakPaintingTime() {
        return paintingTime.max();
    }

    public double getMaxThresholdPaintingTime() {
        return paintingTime.getMaxThreshold();
    }

    public int getAboveMaxCountPaintingTime() {
        return paintingTime.getAboveMaxCount();
    }

    public void setMaxThresholdPaintingTime(double aMaxThreshold) {
        paintingTime.setMaxThreshold(aMaxThreshold);
    }

    public double getAverageElapseTime() {
        return elapseTime.average();
    }

    public double getMaxThresholdElapseTime() {
        return elapseTime.getMaxThreshold();
    }

    public void setMaxThresholdElapseTime(double aMaxThreshold) {
        elapseTime.setMaxThreshold(aMaxThreshold);
    }

    public int getAboveMaxCountElapseTime() {
        return elapseTime.getAboveMaxCount();
    }

    public int getTimeoutDelay() {
        return timeoutTimer.getDelay();
    }

    public void setTimeoutDelay(int aTimeoutDelay) {
        timeoutTimer.setDelay(aTimeoutDelay);
    }

    public long getComponentRegionCount(int headNumber) {
        HeadFrame frame = KaleidoWallApp.getInstance().getFrame(headNumber);
        // These per-head methods expect a frame registered for headNumber; getFrame returns null
        // otherwise.
        return frame.currentComponentRegionStack.getRegionCount();
    }

    public double getInitializationTime(int headNumber) {
        HeadFrame frame = KaleidoWallApp.getInstance().getFrame(headNumber);
        return frame.currentComponentRegionStack.getInitializationTime();
    }

    public void dumpRegionStack(int headNumber) {
        HeadFrame frame = KaleidoWallApp.getInstance().getFrame(headNumber);
        frame.currentComponentRegionStack.dumpRegionStack();
    }

    public String getRegionStack(int headNumber) {
        HeadFrame frame = KaleidoWallApp.getInstance().getFrame(headNumber);
        return frame.currentComponentRegionStack.getRegionStack();
    }

    public void addRiverdanceRepaintManagerListener(RiverdanceRepaintManagerListener listener) {
        synchronized (this) {
            if (listeners == null) {
                listeners = new ArrayList<RiverdanceRepaintManagerListener>();
            }

            // Each listener is added both here and to the repaint manager, so one removal must
            // undo both.
            listeners.add(listener);
            repaintManager.addRiverdanceRepaintManagerListener(listener);
        }
    }

    public void removeRiverdanceRepaintManagerListener(RiverdanceRepaintManagerListener listener) {
        synchronized (this) {
            if (listeners != null) {
                listeners.remove(listener);
                repaintManager.removeRiverdanceRepaintManagerListener(listener);
                if (listeners.isEmpty()) {
                    listeners = null;
                }
            }
        }
    }
    
    public void run() {
        if (log.isDebugEnabled()) {
            log.debug("run - RepaintHandler called to check for a repaint...");
        }

        double startTime = MicroTimer.queryTimer();
        double calcTime = 0.0D;

        // The first run has no previous time, so it records a gap of 0; afterwards, checks at
        // times 500 and 520 record a gap of 20.
        if (lastElapseTime != 0.0D) {
            calcTime = startTime - lastElapseTime;
        } else {
            calcTime = 0.0D;
        }

        lastElapseTime = startTime;
        elapseTime.addSample(calcTime);

        // Repaint only the dirty components in current component tree
        if (repaintManager.getDirtyRegionsCount() > 0) {
            if (log.isDebugEnabled()) {
                log.debug("run - We have some dirty regions to repaint...");
            }

            repaintManager.paintDirtyComponentRegions();

            double endTime = MicroTimer.queryTimer();
            paintingTime.addSample(endTime - startTime);
        }

        // Decremented after painting, so one more run may be queued while this one executes; with
        // the count at 2, notifications queue nothing until it drops.
        queuedRepaintEventCount.decrementAndGet();
    }

    public void handle(Data data, Object value) {
        if (log.isDebugEnabled()) {
            log.debug("handle - We have received a notification. So we will do a repaint check.");
        }

        // Pushes the timeout back with every notification, so the timer acts only as a fallback
        // when notifications stop.
        timeoutTimer.restart();

        if (repaintManager.getDirtyRegionsCount() > 0) {
            // getAndUpdate returns the old count: from 0 or 1 it increments and queues run, from 2
            // it stays at 2 and nothing is queued.
            if (queuedRepaintEventCount.getAndUpdate(count -> count <= 1 ? count + 1 : count) <= 1) {
                SwingUtilities.invokeLater(this);
            }
        } else if (listeners != null) {
            // The null check is repeated under the lock because
            // removeRiverdanceRepaintManagerListener may clear the list after the unlocked check.
            synchronized (this) {
                if (listeners != null) {
                    for (RiverdanceRepaintManagerListener listener : listeners) {
                        // False is sent when a notification found no dirty regions, so nothing was
                        // painted for it.
                        listener.dirtyComponentsPainted(false);
                    }
                }
            }
        }
    }

    public void handleDataLoss(Data data) {
    }

    /**
     * Called by the Swing Timer on the event thread after the delay passes with no notification.
     */
    public void actionPerformed(ActionEvent aE) {
        if (log.isDebugEnabled()) {
            log.debug("actionPerformed - No notification has been received since "
                    + timeoutTimer.getDelay() + "ms. We will force a repaint check.");
        }

        // A handler built without a repaint manager has nothing to check.
        if (repaintManager != null && repaintManager.getDirtyRegionsCount() > 0) {
            if (queuedRepaintEventCount.getAndUpdate(count -> count <= 1 ? count + 1 : count) <= 1) {
                SwingUtilities.invokeLater(this);
            }
        }

    }

    public int getQueuedRepaintEventCount() {
        // Ranges from 0 to 2 under the update rule used in handle and actionPerformed.
        return queuedRepaintEventCount.get();
    }
    
    public int getMouseListenerHysteresis() {
    	return MouseHysteresisListener.getHysteresis();
    }
    
    public void setMouseListenerHysteresis(int value) {
    	MouseHysteresisListener.setHysteresis(value);
    }
    
    public void dumpComponentTree(int headNumber) {
        HeadFrame frame = KaleidoWallApp.getInstance().getFrame(headNumber);
        frame.currentComponentRegionStack.dumpComponentTree();
    }

	public Map<String, String> getCurrentTheme() {
		Set<AppContext> appContexts = AppContext.getAppContexts();
		Map<String, String> map = new HashMap<String, String>();
		for (AppContext appContext : appContexts) {
			MetalTheme theme = (MetalTheme) appContext.get("currentMetalTheme");
			// Keyed by each context's toString; a context with no theme stored maps to an empty
			// string.
			map.put(appContext.toString(), theme == null ? "" : theme.toString());
		}
		
		// Added last, so this entry holds the theme MetalLookAndFeel reports as current.
		map.put("MetalLookAndFeel", MetalLookAndFeel.getCurrentTheme().toString());
		
		return map;
	}
    
}
