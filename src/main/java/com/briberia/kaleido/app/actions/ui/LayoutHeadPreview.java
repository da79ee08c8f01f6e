/*
 * Panel that shows the preview image for one head of a layout. It registers itself under its head
 * ID with a FrameHeadPreviewFetcher, looked up by its frame name and the layout's UUID and
 * friendly name. Images arrive through imagePreviewAvailable and the loading state through
 * setLoading. Each new image is scaled once to the panel's size and kept. Painting draws either
 * that image or a centered "No preview" or "Loading..." message.
 */
package com.briberia.kaleido.app.actions.ui;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.monako.data.bean.head.HeadBean;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.apache.commons.lang.StringUtils;

public class LayoutHeadPreview extends JPanel {

	/**
	 * Together with the friendly name, this forms the key of the fetcher the panel is bound to;
	 * both stay null until setLayoutUUID is first called.
	 */
	private String currentLayoutUUID;
	
	private String currentLayoutFriendlyName;
	
	private final String frameName;
	
	private Image layoutPreview;
	
	private boolean loading = false;
	
	private final Integer headId;
	
	private ImageIcon currentImage;
	
	public LayoutHeadPreview(HeadBean head) {
		frameName = head.getFrameName();
		headId = head.getHeadID();
		
		// Add a border
		setBorder(new LineBorder(Color.GRAY));		
	}
	
	/**
	 * Unbinds from the current layout's fetcher; call this when the panel is discarded so the
	 * fetcher no longer holds it as a listener.
	 */
	public void cleanup() {
		FrameHeadPreviewFetcher fetcher = 
			FrameHeadPreviewFetcher.getFrameHeadPreviewFetcher(
					frameName, currentLayoutUUID, currentLayoutFriendlyName);
		
		fetcher.unbindPreviewListener(headId, this);
	}
	
	public void setLayoutUUID(String layoutUUID, String layoutFriendlyName) {
		// StringUtils.equals is null-safe, so a change to or from null also counts; calling again
		// with the same pair does nothing.
		if (!StringUtils.equals(currentLayoutUUID, layoutUUID) 
			|| !StringUtils.equals(currentLayoutFriendlyName, layoutFriendlyName)) {
			
			String oldLayoutUUID = currentLayoutUUID;
			String oldLayoutFriendlyName = currentLayoutFriendlyName;
			
			currentLayoutUUID    = layoutUUID;
			currentLayoutFriendlyName = layoutFriendlyName;
			
			// Unbind from the old layout
			
			FrameHeadPreviewFetcher oldFetcher = 
				FrameHeadPreviewFetcher.getFrameHeadPreviewFetcher(
						frameName, oldLayoutUUID, oldLayoutFriendlyName);
			
			oldFetcher.unbindPreviewListener(headId, this);
			
			// Bind to the new layout
			FrameHeadPreviewFetcher newFetcher = 
				FrameHeadPreviewFetcher.getFrameHeadPreviewFetcher(frameName, currentLayoutUUID, currentLayoutFriendlyName);
			
			newFetcher.bindPreviewListener(headId, this);
		}
	}
	
	public void imagePreviewAvailable(ImageIcon img) {
		// Images are compared by reference, so passing the same ImageIcon again neither rescales
		// nor repaints.
		if (img != currentImage) {
			currentImage = img;
			if (img != null) {
				// The image is scaled to the panel's size when it arrives, not again on resize.
				// BufferedImage needs a width and height above zero, so the panel is expected to
				// be laid out by then.
				BufferedImage scaledImg =
							new BufferedImage(
									getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D    g         = scaledImg.createGraphics();
		
				g.drawImage(img.getImage(), 0, 0, getWidth(), getHeight(), null);
		
				layoutPreview = TransparencyHelper.encodeTransparency(
										scaledImg, 0);
			} else {
				layoutPreview = null;
			}
			
			repaint();
		}
	}
	
	public void setLoading(boolean load) {
		loading = load;
		repaint();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent(Graphics g) {
		// A throwaway JLabel renders the HTML message, centered, in the panel's font over a black
		// background.
		if (layoutPreview == null) {
			
			String msg = "<html><i>No preview</i></html>";
			if (loading) {
				msg = "<html><i>Loading...</i></html>";
			}
			
			JLabel	labelPainter = new JLabel(msg);
			labelPainter.setHorizontalAlignment(SwingConstants.CENTER);
			labelPainter.setFont(getFont());
			
			// Draw the string in the middle of the panel
			Rectangle labelBounds = getBounds();
			
			Insets previewInsets = getInsets();
		
			labelBounds.x += previewInsets.left;
			labelBounds.y += previewInsets.top;
			
			labelBounds.width   -= (previewInsets.left + previewInsets.right);
			labelBounds.height  -= (previewInsets.top + previewInsets.bottom);
		
			labelPainter.setBounds(labelBounds);
			labelPainter.setBackground(Color.black);
			labelPainter.setOpaque(true);
			
			labelPainter.paint(g);
		} else {
			g.drawImage(layoutPreview, 0, 0, this);
		}
	}
}
