/*
 * Builds the Swing content for one zone of a display head, choosing a component from the zone's
 * content model, and adapts the zone to cascaded heads, where several frames render layers of one
 * head. createContentUI first asks shouldCreateUI whether this frame's layer should render the
 * model; if not, it returns a transparent GlassPaneUI. Otherwise it tries a UI mapped in the
 * viewer configuration, then falls back to an instanceof chain over the known model types.
 * initialize attaches a room-aware layout helper to page models, runs the superclass
 * initialization, and then picks the viewport background from the cascade position. Nearly every
 * method reads headFrame, so setHeadFrame must be called first.
 */
package com.briberia.kaleido.app.view;

import com.briberia.adapters.cascade.CascadeConfiguration;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.icontrol.web.mvcFigures.config.InvalidConfigException;
import com.briberia.icontrol.web.mvcFigures.config.ViewerConfig;
import com.briberia.icontrol.web.mvcFigures.model.AlarmBrowserModel;
import com.briberia.icontrol.web.mvcFigures.model.AlarmPanelModel;
import com.briberia.icontrol.web.mvcFigures.model.AppletModel;
import com.briberia.icontrol.web.mvcFigures.model.ClockModel;
import com.briberia.icontrol.web.mvcFigures.model.CrossPointSelectorModel;
import com.briberia.icontrol.web.mvcFigures.model.FigureModel;
import com.briberia.icontrol.web.mvcFigures.model.GSMIncidentViewerModel;
import com.briberia.icontrol.web.mvcFigures.model.GSMLogViewerModel;
import com.briberia.icontrol.web.mvcFigures.model.GenericModel;
import com.briberia.icontrol.web.mvcFigures.model.ImageModel;
import com.briberia.icontrol.web.mvcFigures.model.LinkModel;
import com.briberia.icontrol.web.mvcFigures.model.MIBBrowserModel;
import com.briberia.icontrol.web.mvcFigures.model.MacroButtonModel;
import com.briberia.icontrol.web.mvcFigures.model.NavigatorModel;
import com.briberia.icontrol.web.mvcFigures.model.PageModel;
import com.briberia.icontrol.web.mvcFigures.model.PlayerModel;
import com.briberia.icontrol.web.mvcFigures.model.ServicePanelModel;
import com.briberia.icontrol.web.mvcFigures.model.UMDModel;
import com.briberia.icontrol.web.mvcFigures.model.VNCModel;
import com.briberia.icontrol.web.mvcFigures.model.VTRModel;
import com.briberia.icontrol.web.mvcFigures.model.WebBrowserModel;
import com.briberia.icontrol.web.mvcFigures.model.WidgetModel;
import com.briberia.icontrol.web.mvcFigures.model.ZoneModel;
import com.briberia.icontrol.web.mvcFigures.view.AlarmBrowserUI;
import com.briberia.icontrol.web.mvcFigures.view.AlarmPanelUI;
import com.briberia.icontrol.web.mvcFigures.view.ClockUI;
import com.briberia.icontrol.web.mvcFigures.view.CrossPointSelectorUI;
import com.briberia.icontrol.web.mvcFigures.view.GSMIncidentViewerUI;
import com.briberia.icontrol.web.mvcFigures.view.GSMLogViewerUI;
import com.briberia.icontrol.web.mvcFigures.view.InitializableUI;
import com.briberia.icontrol.web.mvcFigures.view.LinkUI;
import com.briberia.icontrol.web.mvcFigures.view.MIBBrowserUI;
import com.briberia.icontrol.web.mvcFigures.view.MacroButtonUI;
import com.briberia.icontrol.web.mvcFigures.view.NavigatorUI;
import com.briberia.icontrol.web.mvcFigures.view.PageRuntimeUI;
import com.briberia.icontrol.web.mvcFigures.view.PlayerUI;
import com.briberia.icontrol.web.mvcFigures.view.ServicePanelUI;
import com.briberia.icontrol.web.mvcFigures.view.StatusIconUI;
import com.briberia.icontrol.web.mvcFigures.view.UMDUI;
import com.briberia.icontrol.web.mvcFigures.view.VNCUI;
import com.briberia.icontrol.web.mvcFigures.view.VTRUI;
import com.briberia.icontrol.web.mvcFigures.view.WebBrowserUI;
import com.briberia.icontrol.web.mvcFigures.view.ZoneUI;
import com.briberia.icontrol.web.region.InvalidRegionAlignmentException;
import com.briberia.icontrol.web.region.Region;
import com.briberia.icontrol.web.runtime.js.Document;
import com.briberia.icontrol.web.runtime.js.Zone;
import com.briberia.icontrol.web.ui.ImagePanel;
import com.briberia.icontrol.widget.MonitorWallRouterDestination;
import com.briberia.icontrol.widget.NamedModel;
import com.briberia.icontrol.widget.Releasable;
import com.briberia.icontrol.widget.monitor.KXWidgetModel;
import com.briberia.kaleido.app.HeadFrame;
import com.briberia.kaleido.app.RoomLayoutHelper;
import com.briberia.kaleido.app.cascade.EmptyCursor;
import com.briberia.monako.config.spi.HardwareHeadManager;
import com.briberia.monako.data.bean.BeanURIEncoder;
import com.briberia.monako.data.bean.BeanURIEncoderManager;
import com.briberia.monako.data.bean.head.HeadBean;
import com.briberia.monako.data.bean.room.RoomBean;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.net.URI;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Scriptable;

