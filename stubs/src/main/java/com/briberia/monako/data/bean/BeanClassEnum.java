// Replacement for the bean kinds of the data layer: each maps to its bean class
package com.briberia.monako.data.bean;

import com.briberia.monako.data.bean.channel.ChannelBean;
import com.briberia.monako.data.bean.head.ResolutionSettingsBean;
import com.briberia.monako.data.bean.layout.HeadLessLayoutBean;
import com.briberia.monako.data.bean.layout.MultiHeadLayoutBean;
import com.briberia.monako.data.bean.room.RoomBean;
import com.briberia.monako.data.bean.widget.WidgetBean;

public enum BeanClassEnum {
    ROOM(RoomBean.class),
    LAYOUT(MultiHeadLayoutBean.class),
    HEADLESS_LAYOUT(HeadLessLayoutBean.class),
    CHANNEL(ChannelBean.class),
    RESOLUTION(ResolutionSettingsBean.class),
    WIDGETS(WidgetBean.class);

    private final Class<? extends Bean> beanClass;

    BeanClassEnum(Class<? extends Bean> beanClass) {
        this.beanClass = beanClass;
    }

    public Class<? extends Bean> getBeanClass() {
        return beanClass;
    }

    /** The kind whose bean simple name is given, or null. */
    public static BeanClassEnum forBeanName(String simpleName) {
        for (BeanClassEnum e : values()) {
            if (e.beanClass.getSimpleName().equals(simpleName)) {
                return e;
            }
        }
        return null;
    }
}
