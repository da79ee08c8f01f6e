// Replacement for the error dialog: logs the error and shows it in a message box on the event thread
package com.briberia.icontrol.common.gui;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorDialog {
    private static final Log log = LogFactory.getLog(ErrorDialog.class);

    public static void showErrorDialog(final Component parent, final String title, String message, Throwable ex) {
        log.error(title + ": " + message, ex);
        final String text = ex == null ? message : message + "\n" + ex;
        Runnable show = () -> JOptionPane.showMessageDialog(parent, text, title, JOptionPane.ERROR_MESSAGE);
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }
}
