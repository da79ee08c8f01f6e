// Stand-in for the renderer: view of a macro button / status figure, its text on its alarm state colour
package com.briberia.icontrol.web.mvcFigures.view;

import com.briberia.icontrol.web.mvcFigures.model.MacroButtonModel;
import com.briberia.icontrol.widget.KaleidoWidgetUI;
import com.briberia.icontrol.widget.alarm.StatusColorModel;
import com.briberia.icontrol.widget.alarm.StatusEnum;
import com.briberia.icontrol.widget.alarm.Unlatchable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class MacroButtonUI extends KaleidoWidgetUI implements Unlatchable {
    private static final long serialVersionUID = 1L;
    private static final StatusColorModel colors = new StatusColorModel("Macro button");

    /** The stand-in button has no press action, so it takes no mouse input (the zone's popup menu still works). */
    public void installListeners() {
    }

    public void unlatch() {
        ((MacroButtonModel) model).unlatch();
    }

    protected List<String> getLines() {
        MacroButtonModel button = (MacroButtonModel) model;
        List<String> lines = new ArrayList<String>();
        lines.add(button.getText() != null ? button.getText() : getKind());
        if (button.getStatus() != null) {
            lines.add(button.getStatus().name());
        }
        return lines;
    }

    protected void paintComponent(Graphics g) {
        StatusEnum status = ((MacroButtonModel) model).getStatus();
        Color color = status == null ? BACKGROUND : colors.getColor(status);
        g.setColor(color);
        g.fillRect(0, 0, getWidth(), getHeight());
        Color text = color.getRed() + color.getGreen() + color.getBlue() > 450 ? Color.BLACK : Color.WHITE;
        paintLines(g, new Rectangle(0, 0, getWidth(), getHeight()), text, getLines());
    }
}
