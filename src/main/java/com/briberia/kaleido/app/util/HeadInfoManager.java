package com.briberia.kaleido.app.util;

import com.briberia.adapter.vroom.proxy.HeadInfo;
import com.briberia.executive.NativeSupport;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds the HeadInfo of a head server from its start parameters: "slot" (default: our slot id)
 * and "head" (default 0). Head N is shown on screen device N, or on the last one when there are
 * fewer devices.
 */
public class HeadInfoManager {

    private static final Log log = LogFactory.getLog(HeadInfoManager.class);

    private static final HeadInfoManager provider = new HeadInfoManager();

    public static HeadInfoManager getProvider() {
        return provider;
    }

    public HeadInfo createHeadInfo(Map<String, String> params) {
        String slot = params.get("slot");
        String head = params.get("head");
        int slotNumber = (slot != null) ? Integer.parseInt(slot.trim()) : NativeSupport.getOurSlotId();
        int headNumber = (head != null) ? Integer.parseInt(head.trim()) : 0;

        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        GraphicsDevice device = devices[Math.min(headNumber, devices.length - 1)];

        log.info("createHeadInfo - slot " + slotNumber + " head " + headNumber + " on " + device.getIDstring());
        return new HeadInfo(slotNumber, headNumber, device);
    }
}
