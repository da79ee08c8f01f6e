// Stand-in for the renderer: the script object of a page, holding its named widgets
package com.briberia.icontrol.web.runtime.js;

import com.briberia.icontrol.web.mvcFigures.model.GenericModel;
import com.briberia.icontrol.web.mvcFigures.view.PageRuntimeUI;
import com.briberia.icontrol.widget.js.WidgetJs;

import java.net.URI;
import java.net.URISyntaxException;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/** Properties: "parent" (window or enclosing zone) and one per named widget. Peer: the PageRuntimeUI. */
public class Document extends ScriptableObject {
    private static final long serialVersionUID = 1L;
    private Object peer;

    public String getClassName() {
        return "Document";
    }

    public Object getPeer() {
        return peer;
    }

    public void setPeer(Object peer) {
        this.peer = peer;
    }

    /** The named widget's script object, Undefined when there is none. */
    public Object jsFunction_getElementById(String name) {
        Object o = name == null || "parent".equals(name) ? NOT_FOUND : get(name, this);
        return o instanceof WidgetJs || o instanceof Document ? o : Undefined.instance;
    }

    public String jsGet_channelUri() {
        GenericModel model = getModel();
        return model == null || model.getChannelURI() == null ? null : model.getChannelURI().toString();
    }

    public void jsSet_channelUri(String uri) throws URISyntaxException {
        GenericModel model = getModel();
        if (model != null) {
            model.setChannelURI(uri == null || uri.length() == 0 ? null : new URI(uri));
        }
    }

    private GenericModel getModel() {
        return peer instanceof PageRuntimeUI ? ((PageRuntimeUI) peer).getModel() : null;
    }

    /**
     * A new host object of that class in the top scope of the given scope, with its class prototype. A null
     * scope gives a detached object.
     */
    public static <T extends ScriptableObject> T newObject(Scriptable scope, Class<T> type) {
        T object = instantiate(type);
        if (scope != null) {
            Scriptable top = ScriptableObject.getTopLevelScope(scope);
            object.setParentScope(top);
            object.setPrototype(prototype(top, type, object.getClassName()));
        }
        return object;
    }

    private static <T> T instantiate(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + type, e);
        }
    }

    /**
     * The class prototype in the top scope (the class is defined there when it is not yet), chained to the one
     * of its host superclass: Rhino gives a class defined alone only its own declared members.
     */
    private static Scriptable prototype(Scriptable top, Class<? extends ScriptableObject> type, String className) {
        Scriptable proto = ScriptableObject.getClassPrototype(top, className);
        if (proto == null) {
            try {
                ScriptableObject.defineClass(top, type, false, true);
            } catch (Exception e) {
                return null;
            }
            proto = ScriptableObject.getClassPrototype(top, className);
        }
        Class<?> superType = type.getSuperclass();
        if (proto != null && superType != ScriptableObject.class
                && proto.getPrototype() == ScriptableObject.getObjectPrototype(top)) {
            Class<? extends ScriptableObject> host = superType.asSubclass(ScriptableObject.class);
            Scriptable superProto = prototype(top, host, instantiate(host).getClassName());
            if (superProto != null) {
                proto.setPrototype(superProto);
            }
        }
        return proto;
    }
}
