package com.briberia.kaleido.app.channel;

import com.briberia.icontrol.widget.KaleidoWidgetUI;

import java.awt.Point;

/**
 * The state for a standalone widget: the channel chosen is assigned to the widget itself.
 */
public class WidgetPopupState extends AbstractChannelPopupState {

    private final KaleidoWidgetUI target;

    public WidgetPopupState(ChannelPopupMenuManager aManager, KaleidoWidgetUI target) {
        super(aManager);
        this.target = target;
    }

    public void showChannelPopupMenu() {
        if(getCurrentPopupMenu() == null || getCurrentPopupMenu().isVisible()==false) {
            showChannelPopup(target, target.getModel());
        }
    }

    public ChannelPopupState getNextState(Point p) {
        return new NoPopupState(getManager()).getNextState(p);
    }

}
