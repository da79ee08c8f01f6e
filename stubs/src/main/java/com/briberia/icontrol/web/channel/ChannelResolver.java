// Stand-in for the renderer: resolves channel-dependent content: contents without a channel take their page's
package com.briberia.icontrol.web.channel;

import com.briberia.icontrol.web.mvcFigures.model.GenericModel;
import com.briberia.icontrol.web.mvcFigures.model.PageModel;
import com.briberia.icontrol.web.mvcFigures.model.ZoneModel;

import java.net.URI;

public class ChannelResolver {
    /** Walks the model tree before it is shown; context is unused by the stand-in. */
    public void attach(GenericModel model, Object context) {
        if (!(model instanceof PageModel)) {
            return;
        }
        URI channel = model.getChannelURI();
        for (ZoneModel zone : ((PageModel) model).getOrderedZones()) {
            GenericModel content = zone.getContentModel();
            if (content != null) {
                if (channel != null && content.getChannelURI() == null) {
                    content.setChannelURI(channel);
                }
                attach(content, context);
            }
        }
    }
}
