// Stand-in for the renderer: an image figure read from its "src" URL
package com.briberia.icontrol.web.mvcFigures.model;

import java.awt.Dimension;
import java.awt.Image;
import java.net.URL;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageModel extends GenericModel {
    private static final Log log = LogFactory.getLog(ImageModel.class);
    private Image image;
    private boolean loaded;

    /** The image, or null when there is no readable "src". */
    public synchronized Image getImage() {
        if (!loaded) {
            loaded = true;
            String src = getAttribute("src");
            if (src != null) {
                try {
                    image = ImageIO.read(new URL(src));
                } catch (Exception e) {
                    log.warn("Cannot read image " + src + ": " + e);
                }
            }
        }
        return image;
    }

    public Dimension getImageSize() {
        Image i = getImage();
        return i == null ? new Dimension() : new Dimension(i.getWidth(null), i.getHeight(null));
    }
}
