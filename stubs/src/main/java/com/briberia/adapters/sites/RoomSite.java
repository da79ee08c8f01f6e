// Replacement for the room site: the room bean of a room URL and the base URL of its layout pages
package com.briberia.adapters.sites;

import com.briberia.monako.dao.DaoUrlEncoder;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.room.RoomBean;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RoomSite {

    private static final Log log = LogFactory.getLog(RoomSite.class);

    private final RoomBean roomBean;

    /** Reads the room bean of the URL; getRoomBean() is null when it does not exist. */
    public RoomSite(URL roomUrl) {
        RoomBean room = null;
        try {
            room = (RoomBean) roomUrl.openConnection().getContent();
        } catch (Exception e) {
            log.warn("Cannot read room " + roomUrl + ": " + e);
        }
        this.roomBean = room;
    }

    /** miranda.data.access:MultiHeadLayoutBean/ */
    public static URL pagesPath() throws MalformedURLException {
        return DaoUrlEncoder.getInstance().encodeBeanUrl(BeanClassEnum.LAYOUT, "");
    }

    public RoomBean getRoomBean() {
        return roomBean;
    }

    public URL getPagesPath() throws MalformedURLException {
        return pagesPath();
    }
}
