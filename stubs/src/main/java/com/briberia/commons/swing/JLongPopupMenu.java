// Replacement for the commons long popup menu: kept within the screen bounds, in columns when too tall
package com.briberia.commons.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class JLongPopupMenu extends JPopupMenu {

    private static final long serialVersionUID = 1L;

    /** The screen area the menu stays in (screen bounds less insets), null for no limit. */
    private final Rectangle area;

    public JLongPopupMenu(String title, Insets screenInsets, Rectangle screenBounds) {
        super(title);
        Insets i = screenInsets;
        area = screenBounds == null ? null : new Rectangle(screenBounds.x + i.left, screenBounds.y + i.top,
                screenBounds.width - i.left - i.right, screenBounds.height - i.top - i.bottom);
        setLayout(new ColumnLayout());
    }

    public void show(Component invoker, int x, int y) {
        if (area != null && invoker != null && invoker.isShowing()) {
            Dimension size = getPreferredSize();
            Point p = new Point(x, y);
            SwingUtilities.convertPointToScreen(p, invoker);
            p.x = Math.max(area.x, Math.min(p.x, area.x + area.width - size.width));
            p.y = Math.max(area.y, Math.min(p.y, area.y + area.height - size.height));
            SwingUtilities.convertPointFromScreen(p, invoker);
            x = p.x;
            y = p.y;
        }
        super.show(invoker, x, y);
    }

    /** Items top-down; a new column starts when the next item would pass the area's height. */
    private class ColumnLayout implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return layout(parent, false);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return layout(parent, false);
        }

        public void layoutContainer(Container parent) {
            layout(parent, true);
        }

        private Dimension layout(Container parent, boolean apply) {
            Insets in = parent.getInsets();
            int maxHeight = area == null ? Integer.MAX_VALUE : area.height - in.top - in.bottom;
            int x = in.left, height = 0, start = 0, colHeight = 0, colWidth = 0;
            int n = parent.getComponentCount();
            for (int i = 0; i <= n; i++) {
                Component c = i < n ? parent.getComponent(i) : null;
                Dimension d = c != null && c.isVisible() ? c.getPreferredSize() : null;
                if (c == null || (d != null && colHeight > 0 && colHeight + d.height > maxHeight)) {
                    for (int j = start, y = in.top; apply && j < i; j++) {
                        Component cj = parent.getComponent(j);
                        if (cj.isVisible()) {
                            int h = cj.getPreferredSize().height;
                            cj.setBounds(x, y, colWidth, h);
                            y += h;
                        }
                    }
                    x += colWidth;
                    height = Math.max(height, colHeight);
                    start = i;
                    colHeight = 0;
                    colWidth = 0;
                }
                if (d != null) {
                    colHeight += d.height;
                    colWidth = Math.max(colWidth, d.width);
                }
            }
            return new Dimension(x + in.right, height + in.top + in.bottom);
        }
    }
}
