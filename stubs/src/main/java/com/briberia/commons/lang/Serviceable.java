// Replacement for the commons service contract: what a host starts, reloads and stops
package com.briberia.commons.lang;

public interface Serviceable {

    void start(String[] argv) throws ServiceException;

    void reload(String[] args) throws ServiceException;

    void stop();
}
