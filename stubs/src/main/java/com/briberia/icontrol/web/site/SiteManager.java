// Stand-in for the renderer: access to the site factory
package com.briberia.icontrol.web.site;

public class SiteManager {
    private static final SiteFactory factory = new SiteFactory();

    public static SiteFactory getSiteFactory() {
        return factory;
    }
}
