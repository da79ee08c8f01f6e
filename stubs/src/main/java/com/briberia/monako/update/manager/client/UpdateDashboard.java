// Stand-in for the software-update status window of a head: shows the status text it is given
package com.briberia.monako.update.manager.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class UpdateDashboard extends JWindow implements UpdateDashboardMBean {

    private final JLabel label = new JLabel("", SwingConstants.CENTER);
    private final Rectangle headBounds;
    private volatile String status;

    public UpdateDashboard(GraphicsConfiguration gc, Rectangle headBounds) {
        super(gc);
        this.headBounds = headBounds;
        label.setOpaque(true);
        label.setBackground(new Color(0x20, 0x20, 0x40));
        label.setForeground(Color.WHITE);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 18f));
        getContentPane().add(label, BorderLayout.CENTER);
    }

    public void setStatus(String message) {
        status = message;
        SwingUtilities.invokeLater(() -> {
            if (message == null) {
                setVisible(false);
                return;
            }
            label.setText(message);
            setBounds(headBounds.x + headBounds.width / 4, headBounds.y + headBounds.height / 2 - 40,
                    headBounds.width / 2, 80);
            setVisible(true);
        });
    }

    public String getStatus() {
        return status;
    }
}
