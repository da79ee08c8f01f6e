// Stand-in for the renderer: where temporary widget files go
package com.briberia.icontrol.web.site;

import java.io.File;

public class WidgetFileManager {
    private static final WidgetFileManager instance = new WidgetFileManager();
    private File tempDir;

    public static WidgetFileManager getInstance() {
        return instance;
    }

    public File getTempDir() {
        return tempDir;
    }

    public void setTempDir(File tempDir) {
        this.tempDir = tempDir;
    }
}
