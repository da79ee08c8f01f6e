// Stand-in for the renderer host: the id of a service panel
package com.briberia.icontrol.service;

import java.io.Serializable;

public class MirandaLongID implements Serializable {
    private static final long serialVersionUID = 1L;
    private final long id;

    public MirandaLongID(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
