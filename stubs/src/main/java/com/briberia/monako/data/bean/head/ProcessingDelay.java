// Replacement for the head processing delay setting (its ordinal goes to the head device)
package com.briberia.monako.data.bean.head;

public enum ProcessingDelay {
    LOW_LATENCY, NORMAL
}
