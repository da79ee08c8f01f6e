/*
 * Keeps the sorted list of one room's layouts as a Swing list model and tracks which of them is
 * the room's current layout. At construction it reads the room's current layout URL, binds as a
 * bean listener on that room and as an observer of the layout DAO, and loads the matching layouts.
 * update(Bean) moves the current-layout mark and fires change events for the old and new rows.
 * update(Observable, Object) applies layout database events to the list and fires matching add or
 * remove events. cleanup removes both registrations.
 */
package com.briberia.kaleido.app.actions.ui;

import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOEntityInfo;
import com.briberia.monako.dao.DAOException;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.dao.NotFoundException;
import com.briberia.monako.data.bean.Bean;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.BeanListener;
import com.briberia.monako.data.bean.layout.MultiHeadLayoutBean;
import com.briberia.monako.data.bean.room.RoomBean;
import com.briberia.store.hibernatedb.event.DatabaseEvent;
import com.briberia.store.hibernatedb.event.DatabaseEventImpl;
import com.briberia.store.hibernatedb.event.DatabaseEventTypeEnum;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractListModel;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoadLayoutModel extends AbstractListModel implements
        BeanListener,
        Observer {
	
    private static final Log log = LogFactory.getLog(
            LoadLayoutModel.class);
    
    /**
     * A layout is the current one when this prefix plus its UUID equals the room's current layout
     * URL exactly.
     */
    private static final String LAYOUT_URL_PREFIX =
    	"miranda.data.access:MultiHeadLayoutBean/";

    private final String roomUUID;
    private String currentLayoutUrl;

    /**
     * Kept sorted by friendly name; this class locks it while editing or scanning it.
     */
    private final List<DAOEntityInfo> layouts = new ArrayList<DAOEntityInfo>();
    
    private final Comparator<DAOEntityInfo>  layoutComparator = 
    	new Comparator<DAOEntityInfo>() {
    		public int compare(
    				DAOEntityInfo o1, DAOEntityInfo o2) {
    			// Collator.getInstance uses the default locale, so the order follows that locale's
    			// collation rules rather than plain String comparison.
    			return Collator.getInstance().compare(
    					o1.getFriendlyName(), o2.getFriendlyName());
    		}
    	};

    private final BeanDAO<MultiHeadLayoutBean> layoutDAO;

    public LoadLayoutModel(String roomUUID) {
        this.roomUUID = roomUUID;

        BeanDAO<RoomBean> roomDAO =
        	DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM);
        
        try {
        	RoomBean room = roomDAO.retrieve(this.roomUUID);
        	// This runs before any layouts are loaded, so setCurrentLayoutUrl finds no rows here
        	// and fires no events.
        	setCurrentLayoutUrl(room.getCurrentLayoutUrl());
        	// Follow changes of the room's current layout
            roomDAO.bindListener(this.roomUUID, this);
            
        } catch (NotFoundException ex) {
            // A missing room leaves currentLayoutUrl null and binds no room listener, but the
            // layouts are still loaded.
            log.warn("Room " + roomUUID + " cannot be found. " +
                    "Current layout will not be refreshed.");
        }

        layoutDAO = DAOManager.getFactory().getBeanDAO(
        				BeanClassEnum.LAYOUT);
        
        initLayoutList();
        
        layoutDAO.bindDAOListener(this);
    }
    
    private void setCurrentLayoutUrl(String newUrl) {
    	// An unchanged URL, compared null-safely, does nothing.
    	if (!StringUtils.equals(currentLayoutUrl, newUrl)) {
    		// Remember the old selection
    		String oldLayoutUrl = currentLayoutUrl;
    		
    		currentLayoutUrl = newUrl;

    		int  oldIndex = -1;
    		int  newIndex = -1;
    		
    		synchronized (layouts) {
    			// One pass finds the rows of the old and new current layout. For example, moving
    			// from the layout at index 2 to the one at index 5 fires two single-row change
    			// events, for rows 2 and 5.
    			for (int i = 0; i < layouts.size(); i++) {
    				DAOEntityInfo layout = layouts.get(i);
    				String        layoutUrl = LAYOUT_URL_PREFIX + layout.getUuid();
    				if (StringUtils.equals(oldLayoutUrl, layoutUrl)) {
    					oldIndex = i;
    				} else if (StringUtils.equals(currentLayoutUrl, layoutUrl)) {
    					newIndex = i;
    				}
    			} 
    		}
    		
    		// An index of -1 means that layout is not listed, so no event is fired for it.
    		if (oldIndex != -1) {
    			fireContentsChanged(this, oldIndex, oldIndex);
    		}

    		if (newIndex != -1) {
    			fireContentsChanged(this, newIndex, newIndex);
    		}
    		
    	}
    }
    
    /**
     * A linear search for the row matching the current URL. It returns null when no URL is known
     * or the room's layout is not among the listed ones.
     */
    public DAOEntityInfo getCurrentLayout() {
    	synchronized(layouts) {
	    	for (DAOEntityInfo layout : layouts) {
	    		String layoutUrl = LAYOUT_URL_PREFIX + layout.getUuid();
	    		if (StringUtils.equals(currentLayoutUrl, layoutUrl)) {
	    			return layout;
	    		}
	    	}
    	}
    	
    	return null;
    }

    public Object getElementAt(int index) {
        return layouts.get(index);
    }

    public int getSize() {
        return layouts.size();
    }

	/**
	 * The cast to RoomBean matches the single bean listener registration, which is made on the
	 * room DAO in the constructor.
	 */
	public void update(Bean bean) {
		String newLayoutUrl = ((RoomBean)bean).getCurrentLayoutUrl();
		
		setCurrentLayoutUrl(newLayoutUrl);	
	}
	
	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg) {
		// Only a collection argument is handled, with its events applied in order; any other
		// argument is ignored.
		if (arg instanceof Collection<?>) {
            Collection<DatabaseEvent> events =
                (Collection<DatabaseEvent>)arg;

            for (DatabaseEvent event : events) {
                // UPDATEALL rebuilds the whole list with one remove event and one add event and
                // then returns, so any later events in the same batch are skipped.
                if (event.getOptype() == DatabaseEventTypeEnum.UPDATEALL) {
					int    oldSize = layouts.size();
					
					// Clear the layouts 
					synchronized (layouts) {
						layouts.clear();
					}
					
					if (oldSize > 0) {
						// Interval bounds are inclusive, hence oldSize - 1.
						fireIntervalRemoved(this, 0, oldSize - 1);
					}
					
					// Re-init
					initLayoutList();
					
					int newSize = layouts.size();
					if (newSize > 0) {
						// Only generate one update event for the whole
						// set of data
						fireIntervalAdded(this, 0, newSize - 1);
					}
                	return;
                } else if (event.getOptype() == DatabaseEventTypeEnum.ADD) {
                	String newUUID = event.getUuid();
                	// A new layout;
					try {
						DAOEntityInfo layoutBean = layoutDAO.getXmlBeanMetaInfo(newUUID);
						// As at load, a layout of another room is not listed.
						if (!layoutBean.getPath().contains(roomUUID)) {
							continue;
						}
						
						synchronized (layouts) {
							layouts.add(layoutBean);
                			// Resort the layouts
                			Collections.sort(layouts, layoutComparator);
						}
						
						// Find out the index of the layout
                		int    index = -1;
                		// After the sort, the new row is found again by UUID so the add event
                		// reports its sorted position. For example, adding "Beta" to "Alpha",
                		// "Gamma" reports index 1.
                		synchronized (layouts) {
							for (int i = 0; i < layouts.size(); i++) {
								DAOEntityInfo layout = layouts.get(i);
								if (StringUtils.equals(newUUID, layout.getUuid())) {
										index = i;
										break;
								}
							}
                		}
                		
                		if (index != -1) {
                			fireIntervalAdded(this, index, index);
                		}
					} catch (NotFoundException ex) {
						log.debug("Update received for an inexistant layout.");
					}
                	
                } else if (event.getOptype() == DatabaseEventTypeEnum.DELETE) {
                	String removedUUID = event.getUuid();
                	// A layout we were potentially displaying was removed
                	int    index = -1;
                	synchronized (layouts) {
						// Only the first row with that UUID is removed; an unknown UUID changes
						// nothing and fires no event.
						for (int i = 0; i < layouts.size(); i++) {
							DAOEntityInfo layout = layouts.get(i);
							if (StringUtils.equals(removedUUID, layout.getUuid())) {
									index = i;
									layouts.remove(i);
									break;
							}
						} 
                	}
                    
                    if (index != -1) {
                    	fireIntervalRemoved(this, index, index);
                    }
                    
                } else if (event.getOptype() == DatabaseEventTypeEnum.UPDATE) {
                	// A rename is handled by replacing the object
                	String updatedUUID = event.getUuid();
            		synchronized (layouts) {
						for (int i = 0; i < layouts.size(); i++) {
							DAOEntityInfo layout = layouts.get(i);
							if (StringUtils.equals(updatedUUID, layout.getUuid())) {
								try {
									DAOEntityInfo newLayout = 
										layoutDAO.getXmlBeanMetaInfo(updatedUUID);
									
									// An update that keeps the friendly name fires nothing. A
									// rename is replayed as a DELETE then an ADD, which removes
									// the row and reinserts it at its new sorted position. The
									// break below matters because the replay has already changed
									// the list being looped over.
									if (!StringUtils.equals(layout.getFriendlyName(), 
														    newLayout.getFriendlyName())) {
										// Forge a List<DatabaseEvent>
										List<DatabaseEvent> subEvents = 
											new ArrayList<DatabaseEvent>();
										
										// We will forge a remove and an add event
										subEvents.add(new DatabaseEventImpl(
													updatedUUID, event.getBeanType(), 
													DatabaseEventTypeEnum.DELETE, 
													event.getCreatedTime(), 
													event.getClientIp(), 
													event.getClientPort())
										);
										
										subEvents.add(new DatabaseEventImpl(
												newLayout.getUuid(), event.getBeanType(), 
												DatabaseEventTypeEnum.ADD, 
												event.getCreatedTime(), 
												event.getClientIp(), 
												event.getClientPort())
										);
										
										// Java monitors are reentrant, so the nested synchronized
										// blocks in this recursive call do not block the thread
										// that already holds the list's lock.
										update(o, subEvents);
									}
								} catch (DAOException ex) {
									// If the update failed, it most probably did 
									// not concern our display
								} catch (NotFoundException ex) {
									// If the update failed, it most probably did 
									// not concern our display
								}
								// Break as soon as the layout in question is found
								break;
							}
						} 
					}
                }
            }
		}
	}
	
	
	/**
	 * Stops following the room and the layouts once the dialog is done with this model.
	 */
	public void cleanup() {
		// Call this once the model is no longer needed, so that neither the room DAO nor the
		// layout DAO keeps calling it.
		DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM).unbindListener(roomUUID, this);
		layoutDAO.unbindDAOListener(this);
	}

	private void initLayoutList() {
	    // Adds to the list without clearing it, so any call after construction must clear the list
	    // first, as UPDATEALL does.
	    List<DAOEntityInfo> metaInfos = layoutDAO.getAllXmlBeanMetaInfo();
	    synchronized (layouts) {
		    for (DAOEntityInfo layout : metaInfos) {
				// A layout belongs to the room when its path contains the room UUID as a
				// substring.
				if (layout.getPath().contains(roomUUID)) {
				    layouts.add(layout);
				}
		    }
		    
			// Sort by friendly name
			Collections.sort(layouts, layoutComparator);
	    }
	}
}
