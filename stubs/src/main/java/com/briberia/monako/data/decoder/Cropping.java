// Replacement for the video cropping modes
package com.briberia.monako.data.decoder;

public enum Cropping {
    UNDERSCAN, OVERSCAN
}
