package com.briberia.kaleido.app.dashboard;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.icontrol.web.util.scaling.ScalerManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * This class is sort of a suped-up JTabbedPane that can have its header tabs
 * hidden if it only has one component. All operations are basically passthroughs
 * to a CardLayout. All headers and content panes are only added as needed.
 */
public class AutoHideHeaderTabbedPane extends JPanel {
    /**
     * Holds one toggle button per tab, in the same order as the cards in contentPanel. It is only
     * attached to this panel while it holds more than one button.
     */
    private final JPanel tabPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 2));
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel contentPanel = new JPanel(cardLayout);
    private final ButtonGroup buttonGroup = new ButtonGroup();

    public AutoHideHeaderTabbedPane() {
        super();
        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);
        customizeUI(this);
        customizeUI(tabPanel);
        customizeUI(contentPanel);
    }

    /**
     * Customize the color transparency and font of a component.
     * @param component The component.
     */
    private void customizeUI(JComponent component) {
        component.setFont(ScalerManager.getProvider().getUIScaledFont(component.getFont()));
        component.setBackground(TransparencyHelper.computeTransparency(Color.BLACK, 0));
    }

    /**
     * Returns null for an index at or past the number of cards, so callers can tell that a tab
     * still has to be created.
     */
    public JComponent getComponentAt(int index) {
        if (contentPanel.getComponentCount() <= index) {
            return null;
        } else {
            return (JComponent) contentPanel.getComponent(index);
        }
    }

    public void add(final int index, JComponent panel) {
        customizeUI(panel);
        // The card name is the index as text, which is the name the tab buttons pass to
        // CardLayout.show.
        contentPanel.add(String.valueOf(index), panel);
        // In case we need to add a specific component by index but the intermediate
        // components don't exist yet, we add dummy "empty" toggle buttons.
        while (tabPanel.getComponentCount() < index + 1) {
            // Each button shows the card of its own position.
            final int position = tabPanel.getComponentCount();
            JToggleButton button = new JToggleButton();
            button.setMargin(new Insets(1, 1, 1, 1));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cardLayout.show(contentPanel, String.valueOf(position));
                }
            });
            customizeUI(button);
            tabPanel.add(button);
            buttonGroup.add(button);
            // Only the button at position 0 starts selected, so the first tab is the default.
            if (position == 0) {
                button.setSelected(true);
            }
        }
        // Until the header is attached this panel holds only contentPanel, so a count of 2 means
        // tabPanel is already in NORTH and must not be added again.
        if (tabPanel.getComponentCount() > 1 && getComponentCount() != 2) {
            add(tabPanel, BorderLayout.NORTH);
        }
    }

    /**
     * The card and the button at the same index are removed independently, and either one may be
     * absent.
     */
    public void removeTab(int index) {
        if (contentPanel.getComponentCount() > index) {
            contentPanel.remove(contentPanel.getComponent(index));
        }
        if (tabPanel.getComponentCount() > index) {
            JToggleButton button = (JToggleButton) tabPanel.getComponent(index);
            buttonGroup.remove(button);
            tabPanel.remove(button);
            // If we've removed the selected component, make sure that we still have
            // something selected.
            if (button.isSelected() && tabPanel.getComponentCount() > 1) {
                JToggleButton selectedButton = (JToggleButton) tabPanel.getComponent(0);
                // doClick fires the action listener, so the first remaining tab's card is shown,
                // not just its button selected.
                selectedButton.doClick();
            }
        }
        // There is no reason to show the tab panel and only one component, so
        // remove it if that is the case.
        if (tabPanel.getComponentCount() <= 1) {
            remove(tabPanel);
        }
    }

    public void setTitle(int index, String title) {
        if (tabPanel.getComponentCount() > index) {
            final JToggleButton button = (JToggleButton) tabPanel.getComponent(index);
            button.setText(title);
        }
    }

    public void setTitleEnabled(int index, boolean enabled) {
        if (tabPanel.getComponentCount() > index) {
            final JToggleButton button = (JToggleButton) tabPanel.getComponent(index);
            Color color = enabled ? Color.WHITE : Color.GRAY;
            button.setForeground(TransparencyHelper.computeTransparency(color, 0));
        }
    }

    /**
     * Selects by clicking so the listener also switches the card. Indexes with no button are
     * ignored.
     */
    public void setSelectedIndex(int index) {
        if (tabPanel.getComponentCount() > index) {
            final JToggleButton button = (JToggleButton) tabPanel.getComponent(index);
            button.doClick();
        }
    }
}