/**
 * Kaleido-X specific ZoneUI.
 */
public class KxZoneUI extends ZoneUI implements Releasable {

    private static final Logger log = Logger.getLogger(KxZoneUI.class);

    /**
     * Zone ID that marks the background zone; both initialize and GlassPaneUI compare against it
     * to decide background color reporting and popup-menu handling.
     */
    private static final String BACKGROUND_ZONE_ID = "background";

    /**
     * Stays null until setHeadFrame is called; initialize, shouldCreateUI and the cascade helpers
     * dereference it without a null check.
     */
    private HeadFrame headFrame = null;

    public KxZoneUI(MouseListener popupMenuListener) {
        super(popupMenuListener);
    }

    /**
     * Returns a GlassPaneUI when this layer should not render the model, the configured or
     * type-matched component otherwise, and null for a model matching no branch. In the instanceof
     * chain the first matching branch wins, so a model that fits several types gets the earliest
     * one.
     */
    protected JComponent createContentUI(Region region, Point viewPosition, GenericModel contentModel) throws InvalidConfigException {
        if (!shouldCreateUI(contentModel)) {
            return new GlassPaneUI(region);
        }

        Object contentUI = null;

        if (contentModel == null) {
            return null;
        }

        // Check if ContentUI mapped in configuration file
        ViewerConfig pageConfig = ViewerConfig.getInstance();

        // The cast sits inside the try, so a configured object that is not a JComponent is logged
        // like any other failure; contentUI stays null and the type chain below is used.
        try {
            contentUI = (JComponent) pageConfig.createContentUI(contentModel);
        } catch (Exception e) {
            log.error("initialize - Could not initialize UI", e);
        }

        // A configured UI is sized to the zone bounds and must also implement InitializableUI,
        // which receives the model, that size and the zone's JS scope.
        if (contentUI != null) {
            log.debug("initialize - ContentUI found in configuration file for " + contentModel.getClass().getName());
            // Initialize component
            ((JComponent) contentUI).setPreferredSize(getBounds().getSize());

            ((InitializableUI) contentUI).initialize(contentModel, getBounds().getSize(), jsScope);
        } else {
            log.debug("initialize - ContentUI NOT found in configuration file for " + contentModel);
            // Figures turn off the zone's scrollbars; a FigureModel that is none of the three
            // subtypes below leaves contentUI null.
            if (contentModel instanceof FigureModel) {
                // No scollbar for Figures
                this.showScrollbars = false;

                // Unlike most branches, the link is initialized with the imageDimension size
                // rather than the zone bounds, which only set its component size.
                if (contentModel instanceof LinkModel) {
                    LinkModel linkModel = (LinkModel) contentModel;
                    contentUI = new LinkUI();

                    ((JComponent) contentUI).setSize(getBounds().getSize());

                    ((LinkUI) contentUI).initialize(linkModel, imageDimension.getSize(), jsScope);

                } else if (contentModel instanceof CrossPointSelectorModel) {
                    CrossPointSelectorModel cpModel = (CrossPointSelectorModel) contentModel;
                    contentUI = new CrossPointSelectorUI();
                    ((JComponent) contentUI).setSize(getBounds().getSize());
                    ((CrossPointSelectorUI) contentUI).initialize(cpModel, imageDimension.getSize(), jsScope);

                } else if (contentModel instanceof MacroButtonModel) {
                    MacroButtonModel macroModel = (MacroButtonModel) contentModel;
                    // UMD models get a UMDUI, all other macro buttons a StatusIconUI; both are
                    // driven through MacroButtonUI, with listeners installed before sizing and
                    // initialization.
                    if (contentModel instanceof UMDModel) {
                        contentUI = new UMDUI();
                    } else {
                        contentUI = new StatusIconUI();
                    }
                    MacroButtonUI buttonUI = (MacroButtonUI) contentUI;
                    buttonUI.installListeners();
                    buttonUI.setSize(getBounds().getSize());
                    buttonUI.initialize(macroModel, getSize(), jsScope);
                }
            } else if (contentModel instanceof PlayerModel) {
                // Players, VTRs and clocks also turn scrollbars off; the other branches leave
                // showScrollbars as it was.
                this.showScrollbars = false;
                PlayerModel playerModel = (PlayerModel) contentModel;

                contentUI = new PlayerUI();
                ((PlayerUI) contentUI).initialize(playerModel, jsScope);
            } else if (contentModel instanceof VTRModel) {
                this.showScrollbars = false;
                VTRModel vtrModel = (VTRModel) contentModel;

                contentUI = new VTRUI();
                ((JComponent) contentUI).setPreferredSize(getBounds().getSize());
                ((VTRUI) contentUI).initialize(vtrModel, jsScope);
            } else if (contentModel instanceof ClockModel) {
                this.showScrollbars = false;
                ClockModel clockModel = (ClockModel) contentModel;

                contentUI = new ClockUI();
                ((JComponent) contentUI).setPreferredSize(getBounds().getSize());
                ((ClockUI) contentUI).initialize(clockModel, jsScope);
            } else if (contentModel instanceof WidgetModel) {
                // The head frame and popup listener are set before initialize so the widget
                // runtime has them during initialization; its size comes from the region's content
                // bounds for the model's declared size.
                WidgetModel widgetModel = (WidgetModel) contentModel;
                contentUI = new KxWidgetRuntimeUI();
                ((KxWidgetRuntimeUI) contentUI).setHeadFrame(getHeadFrame());
                ((KxWidgetRuntimeUI) contentUI).setPopupMouseListener(popupMenuListener);
                Rectangle pageSize = region.getContentBounds(widgetModel.getSize());
                ((KxWidgetRuntimeUI) contentUI).initialize(widgetModel, pageSize.getSize(), jsScope);

                // The current page's view position is saved before the new URL is pushed, so going
                // back restores where the user was scrolled.
                jsHistory.saveCurrentPageViewPosition();
                if (widgetModel.getAddToHistory()) {
                    jsHistory.addPageToHistory(widgetModel.getWidgetURL());
                }
                // viewPosition is the caller's Point and is updated in place; this is how the
                // model's initial scroll position reaches the caller.
                viewPosition.setLocation(widgetModel.getViewPosition());
            } else if (contentModel instanceof PageModel) {
                PageModel pageModel = (PageModel) contentModel;
                contentUI = new KxPageRuntimeUI();
                ((KxPageRuntimeUI) contentUI).setHeadFrame(getHeadFrame());
                ((PageRuntimeUI) contentUI).setPopupMouseListener(popupMenuListener);
                // Same sequence as for widgets, but the history entry uses the page source URL
                // instead of the widget URL.
                Rectangle pageSize = region.getContentBounds(pageModel.getSize());
                ((PageRuntimeUI) contentUI).initialize(pageModel, pageSize.getSize(), jsScope);

                jsHistory.saveCurrentPageViewPosition();
                if (pageModel.getAddToHistory()) {
                    jsHistory.addPageToHistory(pageModel.getPageSourceURL());
                }
                viewPosition.setLocation(pageModel.getViewPosition());
            } else if (contentModel instanceof NavigatorModel) {
                NavigatorModel navigatorModel = (NavigatorModel) contentModel;
                contentUI = new NavigatorUI();
                ((NavigatorUI) contentUI).initialize(navigatorModel, jsScope);
            } else if (contentModel instanceof AlarmBrowserModel) {
                AlarmBrowserModel alarmBrowserModel = (AlarmBrowserModel) contentModel;
                contentUI = new AlarmBrowserUI();
                ((AlarmBrowserUI) contentUI).initialize(alarmBrowserModel);

            } else if (contentModel instanceof GSMLogViewerModel) {
                GSMLogViewerModel logModel = (GSMLogViewerModel) contentModel;
                contentUI = new GSMLogViewerUI();
                ((GSMLogViewerUI) contentUI).initialize(logModel, jsScope);
            } else if (contentModel instanceof GSMIncidentViewerModel) {
                GSMIncidentViewerModel logModel = (GSMIncidentViewerModel) contentModel;
                contentUI = new GSMIncidentViewerUI();
                ((GSMIncidentViewerUI) contentUI).initialize(logModel, jsScope);
            } else if (contentModel instanceof MIBBrowserModel) {
                MIBBrowserModel model = (MIBBrowserModel) contentModel;
                contentUI = new MIBBrowserUI();
                ((MIBBrowserUI) contentUI).initialize(model, jsScope);

            } else if (contentModel instanceof ServicePanelModel) {
                ServicePanelModel panelModel = (ServicePanelModel) contentModel;
                contentUI = new ServicePanelUI();
                ((ServicePanelUI) contentUI).initialize(panelModel, jsScope);

            } else if (contentModel instanceof VNCModel) {
                VNCModel panelModel = (VNCModel) contentModel;
                contentUI = new VNCUI();
                ((VNCUI) contentUI).initialize(panelModel, jsScope);

            } else if (contentModel instanceof WebBrowserModel) {
                WebBrowserModel panelModel = (WebBrowserModel) contentModel;
                contentUI = new WebBrowserUI();
                ((WebBrowserUI) contentUI).initialize(panelModel, jsScope);
            } else if (contentModel instanceof ImageModel) {
                // The panel is sized to the image itself and made non-opaque so the zone
                // background shows around and through it.
                Dimension imageSize = ((ImageModel) contentModel).getImageSize();
                ImagePanel imagePanel = new ImagePanel();
                imagePanel.init((ImageModel) contentModel);
                imagePanel.setPreferredSize(imageSize);
                contentUI = imagePanel;
                ((JComponent) contentUI).setOpaque(false);
            } else if (contentModel instanceof AppletModel) {
                AppletModel model = (AppletModel) contentModel;
                // Any failure getting or adding the applet is logged and a plain label is shown in
                // its place.
                try {
                    Applet applet = model.getApplet();
                    JPanel panel = new JPanel();
                    panel.setLayout(new BorderLayout());
                    panel.add(applet);
                    contentUI = panel;
                } catch (Exception xcpt) {
                    log.error("createContentUI - AppletModel", xcpt);
                    contentUI = new JLabel("OOPS!");
                }
            } else if (contentModel instanceof AlarmPanelModel) {
                AlarmPanelModel model = (AlarmPanelModel) contentModel;
                // The alarm panel is sized to the region bounds rather than the zone bounds used
                // by other branches.
                contentUI = new AlarmPanelUI(true);
                ((AlarmPanelUI) contentUI).initialize(model, jsScope);
                ((JComponent) contentUI).setPreferredSize(region.getBounds().getSize());

            }
        }
        return (JComponent) contentUI;
    }

