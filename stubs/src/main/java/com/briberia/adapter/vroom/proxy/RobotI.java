// Replacement for the head robot interface: mouse and keyboard injection on one head
package com.briberia.adapter.vroom.proxy;

public interface RobotI {

    void setAutoDelay(int ms);

    void setAutoWaitForIdle(boolean waitForIdle);

    /** Presses and releases the key with the modifiers (InputEvent SHIFT/CTRL/META/ALT masks). */
    void keyboardEvent(int keyCode, byte modifiers);

    /** Types the character; false when it maps to no key the robot can press. */
    boolean keyboardEvent(char typedChar);

    void mouseMove(int x, int y);

    void mousePress(int eventMask);

    void mouseRelease(int eventMask);
}
