/*
 * Provides the Ethernet tab of the configuration panel: three fixed IP fields, one IP field per
 * output card and a half-duplex check box, all backed by the ConfigurationFacade. init creates the
 * fields and sizes the card array from getOutputCardCount. It must run before load, save,
 * validateData or isModified, because each of them dereferences the fields. load copies facade
 * values into the fields, validateData checks them, save writes them back, and isModified compares
 * them with the facade.
 */
package com.briberia.kaleido.app.config.ui;

import com.briberia.adapters.vroom.config.ConfigurationFacade;
import com.briberia.commons.ui.IPTextField;
import com.briberia.icontrol.widget.util.KXDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import org.apache.commons.lang.StringUtils;

class EthernetConfigurationPage extends ConfigurationPage {

	private static final long serialVersionUID = 9161391040181357748L;

	private static final String[] LABELS = new String[]{
		        "Frame IP address",
		        "Network mask",
		        "Gateway"
	};
	private static final String TITLE = "Ethernet";

	private IPTextField ipAddress;
	private IPTextField networkMask;
	private IPTextField gateway;
	/**
	 * Null when getOutputCardCount throws in init; every loop checks for null, so the page then
	 * works with the three fixed fields only.
	 */
	private IPTextField[] outputCardIps;
	private JCheckBox halfDuplex100Mb;

	public EthernetConfigurationPage(ConfigurationFacade configuration) {
		super(configuration);
	}

	@Override
	public List<String> getLabels() {
		List<String> labels = new ArrayList<String>();
		labels.addAll(Arrays.asList(LABELS));
		if (outputCardIps != null) {
			for (int id = 0; id < outputCardIps.length; id++) {
				String cardName;
				try {
					cardName = configuration.getOutputCardName(id);
				}
				catch (Exception e) {
					log.error("Unable to initialize output cards IPs.", e);
					// A failed name lookup falls back to a generic label for that card, so the
					// label count still matches getValues.
					cardName = "Output card IP";
				}
				labels.add(cardName);
			}
		}
		return labels;
	}

