// Replacement for the commons URI tree node: holds a place name or URI
package com.briberia.commons.util;

public class URITreeNode implements URINode {

    private final String uri;

    private URITreeNode(String uri) {
        this.uri = uri;
    }

    public static URINode create(String placeNameOrUri) {
        return new URITreeNode(placeNameOrUri);
    }

    public String getURI() {
        return uri;
    }

    public String toString() {
        return uri;
    }
}
