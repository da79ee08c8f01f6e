// Replacement for the commons coordinates type: an x/y pixel position
package com.briberia.commons.generic;

import java.io.Serializable;

public interface Coordinates extends Serializable {

    int getX();

    int getY();
}
