// Replacement for the commons mouse hysteresis listener: a click still counts when the mouse moved a little
package com.briberia.commons.swing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Forwards mouse events to the delegate. A release within the hysteresis (pixels) of its press is
 * forwarded as a click, even when the mouse moved and AWT sends no click of its own; the clicks AWT
 * sends are dropped so that none is forwarded twice.
 */
public class MouseHysteresisListener implements MouseListener {

    private static volatile int hysteresis = 5;

    private final MouseListener delegate;
    private int pressX;
    private int pressY;
    private boolean pressed;

    public MouseHysteresisListener(MouseListener delegate) {
        this.delegate = delegate;
    }

    public static int getHysteresis() {
        return hysteresis;
    }

    public static void setHysteresis(int value) {
        hysteresis = value;
    }

    public void mouseClicked(MouseEvent e) {
        // sent from mouseReleased instead
    }

    public void mousePressed(MouseEvent e) {
        pressed = true;
        pressX = e.getXOnScreen();
        pressY = e.getYOnScreen();
        delegate.mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        delegate.mouseReleased(e);
        if (pressed && Math.abs(e.getXOnScreen() - pressX) <= hysteresis
                && Math.abs(e.getYOnScreen() - pressY) <= hysteresis) {
            delegate.mouseClicked(new MouseEvent(e.getComponent(), MouseEvent.MOUSE_CLICKED, e.getWhen(),
                    e.getModifiersEx(), e.getX(), e.getY(), e.getXOnScreen(), e.getYOnScreen(),
                    Math.max(1, e.getClickCount()), e.isPopupTrigger(), e.getButton()));
        }
        pressed = false;
    }

    public void mouseEntered(MouseEvent e) {
        delegate.mouseEntered(e);
    }

    public void mouseExited(MouseEvent e) {
        delegate.mouseExited(e);
    }
}
