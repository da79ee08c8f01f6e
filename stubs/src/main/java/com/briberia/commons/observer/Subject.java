// Replacement for the commons subject: keeps observers and calls their update(Subject)
package com.briberia.commons.observer;

public interface Subject {

    void attach(Observer observer);

    void detach(Observer observer);
}
