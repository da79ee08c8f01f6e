// Replacement for the commons subject: what observers attach to and detach from
package com.briberia.commons.observer;

public interface Subject {

    void attach(Observer observer);

    void detach(Observer observer);
}
