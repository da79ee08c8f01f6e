// Replacement for the data layer's factory failure
package com.briberia.monako.dao;

public class DAOManagerException extends RuntimeException {
    public DAOManagerException(String message) {
        super(message);
    }
}
