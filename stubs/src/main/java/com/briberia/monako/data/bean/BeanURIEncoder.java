// Replacement for the bean URI decoder: reads the UUID and frame of "miranda.data.access:<Bean>/<uuid>?frame=<name>"
package com.briberia.monako.data.bean;

import java.net.URI;

public class BeanURIEncoder {

    /** Last path segment, without the query. */
    public String getBeanUUID(URI uri) {
        String s = uri.getSchemeSpecificPart();
        int q = s.indexOf('?');
        if (q >= 0) {
            s = s.substring(0, q);
        }
        return s.substring(s.lastIndexOf('/') + 1);
    }

    /** The "frame" query value, or "" when there is none. */
    public String getFrameName(URI uri) {
        String s = uri.getSchemeSpecificPart();
        int q = s.indexOf('?');
        if (q >= 0) {
            for (String p : s.substring(q + 1).split("&")) {
                if (p.startsWith("frame=")) {
                    return p.substring(6);
                }
            }
        }
        return "";
    }
}
