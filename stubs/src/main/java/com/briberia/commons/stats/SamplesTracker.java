// Replacement for the commons samples tracker: rolling average and peak over the last N samples
package com.briberia.commons.stats;

public class SamplesTracker {

    private final double[] samples;
    private int next;
    private int size;
    private double sum;
    private double maxThreshold = Double.MAX_VALUE;
    private int aboveMaxCount;

    public SamplesTracker(int windowSize) {
        samples = new double[windowSize];
    }

    public synchronized void addSample(double value) {
        if (size == samples.length) {
            sum -= samples[next];
        } else {
            size++;
        }
        samples[next] = value;
        next = (next + 1) % samples.length;
        sum += value;
        if (value > maxThreshold) {
            aboveMaxCount++;
        }
    }

    /** Average of the samples in the window, 0 when there is none. */
    public synchronized double average() {
        return size == 0 ? 0D : sum / size;
    }

    /** Peak of the samples in the window, 0 when there is none. */
    public synchronized double max() {
        double max = 0D;
        for (int i = 0; i < size; i++) {
            max = i == 0 ? samples[i] : Math.max(max, samples[i]);
        }
        return max;
    }

    public synchronized double getMaxThreshold() {
        return maxThreshold;
    }

    /** Samples above this value are counted from now on. */
    public synchronized void setMaxThreshold(double maxThreshold) {
        this.maxThreshold = maxThreshold;
    }

    /** Number of samples added above the threshold so far. */
    public synchronized int getAboveMaxCount() {
        return aboveMaxCount;
    }
}
