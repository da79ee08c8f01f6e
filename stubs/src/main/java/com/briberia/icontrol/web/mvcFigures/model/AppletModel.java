// Stand-in for the renderer: an applet figure (the stand-in applet only shows the widget name)
package com.briberia.icontrol.web.mvcFigures.model;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Label;

@SuppressWarnings("removal")
public class AppletModel extends GenericModel {
    public Applet getApplet() throws Exception {
        Applet applet = new Applet();
        applet.setLayout(new BorderLayout());
        applet.add(new Label("Applet " + getName(), Label.CENTER));
        return applet;
    }
}
