// Replacement for the data layer's read/write failure
package com.briberia.monako.dao;

public class DAOException extends RuntimeException {
    public DAOException(String message, Throwable cause) {
        super(message, cause);
    }
}