    /**
     * Installs a RoomLayoutHelper, built from the site's room and this head's info, on page models
     * before super.initialize runs. Any failure, including a missing head frame, is logged and
     * initialization continues.
     */
    public void initialize(ZoneModel model, Rectangle imageDimension, Scriptable parentScope) {
        try {
            // We change the Layout of the PageModel returned adapted to the Room configuration.
            if (model.getContentModel() instanceof PageModel) {
                PageModel layoutPageModel = (PageModel) model.getContentModel();
                RoomBean roomBean = headFrame.getSite().getRoomBean();
                RoomLayoutHelper layoutHelper = new RoomLayoutHelper(roomBean, headFrame.getHeadProxy().getHeadInfo());
                layoutPageModel.getRootLayout().setRootLayoutHelper(layoutHelper);
            }
        } catch (Exception e) {
            log.error("Could not initialize RoomLayoutHelper on PageModel.", e);
        }

        super.initialize(model, imageDimension, parentScope);

        // If the Zone should pass the Frontend Background through, use the DVI background key color.
        if (shouldHaveDVIPassthroughBackground(model)) {
            int headNumber = headFrame.getHeadNumber();
            int slotNumber = headFrame.getSlotNumber();
            Color dviColor = HardwareHeadManager.getInstance(slotNumber, headNumber).getHeadConfig().getDVIBackgroundKey();
            getViewport().setBackground(dviColor);
        } else {
            // Otherwise only the background zone acts: it records its viewport background in the
            // cascade configuration under this head's ID, which is read only after
            // super.initialize has set it.
            ZoneModel zoneModel = (ZoneModel) getModel();
            String zoneID = zoneModel.getZoneID();
            boolean isBackgroundZone = BACKGROUND_ZONE_ID.equals(zoneID);

            if (isBackgroundZone) {
                int headId = headFrame.getHeadId();
                CascadeConfiguration.getInstance().setBackgroundColor(headId, getViewport().getBackground());
            }
        }
    }

