// Stand-in for the renderer: the view of a zone, its content UI (from createContentUI) in the viewport
package com.briberia.icontrol.web.mvcFigures.view;

import com.briberia.icontrol.web.mvcFigures.config.InvalidConfigException;
import com.briberia.icontrol.web.mvcFigures.config.ViewerConfig;
import com.briberia.icontrol.web.mvcFigures.model.ClockModel;
import com.briberia.icontrol.web.mvcFigures.model.GenericModel;
import com.briberia.icontrol.web.mvcFigures.model.ImageModel;
import com.briberia.icontrol.web.mvcFigures.model.MacroButtonModel;
import com.briberia.icontrol.web.mvcFigures.model.PageModel;
import com.briberia.icontrol.web.mvcFigures.model.UMDModel;
import com.briberia.icontrol.web.mvcFigures.model.ZoneModel;
import com.briberia.icontrol.web.region.Region;
import com.briberia.icontrol.web.runtime.js.Document;
import com.briberia.icontrol.web.runtime.js.History;
import com.briberia.icontrol.web.runtime.js.Zone;
import com.briberia.icontrol.web.ui.ImagePanel;
import com.briberia.icontrol.widget.KaleidoWidgetUI;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mozilla.javascript.Scriptable;

public class ZoneUI extends JScrollPane {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(ZoneUI.class);
    public static final String CONTENT_UI_CHANGED = "contentUIChanged";

    protected Scriptable jsScope;
    protected History jsHistory;
    protected boolean showScrollbars = true;
    protected Rectangle imageDimension;
    protected MouseListener popupMenuListener;
    private ZoneModel model;
    private JComponent contentUI;

    public ZoneUI(MouseListener popupMenuListener) {
        this.popupMenuListener = popupMenuListener;
        if (popupMenuListener != null) {
            addMouseListener(popupMenuListener);
        }
        setBorder(null);
        setViewportBorder(null);
        setOpaque(false);
    }

    /** Creates the zone's script object ("parent": the page's), then its content through createContentUI. */
    public void initialize(ZoneModel model, Rectangle imageDimension, Scriptable parentScope) {
        this.model = model;
        this.imageDimension = imageDimension;
        Region region = model.getRegion();
        setBounds(region.getBounds());
        Color background = region.getBackgroundColor();
        getViewport().setOpaque(background != null);
        if (background != null) {
            getViewport().setBackground(background);
        }
        Zone zone = Document.newObject(parentScope, Zone.class);
        zone.setPeer(this);
        jsScope = zone;
        jsHistory = Document.newObject(parentScope, History.class);
        jsHistory.setPeer(this);
        zone.put("history", zone, jsHistory);
        if (parentScope != null) {
            zone.put("parent", zone, parentScope);
        }
        Point viewPosition = new Point();
        JComponent content = null;
        try {
            content = createContentUI(region, viewPosition, model.getContentModel());
        } catch (InvalidConfigException e) {
            log.error("initialize - zone " + model.getZoneID(), e);
        }
        setContentUI(content);
        setVerticalScrollBarPolicy(showScrollbars ? VERTICAL_SCROLLBAR_AS_NEEDED : VERTICAL_SCROLLBAR_NEVER);
        setHorizontalScrollBarPolicy(showScrollbars ? HORIZONTAL_SCROLLBAR_AS_NEEDED : HORIZONTAL_SCROLLBAR_NEVER);
        if (content != null) {
            getViewport().setViewPosition(viewPosition);
        }
    }

    /** The content view of the model: from the viewer configuration, a nested page, or the view of its kind. */
    protected JComponent createContentUI(Region region, Point viewPosition, GenericModel contentModel)
            throws InvalidConfigException {
        if (contentModel == null) {
            return null;
        }
        Object ui = ViewerConfig.getInstance().createContentUI(contentModel);
        if (ui == null && contentModel instanceof PageModel) {
            PageRuntimeUI page = new PageRuntimeUI();
            page.setPopupMouseListener(popupMenuListener);
            page.initialize(contentModel, region.getContentBounds(((PageModel) contentModel).getSize()).getSize(), jsScope);
            return page;
        }
        if (ui == null && contentModel instanceof ImageModel) {
            ImagePanel image = new ImagePanel();
            image.init((ImageModel) contentModel);
            return image;
        }
        if (ui == null) {
            ui = contentModel instanceof ClockModel ? new ClockUI() : contentModel instanceof UMDModel ? new UMDUI()
                    : contentModel instanceof MacroButtonModel ? new StatusIconUI() : new KaleidoWidgetUI() {
                        private static final long serialVersionUID = 1L;
                    };
        }
        ((InitializableUI) ui).initialize(contentModel, getSize(), jsScope);
        return (JComponent) ui;
    }

    protected void setContentUI(JComponent content) {
        JComponent old = contentUI;
        contentUI = content;
        getViewport().setView(content);
        firePropertyChange(CONTENT_UI_CHANGED, old, content);
    }

    public JComponent getContentUI() {
        return contentUI;
    }

    public GenericModel getModel() {
        return model;
    }

    public Scriptable getJsScope() {
        return jsScope;
    }

    /** Disposes of the content and stops listening to the popup trigger. */
    public void clean() {
        if (contentUI instanceof PageRuntimeUI) {
            ((PageRuntimeUI) contentUI).clean();
        } else if (contentUI instanceof KaleidoWidgetUI) {
            ((KaleidoWidgetUI) contentUI).clean();
        }
        if (popupMenuListener != null) {
            removeMouseListener(popupMenuListener);
        }
    }
}
