// Stand-in for the renderer: the script object of a video widget (script class "Video")
package com.briberia.icontrol.widget.video;

import com.briberia.icontrol.widget.js.WidgetJs;

import java.awt.Color;

public class VideoJs extends WidgetJs {
    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "Video";
    }

    public void jsSet_videoBorderColor(Color color) {
        if (getPeer() != null) {
            ((VideoModel) getPeer().getModel()).setBorderColor(color);
        }
    }
}
