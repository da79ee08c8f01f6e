package com.briberia.kaleido.app.channel;

import com.briberia.icontrol.widget.categoryindex.ui.ChannelCategoryIndexDialog;
import com.briberia.icontrol.widget.util.UIUtils;
import com.briberia.kaleido.app.HeadFrame;
import com.briberia.monako.data.types.CursorSize;

import java.awt.EventQueue;
import java.awt.Point;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Drives the channel selection of a head: a toggle opens the channel chooser for the widget under
 * the mouse, or closes it when it is already shown. The states run on the event thread.
 */
public class ChannelPopupMenuManager {

    private static final Log log = LogFactory.getLog(ChannelPopupMenuManager.class);

    private final HeadFrame rootFrame;

    private ChannelPopupState state;

    public ChannelPopupMenuManager(HeadFrame rootFrame) {
        this.rootFrame = rootFrame;
        this.state = new NoPopupState(this);
    }

    public HeadFrame getRootFrame() {
        return rootFrame;
    }

    public void toggleChannelPopupMenu(final int x, final int y) {
        // The cursor size is per thread: read it here and apply it on the event thread.
        final CursorSize size = UIUtils.decodeCursorSize();
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                UIUtils.encodeCursorSize(size);
                String roomName = rootFrame.getRoomFriendlyName();
                if (ChannelCategoryIndexDialog.isShowing(roomName)) {
                    log.debug("toggleChannelPopupMenu - closing the channel selection");
                    ChannelCategoryIndexDialog.hide(roomName);
                    state = new NoPopupState(ChannelPopupMenuManager.this);
                    return;
                }
                state = state.getNextState(new Point(x, y));
                state.showChannelPopupMenu();
            }
        });
    }
}
