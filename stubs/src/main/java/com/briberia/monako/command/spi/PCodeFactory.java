// Stand-in for the card command factory
package com.briberia.monako.command.spi;

import com.briberia.monako.command.PCode;

public class PCodeFactory {

    private static final PCodeFactory INSTANCE = new PCodeFactory();

    public static PCodeFactory getInstance() {
        return INSTANCE;
    }

    public <T extends PCode> T newPCode(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }
}
