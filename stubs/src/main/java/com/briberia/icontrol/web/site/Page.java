// Stand-in for the renderer: a loaded layout reference
package com.briberia.icontrol.web.site;

import java.net.URL;

public class Page {
    private final URL location;

    public Page(URL location) {
        this.location = location;
    }

    public URL getLocation() {
        return location;
    }
}
