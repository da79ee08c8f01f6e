// Stand-in for the renderer: a page region (SMIL-like left/top/right/bottom/width/height, z-index, fit, alignment)
package com.briberia.icontrol.web.region;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

/** Lengths are page pixels, "NN%" of the root layout or "auto"; bounds are given in display pixels. */
public class Region {
    public static final int FIT_FILL = 0;
    public static final int FIT_HIDDEN = 1;
    public static final int FIT_MEET = 2;

    private final RootLayout parent;
    private final String id, left, top, right, bottom, width, height;
    private final int zIndex;
    private final Color backgroundColor;
    private int fit = FIT_FILL;
    private RegionAlign regAlign = RegionAlign.TOP_LEFT;
    private RegPoint regPoint;

    public Region(RootLayout parent, String id, String left, String top, String right, String bottom,
            String width, String height, int zIndex, String backgroundColor) {
        this.parent = parent;
        this.id = id;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.width = width;
        this.height = height;
        this.zIndex = zIndex;
        this.backgroundColor = parseColor(backgroundColor);
    }

    public Rectangle getBounds() {
        int[] h = span(left, width, right, parent.getWidth());
        int[] v = span(top, height, bottom, parent.getHeight());
        return parent.toDisplay(new Rectangle(h[0], v[0], h[1], v[1]));
    }

    public Rectangle getBounds(Rectangle r) {
        r.setBounds(getBounds());
        return r;
    }

    /** Where content of that (page pixel) size goes inside the region, relative to the region. */
    public Rectangle getContentBounds(Dimension contentSize) {
        Rectangle b = getBounds();
        if (fit == FIT_FILL || contentSize == null || contentSize.width <= 0 || contentSize.height <= 0) {
            return new Rectangle(0, 0, b.width, b.height);
        }
        double w = contentSize.width * parent.getScaleX(), h = contentSize.height * parent.getScaleY();
        if (fit == FIT_MEET) {
            double s = Math.min(b.width / w, b.height / h);
            w *= s;
            h *= s;
        }
        RegPoint p = regPoint != null ? regPoint : Layout.TOP_LEFT;
        return new Rectangle((int) Math.round(p.getX() * b.width - regAlign.getX() * w),
                (int) Math.round(p.getY() * b.height - regAlign.getY() * h), (int) Math.round(w), (int) Math.round(h));
    }

    public Dimension getDimension() throws InvalidRegionAlignmentException {
        if (regAlign == null) {
            throw new InvalidRegionAlignmentException("Region " + id + " has no alignment");
        }
        return getBounds().getSize();
    }

    private static int[] span(String start, String size, String end, int total) {
        Integer s = length(start, total), w = length(size, total), e = length(end, total);
        if (s == null) {
            s = (w != null && e != null) ? total - w - e : 0;
        }
        if (w == null) {
            w = total - s - (e == null ? 0 : e);
        }
        return new int[] {s, w};
    }

    private static Integer length(String v, int total) {
        if (v == null || v.trim().length() == 0 || "auto".equals(v.trim())) {
            return null;
        }
        v = v.trim();
        if (v.endsWith("%")) {
            return (int) Math.round(Double.parseDouble(v.substring(0, v.length() - 1)) * total / 100);
        }
        return (int) Math.round(Double.parseDouble(v.endsWith("px") ? v.substring(0, v.length() - 2) : v));
    }

    /** "#rrggbb" to a colour; null for "transparent", empty or invalid. */
    public static Color parseColor(String s) {
        if (s == null || s.trim().length() == 0 || "transparent".equalsIgnoreCase(s.trim())) {
            return null;
        }
        try {
            return Color.decode(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public int getZIndex() {
        return zIndex;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public int getFit() {
        return fit;
    }

    public void setFit(int fit) {
        this.fit = fit;
    }

    public void setRegAlign(RegionAlign regAlign) {
        this.regAlign = regAlign;
    }

    public void setRegPoint(RegPoint regPoint) {
        this.regPoint = regPoint;
    }
}
