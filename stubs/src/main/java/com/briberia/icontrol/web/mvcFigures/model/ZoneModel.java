// Stand-in for the renderer: one zone of a page (region and content model)
package com.briberia.icontrol.web.mvcFigures.model;

import com.briberia.icontrol.web.region.Region;

public class ZoneModel extends GenericModel {
    private final Region region;
    private GenericModel contentModel;

    public ZoneModel(Region region) {
        this.region = region;
    }

    public GenericModel getContentModel() {
        return contentModel;
    }

    public void setContentModel(GenericModel contentModel) {
        this.contentModel = contentModel;
    }

    public Region getRegion() {
        return region;
    }

    public String getZoneID() {
        return region.getId();
    }
}
