/*
 * Shows a short alert message in an undecorated, always-on-top window anchored to the bottom-left
 * corner of a given head's screen rectangle. setMessage changes the text and repacks the window to
 * fit. showAlert positions the window from its current size and makes it visible, and hideAlert
 * only hides it, so it can be shown again. main runs this sequence on the default screen.
 */
package com.briberia.kaleido.app.alert;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.icontrol.web.util.scaling.ScalerManager;
import com.briberia.icontrol.widget.util.UIUtils;
import com.briberia.kaleido.app.dashboard.OpaqueEtchedBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class AlertMessagePopup extends JFrame {
	/**
	 * Screen rectangle of the head the alert is anchored to; it is read on every showAlert.
	 */
	private final Rectangle headBounds;
	private JLabel alertLabel;
	public AlertMessagePopup(GraphicsConfiguration gc, Rectangle headBounds) {
		super(gc);
		this.headBounds = headBounds;
		initGui();
	}
	private void initGui() {
		setUndecorated(true);
		// Closing this window only hides the alert.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		setAlwaysOnTop(true);
		JPanel alertPanel = new JPanel(new BorderLayout());
		alertPanel.setBorder(new OpaqueEtchedBorder());
		alertPanel.setBackground(TransparencyHelper.computeTransparency(Color.YELLOW, 0));
		getContentPane().add(alertPanel);
		JPanel panel = new JPanel(new BorderLayout());
		// Padding is scaled from 10 normalized units, so the margin follows display scaling.
		int gap = ScalerManager.getProvider().getScaled(10);
		panel.setBorder(new EmptyBorder(gap, gap, gap, gap));
		panel.setOpaque(false);
		alertLabel = new JLabel("");
		// Bold 14 point is set first and handed to UIUtils.adjustFontSize as the starting font.
		alertLabel.setFont(alertLabel.getFont().deriveFont(Font.BOLD, 14f));
		UIUtils.adjustFontSize(alertLabel);
		alertLabel.setHorizontalAlignment(SwingConstants.CENTER);
		alertLabel.setForeground(TransparencyHelper.computeTransparency(Color.BLACK, 0));
		panel.add(alertLabel, BorderLayout.CENTER);
		alertPanel.add(panel, BorderLayout.CENTER);
		// Packing here gives the window a real size before showAlert reads it.
		pack();
	}

	public void showAlert() {
		Dimension size = getSize();
		int x = headBounds.x;
		// Aligned with the head's left edge. Example: bounds y=0, height 1080 and a popup height
		// of 50 give y=1030.
		int y = headBounds.y + headBounds.height - size.height;
		setLocation(x, y);
		setVisible(true);
	}

	public void hideAlert() {
		setVisible(false);
	}
	public void setMessage(String message) {
		alertLabel.setText(message);
		// Repacking resizes the window to the new text but does not move it, because only
		// showAlert recomputes the location. A message changed while the alert is visible keeps
		// the old top-left corner, so the bottom edge can drift from the head's bottom.
		pack();
	}

	public static void main(String[] args) throws InterruptedException {
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		AlertMessagePopup alert = new AlertMessagePopup(gc, gc.getBounds());
		alert.setMessage("the message");
		alert.showAlert();
		Thread.sleep(2000);
		// The second message replaces the first on the visible window without another showAlert
		// call.
		alert.setMessage("the second message");
		Thread.sleep(2000);
		alert.hideAlert();
		Thread.sleep(2000);
		alert.showAlert();
		Thread.sleep(2000);
		System.exit(0);
	}
}
