package com.briberia.kaleido.app.dashboard;

import com.briberia.adapter.vroom.proxy.HeadInfo;
import com.briberia.adapter.vroom.proxy.VroomProxyFactory;
import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.adapters.cascade.CascadeConfiguration;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.commons.ui.LineBorder;
import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.icontrol.gsm.common.Alarm;
import com.briberia.icontrol.gsm.common.AlarmDescriptor;
import com.briberia.icontrol.web.util.scaling.ScalerManager;
import com.briberia.icontrol.widget.alarm.OverridableTransparencyColor;
import com.briberia.icontrol.widget.alarm.StatusColorModel;
import com.briberia.icontrol.widget.alarm.StatusEnum;
import com.briberia.icontrol.widget.util.HeadNumberProvider;
import com.briberia.kaleido.app.HeadFrame;
import com.briberia.monako.daq.spi.DAQFactoryException;
import com.briberia.monako.daq.spi.DAQManager;
import com.briberia.monako.data.Card;
import com.briberia.monako.data.Cluster;
import com.briberia.monako.data.Data;
import com.briberia.monako.data.DataClassEnum;
import com.briberia.monako.data.Frame;
import com.briberia.monako.data.Head;
import com.briberia.monako.data.Slot;
import com.briberia.monako.data.bean.head.HeadBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a simple window. It contains information about the associated head.
 */
@SuppressWarnings({"Convert2Diamond"})
public class DashBoard extends JWindow implements HeadNumberProvider {
    private static final Log log = LogFactory.getLog(DashBoard.class);

    /**
     * The length of time to wait after the dashboard is hidden before
     * re-showing it automatically, if it should still be visible.
     */
    private static final int SNOOZE_TIMEOUT = 60 * 60 * 1000;

    private final HeadFrame frame;                      // Associated frame.
    private final HeadProxyMBean headProxy;             // Proxy for that frame.
    private final Rectangle headBounds;                 // Bounds of that frame.
    private Timer snoozeTimer;                          // Snooze timer.
    private boolean manuallyShown = false;              // True if dash was shown manually.
    private JLabel messageLabel;                        // The dash's alarm message.
    private AutoHideHeaderTabbedPane infoTabbedPane;    // Assign tabs
    // This is an HTML font size used in every format below, not a point size.
    private static final int fontSize = ScalerManager.getProvider().getScaled(4);   // The size of the fonts.

    /**
     * The message format to construct the alarm text of a cascade.
     * <code>"{0}"</code> - The tooltip color.
     * <code>"{1}"</code> - The alarm description.
     * <code>"{2}"</code> - The assigned frame (or the parent frame if a cascade).
     */
    private static MessageFormat alarmTooltipFormatCascade =
        new MessageFormat("<FONT size=\"" + fontSize + "\">(" +
        "{2}) <FONT color=\"{0}\"><b>{1}</b></FONT></FONT>");

    /**
     * The message format to construct the alarm text.
     * <code>"{0}"</code> - The tooltip color.
     * <code>"{1}"</code> - The alarm description.
     * <code>"{2}"</code> - Dummy param (just to make things easier).
     */
    private static MessageFormat alarmTooltipFormat =
        new MessageFormat("<FONT size=\"" + fontSize + "\"" +
        "             color=\"{0}\"><b>{1}</b>       </FONT>");

    /**
     * The message formats of the tab titles, in bold for the local frame.
     * <code>"{0}"</code> - The frame name.
     */
    private static MessageFormat titleFormatLocal =
        new MessageFormat("<HTML><FONT size=\"" + fontSize + "\"><b>{0}</b></FONT></HTML>");
    private static MessageFormat titleFormat =
        new MessageFormat("<HTML><FONT size=\"" + fontSize + "\">{0}</FONT></HTML>");

    private StatusColorModel statusColor = new StatusColorModel("Check Indicator");
    private StatusEnum overallState = StatusEnum.PENDING;

