// Stand-in for the renderer: makes the site (a room) of a data URL; only local hosts are accepted
package com.briberia.icontrol.web.site;

import com.briberia.adapters.sites.RoomSite;

import java.net.URL;
import java.net.UnknownHostException;

public class SiteFactory {
    public RoomSite getSite(URL url) throws UnknownHostException {
        String host = url.getHost();
        if (host != null && host.length() > 0 && !"localhost".equals(host) && !"127.0.0.1".equals(host)) {
            throw new UnknownHostException(host);
        }
        return new RoomSite(url);
    }
}
