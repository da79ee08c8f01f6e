// Stand-in for the head device's purchasable-option callback
package com.briberia.monako.config;

public interface OptionListener {
    void updateOptionState(String optionId, boolean optionEnabled);
}
