// Replacement for the wall option pane: JOptionPane dialogs with the head's font size and cursor
package com.briberia.commons.ui;

import com.briberia.common.cursor.CustomCursorFactory;
import com.briberia.icontrol.widget.util.UIUtils;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class KXOptionPane extends JOptionPane {

    private static final long serialVersionUID = 1L;

    public KXOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options,
            Object initialValue) {
        super(message, messageType, optionType, icon, options, initialValue);
        UIUtils.adjustFontSize(this);
    }

    /** Shows the pane in a modal dialog over parent and returns once it is closed. */
    private void showIn(Component parent, String title) {
        JDialog dialog = createDialog(parent, title);
        dialog.setCursor(CustomCursorFactory.getInstance().getCursor(UIUtils.decodeCursorSize()));
        dialog.setVisible(true);
        dialog.dispose();
    }

    public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
        new KXOptionPane(message, messageType, DEFAULT_OPTION, null, null, null).showIn(parent, title);
    }

    /** The option chosen (OK_OPTION = 0, ...), CLOSED_OPTION when the dialog is closed. */
    public static int showConfirmDialog(Component parent, Object message, String title, int optionType,
            int messageType) {
        KXOptionPane pane = new KXOptionPane(message, messageType, optionType, null, null, null);
        pane.showIn(parent, title);
        Object value = pane.getValue();
        return value instanceof Integer ? (Integer) value : CLOSED_OPTION;
    }

    /** The text (or value) entered, null on Cancel. */
    public static Object showInputDialog(Component parent, Object message, String title, int messageType,
            Icon icon, Object[] values, Object initialValue) {
        KXOptionPane pane = new KXOptionPane(message, messageType, OK_CANCEL_OPTION, icon, null, null);
        pane.setWantsInput(true);
        pane.setSelectionValues(values);
        pane.setInitialSelectionValue(initialValue);
        pane.selectInitialValue();
        pane.showIn(parent, title);
        Object value = pane.getInputValue();
        return value == UNINITIALIZED_VALUE ? null : value;
    }
}
