// Replacement for the display resolution bean: width and height in pixels
package com.briberia.monako.data.bean.head;

import com.briberia.monako.data.bean.Bean;

public class ResolutionSettingsBean extends Bean {

    private int width;
    private int height;

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
}
