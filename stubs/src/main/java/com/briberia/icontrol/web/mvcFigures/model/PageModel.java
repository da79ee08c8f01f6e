// Stand-in for the renderer: a page (layout) read from its XML source into zones and content models
package com.briberia.icontrol.web.mvcFigures.model;

import com.briberia.icontrol.web.region.Layout;
import com.briberia.icontrol.web.region.Region;
import com.briberia.icontrol.web.region.RootLayout;
import com.briberia.icontrol.widget.alarm.Unlatchable;
import com.briberia.icontrol.widget.alarm.UnlatchableContainer;
import com.briberia.icontrol.widget.audio.AudioMeterModel;
import com.briberia.icontrol.widget.monitor.KXWidgetModel;
import com.briberia.icontrol.widget.video.VideoModel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Page XML: {@code <page width height background>} with {@code <zone id x y width height z background>} children,
 * each holding at most one content element whose name picks the model. Zones are kept in z order; their z-index
 * is their rank (1..n), the "background" zone (made from the page background when the XML has none) being 0.
 */
public class PageModel extends GenericModel implements UnlatchableContainer {
    private static final Log log = LogFactory.getLog(PageModel.class);
    private static final String BACKGROUND = "background";
    private static final Map<String, Supplier<GenericModel>> MODELS = new HashMap<String, Supplier<GenericModel>>();

    static {
        MODELS.put("video", VideoModel::new);
        MODELS.put("audioMeter", AudioMeterModel::new);
        MODELS.put("clock", ClockModel::new);
        MODELS.put("umd", UMDModel::new);
        MODELS.put("statusIcon", MacroButtonModel::new);
        MODELS.put("image", ImageModel::new);
        MODELS.put("page", PageModel::new);
        MODELS.put("widget", KXWidgetModel::new);
        MODELS.put("link", LinkModel::new);
        MODELS.put("crossPointSelector", CrossPointSelectorModel::new);
        MODELS.put("player", PlayerModel::new);
        MODELS.put("vtr", VTRModel::new);
        MODELS.put("navigator", NavigatorModel::new);
        MODELS.put("alarmBrowser", AlarmBrowserModel::new);
        MODELS.put("gsmLogViewer", GSMLogViewerModel::new);
        MODELS.put("gsmIncidentViewer", GSMIncidentViewerModel::new);
        MODELS.put("mibBrowser", MIBBrowserModel::new);
        MODELS.put("servicePanel", ServicePanelModel::new);
        MODELS.put("vnc", VNCModel::new);
        MODELS.put("webBrowser", WebBrowserModel::new);
        MODELS.put("applet", AppletModel::new);
        MODELS.put("alarmPanel", AlarmPanelModel::new);
    }

    private URL pageSourceURL;
    private RootLayout rootLayout = new RootLayout(1920, 1080);
    private final Layout layout = new Layout();
    private final List<ZoneModel> zones = new ArrayList<ZoneModel>();

    /** Reads and parses the page XML of the URL. */
    public void setPageSourceURL(URL url) throws IOException {
        pageSourceURL = url;
        Element page;
        try (InputStream in = url.openConnection().getInputStream()) {
            page = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Invalid page " + url, e);
        }
        parse(page);
    }

    public URL getPageSourceURL() {
        return pageSourceURL;
    }

