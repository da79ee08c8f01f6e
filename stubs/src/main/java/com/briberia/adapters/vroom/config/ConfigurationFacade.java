// Replacement for the frame network configuration interface: addresses read, edited and applied
package com.briberia.adapters.vroom.config;

import com.briberia.adapter.vroom.VroomException;

public interface ConfigurationFacade {

    /** (Re)loads the stored configuration, dropping unapplied changes. */
    void init();

    boolean isReady();

    /** Saves and applies the changes (the system restarts); VroomException code 2 when multi-viewers do not respond. */
    void applyChanges() throws VroomException;

    /** Applies even when some multi-viewers do not respond. */
    void forceApplyChanges() throws VroomException;

    int getOutputCardCount();

    String getOutputCardName(int id);

    String getFrameIpAddress();

    String getNetworkMask();

    String getNetworkGateway();

    boolean isUse100MbHalfDuplex();

    String getOutputCardIp(int id);

    void setFrameIpAddress(String ip);

    void setNetworkMask(String mask);

    void setNetworkGateway(String gateway);

    void setUse100MbHalfDuplex(boolean halfDuplex);

    void setOutputCardIp(int id, String ip);
}
