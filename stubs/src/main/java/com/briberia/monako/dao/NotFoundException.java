// Replacement for the data layer's "bean not found" exception
package com.briberia.monako.dao;

public class NotFoundException extends Exception {
    public NotFoundException(String message) {
        super(message);
    }
}
