// Stand-in for the renderer: the script object of an audio meter widget (script class "AudioMeter")
package com.briberia.icontrol.widget.audio;

import com.briberia.icontrol.widget.js.WidgetJs;

public class AudioMeterJs extends WidgetJs {
    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "AudioMeter";
    }
}
