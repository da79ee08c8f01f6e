package com.briberia.kaleido.app.util;

import com.briberia.commons.lang.NativeInfo;
import com.briberia.icontrol.web.site.Page;
import com.briberia.kaleido.app.view.KxPageRuntimeUI;
import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOEntityInfo;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.dao.DaoUrlEncoder;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.layout.MultiHeadLayoutBean;
import com.briberia.monako.data.bean.room.RoomBean;
import com.briberia.monako.data.bean.widget.WidgetBean;
import com.briberia.riverdance.ComponentRegionStack;
import com.briberia.store.hibernatedb.event.DatabaseEvent;
import com.briberia.store.hibernatedb.event.DatabaseEventTypeEnum;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * This class manages a pool of cached layouts that can be reloaded without
 * all the parsing/sync/rendering work needed on the initial load.
 * 
 * This manager offers methods to lookup, add and dispose cached layouts when
 * needed. Several criteria can be used to evict layouts from the cache:
 * <p>
 * 1) A Layout is updated.<br/>
 * 2) A Layout is deleted.<br/>
 * 3) The contents of a layout is updated (a composite of the layout is updated).<br/> 
 * </p>
 * <p>
 * Layouts are also disposed when a layout needs to be evicted because another needs
 * to be included in the cache. This is calculated based on the last access timestamps
 * to obtain a LRU (least-recently-used) ordering of layouts in the cache. 
 * </p>
 */
public class LayoutCacheManager {

	static Logger logger = Logger.getLogger(LayoutCacheManager.class);
	
	/**
     * The LayoutCache instances.
     */
    private static final Map<Integer, LayoutCacheManager> managerCache = Collections.synchronizedMap(new HashMap<Integer, LayoutCacheManager>());
	
	/**
	 * By default, layout caching is disabled. It will be enabled only for a given list of frame models.
	 * This boolean value is evaluated once, during class load.
	 */
	private static boolean cachingEnabled = false;
	
	/**
	 * The maximum size of the cache.
	 */
	protected static final int CACHE_MAX_SIZE = Integer.getInteger("com.briberia.kaleido.app.util.LayoutCacheManager.cacheSize", 10);
	
    /**
     * The cached layouts, keyed by layout URL.
     */
	private final Map<String, LayoutCacheObj> cacheMap = Collections.synchronizedMap(new HashMap<String, LayoutCacheObj>());
	
	/**
	 * Layouts already taken out of cacheMap but not yet disposed. getCacheObj and the background
	 * thread drain this list every 3 seconds, so disposal runs on whichever thread drains it.
	 */
	private final List<LayoutCacheObj> dirtyList = Collections.synchronizedList(new ArrayList<LayoutCacheObj>());
	
	/**
	 * The headID for which this {@link LayoutCacheManager} is responsible.
	 */
	private final int headID;
	
	/**
	 * Set only when caching is enabled; the widget listener is its only user.
	 */
	private static BeanDAO<WidgetBean> widgetDao;
	
