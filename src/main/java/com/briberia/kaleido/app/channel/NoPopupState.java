/*
 * Idle state that shows nothing and picks the next state from the widget under the mouse in the
 * root frame. A free-standing widget leads to a WidgetPopupState, and a widget inside a composite
 * page leads to a MonitorPopupState.
 */
package com.briberia.kaleido.app.channel;

import com.briberia.icontrol.web.mvcFigures.view.PageRuntimeUI;
import com.briberia.icontrol.widget.KaleidoWidgetUI;
import com.briberia.icontrol.widget.util.UIUtils;

import java.awt.Point;

public class NoPopupState extends AbstractChannelPopupState {

    public NoPopupState(ChannelPopupMenuManager manager) {
        super(manager);
    }

    public void showChannelPopupMenu() {}

    public ChannelPopupState getNextState(final Point p) {
        final KaleidoWidgetUI widget = KaleidoWidgetUI.getWidgetUnderMouse(getManager().getRootFrame());
        // With no widget under the mouse the state stays as it is, and returns this same instance.
        if(widget!=null) {
            PageRuntimeUI parent = UIUtils.getParentCompositeWidget(widget);
            // Whether the widget has a parent composite picks between the two popup kinds.
            if(parent==null) {
                return new WidgetPopupState(getManager(), widget);
            } else {
                return new MonitorPopupState(getManager(), widget);
            }
        }
        return this;
    }

}
