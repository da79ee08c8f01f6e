package com.briberia.kaleido.app.config.ui;

import com.briberia.adapters.vroom.config.ConfigurationFacade;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The content of the system configuration dialog: one tab per configuration page.
 */
public class ConfigurationPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final List<ConfigurationPage> pages = new ArrayList<ConfigurationPage>();

	public ConfigurationPanel(ConfigurationFacade configuration) {
		super(new BorderLayout());
		pages.add(new EthernetConfigurationPage(configuration));

		// The pages must be direct tabs: they select themselves through their parent.
		JTabbedPane tabs = new JTabbedPane();
		for (ConfigurationPage page : pages) {
			tabs.addTab(page.getTitle(), page);
		}
		add(tabs, BorderLayout.CENTER);
	}

	public void load() {
		for (ConfigurationPage page : pages) {
			page.load();
		}
	}

	public boolean save() {
		for (ConfigurationPage page : pages) {
			if (!page.save()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stops at the first invalid page, which shows its error.
	 */
	public boolean validateData() {
		for (ConfigurationPage page : pages) {
			if (!page.validateData()) {
				return false;
			}
		}
		return true;
	}

	public boolean isModified() {
		for (ConfigurationPage page : pages) {
			if (page.isModified()) {
				return true;
			}
		}
		return false;
	}
}
