// Replacement for the widget dialog: content with a button row, plus message, question and timed dialogs
package com.briberia.icontrol.widget.util;

import com.briberia.common.cursor.CustomCursorFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class KXDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public static final Icon QUESTION_ICON = UIManager.getIcon("OptionPane.questionIcon");
    public static final Icon WARNING_ICON = UIManager.getIcon("OptionPane.warningIcon");
    public static final Icon ERROR_ICON = UIManager.getIcon("OptionPane.errorIcon");
    public static final Icon LOAD_ICON = UIManager.getIcon("OptionPane.informationIcon");

    /** Picks the decoration of a look-and-feel decorated dialog. */
    public enum Type {
        NORMAL(JRootPane.PLAIN_DIALOG), WARNING(JRootPane.WARNING_DIALOG), ERROR(JRootPane.ERROR_DIALOG);

        private final int style;

        Type(int style) {
            this.style = style;
        }
    }

    public enum Option {
        OK("OK"), CANCEL("Cancel"), YES("Yes"), NO("No"), HIDE("Hide");

        private final String text;

        Option(String text) {
            this.text = text;
        }

        public JButton createButton() {
            JButton button = new JButton(text);
            UIUtils.adjustFontSize(button);
            return button;
        }
    }

    /** Option chosen in a dialog of the static methods; null when closed otherwise. */
    private Option selected;
    private JLabel messageLabel;

    /**
     * Shown over owner (a head window: it is owned by the head's nearest Frame or Dialog). The
     * cursor is the one of the size encoded on the calling thread.
     */
    public KXDialog(Window owner, String title, boolean modal, Type type, JComponent content, JButton[] buttons) {
        super(frameOrDialog(owner), title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        getRootPane().setWindowDecorationStyle(type.style);
        JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton button : buttons) {
            buttonRow.add(button);
        }
        if (buttons.length > 0) {
            getRootPane().setDefaultButton(buttons[0]);
        }
        content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10),
                content.getBorder()));
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttonRow, BorderLayout.SOUTH);
        setCursor(CustomCursorFactory.getInstance().getCursor(UIUtils.decodeCursorSize()));
        pack();
        setLocationRelativeTo(owner);
    }

    private static Window frameOrDialog(Window w) {
        while (w != null && !(w instanceof Frame || w instanceof Dialog)) {
            w = w.getOwner();
        }
        return w;
    }

    /** Shows the dialog; a modal one blocks until it is closed. */
    public void showDialog() {
        // Packed again (centred on the same point): the content may have grown since (a list's prototype cell).
        java.awt.Rectangle r = getBounds();
        pack();
        setLocation(r.x + (r.width - getWidth()) / 2, r.y + (r.height - getHeight()) / 2);
        setVisible(true);
    }

    private static KXDialog create(Component parent, String message, String title, Type type, Icon icon,
            Option[] options, boolean modal) {
        JLabel label = new JLabel(message, icon, JLabel.LEFT);
        label.setIconTextGap(15);
        UIUtils.adjustFontSize(label);
        JButton[] buttons = new JButton[options.length];
        for (int i = 0; i < options.length; i++) {
            buttons[i] = options[i].createButton();
        }
        Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        KXDialog dialog = new KXDialog(owner, title, modal, type, label, buttons);
        dialog.messageLabel = label;
        dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        for (int i = 0; i < options.length; i++) {
            Option option = options[i];
            buttons[i].addActionListener(e -> {
                dialog.selected = option;
                dialog.dispose();
            });
        }
        return dialog;
    }

    public static void showMessageDialog(Component parent, String message, String title, Type type, Icon icon) {
        showModalDialog(parent, message, title, type, icon, new Option[] { Option.OK });
    }

    /** Blocks until an option is chosen; null when the dialog is closed without one. */
    public static Option showModalDialog(Component parent, String message, String title, Type type, Icon icon,
            Option[] options) {
        KXDialog dialog = create(parent, message, title, type, icon, options, true);
        dialog.showDialog();
        return dialog.selected;
    }

    /** Shows a non-modal dialog and returns it at once; the caller disposes it. */
    public static KXDialog showDialog(Component parent, String message, String title, Type type, Icon icon,
            Option[] options) {
        KXDialog dialog = create(parent, message, title, type, icon, options, false);
        dialog.showDialog();
        return dialog;
    }

    /**
     * Modal, counting down from seconds: "$time" in the message is the time left, "$s" a plural
     * ending. When the time is up it closes and returns null.
     */
    public static Option showTimedDialog(Component parent, String message, String title, Type type, Icon icon,
            int seconds, Option[] options) {
        KXDialog dialog = create(parent, countDown(message, seconds), title, type, icon, options, true);
        int[] left = { seconds };
        Timer timer = new Timer(1000, e -> {
            if (--left[0] <= 0) {
                dialog.dispose();
            } else {
                dialog.messageLabel.setText(countDown(message, left[0]));
            }
        });
        timer.start();
        dialog.showDialog();
        timer.stop();
        return dialog.selected;
    }

    private static String countDown(String message, int seconds) {
        return message.replace("$time", Integer.toString(seconds)).replace("$s", seconds == 1 ? "" : "s");
    }
}
