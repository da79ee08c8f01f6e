// Stand-in for the renderer: view of a clock widget, showing the time (repainted each second)
package com.briberia.icontrol.web.mvcFigures.view;

import com.briberia.icontrol.widget.KaleidoWidgetUI;
import com.briberia.icontrol.widget.clock.ClockJs;
import com.briberia.icontrol.widget.js.WidgetJs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Timer;

/** Attribute "format": a SimpleDateFormat pattern, default HH:mm:ss. */
public class ClockUI extends KaleidoWidgetUI {
    private static final long serialVersionUID = 1L;
    private final Timer timer = new Timer(1000, e -> repaint());

    protected Class<? extends WidgetJs> getJsClass() {
        return ClockJs.class;
    }

    protected List<String> getLines() {
        String format = model.getAttribute("format");
        List<String> lines = new ArrayList<String>();
        lines.add(new SimpleDateFormat(format != null ? format : "HH:mm:ss").format(new Date()));
        if (model.getName() != null) {
            lines.add(model.getName());
        }
        return lines;
    }

    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }
}
