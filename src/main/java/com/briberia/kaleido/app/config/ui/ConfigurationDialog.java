/*
 * Opens a configuration editor built from a ConfigurationPanel over the shared
 * ConfigurationFacade, and on OK writes the edits into the facade and applies them on a worker
 * thread. show builds the dialog once on a background thread and reuses it until cleanup disposes
 * it. OK runs validation, a restart prompt and panel.save before cleanup and saveChanges. A failed
 * apply sets a static flag, so a later OK still offers to apply even when the panel has no edits.
 */
package com.briberia.kaleido.app.config.ui;

import com.briberia.adapter.vroom.VroomException;
import com.briberia.adapters.vroom.config.ConfigurationFacade;
import com.briberia.adapters.vroom.config.ConfigurationFacadeFactory;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.icontrol.widget.util.KXDialog;
import com.briberia.icontrol.widget.util.UIUtils;
import com.briberia.kaleido.app.HeadFrame;
import com.briberia.monako.data.types.CursorSize;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigurationDialog {

	private static final Log log = LogFactory.getLog(ConfigurationDialog.class);

	private static final String TITLE = "System Configuration";

	private final ConfigurationFacade configuration;
	private final HeadFrame headFrame;

	private KXDialog dialog;

	private ConfigurationPanel configurationPanel;

	/**
	 * Static, so every ConfigurationDialog shares it: it is set true when an apply throws and
	 * false when a non-development apply succeeds, and it lets an unmodified panel still reach the
	 * restart prompt.
	 */
	private static boolean dataChangedButHaveNotBeenSavedSuccessfully;

	public ConfigurationDialog(HeadFrame headFrame) {
		this.headFrame = headFrame;
		this.configuration = ConfigurationFacadeFactory.getInstance();
		this.configuration.init();
	}

	public synchronized void show() {
		// Captured on the calling thread and passed to encodeCursorSize on the worker thread.
		final CursorSize cursorSize = UIUtils.decodeCursorSize();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Thread.currentThread().setName("LoadSystemConfigurationPanel");
				UIUtils.encodeCursorSize(cursorSize);
				// Dialog already exists, reuse it.
				if (dialog != null) {
					// Showing goes through invokeLater because this code runs on the worker, not
					// the event dispatch thread.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							dialog.setVisible(true);
						}
					});
					return;
				}

				// When the facade is not ready nothing is built and dialog stays null, so the next
				// show tries init again.
				configuration.init();
				if (!configuration.isReady()) {
					KXDialog.showMessageDialog(headFrame, "<html>Sorry, the system configuration panel is currently unavailable.</html>", "Error", KXDialog.Type.ERROR, KXDialog.ERROR_ICON);
					return;
				}

				configurationPanel = new ConfigurationPanel(configuration);
				JButton okButton = KXDialog.Option.OK.createButton();
				JButton cancelButton = KXDialog.Option.CANCEL.createButton();
				dialog = new KXDialog(headFrame, TITLE, false, KXDialog.Type.NORMAL, configurationPanel, new JButton[]{okButton, cancelButton});

				// Filling the fields from the facade before showing means isModified reports false
				// until the user edits something.
				configurationPanel.load();

				cancelButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						cleanup();
					}
				});

				okButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						actionSaveChanges();
					}
				});

				dialog.showDialog();
			}
		}).start();
	}

	/**
	 * Dropping both references makes the next show rebuild the panel and reload from the facade; a
	 * second call does nothing.
	 */
	private synchronized void cleanup() {
		if (dialog != null) {
			dialog.dispose();
			dialog = null;
			configurationPanel = null;
		}
	}

	private synchronized void actionSaveChanges() {
		if (configurationPanel == null) {
			return;
		}
		
        if (!configurationPanel.validateData()) {
            return;
        }
		// With no edits and no earlier failed apply, OK just closes without asking to restart.
		if (!configurationPanel.isModified() && !dataChangedButHaveNotBeenSavedSuccessfully) {
			cleanup();
			return;
		}
		
		KXDialog.Option answer = KXDialog.showModalDialog(dialog, "<html>For the configuration changes to take effect,<br>the system must restart.<br>Do you want the system to restart now?</html>", "Restart System", KXDialog.Type.WARNING, KXDialog.WARNING_ICON, new KXDialog.Option[]{KXDialog.Option.YES, KXDialog.Option.NO});
		// Only an explicit NO returns, leaving the dialog open with its edits; any other answer
		// goes on to save.
		if (answer == KXDialog.Option.NO) {
			return;
		}
		// Writes the panel values into the facade before cleanup drops the panel; the apply then
		// runs on its own thread. A failed save applies nothing and keeps the dialog open.
		if (!configurationPanel.save()) {
			KXDialog.showMessageDialog(dialog, "<html>Unable to save your changes.</html>", "Error", KXDialog.Type.ERROR, KXDialog.ERROR_ICON);
			return;
		}
		cleanup();
		saveChanges(false);
	}

	/**
	 * force selects forceApplyChanges over applyChanges; the apply runs on a new thread while the
	 * wait dialog stays up.
	 */
	private void saveChanges(final boolean force) {
		final CursorSize cursorSize = UIUtils.decodeCursorSize();
		final KXDialog pleaseWaitDialog = KXDialog.showDialog(headFrame, "<html>The system will restart soon.<br>Please wait...</html>", "Applying Changes", KXDialog.Type.WARNING, KXDialog.LOAD_ICON, new KXDialog.Option[]{KXDialog.Option.HIDE});
		new Thread() {

			@Override
			public void run() {
				try {
					// On a development system nothing is applied and the static flag keeps its
					// value.
					if (NativeInfo.isDevelopmentSystem()) {
						log.info("Can't apply changes on Development System.");
					}
					else {
						if (force) {
							configuration.forceApplyChanges();
						}
						else {
							configuration.applyChanges();
						}
						dataChangedButHaveNotBeenSavedSuccessfully = false;
					}
				}
				catch (Exception e) {
					dataChangedButHaveNotBeenSavedSuccessfully = true;
					log.error("Unable to apply changes.", e);
					boolean mustForce = false;
					// Only a non-forced apply failing with VroomException error code 2 leads to
					// the force prompt; a failed forced retry goes to the plain error dialog, so
					// the prompt cannot loop.
					if (!force && e instanceof VroomException) {
						VroomException vroomException = (VroomException) e;
						if (vroomException.getErrorCode() == 2) {
							mustForce = true;
						}
					}
					if (mustForce) {
						pleaseWaitDialog.dispose();
						UIUtils.encodeCursorSize(cursorSize);
						KXDialog.Option answer = KXDialog.showModalDialog(headFrame, "<html>Some multi-viewers in this cluster are not responding.<br>Forcing this action will break the cluster configuration.<br>If it is possible, make sure all multi-viewers are online before proceeding.<br>Are you sure you want to force these changes?<br><font color='red'>(If you click OK, then you will need to rebuild the cluster configuration.)</font></html>", "Force Changes", KXDialog.Type.ERROR, KXDialog.ERROR_ICON, new KXDialog.Option[]{KXDialog.Option.OK, KXDialog.Option.CANCEL});
						if (answer == KXDialog.Option.OK) {
							// Recursing with force true opens a new wait dialog and a new worker
							// thread.
							saveChanges(true);
						}
					}
					else {
						pleaseWaitDialog.dispose();
						UIUtils.encodeCursorSize(cursorSize);

						KXDialog.showDialog(headFrame, "<html>Unable to apply your changes.<br>" + e.getMessage() + "</html>", "Unable to Apply Changes", KXDialog.Type.ERROR, KXDialog.ERROR_ICON, new KXDialog.Option[]{KXDialog.Option.OK});
					}
				}
			}
		}.start();
	}

}
