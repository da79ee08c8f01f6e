// Replacement for the GSM alarm descriptor: URI, friendly name and path of an alarm
package com.briberia.icontrol.gsm.common;

import java.io.Serializable;
import java.net.URI;

public class AlarmDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private final URI uri;
    private final String friendlyName;
    private final String[] path;

    public AlarmDescriptor(URI uri, String friendlyName, String[] path) {
        this.uri = uri;
        this.friendlyName = friendlyName;
        this.path = path;
    }

    public URI getURI() {
        return uri;
    }

    /** The friendly name (the same in every locale). */
    public String getFriendlyName(String locale) {
        return friendlyName;
    }

    public String[] getPath() {
        return path;
    }
}
