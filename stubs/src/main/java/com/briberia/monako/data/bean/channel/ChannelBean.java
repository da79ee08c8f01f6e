// Replacement for the channel bean: a video source with named items (e.g. audio_1)
package com.briberia.monako.data.bean.channel;

import com.briberia.monako.data.bean.Bean;

import java.util.ArrayList;
import java.util.List;

public class ChannelBean extends Bean {

    private List<ChannelItemBean> channelItems = new ArrayList<ChannelItemBean>();

    public List<ChannelItemBean> getChannelItems() { return channelItems; }
    public void setChannelItems(List<ChannelItemBean> items) { this.channelItems = items; }

    /** The item of that name, or null. */
    public ChannelItemBean getChannelItem(String name) {
        for (ChannelItemBean i : channelItems) {
            if (name.equals(i.getName())) {
                return i;
            }
        }
        return null;
    }
}
