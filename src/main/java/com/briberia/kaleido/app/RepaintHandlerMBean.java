/*
 * Management interface for the repaint handler: tuning the painting budget, the timeout and the
 * statistics thresholds, reading the painting and elapse statistics and the queued run count, and
 * inspecting per-head region stacks, component trees and themes.
 */
package com.briberia.kaleido.app;

import java.util.Map;

import org.apache.commons.lang.ClassUtils;

public interface RepaintHandlerMBean {

    /**
     * E.g. "com.briberia.kaleido.app:name=RepaintHandler".
     */
    public static final String MBEAN_NAME = ClassUtils.getPackageName(RepaintHandlerMBean.class)
            + ":name=RepaintHandler";

    /**
     * Evaluates to "com.briberia.kaleido.app:name=htmladapter,port=9092", built from the package
     * name.
     */
    public static final String ADAPTER_NAME = ClassUtils.getPackageName(RepaintHandlerMBean.class)
            + ":name=htmladapter,port=9092";

    /**
     * Bind with the given aName place name or URI
     * 
     * @param aName Place name or URI
     */
    public void bind(String aName);

    public String getBindingName();

    public void setPaintingTimeBudget(double budget);

    public double getPaintingTimeBudget();

    public double getAveragePaintingTime();

    public double getPeakPaintingTime();

    public double getMaxThresholdPaintingTime();

    public void setMaxThresholdPaintingTime(double aMaxThreshold);

    public int getAboveMaxCountPaintingTime();

    public double getAverageElapseTime();

    public double getMaxThresholdElapseTime();

    public int getAboveMaxCountElapseTime();

    public void setMaxThresholdElapseTime(double aMaxThreshold);

    /**
     * Delay in milliseconds with no notification before a repaint check is forced.
     */
    public void setTimeoutDelay(int aTimeoutDelay);

    public int getTimeoutDelay();
    
    public double getInitializationTime(int headNumber);

    /**
     * Each headNumber method reads the frame registered for that head in the application.
     */
    public void dumpRegionStack(int headNumber);
    
    public void dumpComponentTree(int headNumber);

    public String getRegionStack(int headNumber);

    public long getComponentRegionCount(int headNumber);

    /**
     * Number of repaint runs waiting on the event queue, from 0 to 2.
     */
    public int getQueuedRepaintEventCount();
    
    public int getMouseListenerHysteresis();
    
    public void setMouseListenerHysteresis(int value);
    
    public Map<String, String> getCurrentTheme();
}
