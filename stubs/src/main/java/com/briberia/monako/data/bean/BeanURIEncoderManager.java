// Replacement for the bean URI encoder accessor
package com.briberia.monako.data.bean;

public class BeanURIEncoderManager {

    private static final BeanURIEncoder ENCODER = new BeanURIEncoder();

    public static BeanURIEncoder getURIEncoder() {
        return ENCODER;
    }
}
