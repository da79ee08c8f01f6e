// Stand-in for the renderer: the page history of a zone, with the view position of each page
package com.briberia.icontrol.web.runtime.js;

import java.awt.Point;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;

import org.mozilla.javascript.ScriptableObject;

public class History extends ScriptableObject {
    private static final long serialVersionUID = 1L;
    private final List<URL> pages = new ArrayList<URL>();
    private final List<Point> positions = new ArrayList<Point>();
    private JScrollPane peer;

    public String getClassName() {
        return "History";
    }

    public void setPeer(JScrollPane peer) {
        this.peer = peer;
    }

    /** Records the zone's view position for the current page. */
    public void saveCurrentPageViewPosition() {
        if (!positions.isEmpty() && peer != null) {
            positions.set(positions.size() - 1, peer.getViewport().getViewPosition());
        }
    }

    public void addPageToHistory(URL page) {
        pages.add(page);
        positions.add(new Point());
    }
}
