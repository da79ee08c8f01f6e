// Replacement for the bean URL encoder: miranda.data.access:<BeanSimpleName>/<uuid>
package com.briberia.monako.dao;

import com.briberia.monako.dao.impl.DataAccessURLProvider;
import com.briberia.monako.data.bean.BeanClassEnum;

import java.net.MalformedURLException;
import java.net.URL;

public class DaoUrlEncoder {

    public static final String SCHEME = "miranda.data.access";

    private static final DaoUrlEncoder INSTANCE = new DaoUrlEncoder();

    public static DaoUrlEncoder getInstance() {
        return INSTANCE;
    }

    public URL encodeBeanUrl(BeanClassEnum type, String uuid) throws MalformedURLException {
        return new URL(null, SCHEME + ":" + type.getBeanClass().getSimpleName() + "/" + uuid,
                DataAccessURLProvider.HANDLER);
    }
}
