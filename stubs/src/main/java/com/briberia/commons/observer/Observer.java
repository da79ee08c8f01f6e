// Replacement for the commons observer: told when its subject changes
package com.briberia.commons.observer;

public interface Observer {

    void update(Subject subject);
}
