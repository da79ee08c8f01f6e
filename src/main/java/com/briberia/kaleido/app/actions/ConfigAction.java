package com.briberia.kaleido.app.actions;

import com.briberia.kaleido.app.HeadFrame;
import com.briberia.kaleido.app.config.ui.ConfigurationDialog;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;

/**
 * Opens the system configuration dialog of the frame. One dialog is kept per frame, so an edit in
 * progress survives the popup menu that built this action.
 */
public class ConfigAction extends AbstractAction {

    private static final Map<HeadFrame, ConfigurationDialog> dialogs =
        new HashMap<HeadFrame, ConfigurationDialog>();

    private HeadFrame frame = null;

    public ConfigAction(HeadFrame frame) {
        super("System configuration...");

        this.frame = frame;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        ConfigurationDialog dialog;
        synchronized (dialogs) {
            dialog = dialogs.get(frame);
            if (dialog == null) {
                dialog = new ConfigurationDialog(frame);
                dialogs.put(frame, dialog);
            }
        }
        dialog.show();
    }
}
