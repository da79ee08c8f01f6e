// Replacement for the wall-control message result: what a head answers to a message
package com.briberia.adapter.vroom.message;

import java.io.Serializable;

public interface Result extends Serializable {
}
