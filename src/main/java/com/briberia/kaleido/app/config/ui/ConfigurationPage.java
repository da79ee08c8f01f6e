package com.briberia.kaleido.app.config.ui;

import com.briberia.adapters.vroom.config.ConfigurationFacade;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One tab of the system configuration: a form with one row per label and value component. The
 * constructor calls init, so a subclass creates its components there, then lays them out.
 */
public abstract class ConfigurationPage extends JPanel {

	private static final long serialVersionUID = 1L;

	protected final transient Log log = LogFactory.getLog(getClass());

	protected final transient ConfigurationFacade configuration;

	public ConfigurationPage(ConfigurationFacade configuration) {
		super(new GridBagLayout());
		this.configuration = configuration;

		init();

		List<String> labels = getLabels();
		List<JComponent> values = getValues();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 8, 4, 8);
		c.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < labels.size(); i++) {
			c.gridy = i;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			add(new JLabel(labels.get(i)), c);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(values.get(i), c);
		}
		// Keep the rows at the top
		c.gridy = labels.size();
		c.weighty = 1;
		add(Box.createGlue(), c);
	}

	public abstract List<String> getLabels();

	public abstract List<JComponent> getValues();

	public abstract String getTitle();

	public abstract void init();

	public abstract void load();

	/**
	 * Returns false when a value could not be saved.
	 */
	public abstract boolean save();

	/**
	 * Shows its own error and selects its tab when a value is invalid.
	 */
	public abstract boolean validateData();

	public abstract boolean isModified();
}
