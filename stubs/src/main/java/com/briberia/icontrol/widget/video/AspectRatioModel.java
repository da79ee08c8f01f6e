// Stand-in for the renderer: the current and custom aspect ratio of a video ("w:h" in the page)
package com.briberia.icontrol.widget.video;

import com.briberia.icontrol.web.mvcFigures.model.GenericModel;
import com.briberia.monako.data.types.AspectRatio;

import java.util.ArrayList;
import java.util.List;

public class AspectRatioModel {
    public static final AspectRatio ASPECT_4_3 = new AspectRatio(4, 3);
    public static final AspectRatio ASPECT_16_9 = new AspectRatio(16, 9);

    private final GenericModel owner;
    private final List<AspectRatio> ratios = new ArrayList<AspectRatio>();
    private final List<int[]> sizes = new ArrayList<int[]>();
    private AspectRatio current;
    private final AspectRatio custom;

    /** Default current ratio 16:9; a current ratio other than 4:3 and 16:9 is the custom one when none is given. */
    public AspectRatioModel(GenericModel owner, String current, String custom) {
        this.owner = owner;
        ratios.add(ASPECT_4_3);
        sizes.add(new int[] {4, 3});
        ratios.add(ASPECT_16_9);
        sizes.add(new int[] {16, 9});
        AspectRatio c = ratio(current), k = ratio(custom);
        this.current = c != null ? c : ASPECT_16_9;
        this.custom = k != null ? k : ratios.indexOf(c) > 1 ? c : null;
    }

    private AspectRatio ratio(String s) {
        String[] parts = s == null ? new String[0] : s.split(":");
        if (parts.length != 2) {
            return null;
        }
        int w, h;
        try {
            w = Integer.parseInt(parts[0].trim());
            h = Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        for (int i = 0; i < sizes.size(); i++) {
            if (sizes.get(i)[0] == w && sizes.get(i)[1] == h) {
                return ratios.get(i);
            }
        }
        ratios.add(new AspectRatio(w, h));
        sizes.add(new int[] {w, h});
        return ratios.get(ratios.size() - 1);
    }

    public AspectRatio getCurrentAspectRatio() {
        return current;
    }

    public void setCurrentAspectRatio(AspectRatio ratio) {
        AspectRatio old = current;
        current = ratio;
        owner.firePropertyChange("aspectRatio", old, ratio);
    }

    /** The custom aspect ratio, or null when none is set. */
    public AspectRatio getCustomAspectRatio() {
        return custom;
    }

    /** "w:h" of a ratio of this model. */
    public String getLabel(AspectRatio ratio) {
        int i = ratios.indexOf(ratio);
        return i < 0 ? String.valueOf(ratio) : sizes.get(i)[0] + ":" + sizes.get(i)[1];
    }

    /** Width over height of a ratio of this model (16/9 for another one). */
    public double getRatio(AspectRatio ratio) {
        int i = ratios.indexOf(ratio);
        return i < 0 ? 16 / 9.0 : sizes.get(i)[0] / (double) sizes.get(i)[1];
    }
}
