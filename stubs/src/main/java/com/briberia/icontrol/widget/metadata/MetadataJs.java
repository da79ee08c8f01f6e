// Stand-in for the renderer: the script object of a metadata widget (script class "Metadata")
package com.briberia.icontrol.widget.metadata;

import com.briberia.icontrol.widget.js.WidgetJs;

public class MetadataJs extends WidgetJs {
    private static final long serialVersionUID = 1L;

    public String getClassName() {
        return "Metadata";
    }
}
