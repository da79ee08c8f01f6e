// Stand-in for the renderer: whether a video shows its safe-area markers
package com.briberia.icontrol.widget.video;

import com.briberia.icontrol.web.mvcFigures.model.GenericModel;

public class SafeAreaMarkersModel {
    private final GenericModel owner;
    private boolean showMarkers;

    public SafeAreaMarkersModel(GenericModel owner, boolean showMarkers) {
        this.owner = owner;
        this.showMarkers = showMarkers;
    }

    public boolean isShowMarkers() {
        return showMarkers;
    }

    public void setShowMarkers(boolean showMarkers) {
        boolean old = this.showMarkers;
        this.showMarkers = showMarkers;
        owner.firePropertyChange("showMarkers", old, showMarkers);
    }
}