    private void parse(Element page) throws IOException {
        rootLayout = new RootLayout(intAttribute(page, "width", 1920), intAttribute(page, "height", 1080));
        List<Element> elements = new ArrayList<Element>();
        for (Node n = page.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "zone".equals(n.getNodeName())) {
                elements.add((Element) n);
            }
        }
        elements.sort((a, b) -> Integer.compare(intAttribute(a, "z", 0), intAttribute(b, "z", 0)));
        List<ZoneModel> parsed = new ArrayList<ZoneModel>();
        boolean hasBackground = false;
        for (int i = 0; i < elements.size(); i++) {
            Element e = elements.get(i);
            String id = e.getAttribute("id");
            hasBackground |= BACKGROUND.equals(id);
            Region region = new Region(rootLayout, id, attribute(e, "x", "0"), attribute(e, "y", "0"), "auto", "auto",
                    attribute(e, "width", "auto"), attribute(e, "height", "auto"), BACKGROUND.equals(id) ? 0 : i + 1,
                    attribute(e, "background", "transparent"));
            ZoneModel zone = new ZoneModel(region);
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    zone.setContentModel(createContentModel((Element) n));
                    break;
                }
            }
            parsed.add(zone);
        }
        zones.clear();
        if (!hasBackground) {
            zones.add(new ZoneModel(new Region(rootLayout, BACKGROUND, "0", "0", "auto", "auto", "auto", "auto", 0,
                    attribute(page, "background", "#000000"))));
        }
        for (ZoneModel zone : parsed) {
            insert(zone);
        }
    }

    private GenericModel createContentModel(Element e) throws IOException {
        Supplier<GenericModel> factory = MODELS.get(e.getNodeName());
        if (factory == null) {
            log.warn("Unknown content '" + e.getNodeName() + "' in " + pageSourceURL);
            return null;
        }
        GenericModel model = factory.get();
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            model.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        String src = e.getAttribute("src");
        if (model instanceof PageModel && src.length() > 0) {
            ((PageModel) model).setPageSourceURL(new URL(pageSourceURL, src));
        }
        String channel = e.getAttribute("channel");
        if (channel.length() > 0) {
            model.setChannelURI(URI.create(channel));
        }
        return model;
    }

    private static String attribute(Element e, String name, String def) {
        String v = e.getAttribute(name);
        return v.length() == 0 ? def : v;
    }

    private static int intAttribute(Element e, String name, int def) {
        try {
            return Integer.parseInt(attribute(e, name, String.valueOf(def)).trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    private static int order(ZoneModel zone) {
        return BACKGROUND.equals(zone.getZoneID()) ? Integer.MIN_VALUE : zone.getRegion().getZIndex();
    }

    private synchronized void insert(ZoneModel zone) {
        int i = zones.size();
        while (i > 0 && order(zones.get(i - 1)) > order(zone)) {
            i--;
        }
        zones.add(i, zone);
    }

    /** The zones in z order, the background zone first. */
    public synchronized List<ZoneModel> getOrderedZones() {
        return new ArrayList<ZoneModel>(zones);
    }

    public ZoneModel addZoneModel(Region region) {
        ZoneModel zone = new ZoneModel(region);
        insert(zone);
        return zone;
    }

    public synchronized void removeZoneModel(ZoneModel zone) {
        zones.remove(zone);
    }

    public RootLayout getRootLayout() {
        return rootLayout;
    }

    public Layout getLayout() {
        return layout;
    }

    /** The display bounds of the zone holding that content. */
    public Rectangle getDimensionOfImage(GenericModel content) {
        for (ZoneModel zone : getOrderedZones()) {
            if (zone.getContentModel() == content) {
                return zone.getRegion().getBounds();
            }
        }
        return new Rectangle();
    }

    /** The page's own size, in page pixels. */
    public Dimension getSize() {
        return new Dimension(rootLayout.getWidth(), rootLayout.getHeight());
    }

    public boolean getAddToHistory() {
        return Boolean.parseBoolean(getAttribute("addToHistory"));
    }

    public Point getViewPosition() {
        return new Point();
    }

    /** Binds the page and every content of its zones to the channel. */
    public void setChannelURI(URI uri) {
        super.setChannelURI(uri);
        for (ZoneModel zone : getOrderedZones()) {
            if (zone.getContentModel() != null) {
                zone.getContentModel().setChannelURI(uri);
            }
        }
    }

    /** The unlatchable contents of the zones, those of nested pages included. */
    public List<Unlatchable> getUnlatchableChildren() {
        List<Unlatchable> children = new ArrayList<Unlatchable>();
        for (ZoneModel zone : getOrderedZones()) {
            GenericModel content = zone.getContentModel();
            if (content instanceof Unlatchable) {
                children.add((Unlatchable) content);
            }
            if (content instanceof UnlatchableContainer) {
                children.addAll(((UnlatchableContainer) content).getUnlatchableChildren());
            }
        }
        return children;
    }
}
