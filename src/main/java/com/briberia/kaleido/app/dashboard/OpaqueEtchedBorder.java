package com.briberia.kaleido.app.dashboard;

import com.briberia.commons.ui.TransparencyHelper;

import java.awt.Color;
import java.awt.Component;

import javax.swing.border.EtchedBorder;

/**
 * Etched border whose highlight and shadow, derived from the component's background, are painted
 * opaque on the transparency keyed display.
 */
public class OpaqueEtchedBorder extends EtchedBorder {

    private static final long serialVersionUID = 1L;

    public OpaqueEtchedBorder() {
        super(LOWERED);
    }

    @Override
    public Color getHighlightColor(Component c) {
        return TransparencyHelper.computeTransparency(c.getBackground().brighter(), 0);
    }

    @Override
    public Color getShadowColor(Component c) {
        return TransparencyHelper.computeTransparency(c.getBackground().darker(), 0);
    }
}
