// Replacement for the commons notification emitter base: a JMX notification broadcaster
package com.briberia.commons.management;

import javax.management.NotificationBroadcasterSupport;

public class NotificationEmitterSupport extends NotificationBroadcasterSupport {

    public NotificationEmitterSupport() {
    }
}