    private static final Color NORMAL_COLOR = new Color(0, 200, 0);
    private boolean allowDashboard;
    private final boolean offline;

    // Status colors must be set before initGui, because the info and alarm text read them through
    // colorToHTML.
    public DashBoard(HeadFrame frame) {
        super(frame.getGraphicsConfiguration());
        this.frame = frame;
        this.headProxy = frame.getHeadProxy();
        this.headBounds = frame.getBounds();

        // Default colors for each status.
        statusColor.setDefaultColor(StatusEnum.WARNING,
                new OverridableTransparencyColor(TransparencyHelper.computeTransparency(new Color(200, 200, 0), 0)));
        statusColor.setDefaultColor(StatusEnum.ERROR,
                new OverridableTransparencyColor(TransparencyHelper.computeTransparency(new Color(200, 0, 0), 0)));
        statusColor.setDefaultColor(StatusEnum.NORMAL,
                new OverridableTransparencyColor(TransparencyHelper.computeTransparency(NORMAL_COLOR, 0)));
        statusColor.setDefaultColor(StatusEnum.UNKNOWN,
                new OverridableTransparencyColor(TransparencyHelper.computeTransparency(Color.GRAY, 0)));
        statusColor.setDefaultColor(StatusEnum.DISABLED,
                new OverridableTransparencyColor(TransparencyHelper.computeTransparency(Color.BLACK, 0)));
        statusColor.setDefaultColor(StatusEnum.NON_EXISTENT,
                new OverridableTransparencyColor(TransparencyHelper.computeTransparency(new Color(0, 0, 200), 0)));
        statusColor.setDefaultColor(StatusEnum.PENDING,
                new OverridableTransparencyColor(TransparencyHelper.computeTransparency(Color.WHITE, 0)));

        offline = NativeInfo.isOffline();

        // initGui runs before snoozeTimer is created, so nothing it calls may reach hideDashBoard.
        initGui();

        snoozeTimer = new Timer(SNOOZE_TIMEOUT, new ActionListener() {
            public void actionPerformed(ActionEvent aE) {
                if (shouldBeVisible()) {
                    showDashBoard(false);
                }

                // The timer is only ever supposed to fire once, and
                // hideDashBoard() restarts it. It repeats by default, so it
                // has to be stopped here.
                snoozeTimer.stop();
            }
        });

        // Only online dashboards register with DashBoardMBeanImpl. An offline one just tries to
        // show itself at once.
        if (offline) {
            showDashBoard(false);
        } else {
            DashBoardMBeanImpl.getInstance().addDashBoard(this);
        }
    }

