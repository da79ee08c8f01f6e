// Stand-in for the renderer: paints an image figure at its own size (its name when the image is missing)
package com.briberia.icontrol.web.ui;

import com.briberia.icontrol.web.mvcFigures.model.ImageModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

public class ImagePanel extends JComponent {
    private static final long serialVersionUID = 1L;
    private ImageModel model;

    public void init(ImageModel model) {
        this.model = model;
    }

    protected void paintComponent(Graphics g) {
        Image image = model == null ? null : model.getImage();
        if (image != null) {
            g.drawImage(image, 0, 0, this);
        } else if (model != null) {
            g.setColor(Color.LIGHT_GRAY);
            g.drawString("Image " + model.getName(), 4, 16);
        }
    }
}
