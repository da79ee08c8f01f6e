// Stand-in for the renderer: view of a video widget, painting its channel name and picture settings (no video)
package com.briberia.icontrol.widget.video;

import com.briberia.icontrol.widget.KaleidoWidgetUI;
import com.briberia.icontrol.widget.js.WidgetJs;
import com.briberia.monako.data.decoder.Cropping;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The picture area has the current aspect ratio (smaller when underscanned); the safe-area markers are the
 * 90% (action) and 80% (title) rectangles; the border colour frames the widget.
 */
public class VideoUI extends KaleidoWidgetUI {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(VideoUI.class);

    protected Class<? extends WidgetJs> getJsClass() {
        return VideoJs.class;
    }

    /** The hardware window priority of this video (dotted path of child indexes). */
    public void setZOrder(String priority) {
        if (log.isDebugEnabled()) {
            log.debug("Video " + model.getName() + " z-order " + priority);
        }
    }

    protected List<String> getLines() {
        VideoModel video = (VideoModel) model;
        AspectRatioModel arm = video.getAspectRatioModel();
        Cropping cropping = video.getCurrentCropping();
        List<String> lines = new ArrayList<String>();
        lines.add(getChannelName() != null ? getChannelName() : "No channel");
        if (video.getName() != null) {
            lines.add(video.getName());
        }
        lines.add(arm.getLabel(arm.getCurrentAspectRatio()) + "  "
                + (Cropping.UNDERSCAN.equals(cropping) ? "underscan" : "overscan"));
        lines.add("cropping " + cropping);
        return lines;
    }

    protected void paintComponent(Graphics g) {
        VideoModel video = (VideoModel) model;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(Color.BLACK);
        g2.fillRect(0, 0, getWidth(), getHeight());
        AspectRatioModel arm = video.getAspectRatioModel();
        double ratio = arm.getRatio(arm.getCurrentAspectRatio());
        int w = getWidth() - 8, h = getHeight() - 8;
        if (w > h * ratio) {
            w = (int) (h * ratio);
        } else {
            h = (int) (w / ratio);
        }
        Rectangle picture = new Rectangle((getWidth() - w) / 2, (getHeight() - h) / 2, w, h);
        if (Cropping.UNDERSCAN.equals(video.getCurrentCropping())) {
            picture.grow(-w / 20, -h / 20);
        }
        g2.setColor(new Color(0x20, 0x2c, 0x3c));
        g2.fill(picture);
        if (video.getSafeAreaMarkersModel().isShowMarkers()) {
            g2.setColor(Color.YELLOW);
            for (int percent : new int[] {90, 80}) {
                int mw = picture.width * percent / 100, mh = picture.height * percent / 100;
                g2.drawRect(picture.x + (picture.width - mw) / 2, picture.y + (picture.height - mh) / 2, mw, mh);
            }
            int cx = (int) picture.getCenterX(), cy = (int) picture.getCenterY();
            g2.drawLine(cx - 10, cy, cx + 10, cy);
            g2.drawLine(cx, cy - 10, cx, cy + 10);
        }
        Color border = video.getBorderColor();
        if (border != null) {
            g2.setColor(border);
            g2.setStroke(new BasicStroke(6));
            g2.drawRect(3, 3, getWidth() - 6, getHeight() - 6);
        }
        g2.dispose();
        paintLines(g, picture, Color.WHITE, getLines());
    }
}
