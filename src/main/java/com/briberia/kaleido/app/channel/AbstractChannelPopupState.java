/*
 * Tracks a popup menu per component and shares a manager between channel popup states.
 * getCurrentPopupMenu looks up the map entry for the manager's root frame. Subclasses decide what
 * showChannelPopupMenu and getNextState do. Every state opens the channel category dialog through
 * the same final showChannelPopup.
 */
package com.briberia.kaleido.app.channel;

import com.briberia.commons.swing.JLongPopupMenu;
import com.briberia.icontrol.web.mvcFigures.model.GenericModel;
import com.briberia.icontrol.web.mvcFigures.view.GenericUI;
import com.briberia.icontrol.widget.categoryindex.ui.ChannelCategoryIndexDialog;
import com.briberia.icontrol.widget.util.UIUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public abstract class AbstractChannelPopupState implements ChannelPopupState {

    private ChannelPopupMenuManager manager;

    /**
     * Custom popup menu with a <i>channel</i> title header.
     */
    public static class ChannelPopupMenu extends JLongPopupMenu {
        /**
         * The title goes to the superclass and is also shown as a label in a zero-vertical-gap
         * panel followed by a separator, so items added later appear below this header.
         */
        public ChannelPopupMenu(String title, Insets screenInsets, Rectangle screenBounds) {
            super(title, screenInsets, screenBounds);
            UIUtils.adjustFontSize(this);
            FlowLayout layout = new FlowLayout();
            layout.setVgap(0);
            JPanel pane = new JPanel(layout);
            JLabel label = new JLabel(title);
            UIUtils.adjustFontSize(label);
            pane.add(label);
            add(pane);
            add(new JSeparator());
        }
    }

    /**
     * Keyed by component; only the entry for the manager's root frame is ever read here, and a
     * missing key yields a null current menu.
     */
    private Map<Component, ChannelPopupMenu> currentPopupMenuMap = new HashMap<Component, ChannelPopupMenu>();

    public AbstractChannelPopupState(ChannelPopupMenuManager aManager) {
        manager = aManager;
    }

    /**
     * Final, so every state opens the same category index dialog for the given target and model.
     */
    public final void showChannelPopup(GenericUI target, GenericModel model) {
        ChannelCategoryIndexDialog.show((Component) target, model);
    }

    public ChannelPopupMenuManager getManager() {
        return manager;
    }

    public ChannelPopupMenu getCurrentPopupMenu() { return currentPopupMenuMap.get(manager.getRootFrame()); }

}
