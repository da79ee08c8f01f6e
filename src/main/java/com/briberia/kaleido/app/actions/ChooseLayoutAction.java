/*
 * Swing action that lets the user pick a layout for the frame's room and then loads it. execute
 * and preLoad share one busy flag stored on the HeadFrame. Each tests and sets that flag under the
 * frame's monitor, so neither can start while the other, or another run of itself, holds it. Each
 * then does its work on a new background thread and clears the flag in a finally block, whatever
 * the outcome. execute shows a LoadLayoutDialog and, on OK, resolves the chosen location against
 * the site's pages path; preLoad only builds the dialog and starts its preloading.
 */
package com.briberia.kaleido.app.actions;

import com.briberia.adapters.sites.RoomSite;
import com.briberia.icontrol.common.gui.ErrorDialog;
import com.briberia.icontrol.widget.util.KXDialog;
import com.briberia.icontrol.widget.util.UIUtils;
import com.briberia.kaleido.app.HeadFrame;
import com.briberia.kaleido.app.actions.ui.LoadLayoutDialog;
import com.briberia.monako.data.bean.room.RoomBean;
import com.briberia.monako.data.types.CursorSize;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChooseLayoutAction extends AbstractAction {

    private static final Log log = LogFactory.getLog(
            ChooseLayoutAction.class);

    private HeadFrame frame = null;

    public ChooseLayoutAction(HeadFrame frame) {
        super("Load layout...");

        this.frame = frame;
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
    	execute();
    }
    
    public void execute() {
    	// The test and the set happen in one block synchronized on the frame, so two quick
    	// triggers cannot both pass the test. A second call only logs and returns.
    	synchronized (frame) {
    		if (frame.isLoadLayoutActionExecuting()) {
                log.debug("triggerLoadLayoutSelection called but the dialog is " +
                        "already active");
    			return;
            }
            frame.setLoadLayoutActionExecuting(true);

    	}
        // The cursor size is read on the calling thread before the worker starts, and the worker
        // applies it as its busy state.
        final CursorSize size = UIUtils.decodeCursorSize();
        new Thread() {
        	public void run() {
               try {
	                // Set the busy state
	                UIUtils.encodeCursorSize(size);

	                // Select a new layout
	                RoomSite site = frame.getSite();
	                // Returning here still runs the finally block, so the busy flag is cleared
	                // even when the frame has no site.
	                if (site == null) {
	                    return;
	                }
	                RoomBean room  = site.getRoomBean();
	                String roomName = room.getFriendlyName();
	                String roomUUID = room.getUUID();

	                LoadLayoutDialog dialog = new LoadLayoutDialog(roomUUID, roomName);             
	                KXDialog.Option retVal = dialog.show(frame);
	                // Only OK with a non-null location loads anything. Cancel, a dialog closed
	                // some other way (null result), or a null location leaves the current page as
	                // it is.
	                if (retVal == KXDialog.Option.OK) {
	                    String location = dialog.getSelectedLayoutLocation();
	                    if (location != null) {
	                        // URL(URL, String) resolves the location against the pages path: an
	                        // absolute location replaces that path, and a relative one is resolved
	                        // from it.
	                        frame.loadNewPage(new URL(
	                        		frame.getSite().getPagesPath(), location).toString());
	                    }
	                }
	            } catch (Exception ex) {
	                // Any failure, including a malformed URL, is logged and reported in an error
	                // dialog on the frame.
	                log.error("execute - Could not load page", ex);
	                ErrorDialog.showErrorDialog(frame,
	                        "KaleidoWall",
	                        "Could not load layout: " + ex.getMessage(), ex);
	                return;
	            } finally {
	            	frame.setLoadLayoutActionExecuting(false);
	            }
        	}
        }.start();
    }
    
	/**
    Preload the dialog. 
	*/
   public void preLoad() {
   	synchronized (frame) {
   		if (frame.isLoadLayoutActionExecuting()) {
               log.debug("triggerLoadLayoutSelection called but the dialog is " +
                       "already active");
   			return;
           }
           frame.setLoadLayoutActionExecuting(true);

   	}
       final CursorSize size = UIUtils.decodeCursorSize();
       new Thread() {
       	public void run() {
              try {
	                // Set the busy state
	                UIUtils.encodeCursorSize(size);

	                // Look up the room
	                RoomSite site = frame.getSite();
	                if (site == null) {
	                    return;
	                }
	                RoomBean room  = site.getRoomBean();
	                String roomName = room.getFriendlyName();
	                String roomUUID = room.getUUID();
	
	                LoadLayoutDialog dialog = new LoadLayoutDialog(roomUUID, roomName);             
	                // The busy flag is cleared as soon as this call returns, which is right after
	                // LoadLayoutDialog.preLoad starts its own thread, not when that preloading
	                // ends.
	                dialog.preLoad(frame);
               } catch (Exception ex) {
	                log.error("preLoad - Could not init the Load layout " +
	               		"dialog.", ex);
	            } finally {
	            	frame.setLoadLayoutActionExecuting(false);
	            }
       	}
       }.start();
   }

}
