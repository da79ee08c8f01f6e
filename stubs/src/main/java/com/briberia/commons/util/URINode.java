// Replacement for the commons URI node: a place name or URI that data listeners bind to
package com.briberia.commons.util;

public interface URINode {

    String getURI();
}
