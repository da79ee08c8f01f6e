// Replacement for the head port table: the events port of a head, from a base port property
package com.briberia.adapter.vroom.server.connection;

public class HeadPortFactory {

    public static int getPortNumber(int headNumber) {
        return Integer.getInteger("com.briberia.adapter.vroom.headPortBase", 9100) + headNumber;
    }
}
