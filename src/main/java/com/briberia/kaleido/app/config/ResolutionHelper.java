/*
 * Changes, confirms and reverts the display resolution and the automatic detection flag of a head,
 * persisting both on the room bean through the DAO. Three shared static collections keyed by head
 * id link the calls. They hold the resolution UUID to revert to while a change awaits
 * confirmation, the heads that were reverted, and the cursor size seen before the change. A
 * confirmed change is expected to run setResolution with mustConfirm and then testResolution. That
 * shows a timed dialog and either accepts the change or reverts it, and a later testResolution
 * reports the revert and clears its flag.
 */
package com.briberia.kaleido.app.config;

import com.briberia.adapter.vroom.proxy.HeadInfo;
import com.briberia.adapter.vroom.resolution.ResolutionManager;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.icontrol.widget.util.KXDialog;
import com.briberia.icontrol.widget.util.UIUtils;
import com.briberia.kaleido.app.HeadFrame;
import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.head.HeadBean;
import com.briberia.monako.data.bean.head.ResolutionSettingsBean;
import com.briberia.monako.data.bean.room.RoomBean;
import com.briberia.monako.data.types.CursorSize;
import com.briberia.monako.data.util.BeanComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResolutionHelper {
    private static final Log log = LogFactory.getLog(ResolutionHelper.class);

    /**
     * An entry exists only while a confirmed change awaits the user's answer; isNewResolution
     * tests exactly this.
     */
    private final static Map<Integer, String> previousResolutionForHeadId = Collections.synchronizedMap(new HashMap<Integer, String>());
    private final static Set<Integer> restoredHead = Collections.synchronizedSet(new HashSet<Integer>());
    private final static Map<Integer, CursorSize> lastCursorSize = Collections.synchronizedMap(new HashMap<Integer, CursorSize>());

    public synchronized static boolean setResolution(HeadFrame headFrame, ResolutionSettingsBean newResolutionSettings, boolean mustConfirm) {
        return setResolution(headFrame, newResolutionSettings.getUUID(), mustConfirm);
    }

    /**
     *
     * @param headFrame
     * @param newResolutionSettingsUuid
     * @param mustConfirm true if the user must confirm the new settings, else false
     * @return true if the operation succeeded
     */
    private synchronized static boolean setResolution(HeadFrame headFrame, String newResolutionSettingsUuid, boolean mustConfirm) {
        try {
            // A null UUID is thrown on purpose so the catch below logs it and returns false.
            if(newResolutionSettingsUuid == null) {
                throw new Exception("The resolution setting UUID is null.");
            }

            // The user selected the current resolution -> abort
            ResolutionSettingsBean previousResolution = getResolutionSettings(headFrame);
            // Choosing the current resolution returns true without writing and leaves any pending
            // revert entry untouched.
            if(previousResolution != null && StringUtils.equals(previousResolution.getUUID(), newResolutionSettingsUuid)) {
                return true;
            }

            int headId = getHeadId(headFrame);
            // The site's room supplies only the UUID; the DAO's copy of the room is the one edited
            // and written back.
            String roomBeanUuid = headFrame.getSite().getRoomBean().getUUID();

            BeanDAO<RoomBean> dao = DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM);
            RoomBean roomBean = dao.retrieve(roomBeanUuid);

            // The cursor size is saved before the change so testResolution can re-apply it
            // afterwards.
            if(UIUtils.decodeCursorSize() != null)
                lastCursorSize.put(headId, UIUtils.decodeCursorSize());

            HeadBean headBean = roomBean.getHeadFromAnyLayer(getHeadId(headFrame), NativeInfo.getFrameName());
            headBean.setResolutionSettingsUuid(newResolutionSettingsUuid);

            // Cleared before the write, so a change without confirmation, such as a revert or
            // reset, cancels any pending revert. If the update throws, the old entry is gone as
            // well.
            previousResolutionForHeadId.remove(headId);

            dao.update(roomBean);

            // Recorded only after a successful update; if the head had no resolution there is
            // nothing to revert to, so no test dialog follows.
            if(mustConfirm && previousResolution != null)
                previousResolutionForHeadId.put(headId, previousResolution.getUUID());

            return true;
        } catch (Exception e) {
            log.error("Unable to change resolution.", e);
            return false;
        }
    }

    /**
     * Reads the room bean held by the site, not the DAO; returns null when the head has no
     * resolution UUID.
     */
    public static ResolutionSettingsBean getResolutionSettings(HeadFrame headFrame) throws Exception {
        HeadInfo headInfo = headFrame.getHeadProxy().getHeadInfo();
        HeadBean headBean = headFrame.getSite().getRoomBean().getHeadFromAnyLayer(headInfo.getHeadID(), NativeInfo.getFrameName());
        String currentResolutionUuid = headBean.getResolutionSettingsUuid();
        if(currentResolutionUuid == null)
            return null;
        BeanDAO<ResolutionSettingsBean> dao = DAOManager.getFactory().getBeanDAO(BeanClassEnum.RESOLUTION);
        return dao.retrieve(currentResolutionUuid);
    }

    public static boolean isAutomaticResolutionDetection(HeadFrame headFrame) {
        HeadInfo headInfo = headFrame.getHeadProxy().getHeadInfo();
        HeadBean headBean = headFrame.getSite().getRoomBean().getHeadFromAnyLayer(headInfo.getHeadID(), NativeInfo.getFrameName());
        return headBean.isAutomaticResolutionDetection();
    }

    public synchronized static boolean setAutomaticResolutionDetection(HeadFrame headFrame, boolean automaticResolutionDetection) {
        try {
            // An unchanged flag returns true without a DAO write.
            if(isAutomaticResolutionDetection(headFrame) == automaticResolutionDetection)
                return true;

            String roomBeanUuid = headFrame.getSite().getRoomBean().getUUID();

            BeanDAO<RoomBean> dao = DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM);
            RoomBean roomBean = dao.retrieve(roomBeanUuid);

            HeadBean headBean = roomBean.getHeadFromAnyLayer(getHeadId(headFrame), NativeInfo.getFrameName());
            headBean.setAutomaticResolutionDetection(automaticResolutionDetection);

            dao.update(roomBean);

            return true;
        } catch (Exception e) {
            log.error("Unable to change automatic resolution detection setting.", e);
            return false;
        }
    }

    /**
     * Passing false makes setResolution drop the pending entry; the head is then flagged so the
     * next testResolution shows the reverted message. The flag is set whatever setResolution
     * returns.
     */
    public synchronized static void restoreResolution(HeadFrame headFrame) {
        int headId = getHeadId(headFrame);
        if(previousResolutionForHeadId.containsKey(headId)) {
            setResolution(headFrame, previousResolutionForHeadId.get(headId), false);
            restoredHead.add(headId);
        }
    }

    public static boolean isNewResolution(HeadFrame headFrame) {
        try {
            int headId = getHeadId(headFrame);
            // A failure while resolving the head id is logged and reported as false, as in
            // isResolutionRestored.
            return previousResolutionForHeadId.containsKey(headId);
        } catch (Exception e) {
            log.error("The head frame is not loaded yet.", e);
            return false;
        }
    }

    public static boolean isResolutionRestored(HeadFrame headFrame) {
        try {
            int headId = getHeadId(headFrame);
            return restoredHead.contains(headId);
        } catch (Exception e) {
            log.error("The head frame is not loaded yet.", e);
            return false;
        }
    }

    /**
     * Removing the entry keeps the new resolution, because restoreResolution then finds nothing to
     * revert.
     */
    public static void setNewResolutionOK(HeadFrame headFrame) {
        int headId = getHeadId(headFrame);
        previousResolutionForHeadId.remove(headId);
    }

    public static void clearRestoreFlag(HeadFrame headFrame) {
        int headId = getHeadId(headFrame);
        restoredHead.remove(headId);
    }

    public static int getHeadId(HeadFrame headFrame) {
        HeadInfo headInfo = headFrame.getHeadProxy().getHeadInfo();
        return headInfo.getHeadID();
    }

    /**
     * Private but reached from the anonymous Runnable in testResolution; null when no size was
     * captured for the head.
     */
    private static CursorSize getLastCursorSize(int headId) {
        return lastCursorSize.get(headId);
    }

    public static List<ResolutionSettingsBean> getAllResolutions() {
        BeanDAO<ResolutionSettingsBean> dao = DAOManager.getFactory().getBeanDAO(BeanClassEnum.RESOLUTION);
        // Copied into a new list so sorting with BeanComparator does not touch the collection the
        // DAO returned.
        List<ResolutionSettingsBean> resolutions = new ArrayList<ResolutionSettingsBean>(dao.getAllBeans());
        Collections.sort(resolutions, new BeanComparator());
        return resolutions;
    }

    /**
     * Both a null UUID and any DAO failure give null.
     */
    public static ResolutionSettingsBean getResolutionByUUID(String uuid) {
        if(uuid == null)
            return null;

        try {
            BeanDAO<ResolutionSettingsBean> dao = DAOManager.getFactory().getBeanDAO(BeanClassEnum.RESOLUTION);
            return dao.retrieve(uuid);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The default is resolved once for all heads; each head is then set without confirmation and
     * has automatic detection switched off. With no frames nothing is reset, though the default
     * may still be created.
     */
    public synchronized static void resetResolution(HeadFrame... headFrames) {
        ResolutionSettingsBean defaultResolution = getDefaultResolution();
        if(defaultResolution == null) {
            log.error("Unable to reset the resolution.");
            return;
        }
        for(HeadFrame headFrame : headFrames) {
            setResolution(headFrame, defaultResolution.getUUID(), false);
            setAutomaticResolutionDetection(headFrame, false);
        }
    }

    /**
     * A default without a UUID is created through the DAO first. Any failure, including a null
     * from ResolutionManager reaching getUUID inside the try, returns null and makes
     * resetResolution abort.
     */
    private static ResolutionSettingsBean getDefaultResolution() {
        ResolutionSettingsBean defaultResolution = ResolutionManager.getDefaultResolutionSettings();
        try {
            if(defaultResolution.getUUID()==null) {
                log.error("The default resolution doesn't exist, it must be created.");
                BeanDAO<ResolutionSettingsBean> resolutionDao = DAOManager.getFactory().getBeanDAO(BeanClassEnum.RESOLUTION);
                // Add default resolution
                resolutionDao.create(defaultResolution);
            }
            return defaultResolution;
        } catch (Exception e) {
            log.error("Unable to add the default resolution.", e);
            return null;
        }
    }

    /**
     * Runs on the Swing event thread and acts only on the state left by earlier calls. A pending
     * change gets a 15-second dialog, a reverted head gets a warning, and otherwise nothing is
     * shown.
     */
    public static void testResolution(final HeadFrame headFrame) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if(ResolutionHelper.isNewResolution(headFrame)) {
                    // Reset cursor size
                    CursorSize cursorSize = ResolutionHelper.getLastCursorSize(ResolutionHelper.getHeadId(headFrame));
                    if(cursorSize != null)
                        UIUtils.encodeCursorSize(cursorSize);

                    KXDialog.Option answer = KXDialog.showTimedDialog(headFrame, "<html>The display resolution has been adjusted.<br>If you can read this text, click OK to continue.<br><br>Reverting in $time second$s.</html>", "Display Configuration Test", KXDialog.Type.NORMAL, KXDialog.QUESTION_ICON, 15, new KXDialog.Option[]{KXDialog.Option.OK, KXDialog.Option.CANCEL});
                    // Any answer other than OK reverts the change; OK keeps it by clearing the
                    // pending entry.
                    if(answer != KXDialog.Option.OK)
                        ResolutionHelper.restoreResolution(headFrame);
                    else
                        ResolutionHelper.setNewResolutionOK(headFrame);

                } else if(ResolutionHelper.isResolutionRestored(headFrame)) {
                    // Reset cursor size
                    CursorSize cursorSize = ResolutionHelper.getLastCursorSize(ResolutionHelper.getHeadId(headFrame));
                    if(cursorSize != null)
                        UIUtils.encodeCursorSize(cursorSize);

                    KXDialog.showMessageDialog(headFrame, "The resolution settings have been reverted.", "Resolution Settings", KXDialog.Type.WARNING, KXDialog.WARNING_ICON);
                    // Clearing the flag makes the warning appear once per revert.
                    ResolutionHelper.clearRestoreFlag(headFrame);
                }
            }
        });
    }

}
