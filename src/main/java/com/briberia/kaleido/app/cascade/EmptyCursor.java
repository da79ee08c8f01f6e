/*
 * Builds one fully transparent custom cursor, lazily and only once, and sets it on components.
 * When there is no display, no cursor is made and the component keeps the cursor it had.
 */
package com.briberia.kaleido.app.cascade;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

/**
 * Gives components an invisible cursor.
 */
public final class EmptyCursor {

	private static Cursor emptyCursor;

	private EmptyCursor() {
	}

	/**
	 * No pointer is drawn over the component.
	 */
	public static void removeCursor(Component component) {
		Cursor cursor = getEmptyCursor();
		// The cursor is null when no display is available. The component is then left unchanged.
		if (cursor != null) {
			component.setCursor(cursor);
		}
	}

	private static synchronized Cursor getEmptyCursor() {
		if (emptyCursor == null) {
			try {
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				// getBestCursorSize returns 0 x 0 when custom cursors are unsupported. Math.max
				// keeps the image at least 1 x 1, which BufferedImage requires. Its ARGB pixels
				// start fully transparent.
				Dimension size = toolkit.getBestCursorSize(1, 1);
				BufferedImage image = new BufferedImage(Math.max(size.width, 1), Math.max(size.height, 1),
						BufferedImage.TYPE_INT_ARGB);
				emptyCursor = toolkit.createCustomCursor(image, new Point(0, 0), "empty");
			} catch (HeadlessException e) {
				// No cursor without a display.
			}
		}
		// After a headless failure the field stays null, so each later call tries again.
		return emptyCursor;
	}
}