    public void setHeadFrame(HeadFrame headFrame) {
        this.headFrame = headFrame;
    }

    public HeadFrame getHeadFrame() {
        return headFrame;
    }

    /**
     * Forwards to the content UI only when it implements Releasable; a null content UI fails the
     * instanceof test, so nothing happens.
     */
    public void release() {
        JComponent ui = getContentUI();
        if ((ui != null) && (ui instanceof Releasable)) {
            ((Releasable) ui).release();
        }
    }

    /**
     * Mirror of release with the same Releasable test.
     */
    public void restore() {
        JComponent ui = getContentUI();
        if ((ui != null) && (ui instanceof Releasable)) {
            ((Releasable) ui).restore();
        }
    }

    /**
     * Decides whether this frame renders the model. A null model never does, an image is skipped
     * on pass-through layers, and content inside a widget composite always renders. Otherwise the
     * model's frame assignment is resolved and the room's heads are scanned for the assigned layer
     * that this frame, slot and head number occupy.
     */
    private boolean shouldCreateUI(GenericModel contentModel) {
        if (contentModel == null) {
            return false;
        }

        if (contentModel instanceof ImageModel) {
            return !shouldHaveDVIPassthroughBackground(contentModel);
        }

        if (isInsideComposite()) {
            return true;
        }

        String modelFrameName = null;
        MonitorWallRouterDestination monitorWallRouterDestination = null;
        // The frame reference comes from the model's monitor-wall router destination when it is a
        // NamedModel or KXWidgetModel.
        if (contentModel instanceof NamedModel) {
            NamedModel namedModel = (NamedModel) contentModel;
            monitorWallRouterDestination = namedModel.getMonitorWallRouterDestination();
        } else if (contentModel instanceof KXWidgetModel) {
            KXWidgetModel kxWidgetModel = (KXWidgetModel) contentModel;
            monitorWallRouterDestination = kxWidgetModel.getMonitorWallRouterDestination();
        }
        if (monitorWallRouterDestination != null) {
            modelFrameName = monitorWallRouterDestination.getFrameReference();
        }
        URI uri = contentModel.getChannelURI();
        // When the destination yields no frame name, the channel URI is decoded into one; an empty
        // result still counts as no assignment.
        if (StringUtils.isEmpty(modelFrameName) && uri != null) {
            BeanURIEncoder uriEncoder = BeanURIEncoderManager.getURIEncoder();
            modelFrameName = uriEncoder.getFrameName(uri);
        }

        boolean hasFrameAssignment = !StringUtils.isEmpty(modelFrameName);

        String localFrameName = NativeInfo.getFrameName();

        int headNumber = headFrame.getHeadNumber();
        int slotNumber = headFrame.getSlotNumber();
        RoomBean roomBean = headFrame.getSite().getRoomBean();
        // layerCount counts only assigned layers up to and including the match. Example: layers
        // [assigned A, unassigned, assigned B]; frame B gives layerCount 2, so unassigned content
        // is skipped there and created on A, where the count is 1.
        for (final HeadBean head : roomBean.getHeads()) {
            int layerCount = 0;
            for (final HeadBean.LayerHead layerHead : head.listLayerHeads()) {
                if (!layerHead.isAssigned()) {
                    continue;
                }

                layerCount++;

                if (StringUtils.equals(localFrameName, layerHead.getFrameName()) &&
                        (layerHead.getSlotNumber() == slotNumber) &&
                        (layerHead.getHeadNumber() == headNumber)) {

                    if (head.isCascade()) {
                        if (!hasFrameAssignment) {
//      since the UI doesn't have an assigned frame, it is only created in the lowest assigned layer
                            return layerCount == 1;
                        } else {
                            // Content with a frame assignment renders only on the layer whose
                            // frame matches it, whatever the layer order.
                            return StringUtils.equals(modelFrameName, localFrameName);
                        }
                    } else {
                        // A non-cascade head leaves only the inner loop; scanning goes on through
                        // the remaining heads, and if nothing returns, the method falls through to
                        // true.
                        break;
                    }
                }

            }
        }

        // Reached when no matching layer belongs to a cascade head, so ordinary heads always
        // create their UI.
        return true;
    }

