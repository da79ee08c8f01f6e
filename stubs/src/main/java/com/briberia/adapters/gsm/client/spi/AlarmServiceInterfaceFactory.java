// Replacement for the alarm service locator: the alarm stand-in of this process
package com.briberia.adapters.gsm.client.spi;

import com.briberia.adapters.gsm.client.AlarmService;

public class AlarmServiceInterfaceFactory {

    private static final AlarmService SERVICE = new AlarmService();

    public static AlarmService getService() {
        return SERVICE;
    }
}
