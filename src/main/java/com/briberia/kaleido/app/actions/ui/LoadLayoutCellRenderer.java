package com.briberia.kaleido.app.actions.ui;

import com.briberia.monako.dao.DAOEntityInfo;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a layout by its friendly name; the room's current layout is shown in bold.
 */
public class LoadLayoutCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(JList<?> list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		DAOEntityInfo layout = (DAOEntityInfo) value;
		super.getListCellRendererComponent(list,
				(layout == null) ? null : layout.getFriendlyName(), index, isSelected, cellHasFocus);

		// The prototype cell value has no UUID and is never the current layout.
		boolean current = layout != null && layout.getUuid() != null
				&& list.getModel() instanceof LoadLayoutModel
				&& layout == ((LoadLayoutModel) list.getModel()).getCurrentLayout();
		setFont(getFont().deriveFont(current ? Font.BOLD : Font.PLAIN));
		return this;
	}
}