	static {
		// Caching is enabled once for the whole runtime, depending on the current frame model.
		String frameModels = System.getProperty("com.briberia.kaleido.app.util.LayoutCacheManager.enabledFrameModel");
		// Without the property caching stays off, and no listener or thread is created.
		if (frameModels != null) {
			String currentFrameModelId = NativeInfo.getFrameModelId();
			// Values are matched exactly, with no trimming: "A,B" enables models "A" and "B", but
			// "A, B" enables "A" and " B".
			String[] models = frameModels.split(",");
			for (String model : models) {
				if (currentFrameModelId.equals(model)) {
					cachingEnabled = true;
					break;
				}
			}
			
			if (cachingEnabled) {
				if (logger.isInfoEnabled()) logger.info("Layout caching is enabled.");

				// Add some listeners here if caching is enabled.
				@SuppressWarnings("unchecked")
				BeanDAO<MultiHeadLayoutBean> layoutDAO = DAOManager.getFactory().getBeanDAO(BeanClassEnum.LAYOUT);
				layoutDAO.bindDAOListener(new LayoutDAOListener());
				
				@SuppressWarnings("unchecked")
				BeanDAO<RoomBean> roomDAO = DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM);
				roomDAO.bindDAOListener(new RoomDAOListener());
				
				widgetDao = DAOManager.getFactory().getBeanDAO(BeanClassEnum.WIDGETS);
				widgetDao.bindDAOListener(new WidgetDAOListener());
				
				// No reference is kept. The thread's loop never exits, so it runs for the life of
				// the JVM.
				new CacheManager();
			} else {
				if (logger.isInfoEnabled()) logger.info("Layout caching is disabled.");
			}
		}
	}
	
	/**
	 * Builds a cache manager for the given headID
	 * @param headID the headID to which this {@link LayoutCacheManager} is attached.
	 */
	private LayoutCacheManager(int headID) {
		this.headID = headID;
	}

	public int getHeadID() {
		return headID;
	}

	/**
	 * Retrieves the cache map. The {@link java.util.Map} is synchronized,
	 * so it needs to be externally locked when accessed for more than
	 * one object.
	 * @return the cache map.
	 */
	public Map<String, LayoutCacheObj> getCacheMap() {
		return cacheMap;
	}
	
	/**
	 * Clears the cache. All cached layouts are marked dirty so that they
	 * get disposed later.
	 */
	public void clearCache() {
		List<LayoutCacheObj> copyList;
		// Iterating a synchronized map's values needs the map lock. Copying and clearing under it
		// lets the dirty list be filled without holding that lock, and marks each entry only once.
		synchronized (cacheMap) {
			copyList = new ArrayList<LayoutCacheObj>(cacheMap.values());
			cacheMap.clear();
		}
		dirtyList.addAll(copyList);
	}
	
	/**
	 * Retrieves the size of the cache.
	 * @return the cache map size.
	 */
	public int cacheSize() {
		return cacheMap.keySet().size();
	}

	public int dirtySize() {
		return dirtyList.size();
	}
	
	/**
	 * Retrieves the instance of the {@link LayoutCacheManager} for the
	 * given head ID. Note that if the caching is disabled, this will
	 * always return <code>null</code>.
	 * Sequential calls to this method with the same headID will always
	 * retrieve the same instance of an object.
	 * @param headID the headID.
	 * @return the cache manager.
	 */
	public static LayoutCacheManager getInstance(int headID) {
		// Stays null when caching is disabled, so callers must check for null.
		LayoutCacheManager manager = null;
		
		if (cachingEnabled) {
			// If the cache manager is enabled, we try to retrieve an instance
			// of it in the holding map.
			synchronized (managerCache) {
				// Lookup and creation share one lock, which keeps exactly one manager per head ID.
				manager = managerCache.get(headID);
				if (manager == null) {
					manager = new LayoutCacheManager(headID);
					managerCache.put(headID, manager);
				}
			}
		}
		return manager;
	}
	
	public static int[] getHeadsIdInCache() {
		int[] headIds;
		synchronized (managerCache) {
			// Sizing and filling under the same lock keeps the array length equal to the number of
			// managers.
			headIds = new int[managerCache.values().size()];
			int index = 0;
			for (LayoutCacheManager manager : managerCache.values()) {
				headIds[index++] = manager.getHeadID();
			}
		}
		
		return headIds;
	}
	
	/**
	 * Adds a layout to the cache and evicts the least recently used
	 * layout if the cache is too large.
	 */
	public void add(String layoutURL, String layoutFriendlyName, String roomUUID, 
			KxPageRuntimeUI ui, Page layout, ComponentRegionStack stack, Color backgroundColor) {
		LayoutCacheObj cacheObj = new LayoutCacheObj(layoutURL, layoutFriendlyName, roomUUID, ui, layout, 
				stack, backgroundColor);
		if (logger.isInfoEnabled()) logger.info("Adding : "+cacheObj+" to layout cache.");
		cacheMap.put(layoutURL, cacheObj);
		evictLayouts();
	}
	
	/**
	 * Retrieves a layout from the cache given its absolute layout location.
	 * @param layoutURL the absolute location of the layout.
	 * @return the cached layout or <code>null</code> if not found.
	 */
	public LayoutCacheObj getCacheObj(String layoutURL) {
		// Pending disposals run first, on the caller's thread.
		emptyDirtyLayouts();
		LayoutCacheObj obj = cacheMap.get(layoutURL);
		if (obj != null) {
			// A hit refreshes the LRU timestamp and counts an access; isLayoutLoaded does neither.
			obj.setLastAccesTimestamp(System.currentTimeMillis());
		}
		return obj;
	}
	
	private void emptyDirtyLayouts() {
		List<LayoutCacheObj> shown = new ArrayList<LayoutCacheObj>();
		while (!dirtyList.isEmpty()) {
			try {
				// Another thread may drain the list between isEmpty and remove. The resulting
				// IndexOutOfBoundsException just sends the loop back to its condition.
				LayoutCacheObj cacheObj = dirtyList.remove(0);
				// A layout evicted while its head still shows it is disposed once it is replaced.
				if (cacheObj.getUi().isShowing()) {
					shown.add(cacheObj);
				} else {
					dispose(cacheObj);
				}
			} catch (IndexOutOfBoundsException ioobe) {
				continue;
			}
		}
		dirtyList.addAll(shown);
	}
	
	/**
	 * Evicts the least recently used layout when the cache exceeds
	 * its maximum size.
	 */
	private void evictLayouts() {
		// Check if we have enough elements in the cache to trigger a filtering.
		String minLayout = "";
		synchronized (cacheMap) {
			// Eviction starts only above the limit, so a head keeps at most CACHE_MAX_SIZE layouts
			// (default 10); the 11th add evicts one.
			if (cacheMap.size() <= CACHE_MAX_SIZE) {
				return;
			}
			long minTimeStamp = Long.MAX_VALUE;
			for (LayoutCacheObj obj : cacheMap.values()) {
				// The comparison is strict, so on equal timestamps the first entry in map
				// iteration order is chosen.
				if (obj.getLastAccesTimestamp() < minTimeStamp) {
					minTimeStamp = obj.getLastAccesTimestamp();
					minLayout = obj.getLayoutURL();
				}
			}
		}
		// Called outside the lock. The method is static, so the chosen URL is removed from every
		// head's cache, not only this one.
		removeLayoutFromCache(minLayout);
	}

	/**
	 * Checks if the layout whose absolute location is passed as
	 * parameter is currently loaded in the cache.
	 * @param layoutURL the layout location.
	 * @return <code>true</code> if found in the cache, <code>false</code> if not
	 */
	public boolean isLayoutLoaded(String layoutURL) {
		return cacheMap.containsKey(layoutURL);
	}
	
	/**
	 * Snapshot of one rendered layout. accesCount starts at 1 and grows with each timestamp
	 * refresh, and lastAccesTimestamp starts at creation time.
	 */
	public class LayoutCacheObj {
		
		private final KxPageRuntimeUI ui;
		
		private final Page page;
		
		private final ComponentRegionStack stack;
		
		private final String roomUUID;
		
		private final String layoutURL;
		
		private final long createTimestamp;
		
		private final String layoutFriendlyName;
		
		private final Color backgroundColor;
		
		private long lastAccesTimestamp;
		
		private int accesCount;
		
		public LayoutCacheObj(String layoutURL, String layoutFriendlyName, String roomUUID, 
				KxPageRuntimeUI ui, Page page, ComponentRegionStack stack, Color backgroundColor) {
			this.ui = ui;
			this.page = page;
			this.stack = stack;
			this.roomUUID = roomUUID;
			this.layoutURL = layoutURL;
			this.createTimestamp = System.currentTimeMillis();
			this.layoutFriendlyName = layoutFriendlyName;
			this.backgroundColor = backgroundColor;
			this.lastAccesTimestamp = this.createTimestamp;
			this.accesCount = 1;
		}

		public KxPageRuntimeUI getUi() {
			return ui;
		}

		public Page getPage() {
			return page;
		}

		public ComponentRegionStack getStack() {
			return stack;
		}

		public String getRoomUUID() {
			return roomUUID;
		}

		public String getLayoutURL() {
			return layoutURL;
		}

		public long getCreateTimestamp() {
			return createTimestamp;
		}

		public String getLayoutFriendlyName() {
			return layoutFriendlyName;
		}

		public Color getBackgroundColor() {
			return backgroundColor;
		}

		public long getLastAccesTimestamp() {
			return lastAccesTimestamp;
		}

		public void setLastAccesTimestamp(long lastAccesTimestamp) {
			this.lastAccesTimestamp = lastAccesTimestamp;
			this.accesCount++;
		}

		public int getAccesCount() {
			return accesCount;
		}
		
		public String toString() {
			return "layoutURL="+this.layoutURL+" roomUUID="+this.roomUUID;
		}
	}
	
	/**
	 * Clears the caches of all the headIDs.
	 */
	public static void clearAllCaches() {
		if (logger.isInfoEnabled()) logger.info("Clearing LayoutCacheManager");
		
		Collection<LayoutCacheManager> managers;
		synchronized (managerCache) {
			managers = new ArrayList<>(managerCache.values());
		}
		
		for (LayoutCacheManager manager : managers) {
			manager.clearCache();
		}
	}
	
	/**
	 * All the caches are updated when a given layout is updated. This method
	 * dispatches that update to all the headIDs that might have cached a
	 * page for that layout.
	 * @param layoutURL the absolute location (URL string) of the layout
	 * to remove from the caches.
	 */
	public static void removeLayoutFromCache(String layoutURL) {
		Collection<LayoutCacheManager> managers;
		synchronized (managerCache) {
			managers = new ArrayList<>(managerCache.values());
		}
		
		for (LayoutCacheManager manager : managers) {
			// The same URL is evicted from every head, and each removed entry waits in its head's
			// dirty list for disposal.
			LayoutCacheObj cacheObj = manager.cacheMap.remove(layoutURL);
			if (cacheObj != null) {
				manager.dirtyList.add(cacheObj);
			}
			if (cacheObj != null && logger.isInfoEnabled()) {
				logger.info("Removed layout : "+layoutURL+" from cache for headID = "+manager.getHeadID());
			}
		}
	}
	
	/**
	 * Removes from all the caches the layouts that are loaded in the
	 * given room.
	 * @param roomUUID the UUID of the room.
	 */
	public static void removeLayoutsFromCache(String roomUUID) {
		Collection<LayoutCacheManager> managers;
		synchronized (managerCache) {
			managers = new ArrayList<LayoutCacheManager>(managerCache.values());
		}
		
		for (LayoutCacheManager manager : managers) {
			List<LayoutCacheObj> cacheObjs;
			synchronized (manager.cacheMap) {
				cacheObjs = new ArrayList<LayoutCacheObj>(manager.cacheMap.values());
			}
			for (LayoutCacheObj cacheObj : cacheObjs) {
				// Entries are matched by room UUID, whatever their URL.
				if (cacheObj.getRoomUUID().equals(roomUUID)) {
					manager.cacheMap.remove(cacheObj.getLayoutURL());
					manager.dirtyList.add(cacheObj);
				}
			}
		}
	}
	
	/**
	 * Disposes a cached layout and the corresponding {@link KxPageRuntimeUI} elements.
	 * @param cacheObj the cached layout to be disposed.
	 */
	private static void dispose(LayoutCacheObj cacheObj) {
		if (cacheObj != null) {
			// The UI is cleaned unconditionally and must be non-null; the stack is optional.
			cacheObj.getUi().clean();
			if (cacheObj.getStack() != null) {
				cacheObj.getStack().clean();
			}
		}
	}
	
	/**
	 * Background disposal loop that runs every 3 seconds. It holds the managerCache lock while
	 * disposing, so getInstance and the snapshot methods wait meanwhile, and exceptions do not end
	 * the loop.
	 */
	private static class CacheManager extends Thread {
		
		/**
		 * Builds and starts a thread that periodically disposes dirty layouts. 
		 */
		public CacheManager() {
			start();
		}

		
		public void run() {
			while (true) {
				try {
					Thread.sleep(3000);
					synchronized (managerCache) {
						for (LayoutCacheManager manager : managerCache.values()) {
							manager.emptyDirtyLayouts();
						}
					}
				}
				catch (Exception ex) {}
			}
		}
	}
	
	
	private static class WidgetDAOListener implements Observer {

		public void update(Observable o, Object arg) {
			if (arg instanceof Collection<?>) {
				@SuppressWarnings("unchecked")
				Collection<DatabaseEvent> events = (Collection<DatabaseEvent>) arg;

				for (DatabaseEvent event : events) {
					if (event.getOptype() == DatabaseEventTypeEnum.UPDATE) {

						String widgetUuid = event.getUuid();
						try {
							DAOEntityInfo widgetInfo = widgetDao.getXmlBeanMetaInfo(widgetUuid);
							String widgetPath = widgetInfo.getPath();
							// A widget path "/x" is read as belonging to layout "x", and that
							// layout's URL is evicted from every head. Other paths are ignored.
							if (widgetPath != null && widgetPath.startsWith("/")) {
								String layoutUuid = widgetPath.substring(1);
								URL layoutURL = DaoUrlEncoder.getInstance().encodeBeanUrl(BeanClassEnum.LAYOUT, layoutUuid);
								removeLayoutFromCache(layoutURL.toString());
							}
						} catch (Exception e) {
							// A failure for one widget is logged, and the remaining events are
							// still processed.
							logger.error("Unable to clear the layout cache for the given composite: "+widgetUuid, e);
						}
					}
				}
			}
		}
	}


	private static class LayoutDAOListener implements Observer {

		public void update(Observable o, Object arg) {
			if (arg instanceof Collection<?>) {
				@SuppressWarnings("unchecked")
				Collection<DatabaseEvent> events = (Collection<DatabaseEvent>) arg;

				for (DatabaseEvent event : events) {
					// UPDATEALL marks every head's whole cache dirty, while DELETE and UPDATE
					// evict only that layout's URL.
					if (event.getOptype() == DatabaseEventTypeEnum.UPDATEALL) {
						LayoutCacheManager.clearAllCaches();
					} else if (event.getOptype() == DatabaseEventTypeEnum.DELETE ||
							event.getOptype() == DatabaseEventTypeEnum.UPDATE) {
						String layoutUUID = event.getUuid();
						try {
							URL layoutURL = DaoUrlEncoder.getInstance().encodeBeanUrl(BeanClassEnum.LAYOUT, layoutUUID);
							LayoutCacheManager.removeLayoutFromCache(layoutURL.toString());
						} catch (MalformedURLException e) {
							logger.error("Could not encode bean URL for layout uuid="+layoutUUID, e);
						}
					}
				}
			}
		}
	}
	
	private static class RoomDAOListener implements Observer {

		public void update(Observable o, Object arg) {
			if (arg instanceof List <?>) {
				@SuppressWarnings("unchecked")
				List<DatabaseEvent> events = (List<DatabaseEvent>) arg;
				for (DatabaseEvent event : events) {
					if (event.getOptype() == DatabaseEventTypeEnum.UPDATE) {
						// Room updates do not evict cached layouts.
					}
				}
			}
		}
	}
	
}
