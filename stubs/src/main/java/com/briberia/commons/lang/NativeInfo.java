// Replacement for the native machine facts: frame name, address and model from system properties
package com.briberia.commons.lang;

public class NativeInfo {

    private static final String PREFIX = "com.briberia.commons.lang.NativeInfo.";

    public static String getFrameName() {
        return System.getProperty(PREFIX + "frameName", "frame1");
    }

    public static String getFrameIPAddress() {
        return System.getProperty(PREFIX + "frameIPAddress", "127.0.0.1");
    }

    public static String getFrameModelId() {
        return System.getProperty(PREFIX + "frameModelId", "1");
    }

    public static boolean isOffline() {
        return Boolean.getBoolean(PREFIX + "offline");
    }

    public static boolean isDevelopmentSystem() {
        return Boolean.getBoolean(PREFIX + "developmentSystem");
    }

    public static boolean isAXO() {
        return Boolean.getBoolean(PREFIX + "axo");
    }
}
