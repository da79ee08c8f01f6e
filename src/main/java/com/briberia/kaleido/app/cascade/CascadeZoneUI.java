/*
 * Renders a CascadeZone on this system's screen. Normalized zone coordinates are scaled and then
 * offset by the bounds of the local head that the zone's room and logical display map to. When the
 * zone is owned by this frame name and hard slot, the window itself is left hidden and four
 * one-pixel windows outline its area instead. Otherwise the window is shown, and hiding it
 * disposes it.
 */
package com.briberia.kaleido.app.cascade;

import com.briberia.adapter.vroom.proxy.HeadInfo;
import com.briberia.adapters.cascade.CascadeConfiguration;
import com.briberia.adapters.cascade.CascadeOpaque;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.icontrol.web.util.scaling.ScalerManager;
import com.briberia.icontrol.widget.util.DisplayProperties;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JWindow;

import org.apache.commons.lang.StringUtils;

public class CascadeZoneUI extends JWindow implements CascadeOpaque {

	private static final long serialVersionUID = 1L;
	private CascadeZonePreview preview;
	
	private CascadeZone zone;

	public CascadeZoneUI(HeadInfo headInfo, CascadeZone zone) {
		super(headInfo.getGraphicsConfiguration());
		Color backgroundColor = CascadeConfiguration.getInstance().getCascadeZoneUIBackgroundColor(headInfo.getSlotNumber(), headInfo.getHeadNumber());
		getContentPane().setBackground(TransparencyHelper.computeTransparency(backgroundColor, 0));
		EmptyCursor.removeCursor(this);
		// Must be set before setBounds, which reads it through isLocal. For a local zone, this
		// call already shows the outline.
		this.zone = zone;
		setBounds(zone);
	}

	public void setBounds(CascadeZone zone) {
		// Setting normalized location
		int x = ScalerManager.getProvider().getScaled(zone.getX());
		int y = ScalerManager.getProvider().getScaled(zone.getY());
		// The head is looked up from the zone's room and logical display id; ownerHeadId is not
		// used here.
		int headNumber = CascadeConfiguration.getInstance().getLocalHeadNumber(zone.getRoomUuid(), zone.getDisplayLogicalId());
		Rectangle displayBounds = DisplayProperties.getDisplayBounds(headNumber);
		x += displayBounds.x;
		y += displayBounds.y;
		setLocation(x, y);

		// Setting normalized size
		int width = ScalerManager.getProvider().getScaled(zone.getWidth());
		int height = ScalerManager.getProvider().getScaled(zone.getHeight());
		setSize(width, height);

		// Outline windows copy this window's bounds, so they are refreshed only after location and
		// size are set.
		if (isLocal())
			getPreview().update();
	}

	/* (non-Javadoc)
	 * @see java.awt.Window#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		// For a local zone only the outline is toggled, and this window is never made visible
		// here. For a remote zone, hiding disposes the native window instead of just hiding it.
		if (isLocal())
			getPreview().setVisible(visible);
		else if (visible)
			super.setVisible(true);
		else
			dispose();
	}

	private boolean isLocal() {
		return StringUtils.equals(NativeInfo.getFrameName(), zone.getOwnerFrameName()) && CascadeLayerManager.getInstance().getOurHardSlotId() == zone.getOwnerHardSlotId();
	}
	public class CascadeZonePreview {
		/**
		 * Top, right, bottom and left edges, created lazily by show and released by hide.
		 */
		private final PreviewLine[] previewLines = new PreviewLine[4];

		public class PreviewLine extends JWindow implements CascadeOpaque {
			private static final long serialVersionUID = 1L;
			public PreviewLine() {
				// Uses the outer window's graphics configuration, so the lines open on the same
				// screen as the zone.
				super(CascadeZoneUI.this.getGraphicsConfiguration());
				getContentPane().setBackground(TransparencyHelper.computeTransparency(Color.RED, 0));
			}
		}

		private void show() {
			//create the preview if needed
			for (int i = 0; i < previewLines.length; i++) {
				if (previewLines[i] == null) {
					previewLines[i] = new PreviewLine();
				}
			}

			// A window at 100,50 sized 200x80 gives a top line at 100,50 of 200x1, a right line at
			// 299,50 of 1x80, a bottom line at 100,129 of 200x1 and a left line at 100,50 of 1x80.
			previewLines[0].setBounds(CascadeZoneUI.this.getX(), CascadeZoneUI.this.getY(), CascadeZoneUI.this.getWidth(), 1);
			previewLines[1].setBounds(CascadeZoneUI.this.getX() + CascadeZoneUI.this.getWidth() - 1, CascadeZoneUI.this.getY(), 1, CascadeZoneUI.this.getHeight());
			previewLines[2].setBounds(CascadeZoneUI.this.getX(), CascadeZoneUI.this.getY() + CascadeZoneUI.this.getHeight() - 1, CascadeZoneUI.this.getWidth(), 1);
			previewLines[3].setBounds(CascadeZoneUI.this.getX(), CascadeZoneUI.this.getY(), 1, CascadeZoneUI.this.getHeight());

			for (int i = 0; i < previewLines.length; i++)
				previewLines[i].setVisible(true);
		}
		//clean up preview
		private void hide() {
			for (int i = 0; i < previewLines.length; i++) {
				if (previewLines[i] != null) {
					// Lines are disposed and set to null, so the next show builds new windows.
					previewLines[i].dispose();
					previewLines[i] = null;
				}
			}
		}

		public void setVisible(boolean visible) {
			if (visible) {
				show();
			} else {
				hide();
			}
		}

		public void update() {
			show();
		}
	}
	/**
	 * Synchronized so that concurrent callers share a single preview instance.
	 */
	private synchronized CascadeZonePreview getPreview() {
		if (preview == null)
			preview = new CascadeZonePreview();
		return preview;
	}
	public String getOwnerSystemId() {
		return zone.getOwnerSystemId();
	}
	/**
	 * @return the zone
	 */
	public CascadeZone getZone() {
		return zone;
	}
}
