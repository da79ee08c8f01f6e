// Stand-in for the renderer: model of an audio meter widget ("src": the audio source)
package com.briberia.icontrol.widget.audio;

import com.briberia.icontrol.web.mvcFigures.model.GenericModel;

public class AudioMeterModel extends GenericModel {
    public String getSrc() {
        return getAttribute("src");
    }
}
