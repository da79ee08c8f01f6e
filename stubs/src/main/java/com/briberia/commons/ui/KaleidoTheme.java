// Replacement for the Kaleido look and feel theme: a named Metal theme
package com.briberia.commons.ui;

import javax.swing.plaf.metal.DefaultMetalTheme;

public class KaleidoTheme extends DefaultMetalTheme {

    public String getName() {
        return "Kaleido";
    }

    public String toString() {
        return getName();
    }
}
