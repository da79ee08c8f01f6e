// Stand-in for the renderer: the script object of one widget (its channel; peer: the widget view)
package com.briberia.icontrol.widget.js;

import com.briberia.icontrol.web.runtime.js.Document;
import com.briberia.icontrol.widget.KaleidoWidgetUI;

import java.net.URI;
import java.net.URISyntaxException;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class WidgetJs extends ScriptableObject {
    private static final long serialVersionUID = 1L;
    private KaleidoWidgetUI peer;

    public String getClassName() {
        return "WidgetJs";
    }

    public KaleidoWidgetUI getPeer() {
        return peer;
    }

    public String jsGet_channelUri() {
        URI uri = peer == null ? null : peer.getModel().getChannelURI();
        return uri == null ? null : uri.toString();
    }

    public void jsSet_channelUri(String uri) throws URISyntaxException {
        if (peer != null) {
            peer.getModel().setChannelURI(uri == null || uri.length() == 0 ? null : new URI(uri));
        }
    }

    /**
     * Creates the script object of the widget in its zone scope: the zone's "widget", and, when the widget has a
     * name, a property of that name on the zone's parent document. Null without a scope.
     */
    public static WidgetJs bind(KaleidoWidgetUI widget, Scriptable zoneScope, Class<? extends WidgetJs> type) {
        if (zoneScope == null) {
            return null;
        }
        WidgetJs js = Document.newObject(zoneScope, type);
        js.peer = widget;
        zoneScope.put("widget", zoneScope, js);
        String name = widget.getModel().getName();
        Object document = zoneScope.get("parent", zoneScope);
        if (name != null && name.trim().length() > 0 && document instanceof Document) {
            ((Document) document).put(name, (Document) document, js);
        }
        return js;
    }
}
