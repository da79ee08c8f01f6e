// Replacement for the per-bean change listener of the data layer
package com.briberia.monako.data.bean;

public interface BeanListener {
    void update(Bean bean);
}
