// Replacement for the high resolution timer: milliseconds as a double
package com.briberia.commons.util;

public class MicroTimer {

    public static double queryTimer() {
        return System.nanoTime() / 1000000D;
    }
}