    private void initGui() {
        getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        setAlwaysOnTop(true);

        JPanel dashPanel = new JPanel(new BorderLayout());
        dashPanel.setBackground(TransparencyHelper.computeTransparency(Color.BLACK, 0));
        dashPanel.setOpaque(true);
        dashPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        getContentPane().add(dashPanel);

        JButton hide = new JButton("X");
        hide.setOpaque(false);        
        hide.setFont(ScalerManager.getProvider().getUIScaledFont(hide.getFont().deriveFont(12f)).deriveFont(Font.BOLD));
        hide.setMargin(new Insets(0, 5, 0, 5));
        hide.setBorderPainted(true);
        hide.setHorizontalAlignment(SwingConstants.CENTER);

        hide.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent aE) {
                manuallyHideDashBoard();
            }
        });

        hide.setToolTipText("Hide the dashboard");
        dashPanel.add(hide, BorderLayout.EAST);

        messageLabel = new JLabel();
        messageLabel.setBorder(BorderFactory.createCompoundBorder(
                new LineBorder(Color.GRAY, 1, 2), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        messageLabel.setVisible(false);

        dashPanel.add(messageLabel, BorderLayout.NORTH);

        infoTabbedPane = new AutoHideHeaderTabbedPane();

        dashPanel.add(infoTabbedPane, BorderLayout.CENTER);

        updateDashboardInfo();
    }

    // Acts only on a real change. Disabling hides the window, which also starts the snooze timer.
    public void setAllowDashboard(boolean allowDashboard) {
        if (allowDashboard != this.allowDashboard) {
            this.allowDashboard = allowDashboard;

            // See if we want to hide.
            if (!allowDashboard) {
                hideDashBoard();
            } else {
                // See if we want to show but don't force it.
                if (shouldBeVisible()) {
                    showDashBoard(false);
                }
            }
        }
    }

    /**
     * Updates the dashboard's information.
     */
    public void updateDashboardInfo() {
        log.debug("Updating info.");
        HeadBean display = CascadeConfiguration.getInstance().getHeadBean(frame.getHeadId());
        if (display != null) {
            // Counts assigned layers only, so tab indexes stay dense. For example, layers
            // [unassigned, assigned, assigned] map to tabs 0 and 1.
            int layerIndex = -1;
            for (HeadBean.LayerHead layer : display.listLayerHeads()) {
                // Only treat assigned frames (we don't care about empty ones).
                if (!layer.isAssigned()) {
                    continue;
                }
                layerIndex++;
                JLabel infoLabel = (JLabel) infoTabbedPane.getComponentAt(layerIndex);
                // An existing label is reused and only its text is replaced. A tab is created only
                // when it is missing.
                if (infoLabel == null) {
                    infoLabel = new JLabel();
                    infoTabbedPane.add(layerIndex, infoLabel);

                    // Select the appropriate tab.
                    if (layer.isLocalFrame()) {
                        // The local frame is selected only when its tab is first created, so a
                        // refresh does not override the user's choice.
                        infoTabbedPane.setSelectedIndex(layerIndex);
                    }
                }

                String frameName = layer.getFrameName();
                // An empty frame name means this machine's own frame.
                if (StringUtils.isEmpty(frameName)) {
                    frameName = NativeInfo.getFrameName();
                }
                int slotNumber = layer.getSlotNumber();
                int headNumber = layer.getHeadNumber();

                // Set the title based on whether we are dealing with a local frame.
                MessageFormat format = layer.isLocalFrame() ? titleFormatLocal : titleFormat;
                String title = format.format(new Object[]{frameName});
                infoTabbedPane.setTitle(layerIndex, title);

                StringBuffer info = new StringBuffer("<html>" +
                    "<FONT size=\"" + fontSize + "\">" +
                    "<TABLE align=\"right\" cellpadding=\"3\">");

                DashBoardInfo dashBoardInfo = DashBoardMBeanImpl.getInstance().getDashBoardInfo(frameName, slotNumber);
                if (dashBoardInfo == null) {
                    // With no dashboard info, the title is grayed and only the system name and the
                    // card address (if known) are shown.
                    infoTabbedPane.setTitleEnabled(layerIndex, false);
                    info.append("<TR><TD colspan=2 align=left>Information not available.</TD></TR>");
                    info.append("<TR>");
                    info.append("<TD align=left>System:</TD>");
                    info.append("<TD align=left>" + frameName + "</TD>");
                    info.append("</TR>");
                    String ipAddress = CascadeConfiguration.getInstance().getCardIp(frameName, slotNumber);
                    if (ipAddress != null) {
                        info.append("<TR>");
                        info.append("<TD align=left>Address:</TD>");
                        info.append("<TD align=left>" + ipAddress + "</TD>");
                        info.append("</TR>");
                    }
                } else {
                    infoTabbedPane.setTitleEnabled(layerIndex, true);
                    String layoutName = dashBoardInfo.getLayoutName(headNumber);
                    String roomName = dashBoardInfo.getRoomName(headNumber);
                
                    String ipAddress = dashBoardInfo.getFrameIpAddress();
                    String slotName = dashBoardInfo.getHeadName(headNumber);                    
                    String version = dashBoardInfo.getVersion();

                    info.append("<TR>");
                    info.append("<TD align=left>Layout:</TD>");
                    info.append("<TD align=left><b>")
                            .append(layoutName == null ? "" : layoutName)
                            .append("</b> (").append(slotName).append(")</TD>");
                    info.append("</TR>");
                    info.append("<TR>");
                    info.append("<TD align=left>Room:</TD>");
                    info.append("<TD align=left><b>")
                            .append(frameName).append("\\")
                            .append(roomName == null ? "" : roomName)
                            .append("</b>")
                            .append(" (").append(ipAddress).append(")")
                            .append(offline
                            ? " <b><FONT color=\"" +
                            colorToHTML(statusColor.getColor(StatusEnum.ERROR)) + "\">OFFLINE</FONT></b>"
                            : "")
                            .append("</TD>");
                    info.append("</TR>");
                    info.append("<TR>");
                    info.append("<TD align=left>Version:</TD>");
                    info.append("<TD align=left><i>").append(version).append("</i></TD>");
                    info.append("</TR>");
                }

                info.append("</TABLE>" +
                    "</FONT>" +
                    "</html>");

                infoLabel.setText(info.toString());

                // The label size may have changed with the new text. The parent is relaid out
                // before checkLocation packs the window.
                if (infoLabel.getParent() != null) {
                    infoLabel.getParent().invalidate();
                    infoLabel.getParent().validate();
                }
            }

            // Remove all tabs that should no longer be there and which may have existed previously.
            // Start from the last one, since removing a tab shifts the following ones.
            for (int tabIndex = 2; tabIndex > layerIndex; tabIndex--) {
                infoTabbedPane.removeTab(tabIndex);
            }
        } else {
            log.debug("Display is null.");
        }

        checkLocation();
    }

    /**
     * Gets the friendly name for the head represented by the head proxy.
     * @param headInfo The current HeadInfo instance.
     * @return The head name or an empty string if unable to find it.
     */
    public static String getHeadFriendlyName(HeadInfo headInfo) {
        // Builds "[frame - ]slot - head". The frame part appears only when the cluster has more
        // than one frame.
        try {
            String framePrefix = "";
            Slot slot = null;

            // Find the slot that the head belongs to.
            Data[] slots = DAQManager.getDAQFactory().getDAQBridge().getAllData(DataClassEnum.SLOT);
            for (Data data : slots) {
                // Slots are matched on their logical id against the head's slot number.
                if (((Slot) data).getLogicalId().intValue() == headInfo.getSlotNumber()) {
                    slot = (Slot) data;
                    break;
                }
            }

            if (slot == null) {
                log.warn("Got null slot for slot number " + headInfo.getSlotNumber());
                return "";
            }

            // If the host frame has a parent cluster with more than 1 frame, we
            // want to display the host frame "friendly name". Otherwise, we don't.
            Frame frame = (Frame) slot.getParent();
            Cluster cluster = (Cluster) frame.getParent();
            Frame[] frames = cluster.getFrameArray();
            if (frames.length > 1) {
                framePrefix = frame.getFriendlyName() + " - ";
            }
            Card card = slot.getCard();
            if (card == null) {
                return "";
            }

            Head[] heads = slot.getCard().getHeads();
            for (Head head : heads) {
                // Signal numbers start at 1 while head numbers start at 0, so signal 1 matches
                // head number 0.
                if (head.getSignalNumber() - 1 == headInfo.getHeadNumber()) {
                    return framePrefix + slot.getFriendlyName() + " - " + head.getFriendlyName();
                }
            }

            return "";
        } catch (DAQFactoryException e) {
            log.error("Could not get head name", e);
            return "";
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // snoozeTimer is null if construction failed before it was created.
        if (snoozeTimer != null) {
            snoozeTimer.stop();
        }

        DashBoardMBeanImpl.getInstance().removeDashBoard(this);
    }

    private void showDashBoard(boolean force) {
        // force skips both the allowDashboard flag and the cascade configuration check.
        if (force || (allowDashboard && CascadeConfiguration.getInstance().shouldAllowDashBoard(frame.getHeadId()))) {
            checkLocation();
            setVisible(true);
            // Cleared here so that only manuallyShowDashBoard, which sets it after this call,
            // marks a manual show. Swapping those two lines would lose the flag.
            manuallyShown = false;
        }
    }

    public void manuallyShowDashBoard() {
        showDashBoard(true);
        manuallyShown = true;
    }

    /**
     * This method manually hides the dashboard (called on the EDT by the close button).
     */
    private void manuallyHideDashBoard() {
        hideDashBoard();
        // A manual show is undone locally only. Otherwise the hide is dispatched to the room
        // identified by the head proxy's room UUID.
        if (manuallyShown) {
            manuallyShown = false;
        } else {
            VroomProxyFactory.getInstance().dispatchHideDashBoard(headProxy.getRoomBean().getUUID());
        }
    }

    // Every hide starts the one-hour snooze. If the state is still ERROR or WARNING when it fires,
    // the dashboard shows again.
    public void hideDashBoard() {
        setVisible(false);
        snoozeTimer.restart();
    }

    /**
     * Set the message on the top of the dashboard.
     * @param message The message to set.
     */
    public void setMessage(String message) {
        // A blank or whitespace-only message is treated like null and hides the label.
        if (message != null && message.trim().length() == 0) {
            message = null;
        }

        if (message != null) {
            messageLabel.setText(message);
            messageLabel.setVisible(true);
        } else {
            messageLabel.setVisible(false);
        }

        if (messageLabel.getParent() != null) {
            messageLabel.getParent().invalidate();
            messageLabel.getParent().validate();
        }

        // Only show the dash if it needs to be set on a message.
        if (message != null) {
            showDashBoard(false);
        } else {
            // Hide the dash unless it should still be visible.
            if (!shouldBeVisible()) {
                hideDashBoard();
            } else {
                checkLocation();
            }
        }
    }

    public boolean hasMessage() {
        return messageLabel.isVisible();
    }

    /**
     * Packs the dashboard window and moves it to the bottom right corner of the head.
     */
    private void checkLocation() {
        pack();
        Dimension size = getSize();
        // Aligns the window's bottom-right corner with the head's. For example, a head at x=100 of
        // width 800 and a dash 300 wide gives x=600.
        int x = headBounds.x + headBounds.width - size.width;
        int y = headBounds.y + headBounds.height - size.height;
        setLocation(x, y);
    }

    public void update() {
        updateDashboardInfo();
        updateAlarms();
    }

    /**
     * Updates the overall state and the alarm message of the DashBoard from the active alarms.
     */
    public void updateAlarms() {
        log.debug("Updating alarms.");
        
        // Starting value when no alarm is counted. States are combined by maximum, so the highest
        // state wins.
        byte globalStatus = -4;
        final StringBuffer alarmText = new StringBuffer("<html>");

        HeadBean display = CascadeConfiguration.getInstance().getHeadBean(frame.getHeadId());
        if (display != null) {
            // Shared across all layers, so alarms from different layers are separated by <br> as
            // well.
            boolean first = true;
            for (HeadBean.LayerHead layer : display.listLayerHeads()) {
                // Only treat assigned frames (we don't care about empty ones).
                if (!layer.isAssigned()) {
                    continue;
                }

                String frameName = layer.getFrameName();
                if (StringUtils.isEmpty(frameName)) {
                    frameName = NativeInfo.getFrameName();
                }
                int slotNumber = layer.getSlotNumber();

                Map<URI, Alarm> currentAlarms = DashBoardMBeanImpl.getInstance().getActiveAlarms(frameName, slotNumber);
                if (currentAlarms != null) {
                    List<Alarm> states = new ArrayList<Alarm>(currentAlarms.values());
                    Collections.sort(states, new Comparator<Alarm>() {
                        public int compare(Alarm alarm1, Alarm alarm2) {
                            String name1 = getFullyQualifiedAlarmName(alarm1);
                            String name2 = getFullyQualifiedAlarmName(alarm2);
                            // Collator gives a locale-aware order of the displayed names.
                            return Collator.getInstance().compare(name1, name2);
                        }
                    });

                    for (Alarm alarm : states) {
                        // Disabled alarms are skipped for both the overall state and the text.
                        // Only states of WARNING and above are listed.
                        if (alarm.getState() != StatusEnum.DISABLED.getValue()) {
                            globalStatus = (byte) Math.max(globalStatus, alarm.getState());
                            if (alarm.getState() >= StatusEnum.WARNING.getValue()) {
                                Color color = statusColor.getColor(StatusEnum.getEnum(alarm.getState()));

                                if (!first) {
                                    alarmText.append("<br>");
                                }
                                // The cascade format prefixes each alarm with its frame name in
                                // parentheses.
                                MessageFormat format = display.isCascade() ? alarmTooltipFormatCascade : alarmTooltipFormat;
                                format.format(new Object[]{colorToHTML(color), getFullyQualifiedAlarmName(alarm), frameName}, alarmText, null);
                                first = false;
                            }
                        }
                    }
                }
            }
        } else {
            log.debug("Display is null.");
        }

        alarmText.append("</html>");

        overallState = StatusEnum.getEnum(globalStatus);

        if (log.isDebugEnabled()) {
            log.debug("Alarm text:" + alarmText.toString());
        }

        // The text is always wrapped in <html>, so it is never blank. The visibility check decides
        // whether it is shown at all.
        if (shouldBeVisible()) {
            setMessage(alarmText.toString());
        } else {
            setMessage(null);
        }
    }

    /**
     * Checks if the dashboard should be visible.
     *
     * @return True if the dash should be visible.
     */
    private boolean shouldBeVisible() {
        // && binds tighter than ||, so an offline dashboard is always wanted, and otherwise only
        // ERROR or WARNING count.
        return offline ||
                overallState != null &&
                (overallState.equals(StatusEnum.ERROR) ||
                overallState.equals(StatusEnum.WARNING));
    }

    private String getFullyQualifiedAlarmName(Alarm alarm) {
        AlarmDescriptor descriptor = alarm.getDescriptor();

        String friendlyName = descriptor.getFriendlyName(Locale.getDefault().toString());

        // On frame model "3", prefix the name with the third-last element of the alarm path.
        if (NativeInfo.getFrameModelId().equals("3")) {
            String[] path = descriptor.getPath();
            // A path shorter than 3 elements keeps the plain name. For example, path [a, b, c, d]
            // gives "b / name".
            int index = path.length - 3;
            if (index >= 0) {
                return path[index] + " / " + friendlyName;
            }
        }

        return friendlyName;
    }

    /**
     * Creates an HTML color from a <code>Color</code> (for inline colored HTML).
     * @param color The color.
     * @return The HTML color.
     */
    static String colorToHTML(Color color) {
        if (color != null) {
            int c;
            StringBuffer htmlColor = new StringBuffer("#");

            c = color.getRed();
            if (c < 16) {
                htmlColor.append("0");
            }
            htmlColor.append(Integer.toString(c, 16).toUpperCase());

            c = color.getGreen();
            if (c < 16) {
                htmlColor.append("0");
            }
            htmlColor.append(Integer.toString(c, 16).toUpperCase());

            c = color.getBlue();
            if (c < 16) {
                htmlColor.append("0");
            }
            htmlColor.append(Integer.toString(c, 16).toUpperCase());

            return htmlColor.toString();
        }

        return null;
    }

    public HeadFrame getFrame() {
        return frame;
    }

    public int getHeadNumber() {
        return frame.getHeadNumber();
    }

    public int getHeadId() {
        return frame.getHeadId();
    }

    public int getSlotNumber() {
        return frame.getSlotNumber();
    }
}
