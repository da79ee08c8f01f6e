// Stand-in for the renderer: access to the channel resolver
package com.briberia.icontrol.web.channel;

public class ChannelResolverFactory {
    private static final ChannelResolver resolver = new ChannelResolver();

    public static ChannelResolver getChannelResolver() {
        return resolver;
    }
}
