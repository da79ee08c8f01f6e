// Stand-in for the renderer: base of the page models (page attributes, channel, change events)
package com.briberia.icontrol.web.mvcFigures.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class GenericModel {
    private static final Log log = LogFactory.getLog(GenericModel.class);

    private final Map<String, String> attributes = new HashMap<String, String>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private URI channelURI;

    /** An attribute of the page element this model was read from, or null. */
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getName() {
        return getAttribute("name");
    }

    public URI getChannelURI() {
        return channelURI;
    }

    public void setChannelURI(URI uri) {
        URI old = channelURI;
        channelURI = uri;
        changes.firePropertyChange("channelURI", old, uri);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    public void firePropertyChange(String property, Object oldValue, Object newValue) {
        changes.firePropertyChange(property, oldValue, newValue);
    }

    /** The bean a data URI (a channel) designates, or null when it cannot be read. */
    public static Object openBean(URI uri) {
        try {
            return new URL(uri.toString()).openConnection().getContent();
        } catch (Exception e) {
            log.warn("Cannot read " + uri + ": " + e);
            return null;
        }
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + getName() + "]";
    }
}
