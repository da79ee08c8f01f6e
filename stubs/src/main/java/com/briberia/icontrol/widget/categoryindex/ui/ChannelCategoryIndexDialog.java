// Stand-in for the renderer: the channel chooser of a widget, listing the channels of the data
package com.briberia.icontrol.widget.categoryindex.ui;

import com.briberia.icontrol.web.mvcFigures.model.GenericModel;
import com.briberia.icontrol.widget.util.KXDialog;
import com.briberia.icontrol.widget.util.UIUtils;
import com.briberia.kaleido.app.HeadFrame;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.dao.DaoUrlEncoder;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.channel.ChannelBean;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One non-modal dialog per head window: the channels sorted by name, the model's channel selected. OK or a
 * double-click assigns the selected channel to the model; Cancel changes nothing.
 */
public class ChannelCategoryIndexDialog {
    private static final Log log = LogFactory.getLog(ChannelCategoryIndexDialog.class);
    private static final List<ChannelCategoryIndexDialog> dialogs = new CopyOnWriteArrayList<ChannelCategoryIndexDialog>();

    private final KXDialog dialog;
    private final Window window;
    private final String room;

    private ChannelCategoryIndexDialog(Window owner, Component target, final GenericModel model, List<ChannelBean> channels) {
        window = owner;
        room = owner instanceof HeadFrame ? ((HeadFrame) owner).getRoomFriendlyName() : null;
        final JList<ChannelBean> list = new JList<ChannelBean>(channels.toArray(new ChannelBean[0]));
        final DefaultListCellRenderer renderer = new DefaultListCellRenderer();
        list.setCellRenderer((l, bean, i, selected, focus) ->
                renderer.getListCellRendererComponent(l, bean.getFriendlyName(), i, selected, focus));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(Math.min(12, Math.max(4, channels.size())));
        list.setFixedCellWidth(320);
        UIUtils.adjustFontSize(list);
        for (int i = 0; i < channels.size(); i++) {
            if (model.getChannelURI() != null && model.getChannelURI().toString().contains(channels.get(i).getUUID())) {
                list.setSelectedIndex(i);
            }
        }
        final Runnable assign = () -> {
            ChannelBean bean = list.getSelectedValue();
            if (bean != null) {
                try {
                    model.setChannelURI(DaoUrlEncoder.getInstance().encodeBeanUrl(BeanClassEnum.CHANNEL, bean.getUUID()).toURI());
                } catch (Exception e) {
                    log.error("Cannot assign channel " + bean.getFriendlyName() + " to " + model, e);
                }
            }
            close();
        };
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    assign.run();
                }
            }
        });
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> assign.run());
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> close());
        dialog = new KXDialog(owner, "Select a channel" + (model.getName() != null ? " for " + model.getName() : ""),
                false, KXDialog.Type.NORMAL, new JScrollPane(list), new JButton[] {ok, cancel});
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                dialogs.remove(ChannelCategoryIndexDialog.this);
            }
        });
        dialog.setLocationRelativeTo(target);
    }

    private void close() {
        dialogs.remove(this);
        dialog.dispose();
    }

    /** Opens the chooser for the model of the target widget (closing the one already open on that window). */
    public static void show(final Component target, final GenericModel model) {
        final List<ChannelBean> channels = new ArrayList<ChannelBean>();
        try {
            for (Object bean : DAOManager.getFactory().getBeanDAO(BeanClassEnum.CHANNEL).getAllBeans()) {
                channels.add((ChannelBean) bean);
            }
        } catch (RuntimeException e) {
            log.error("Cannot list the channels", e);
        }
        channels.sort((a, b) -> String.valueOf(a.getFriendlyName()).compareToIgnoreCase(String.valueOf(b.getFriendlyName())));
        SwingUtilities.invokeLater(() -> {
            Window owner = target instanceof Window ? (Window) target : SwingUtilities.getWindowAncestor(target);
            for (ChannelCategoryIndexDialog d : dialogs) {
                if (d.window == owner) {
                    d.close();
                }
            }
            ChannelCategoryIndexDialog d = new ChannelCategoryIndexDialog(owner, target, model, channels);
            dialogs.add(d);
            d.dialog.setVisible(true);
        });
    }

    /** Closes the choosers open on the heads of that room (every chooser for null). */
    public static void hide(final String roomFriendlyName) {
        SwingUtilities.invokeLater(() -> {
            for (ChannelCategoryIndexDialog d : dialogs) {
                if (d.inRoom(roomFriendlyName)) {
                    d.close();
                }
            }
        });
    }

    /** True while a chooser is open on a head of that room (on any head for null). */
    public static boolean isShowing(String roomFriendlyName) {
        for (ChannelCategoryIndexDialog d : dialogs) {
            if (d.inRoom(roomFriendlyName)) {
                return true;
            }
        }
        return false;
    }

    private boolean inRoom(String roomFriendlyName) {
        return roomFriendlyName == null || roomFriendlyName.equals(room);
    }
}
