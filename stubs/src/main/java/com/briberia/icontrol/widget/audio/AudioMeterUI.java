// Stand-in for the renderer: view of an audio meter, showing its source beside two still level bars
package com.briberia.icontrol.widget.audio;

import com.briberia.icontrol.widget.KaleidoWidgetUI;
import com.briberia.icontrol.widget.js.WidgetJs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;

public class AudioMeterUI extends KaleidoWidgetUI {
    private static final long serialVersionUID = 1L;

    protected Class<? extends WidgetJs> getJsClass() {
        return AudioMeterJs.class;
    }

    protected List<String> getLines() {
        List<String> lines = super.getLines();
        String src = ((AudioMeterModel) model).getSrc();
        lines.add(src == null ? "no source" : src);
        return lines;
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        int bar = Math.max(4, getWidth() / 12), h = getHeight() - 8;
        for (int i = 0; i < 2; i++) {
            int level = h * (i == 0 ? 70 : 55) / 100;
            g.setColor(Color.DARK_GRAY);
            g.fillRect(4 + i * (bar + 3), 4, bar, h);
            g.setColor(new Color(0, 190, 0));
            g.fillRect(4 + i * (bar + 3), 4 + h - level, bar, level);
        }
        int x = 8 + 2 * (bar + 3);
        paintLines(g, new Rectangle(x, 0, getWidth() - x, getHeight()), getForeground(), getLines());
    }
}
