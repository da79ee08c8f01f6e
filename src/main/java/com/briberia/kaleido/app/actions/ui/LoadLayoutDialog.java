/*
 * Builds and shows the layout chooser for one room. On the left is a list of the room's layouts
 * backed by LoadLayoutModel; on the right is a LoadLayoutPreviewPane that follows the list
 * selection. The constructor wires list, model and preview and selects the room's current layout.
 * show then wraps them in a KXDialog and returns the button pressed, and getSelectedLayoutLocation
 * turns the selection into a bean URL. preLoad builds the same parts without showing them and
 * releases them after a wait. The model and the preview pane both hold listeners that their
 * cleanup methods release.
 */
package com.briberia.kaleido.app.actions.ui;

import com.briberia.commons.swing.MouseHysteresisListener;
import com.briberia.icontrol.widget.util.DisplayProperties;
import com.briberia.icontrol.widget.util.KXDialog;
import com.briberia.kaleido.app.HeadFrame;
import com.briberia.monako.dao.DAOEntityInfo;
import com.briberia.monako.dao.DaoUrlEncoder;
import com.briberia.monako.dao.impl.DAOEntityInfoImpl;
import com.briberia.monako.data.bean.BeanClassEnum;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoadLayoutDialog {

    private static final Log log =
        LogFactory.getLog(LoadLayoutDialog.class);

    private JList layoutList;

    private String roomUUID;
    private String roomName;

    /**
     * Set only by the OK and Cancel listeners; it stays null if the dialog is closed any other
     * way.
     */
    private KXDialog.Option result;
    
    private LoadLayoutPreviewPane previewPane;

    public LoadLayoutDialog(String roomUUID, String roomName) {
        this.roomUUID = roomUUID;
        this.roomName = roomName;

        initUI();
    }

    private void initUI() {
        // Construct the model
        LoadLayoutModel model = new LoadLayoutModel(roomUUID);
        
        // Add a cell renderer
        LoadLayoutCellRenderer       cellRenderer = 
        	new LoadLayoutCellRenderer();
        
        layoutList = new JList(model);
        layoutList.setCellRenderer(cellRenderer);
        
        previewPane = new LoadLayoutPreviewPane(roomUUID);
        
        // The listener is added before the current layout is selected below, so that first
        // selection already requests its preview.
        layoutList.getSelectionModel().addListSelectionListener(
        	new ListSelectionListener() {
        		public void valueChanged(ListSelectionEvent e) {
        			// Events fired while the selection is still adjusting are skipped. When the
        			// selection is cleared, a null UUID and null name are passed to the preview
        			// pane.
        			if (!e.getValueIsAdjusting()) {
        				DAOEntityInfo layout = 
        					(DAOEntityInfo) layoutList.getSelectedValue();
        				previewPane.displayLayoutPreview(
        						((layout == null) ? null : layout.getUuid()), 
        						((layout == null) ? null : layout.getFriendlyName())
        				);
        			}
        		}
        	}
        );

        // Select the room's current layout
        layoutList.setSelectedValue(model.getCurrentLayout(), true);
    }
    
    public KXDialog.Option show(HeadFrame headFrame) {
        
    	JScrollPane scrollPane = new JScrollPane(layoutList);
    	
    	// The preview is capped at half the bounds of the display for this frame's head. For
    	// example, 1920x1080 gives 960x540, and integer division drops an odd pixel.
    	Rectangle  displayBounds = DisplayProperties.getDisplayBounds(
    								headFrame.getHeadNumber());
    	
    	Dimension previewSize = displayBounds.getSize();
    	
    	previewSize.width /= 2;
    	previewSize.height /= 2;

    	previewPane.setMaximumSize(previewSize);
    	
    	// Create the previewLabel 
    	JLabel       previewLabel = new JLabel("Preview");
    	previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
    	
    	JPanel		 previewPanel = new JPanel(new BorderLayout());
    	
    	// Format it
    	previewPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    	
    	previewPanel.add(previewLabel, BorderLayout.NORTH);
    	previewPanel.add(previewPane, BorderLayout.CENTER);
    	
    	// Create the main pane
    	JPanel       panel = new JPanel(new BorderLayout());
    	panel.add(scrollPane, BorderLayout.WEST);
    	panel.add(previewPanel, BorderLayout.CENTER);
    	
    	JButton     okButton =  KXDialog.Option.OK.createButton();
    	JButton cancelButton =  KXDialog.Option.CANCEL.createButton();
    	
    	KXDialog dialog = new KXDialog(
    			headFrame, "Load layout on " + roomName, true, 
    			KXDialog.Type.NORMAL, panel, new JButton[] { okButton, cancelButton });
    	    
    	// Use a prototype so the list is sized for a typical layout name
    	DAOEntityInfoImpl prototypeBean = 
    		new DAOEntityInfoImpl(BeanClassEnum.LAYOUT);
    	
    	prototypeBean.setFriendlyName("Typical layout name");
    	
    	// With a prototype, JList sizes every cell from this one value instead of measuring each
    	// layout name, which fixes the list's width.
    	layoutList.setPrototypeCellValue(prototypeBean);
    	
    	okButton.addActionListener(
    			new ActionListener() {
    				public void actionPerformed(ActionEvent e) {
    					// Each button records its option, disposes the dialog, then releases the
    					// preview pane's and the model's listeners; OK and Cancel run the same
    					// steps.
    					result = KXDialog.Option.OK;
    					dialog.dispose();
    					// Release the preview
    					previewPane.cleanup();
    					((LoadLayoutModel) layoutList.getModel()).cleanup();
    				}
    			}
    	);

    	cancelButton.addActionListener(
    			new ActionListener() {
    				public void actionPerformed(ActionEvent e) {
    					result = KXDialog.Option.CANCEL;
    					dialog.dispose();
    					// Release the preview
    					previewPane.cleanup();
    					((LoadLayoutModel) layoutList.getModel()).cleanup();
    				}
    			}
    	);
     	
    	// Allow the user to select an item by double-clicking it
    	layoutList.addMouseListener(new MouseHysteresisListener(
	        	new MouseAdapter() {
			    	public void mouseClicked(MouseEvent e) {
			    		if (e.getClickCount() == 2) {
			    			// A double click acts like pressing OK, so the row picked by the first
			    			// click becomes the returned selection.
			    			okButton.doClick();
			    		}	    		
				    }
			     }
			)
	    );
		
    	// Add a listener that will pack the dialog in case the preview pane
    	// changed its preferred size
    	previewPane.addPropertyChangeListener("preferredSize", 
    			new PropertyChangeListener() {
    				public void propertyChange(PropertyChangeEvent evt) {
    					// Repacking on every preferredSize change of the preview pane lets the
    					// dialog fit a newly sized preview.
    					dialog.pack();
    				}
    			}
    	);
    	
    	dialog.showDialog();
    	// result is read after showDialog returns and holds whatever the button listener that ran
    	// stored in it.
    	return result;
    }

    public String getSelectedLayoutUUID() {
        String uuid = null;
        // An index of -1 means nothing is selected, and the method then returns null.
        int selectedIndex = layoutList.getSelectedIndex();
        if (selectedIndex != -1) {
            DAOEntityInfo selectedLayout =
                (DAOEntityInfo)layoutList.getModel().getElementAt(selectedIndex);
            if (selectedLayout != null) {
                uuid = selectedLayout.getUuid();
            }
        }
        return uuid;
    }
    
    public String getSelectedLayoutLocation() {
    	String beanUrl = null;
    	String selectedUUID = getSelectedLayoutUUID();
    	if (selectedUUID != null) {
    		try {
    			// A MalformedURLException is swallowed, so the caller gets null, just as when
    			// nothing is selected.
    			beanUrl = DaoUrlEncoder.getInstance().encodeBeanUrl(
    							BeanClassEnum.LAYOUT, getSelectedLayoutUUID()).toString();
    		} catch (MalformedURLException e) {
    			
    		}
    	}

    	return beanUrl;
    }
    
    public void preLoad(final HeadFrame frame) {
    	// The method returns at once. Its thread applies the same half-display cap as show, waits
    	// up to 5 seconds so the model and preview pane can start loading, and then releases their
    	// listeners.
    	new Thread("LoadLayoutDialog preLoader thread.") {
    		public void run() {
    			log.debug("Will pre load the dialog for roomUUID=" + roomUUID);
    			// Determine the maximum preview size
    			Rectangle  displayBounds = DisplayProperties.getDisplayBounds(
		    								frame.getHeadNumber());
    	
    			Dimension previewSize = displayBounds.getSize();
    	
    			previewSize.width /= 2;
    			previewSize.height /= 2;
    			
    			previewPane.setMaximumSize(previewSize);
    			
    			log.debug("Maximum size is set.");
    			
    			// Wait for at most 5 seconds
    			synchronized (this) {
    				try {
    					// The monitor is the thread object itself and nothing in this class
    					// notifies it, so the wait normally runs the full 5 seconds; an interrupt
    					// ends it early.
    					wait(5000);
    				} catch (InterruptedException e) {
    					
    				}
    			}
    			
    			log.debug("Will cleanup the dialog.");
    			
    			// Cleanup the dialog 
    			previewPane.cleanup();
    			((LoadLayoutModel) layoutList.getModel()).cleanup();
    		}
    	}.start();
    }
}
