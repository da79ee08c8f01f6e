/*
 * Popup state for a widget nested inside a composite page widget. Showing the popup opens the
 * channel dialog with the parent composite's model. Leaving the state always starts again from the
 * widget under the mouse.
 */
package com.briberia.kaleido.app.channel;

import com.briberia.icontrol.web.mvcFigures.view.PageRuntimeUI;
import com.briberia.icontrol.widget.KaleidoWidgetUI;
import com.briberia.icontrol.widget.util.UIUtils;

import java.awt.Point;

public class MonitorPopupState extends AbstractChannelPopupState {

    private final KaleidoWidgetUI target;

    public MonitorPopupState(ChannelPopupMenuManager aManager, KaleidoWidgetUI target) {
        super(aManager);
        this.target = target;
    }

    public void showChannelPopupMenu() {
        // The dialog opens only when no menu is tracked for the root frame or that menu is hidden,
        // so it never stacks on a visible popup menu.
        if(getCurrentPopupMenu() == null || getCurrentPopupMenu().isVisible()==false) {
            PageRuntimeUI parent = UIUtils.getParentCompositeWidget(target);
            showChannelPopup(target, parent.getModel());
        }
    }

    public ChannelPopupState getNextState(Point p) {
        // Delegates to a fresh NoPopupState, so the next state is chosen again from the widget
        // under the mouse rather than kept.
        return new NoPopupState(getManager()).getNextState(p);
    }

}
