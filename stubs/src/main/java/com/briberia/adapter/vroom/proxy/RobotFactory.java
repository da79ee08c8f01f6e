// Replacement for the head robot factory: java.awt.Robot on the head's screen device
package com.briberia.adapter.vroom.proxy;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RobotFactory {

    private static final Log log = LogFactory.getLog(RobotFactory.class);

    /** A robot for the head, or null when none can be made. */
    public static RobotI getRobot(HeadInfo headInfo) {
        try {
            return new AwtRobot(new Robot(headInfo.getGraphicsDevice()));
        } catch (Exception e) {
            log.error("Cannot create a robot for " + headInfo, e);
            return null;
        }
    }

    private static class AwtRobot implements RobotI {

        private static final int[][] MODIFIERS = { { InputEvent.SHIFT_MASK, KeyEvent.VK_SHIFT },
                { InputEvent.CTRL_MASK, KeyEvent.VK_CONTROL }, { InputEvent.META_MASK, KeyEvent.VK_META },
                { InputEvent.ALT_MASK, KeyEvent.VK_ALT } };

        private final Robot robot;

        AwtRobot(Robot robot) {
            this.robot = robot;
        }

        public void setAutoDelay(int ms) {
            robot.setAutoDelay(ms);
        }

        public void setAutoWaitForIdle(boolean waitForIdle) {
            robot.setAutoWaitForIdle(waitForIdle);
        }

        public synchronized void keyboardEvent(int keyCode, byte modifiers) {
            try {
                type(keyCode, modifiers);
            } catch (IllegalArgumentException e) {
                log.warn("Cannot press key " + keyCode + ": " + e.getMessage());
            }
        }

        public synchronized boolean keyboardEvent(char typedChar) {
            // Symbols depend on the keyboard map (the robot typed '2' for '@'): the caller posts those.
            int code = KeyEvent.getExtendedKeyCodeForChar(typedChar);
            if (code == KeyEvent.VK_UNDEFINED || typedChar > 127 || !(Character.isLetterOrDigit(typedChar) || typedChar == ' ')) {
                return false;
            }
            try {
                type(code, Character.isUpperCase(typedChar) ? InputEvent.SHIFT_MASK : 0);
                return true;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        private void type(int keyCode, int modifiers) {
            int pressed = 0;
            try {
                for (; pressed < MODIFIERS.length; pressed++) {
                    if ((modifiers & MODIFIERS[pressed][0]) != 0) {
                        robot.keyPress(MODIFIERS[pressed][1]);
                    }
                }
                robot.keyPress(keyCode);
                robot.keyRelease(keyCode);
            } finally {
                while (--pressed >= 0) {
                    if ((modifiers & MODIFIERS[pressed][0]) != 0) {
                        robot.keyRelease(MODIFIERS[pressed][1]);
                    }
                }
            }
        }

        public void mouseMove(int x, int y) {
            robot.mouseMove(x, y);
        }

        public void mousePress(int eventMask) {
            robot.mousePress(eventMask);
        }

        public void mouseRelease(int eventMask) {
            robot.mouseRelease(eventMask);
        }
    }
}