	@Override
	public List<JComponent> getValues() {
		List<JComponent> values = new ArrayList<JComponent>();
		values.addAll(Arrays.asList(new JComponent[]{
			        ipAddress, networkMask, gateway
		}));
		if (outputCardIps != null) {
			for (IPTextField outputCardIp : outputCardIps) {
				values.add(outputCardIp);
			}
		}
		return values;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public void init() {
		ipAddress = new IPTextField(false);
		networkMask = new IPTextField(false);
		gateway = new IPTextField(false, true);
		halfDuplex100Mb = new JCheckBox();
		try {
			int outputCardCount = configuration.getOutputCardCount();
			// A zero count gives an empty array, not null, so the card loops simply run zero
			// times.
			outputCardIps = new IPTextField[outputCardCount];
			for (int id = 0; id < outputCardIps.length; id++) {
				outputCardIps[id] = new IPTextField(false);
			}
		}
		catch (Exception e) {
			log.error("Unable to initialize output cards IPs.", e);
		}
	}

	@Override
	public void load() {
		try {
			ipAddress.setText(configuration.getFrameIpAddress());
			networkMask.setText(configuration.getNetworkMask());
			gateway.setText(configuration.getNetworkGateway());
			halfDuplex100Mb.setSelected(configuration.isUse100MbHalfDuplex());
			// A failure partway through is only logged, and the later fields keep their earlier
			// text.
			for (int id = 0; outputCardIps != null && id < outputCardIps.length; id++) {
				outputCardIps[id].setText(configuration.getOutputCardIp(id));
			}
		}
		catch (Exception e) {
			log.error("Unable to load configuration.", e);
		}
	}

	@Override
	public boolean save() {
		try {
			configuration.setFrameIpAddress(ipAddress.getText());
			configuration.setNetworkMask(networkMask.getText());
			configuration.setNetworkGateway(gateway.getText());
			configuration.setUse100MbHalfDuplex(halfDuplex100Mb.isSelected());
			// Any exception stops the save partway; it is logged and reported to the caller, which
			// then applies nothing.
			for (int id = 0; outputCardIps != null && id < outputCardIps.length; id++) {
				configuration.setOutputCardIp(id, outputCardIps[id].getText());
			}
			return true;
		}
		catch (Exception e) {
			log.error("Unable to save configuration.", e);
			return false;
		}
	}

	@Override
	public boolean validateData() {
		// Checks stop at the first invalid field. This page is selected in its parent, which must
		// be a JTabbedPane for the cast to hold. The field then gets focus with its text selected,
		// an error is shown, and false is returned.
		if (!ipAddress.isDataValid()) {
			((JTabbedPane)getParent()).setSelectedComponent(this);
            ipAddress.requestFocus();
            ipAddress.selectAll();
            KXDialog.showMessageDialog(this,
            		"<html>Invalid value for field: \"" + LABELS[0] + "\".</html>",
            		"Error",
            		KXDialog.Type.ERROR,
            		KXDialog.ERROR_ICON);
            return false;
        }
        if (!networkMask.isDataValid()) {
        	((JTabbedPane)getParent()).setSelectedComponent(this);
        	networkMask.requestFocus();
        	networkMask.selectAll();
            KXDialog.showMessageDialog(this,
            		"<html>Invalid value for field: \"" + LABELS[1] + "\".</html>",
            		"Error",
            		KXDialog.Type.ERROR,
            		KXDialog.ERROR_ICON);
            return false;
        }
        if (!gateway.isDataValid()) {
        	((JTabbedPane)getParent()).setSelectedComponent(this);
        	gateway.requestFocus();
        	gateway.selectAll();
            KXDialog.showMessageDialog(this,
            		"<html>Invalid value for field: \"" + LABELS[2] + "\".</html>",
            		"Error",
            		KXDialog.Type.ERROR,
            		KXDialog.ERROR_ICON);
            return false;
        }

        // Card IPs must be valid and differ from the frame IP address and from each other.
        List<String> usedIps = new ArrayList<String>();
        usedIps.add(ipAddress.getText());
        for (int id = 0; outputCardIps != null && id < outputCardIps.length; id++) {
        	if (!outputCardIps[id].isDataValid()) {
        		((JTabbedPane)getParent()).setSelectedComponent(this);
        		outputCardIps[id].requestFocus();
        		outputCardIps[id].selectAll();
                KXDialog.showMessageDialog(this,
                		"Invalid value for card address.",
                		"Error",
                		KXDialog.Type.ERROR,
                		KXDialog.ERROR_ICON);
                return false;
            }
            if (usedIps.contains(outputCardIps[id].getText())) {
            	((JTabbedPane)getParent()).setSelectedComponent(this);
            	outputCardIps[id].requestFocus();
            	outputCardIps[id].selectAll();
                KXDialog.showMessageDialog(this,
                		"Duplicate value for card address.",
                		"Error",
                		KXDialog.Type.ERROR,
                		KXDialog.ERROR_ICON);
                return false;
            }
            // Each accepted card address joins the list only after its checks pass, so later cards
            // are compared against it.
            usedIps.add(outputCardIps[id].getText());
        }

		return true;
	}

	@Override
	public boolean isModified() {
		try {
			// StringUtils.equals treats two nulls as equal and null against text as different. The
			// first difference found returns true. Because save writes to the facade, fields that
			// were just saved compare equal afterwards.
			if (!StringUtils.equals(ipAddress.getText(), configuration.getFrameIpAddress())) {
				return true;
			}
			if (!StringUtils.equals(networkMask.getText(), configuration.getNetworkMask())) {
				return true;
			}
			if (!StringUtils.equals(gateway.getText(), configuration.getNetworkGateway())) {
				return true;
			}
			if (halfDuplex100Mb.isSelected() != configuration.isUse100MbHalfDuplex()) {
				return true;
			}
			for (int id = 0; outputCardIps != null && id < outputCardIps.length; id++) {
				if (!StringUtils.equals(outputCardIps[id].getText(), configuration.getOutputCardIp(id))) {
					return true;
				}
			}
			return false;
		}
		catch (Exception e) {
			log.error("Unable to check data modification.");
			// Unknown counts as modified, so OK does not drop the edits.
			return true;
		}
	}

}
