// Stand-in for the renderer: base of the widget views, painting plainly what their model holds
package com.briberia.icontrol.widget;

import com.briberia.icontrol.web.mvcFigures.model.GenericModel;
import com.briberia.icontrol.web.mvcFigures.view.GenericUI;
import com.briberia.icontrol.web.mvcFigures.view.InitializableUI;
import com.briberia.icontrol.widget.js.WidgetJs;
import com.briberia.monako.data.bean.Bean;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

import org.mozilla.javascript.Scriptable;

/**
 * A widget view: it fills its zone, repaints on every change of its model and shows by default its kind, name
 * and channel. Its script object (getJsClass) is the zone's "widget" and is named on the page's document.
 */
public abstract class KaleidoWidgetUI extends JComponent
        implements GenericUI, InitializableUI, Scrollable, PropertyChangeListener {
    private static final long serialVersionUID = 1L;
    protected static final Color BACKGROUND = new Color(0x18, 0x18, 0x18);

    protected GenericModel model;
    protected WidgetJs widgetJs;
    private String channelName;

    public GenericModel getModel() {
        return model;
    }

    public void initialize(GenericModel model, Dimension size, Scriptable parentScope) {
        this.model = model;
        setOpaque(true);
        setBackground(BACKGROUND);
        setForeground(Color.WHITE);
        updateChannelName();
        model.addPropertyChangeListener(this);
        widgetJs = WidgetJs.bind(this, parentScope, getJsClass());
    }

    public void initialize(GenericModel model, Scriptable parentScope) {
        initialize(model, getSize(), parentScope);
    }

    protected Class<? extends WidgetJs> getJsClass() {
        return WidgetJs.class;
    }

    /** Stops following the model. */
    public void clean() {
        if (model != null) {
            model.removePropertyChangeListener(this);
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
        if ("channelURI".equals(e.getPropertyName())) {
            updateChannelName();
        }
        repaint();
    }

    private void updateChannelName() {
        URI uri = model.getChannelURI();
        Object bean = uri == null ? null : GenericModel.openBean(uri);
        channelName = uri == null ? null : bean instanceof Bean ? ((Bean) bean).getFriendlyName() : uri.toString();
    }

    /** The friendly name of the model's channel, or null when it has none. */
    public String getChannelName() {
        return channelName;
    }

    protected String getKind() {
        String kind = model == null ? "Widget" : model.getClass().getSimpleName();
        return kind.endsWith("Model") ? kind.substring(0, kind.length() - 5) : kind;
    }

    /** The text lines painted, from the top. */
    protected List<String> getLines() {
        List<String> lines = new ArrayList<String>();
        lines.add(getKind());
        if (model != null && model.getName() != null) {
            lines.add(model.getName());
        }
        if (channelName != null) {
            lines.add(channelName);
        }
        return lines;
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        paintLines(g, new Rectangle(0, 0, getWidth(), getHeight()), getForeground(), getLines());
    }

    /** Paints the lines centred in the area, the first one bold. */
    protected void paintLines(Graphics g, Rectangle area, Color color, List<String> lines) {
        if (lines.isEmpty() || area.width <= 0 || area.height <= 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setColor(color);
        int size = Math.max(9, Math.min(32, Math.min(area.height / (lines.size() + 1), area.width / 10)));
        int y = area.y + (area.height - size * lines.size() * 5 / 4) / 2;
        for (int i = 0; i < lines.size(); i++) {
            g2.setFont(new Font(Font.SANS_SERIF, i == 0 ? Font.BOLD : Font.PLAIN, size));
            FontMetrics fm = g2.getFontMetrics();
            y += size * 5 / 4;
            g2.drawString(lines.get(i), area.x + (area.width - fm.stringWidth(lines.get(i))) / 2, y - fm.getDescent());
        }
        g2.dispose();
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 10;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 100;
    }

    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        return true;
    }

    /** The deepest widget view under the real mouse pointer in the window of root, or null. */
    public static KaleidoWidgetUI getWidgetUnderMouse(Component root) {
        PointerInfo pointer = MouseInfo.getPointerInfo();
        Window window = root instanceof Window ? (Window) root : SwingUtilities.getWindowAncestor(root);
        if (pointer == null || window == null || !window.isShowing()) {
            return null;
        }
        Point p = pointer.getLocation();
        SwingUtilities.convertPointFromScreen(p, window);
        Component c = SwingUtilities.getDeepestComponentAt(window, p.x, p.y);
        while (c != null && !(c instanceof KaleidoWidgetUI)) {
            c = c.getParent();
        }
        return (KaleidoWidgetUI) c;
    }
}
