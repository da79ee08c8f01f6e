// Replacement for the mouse cursor sizes
package com.briberia.monako.data.types;

public enum CursorSize {
    SMALL, LARGE
}
