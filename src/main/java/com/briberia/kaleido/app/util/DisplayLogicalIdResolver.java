package com.briberia.kaleido.app.util;

import com.briberia.adapter.vroom.proxy.HeadInfo;
import com.briberia.adapter.vroom.proxy.mbeans.X11HeadInfo;
import com.briberia.adapter.vroom.resolution.ResolutionManager;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.head.HeadBean;
import com.briberia.monako.data.bean.room.RoomBean;

/**
 * Resolves the logical id of a head's display in its room: the index, in the room's displays, of
 * the display that has a local layer for this head. -1 when the head is in no room or no display.
 */
public class DisplayLogicalIdResolver {

    private static final DisplayLogicalIdResolver instance = new DisplayLogicalIdResolver();

    public static DisplayLogicalIdResolver getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public int getDisplayLogicalId(HeadInfo headInfo) throws Exception {
        X11HeadInfo config = (X11HeadInfo) ResolutionManager.getInstance().getActiveConfig().
            get(headInfo.getHeadNumber());
        if (config == null || config.getRoomUuid() == null) {
            return -1;
        }
        BeanDAO<RoomBean> roomDAO = DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM);
        RoomBean room = roomDAO.retrieve(config.getRoomUuid());
        HeadBean head = room.getHeadFromAnyLayer(headInfo.getHeadID(), NativeInfo.getFrameName());
        return (head == null) ? -1 : room.getHeads().indexOf(head);
    }
}
