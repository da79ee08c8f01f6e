// Stand-in for the renderer: the view of a page, one ZoneUI per zone in its drawing layer
package com.briberia.icontrol.web.mvcFigures.view;

import com.briberia.icontrol.web.mvcFigures.event.PageLoadedEvent;
import com.briberia.icontrol.web.mvcFigures.event.PageLoadedEventListener;
import com.briberia.icontrol.web.mvcFigures.model.GenericModel;
import com.briberia.icontrol.web.mvcFigures.model.PageModel;
import com.briberia.icontrol.web.mvcFigures.model.ZoneModel;
import com.briberia.icontrol.web.region.Region;
import com.briberia.icontrol.web.runtime.js.Document;
import com.briberia.icontrol.web.runtime.js.Widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Scrollable;

import org.mozilla.javascript.Scriptable;

/**
 * Child 0 is the drawing layer: the zones in it from the highest z-index to the lowest, the "background" zone
 * last. The page fills the zone (or window) it is shown in; its regions are scaled to the initialize size.
 */
public class PageRuntimeUI extends JComponent implements Scrollable {
    private static final long serialVersionUID = 1L;

    protected MouseListener popupMenuListener;
    protected PropertyChangeListener modelEventListener = e -> {
        revalidate();
        repaint();
    };
    protected Map<String, List<JComponent>> hmGroup = new HashMap<String, List<JComponent>>();

    private final JPanel drawingLayer = new JPanel(null) {
        private static final long serialVersionUID = 1L;

        public boolean isOptimizedDrawingEnabled() {
            return false; // zones may overlap
        }
    };
    private final List<ZoneUI> zones = new CopyOnWriteArrayList<ZoneUI>();
    private final List<PageLoadedEventListener> pageLoadedListeners = new CopyOnWriteArrayList<PageLoadedEventListener>();
    private GenericModel model;
    private Scriptable jsScope;
    private boolean cleaned;

    public PageRuntimeUI() {
        setLayout(new BorderLayout());
        drawingLayer.setOpaque(false);
        add(drawingLayer, BorderLayout.CENTER);
    }

    /** Builds the page: scripting, then one zone UI per zone (through initializeZoneUI), then PageLoadedEvent. */
    public void initialize(GenericModel model, Dimension wishSize, Scriptable parentScope) {
        this.model = model;
        PageModel page = (PageModel) model;
        page.getRootLayout().setDisplaySize(wishSize);
        setPreferredSize(wishSize);
        setSize(wishSize);
        initializeScripting(parentScope);
        for (ZoneModel zone : page.getOrderedZones()) {
            initializeZoneUI(zone, getJsScope());
        }
        PageLoadedEvent event = new PageLoadedEvent(this);
        for (PageLoadedEventListener l : pageLoadedListeners) {
            l.pageLoaded(event);
        }
    }

    /** Creates, initializes, places and registers the UI of one zone. */
    public ZoneUI initializeZoneUI(ZoneModel zoneModel, Scriptable jsScope) {
        ZoneUI zoneUI = new ZoneUI(popupMenuListener);
        zoneUI.addPropertyChangeListener(ZoneUI.CONTENT_UI_CHANGED, modelEventListener);
        zoneUI.initialize(zoneModel, zoneModel.getRegion().getBounds(), jsScope);
        addFigure(zoneUI, zoneModel.getRegion());
        getAllZonesUI().add(zoneUI);
        return zoneUI;
    }

    /** Places the zone at its region's bounds, above the zones of lower z-index. */
    protected void addFigure(ZoneUI zoneUI, Region region) {
        zoneUI.setBounds(region.getBounds());
        int z = order(region), i = 0;
        while (i < drawingLayer.getComponentCount() && order(drawingLayer.getComponent(i)) > z) {
            i++;
        }
        drawingLayer.add(zoneUI, i);
    }

    private static int order(Region region) {
        return "background".equals(region.getId()) ? Integer.MIN_VALUE : region.getZIndex();
    }

    private static int order(Component c) {
        return c instanceof ZoneUI ? order(((ZoneModel) ((ZoneUI) c).getModel()).getRegion()) : Integer.MAX_VALUE;
    }

    public List<ZoneUI> getAllZonesUI() {
        return zones;
    }

    public GenericModel getModel() {
        return model;
    }

    public Scriptable getJsScope() {
        return jsScope;
    }

    public void initializeScripting(Scriptable parentScope) {
        initializeScripting(parentScope, "Document");
    }

    /** Creates the page's script object ("Document" or "Widget"), linked as "document" of the parent scope. */
    public void initializeScripting(Scriptable parentScope, String jsClassName) {
        Class<? extends Document> type = "Widget".equals(jsClassName) ? Widget.class : Document.class;
        Document document = Document.newObject(parentScope, type);
        document.setPeer(this);
        jsScope = document;
        if (parentScope != null) {
            document.put("parent", document, parentScope);
            parentScope.put("document", parentScope, document);
        }
    }

    /** Unlinks the page's script object from its parent. */
    public void cleanScripting() {
        if (jsScope == null) {
            return;
        }
        Object parent = jsScope.get("parent", jsScope);
        if (parent instanceof Scriptable && ((Scriptable) parent).get("document", (Scriptable) parent) == jsScope) {
            ((Scriptable) parent).delete("document");
        }
        jsScope.delete("parent");
    }

    /** Disposes of the zones and the scripting; later calls do nothing. */
    public void clean() {
        if (cleaned) {
            return;
        }
        cleaned = true;
        for (ZoneUI zone : zones) {
            zone.clean();
        }
        zones.clear();
        drawingLayer.removeAll();
        hmGroup.clear();
        cleanScripting();
    }

    public void cleanZoneUI(ZoneUI zoneUI) {
        zones.remove(zoneUI);
        drawingLayer.remove(zoneUI);
        zoneUI.clean();
        drawingLayer.repaint();
    }

    public void setPopupMouseListener(MouseListener l) {
        popupMenuListener = l;
    }

    public void addPageLoadedEventListener(PageLoadedEventListener l) {
        pageLoadedListeners.add(l);
    }

    public void removePageLoadedEventListener(PageLoadedEventListener l) {
        pageLoadedListeners.remove(l);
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
}
