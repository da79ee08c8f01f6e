/*
 * Swing action that reloads the layout currently shown in the HeadFrame by passing its location
 * back to loadNewPage on the calling thread; any failure is logged and shown in an error dialog.
 */
package com.briberia.kaleido.app.actions;

import com.briberia.icontrol.common.gui.ErrorDialog;
import com.briberia.kaleido.app.HeadFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RefreshLayoutAction extends AbstractAction {

    private static final Log log =
        LogFactory.getLog(RefreshLayoutAction.class);
    
    private HeadFrame frame = null;

    public RefreshLayoutAction(HeadFrame frame) {
        super("Refresh");

        this.frame = frame;
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
    	execute();
    }
    
    public void execute() {
        try { 
        	// A dynamic or a static layout (MPF file)
        	String url = frame.getCurrentLayout().getLocation().toString();
        	
        	// if it was a mpf, remove the extension
        	url = url.replaceAll("\\.mpf", "");
        	
        	frame.loadNewPage(url);
        } catch (Exception ex) {
            log.error("execute - Could not load page", ex);
            ErrorDialog.showErrorDialog(frame,
                "KaleidoWall",
                "Could not load layout: " + ex.getMessage(), ex);
            return;
        }
    }
}