    /**
     * True only on a cascade head where this frame is not the last layer. Example: with layers on
     * three frames, the first two pass the background through and the third shows its own.
     */
    private boolean shouldHaveDVIPassthroughBackground(GenericModel contentModel) {
        if (contentModel == null) {
            return false;
        }

        HeadBean headBean = getHeadBean();
        if (headBean == null) {
            return false;
        }

        if (!headBean.isCascade()) {
            return false;
        }

        String localFrameName = NativeInfo.getFrameName();
        int headNumber = headFrame.getHeadNumber();
        int slotNumber = headFrame.getSlotNumber();
        int headId = HeadBean.getHeadID(slotNumber, headNumber);

        // Every cascade layer except the last one passes the background through.
        return !headBean.checkIfLastLayer(headId, localFrameName);
    }

    /**
     * The head ID is built from slot and head number and looked up across all layers for the local
     * frame; the result may be null, which callers treat as "not cascaded, no menu".
     */
    private HeadBean getHeadBean() {
        String localFrameName = NativeInfo.getFrameName();
        int headNumber = headFrame.getHeadNumber();
        int slotNumber = headFrame.getSlotNumber();
        RoomBean roomBean = headFrame.getSite().getRoomBean();
        int headId = HeadBean.getHeadID(slotNumber, headNumber);
        return roomBean.getHeadFromAnyLayer(headId, localFrameName);
    }

