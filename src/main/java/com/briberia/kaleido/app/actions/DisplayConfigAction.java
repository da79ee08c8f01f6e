/*
 * Shows a modal dialog with the stored resolutions in a combo box and an automatic-detection check
 * box, then writes back only what the user changed. actionPerformed starts a new thread that
 * carries the caller's cursor size and runs execute. execute reads the current settings through
 * ResolutionHelper, builds the dialog and waits for it to close. A changed resolution is set and
 * tested, then tested again once the first test is answered. Any failure is logged and shown in an
 * error dialog.
 */
package com.briberia.kaleido.app.actions;

import com.briberia.icontrol.common.gui.ErrorDialog;
import com.briberia.icontrol.widget.util.KXDialog;
import com.briberia.icontrol.widget.util.UIUtils;
import com.briberia.kaleido.app.HeadFrame;
import com.briberia.kaleido.app.config.ResolutionHelper;
import com.briberia.monako.data.bean.head.ResolutionSettingsBean;
import com.briberia.monako.data.types.CursorSize;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lets the user pick the resolution of this head among the stored ones, and its automatic
 * resolution detection. A new resolution must then be confirmed (ResolutionHelper.testResolution).
 * Needs a site: HeadFrame disables the action without one.
 */
public class DisplayConfigAction extends AbstractAction {

    private static final Log log = LogFactory.getLog(DisplayConfigAction.class);

    private HeadFrame frame = null;

    public DisplayConfigAction(HeadFrame frame) {
        super("Display configuration...");

        this.frame = frame;
    }

    /**
     * The dialog is modal, so it runs on a worker thread like the load layout dialog.
     */
    public void actionPerformed(ActionEvent e) {
        // The cursor size is read on the calling thread and applied again in the new thread before
        // execute runs.
        final CursorSize size = UIUtils.decodeCursorSize();
        new Thread("DisplayConfigAction") {
            public void run() {
                UIUtils.encodeCursorSize(size);
                try {
                    execute();
                } catch (Exception ex) {
                    // Every exception from execute ends here, including an interrupted sleep in
                    // the polling loop. It is logged and reported over the frame with its message.
                    log.error("execute - Could not configure the display", ex);
                    ErrorDialog.showErrorDialog(frame,
                            "KaleidoWall",
                            "Could not configure the display: " + ex.getMessage(), ex);
                }
            }
        }.start();
    }

    private void execute() throws Exception {
        List<ResolutionSettingsBean> resolutions = ResolutionHelper.getAllResolutions();
        // current may be null. Any selected resolution then counts as new.
        final ResolutionSettingsBean current = ResolutionHelper.getResolutionSettings(frame);
        final boolean automatic = ResolutionHelper.isAutomaticResolutionDetection(frame);

        final JComboBox<ResolutionSettingsBean> resolutionBox = new JComboBox<ResolutionSettingsBean>(
                resolutions.toArray(new ResolutionSettingsBean[resolutions.size()]));
        // Shows each bean as width and height, for example "1920 x 1080". An empty selection is
        // rendered with no text.
        resolutionBox.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList<?> list, Object value,
                    int index, boolean isSelected, boolean cellHasFocus) {
                ResolutionSettingsBean resolution = (ResolutionSettingsBean) value;
                return super.getListCellRendererComponent(list,
                        (resolution == null) ? null : resolution.getWidth() + " x " + resolution.getHeight(),
                        index, isSelected, cellHasFocus);
            }
        });
        // Entries are matched by UUID, not by instance. If none matches, the combo keeps its
        // default first item, so pressing OK would apply that item as a new resolution.
        for (ResolutionSettingsBean resolution : resolutions) {
            if (current != null && StringUtils.equals(resolution.getUUID(), current.getUUID())) {
                resolutionBox.setSelectedItem(resolution);
            }
        }
        JCheckBox automaticBox = new JCheckBox("Automatic resolution detection", automatic);

        JPanel panel = new JPanel(new GridLayout(0, 1, 5, 5));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel("Resolution of this display:"));
        panel.add(resolutionBox);
        panel.add(automaticBox);

        JButton okButton = KXDialog.Option.OK.createButton();
        JButton cancelButton = KXDialog.Option.CANCEL.createButton();
        final KXDialog dialog = new KXDialog(frame, "Display Configuration", true,
                KXDialog.Type.NORMAL, panel, new JButton[] { okButton, cancelButton });
        // A one-element array lets the anonymous listener set the flag. It is read only after
        // showDialog returns.
        final boolean[] accepted = { false };
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                accepted[0] = true;
                dialog.dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        dialog.showDialog();

        // Cancel, or closing the dialog any other way, leaves the flag false, so nothing is
        // written.
        if (!accepted[0]) {
            return;
        }
        // Detection is written only when the check box was toggled.
        if (automaticBox.isSelected() != automatic) {
            ResolutionHelper.setAutomaticResolutionDetection(frame, automaticBox.isSelected());
        }
        ResolutionSettingsBean selected = (ResolutionSettingsBean) resolutionBox.getSelectedItem();
        // Applies the selection only when there is no current resolution or the UUIDs differ.
        // Picking the current resolution again writes nothing.
        if (selected != null && (current == null || !StringUtils.equals(selected.getUUID(), current.getUUID()))) {
            log.info("execute - new resolution " + selected.getWidth() + "x" + selected.getHeight()
                    + " on " + frame);
            // The tests run only when setResolution returns true.
            if (ResolutionHelper.setResolution(frame, selected, true)) {
                ResolutionHelper.testResolution(frame);
                // Once the test is answered, a second test reports a revert (once)
                while (ResolutionHelper.isNewResolution(frame)) {
                    // Polls every 500 ms with no upper bound until the first test is answered.
                    Thread.sleep(500);
                }
                ResolutionHelper.testResolution(frame);
            }
        }
    }
}
