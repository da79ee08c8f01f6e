// Replacement for the store connection factory: the store is the data folder of the XML DAOs
package com.briberia.store;

import com.briberia.monako.dao.DAOManager;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StoreFactory {

    private static final Log log = LogFactory.getLog(StoreFactory.class);

    /** Reconnects: every DAO's listeners are told to reload everything. */
    public static void reinitialize() {
        log.info("Store reinitialized from " + getStoreInstance().getAbsolutePath());
        DAOManager.getFactory().reloadAll();
    }

    public static File getStoreInstance() {
        return DAOManager.getDataDir();
    }
}
