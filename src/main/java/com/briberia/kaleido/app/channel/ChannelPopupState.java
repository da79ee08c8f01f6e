package com.briberia.kaleido.app.channel;

import java.awt.Point;

/**
 * A state of the channel selection popup. The manager moves to the next state and shows it.
 */
public interface ChannelPopupState {

    ChannelPopupState getNextState(Point p);

    void showChannelPopupMenu();
}