    /**
     * Non-cascade heads always get the background menu, cascade heads only on their first layer,
     * and an unknown head never does.
     */
    private boolean shouldHaveBackgroundMenu() {
        HeadBean headBean = getHeadBean();
        if (headBean == null) {
            return false;
        }

        if (!headBean.isCascade()) {
            return true;
        }

        String localFrameName = NativeInfo.getFrameName();
        int headNumber = headFrame.getHeadNumber();
        int slotNumber = headFrame.getSlotNumber();
        int headId = HeadBean.getHeadID(slotNumber, headNumber);

        return headBean.checkIfFirstLayer(headId, localFrameName);
    }

    /**
     * A zone counts as inside a composite when its JS scope's parent document is displayed by a
     * PageRuntimeUI whose model is a WidgetModel. A scope that is not a Zone is logged and treated
     * as not composite.
     */
    public boolean isInsideComposite() {
        Scriptable scope = getJsScope();
        if (scope instanceof Zone) {
            Zone zoneScope = (Zone) scope;
            Document document = (Document) zoneScope.get("parent", zoneScope);
            Object parentUi = document.getPeer();
            if (parentUi instanceof PageRuntimeUI) {
                if (((PageRuntimeUI) parentUi).getModel() instanceof WidgetModel) {
                    return true;
                }
            }
        } else {
            log.error("The JS Scope of the KxZoneUI is not a Zone.");
        }
        return false;
    }

    /**
     * Removes the given popup listener from this zone when the background menu is not allowed
     * here; the caller must pass the same listener instance that was added.
     */
    public void checkBackgroundMenuAvailabilityForCascade(MouseListener popupMenuListener) {
        if(!shouldHaveBackgroundMenu()) {
            removeMouseListener(popupMenuListener);
        }
    }


    /**
     * Transparent placeholder used when this layer does not render the zone's content; it keeps
     * the region's size so the layout stays the same on every layer.
     */
    private class GlassPaneUI extends JPanel {
        private final Region region;

        public GlassPaneUI(Region region) {
            this.region = region;
            setOpaque(false);

            // getModel here is the enclosing zone's, so the zone model must already be set when
            // createContentUI builds this pane.
            ZoneModel zoneModel = (ZoneModel) getModel();
            String zoneID = zoneModel.getZoneID();
            boolean isBackgroundZone = BACKGROUND_ZONE_ID.equals(zoneID);

            // An empty mouse listener makes Swing deliver clicks to this pane instead of the
            // components beneath, blocking the zone's popup menu; only a background zone that may
            // show the menu skips it. The cursor is hidden in the same case.
            if (!isBackgroundZone || !shouldHaveBackgroundMenu()) {
                addMouseListener(new MouseAdapter() {
                });

                EmptyCursor.removeCursor(this);
            }
        }

        /**
         * The region's dimension is used when its alignment is valid; otherwise a fixed 800 by 600
         * size is returned.
         */
        public Dimension getPreferredSize() {
            try {
                return region.getDimension();
            } catch (InvalidRegionAlignmentException e) {
                return new Dimension(800, 600);
            }
        }
    }
}
