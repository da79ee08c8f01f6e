/*
 * Hosts one display head's layout page in a borderless window sized to that head's display bounds,
 * and gives page scripts a Rhino scope of navigator, window and manager objects. The constructor
 * registers the head's popup action provider, sizes the window and builds the script scope.
 * loadNewPage only sends a load request to the room on a pooled thread; loadNewPageOnHead does the
 * load itself under loadLayoutLock. It either restores a view cached by LayoutCacheManager or
 * fetches the layout URL, builds a KxPageRuntimeUI and adds it to the cache. hidePage keeps the
 * outgoing view restorable, closePage cleans it, and the popup menu, dashboards and alert popup
 * sit on top of the window.
 */
package com.briberia.kaleido.app;

import com.briberia.adapter.vroom.message.UnlatchAllMessage;
import com.briberia.adapter.vroom.proxy.HeadInfo;
import com.briberia.adapter.vroom.proxy.VroomProxyFactory;
import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.adapter.vroom.util.VroomConnector;
import com.briberia.adapters.cascade.CascadeConfiguration;
import com.briberia.adapters.cascade.CascadeOpaque;
import com.briberia.adapters.script.ScriptUtil;
import com.briberia.adapters.script.js.JsChannel;
import com.briberia.adapters.script.js.JsChannelManager;
import com.briberia.adapters.script.js.JsControlProperty;
import com.briberia.adapters.script.js.JsDSI;
import com.briberia.adapters.script.js.JsData;
import com.briberia.adapters.script.js.JsGPIManager;
import com.briberia.adapters.script.js.JsHead;
import com.briberia.adapters.script.js.JsLevel;
import com.briberia.adapters.script.js.JsRoom;
import com.briberia.adapters.script.js.JsRoomManager;
import com.briberia.adapters.script.js.JsTimerManager;
import com.briberia.adapters.sites.RoomSite;
import com.briberia.common.cursor.CustomCursorFactory;
import com.briberia.common.util.ThreadPool;
import com.briberia.commons.lang.ServiceException;
import com.briberia.commons.swing.JLongPopupMenu;
import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.icontrol.scripting.js.Gateway;
import com.briberia.icontrol.scripting.js.KaleidoK2;
import com.briberia.icontrol.scripting.js.KaleidoX;
import com.briberia.icontrol.scripting.js.XMLHttpRequest;
import com.briberia.icontrol.service.MirandaLongID;
import com.briberia.icontrol.service.ParameterException;
import com.briberia.icontrol.web.mvcFigures.event.PageLoadedEvent;
import com.briberia.icontrol.web.mvcFigures.event.PageLoadedEventListener;
import com.briberia.icontrol.web.mvcFigures.model.GenericModel;
import com.briberia.icontrol.web.mvcFigures.model.PageModel;
import com.briberia.icontrol.web.mvcFigures.model.ZoneModel;
import com.briberia.icontrol.web.mvcFigures.view.PageRuntimeUI;
import com.briberia.icontrol.web.runtime.ICWFrameInterface;
import com.briberia.icontrol.web.runtime.js.Document;
import com.briberia.icontrol.web.runtime.js.History;
import com.briberia.icontrol.web.runtime.js.Widget;
import com.briberia.icontrol.web.runtime.js.Window;
import com.briberia.icontrol.web.runtime.js.Zone;
import com.briberia.icontrol.web.site.Page;
import com.briberia.icontrol.widget.WallActionProvider;
import com.briberia.icontrol.widget.WallActionProviderFactory;
import com.briberia.icontrol.widget.alarm.Unlatchable;
import com.briberia.icontrol.widget.alarm.UnlatchableContainer;
import com.briberia.icontrol.widget.audio.AudioMeterJs;
import com.briberia.icontrol.widget.categoryindex.ui.ChannelCategoryIndexDialog;
import com.briberia.icontrol.widget.clock.ClockJs;
import com.briberia.icontrol.widget.js.JsCropping;
import com.briberia.icontrol.widget.metadata.MetadataJs;
import com.briberia.icontrol.widget.timecode.TimeCodeJs;
import com.briberia.icontrol.widget.umd.TallyJs;
import com.briberia.icontrol.widget.umd.UMDJs;
import com.briberia.icontrol.widget.util.DisplayProperties;
import com.briberia.icontrol.widget.util.HeadNumberProvider;
import com.briberia.icontrol.widget.util.UIUtils;
import com.briberia.icontrol.widget.vchip.VChipJs;
import com.briberia.icontrol.widget.video.VideoJs;
import com.briberia.icontrol.widget.video.VideoModel;
import com.briberia.icontrol.widget.video.VideoUI;
import com.briberia.kaleido.app.actions.ChooseLayoutAction;
import com.briberia.kaleido.app.actions.ConfigAction;
import com.briberia.kaleido.app.actions.DisplayConfigAction;
import com.briberia.kaleido.app.actions.RefreshLayoutAction;
import com.briberia.kaleido.app.alert.AlertMessagePopup;
import com.briberia.kaleido.app.dashboard.DashBoard;
import com.briberia.kaleido.app.dashboard.DashBoardMBeanImpl;
import com.briberia.kaleido.app.script.JsWallNavigator;
import com.briberia.kaleido.app.script.JsWallRoomManager;
import com.briberia.kaleido.app.script.JsWindow;
import com.briberia.kaleido.app.util.DisplayLogicalIdResolver;
import com.briberia.kaleido.app.util.LayoutCacheManager;
import com.briberia.kaleido.app.view.KxPageRuntimeUI;
import com.briberia.monako.config.spi.HardwareWindowLayoutManager;
import com.briberia.monako.config.spi.HardwareWindowLayoutManagerFactory;
import com.briberia.monako.data.bean.head.HeadBean;
import com.briberia.monako.data.bean.room.RoomBean;
import com.briberia.monako.data.bean.user.Preference;
import com.briberia.monako.data.bean.user.RoomPreferences;
import com.briberia.monako.data.types.CursorSize;
import com.briberia.monako.update.manager.client.UpdateDashboard;
import com.briberia.riverdance.ComponentRegionStack;
import com.briberia.riverdance.RiverdanceRepaintManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Each instance owns the current page, its view and its region stack for one head;
 * loadNewPageOnHead swaps these three together while holding loadLayoutLock, and hidePage and
 * closePage clear them together.
 */
public class HeadFrame extends JWindow implements PageLoadedEventListener, ICWFrameInterface, HeadNumberProvider, CascadeOpaque {
    private static final long serialVersionUID = 1L;
    /**
     * Ctrl+Shift+S; adding the two modifier masks gives the same value as OR-ing them because they
     * are separate bits.
     */
    public static final KeyStroke VIEW_PAGE_SOURCE_HOTKEY = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.SHIFT_MASK + KeyEvent.CTRL_MASK);
    public static final String VIEW_PAGE_SOURCE_KEY = "viewPageSource";
    public static final String QUIT_KEY = "Quit";
    /**
     * Ctrl+Q.
     */
    public static final KeyStroke QUIT_HOTKEY = KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK);
    private static final Log log = LogFactory.getLog(HeadFrame.class);
    /**
     * A separate logger for the timing of each load-layout stage, so those debug timings can be
     * turned on without the class's own debug output.
     */
    private static final Log loadLayoutPerformanceLog = LogFactory.getLog("LoadLayoutPerformance");
    /**
     * Static, so it is shared by every HeadFrame: the first head that receives a non-null site
     * preloads the choose-layout dialog, and no later head does it again.
     */
    private static boolean loadLayoutDialogPreFetched=false; 
    /**
     * Top-level Rhino scope built in the constructor; it holds every registered JS class and the
     * globals navigator, dsi, channelManager, gpiManager, timerManager and roomManager.
     */
    private Scriptable jsHeadScope;
    /**
     * The WallNavigator instance, published as the global "navigator"; the window object is
     * created inside it and points back to it as "parent".
     */
    private Scriptable navigatorScope;

    /**
     * The repaint manager.
     */
    protected RiverdanceRepaintManager riverdance ;

    /**
     * Reference to the current component region stack associated with this
     * <em>Frame</em>.
     */
    protected ComponentRegionStack currentComponentRegionStack;
    
    /**
     * The head proxy
     */
    protected HeadProxyMBean headProxy;

    /**
     * The window JS object.
     */
    protected Scriptable windowScope;
    
    /**
     * The Room site.
     */
    private RoomSite site;
    
    /**
     * The load layout synchronising lock object
     */
    private Object loadLayoutLock=new Object();

    /** The current layout being loaded */
    private Page currentLayout;

    /** The current layout friendly name being loaded */
    private String currentLayoutFriendlyName;
    
    /** true if load layout is processing, false if not */
    private boolean loadLayoutProcessing = false;
    
    /** The current view */
    protected KxPageRuntimeUI currentView;

    /** The wall action provider to populate the popup menu */
    private WallActionProviderImpl wallActionProvider = new WallActionProviderImpl();
    
    /** The popup menu mouse listener to trigger showing the popup menu */
    protected PopupMenuMouseListener popupMenuMouseListener;
    
    /** The dashboard */
    protected DashBoard dashboard;

    /** The pop up to display alerts */
    private AlertMessagePopup alertMessagePopup;

    /** The updates dashboard */
    private UpdateDashboard updateDashboard ;

    /** The cursor size. Default value is small. This value is updated from the room preferences when a layout is loaded */
    private CursorSize cursorSize = CursorSize.SMALL;
    
    /**
     * Internal flag used to determine if the Load Layout action is not being processed. True if the action is executing
     */
    private boolean loadLayoutActionExecuting = false;
    /**
     * While false, loadNewPageOnHead returns null at once and the popup menu is not shown; only
     * enableHead changes it.
     */
    private boolean headEnabled = true;

    /**
     * Constructor
     * 
     * @param riverdance
     * @param headProxy
     * @param owner
     */
    public HeadFrame(RiverdanceRepaintManager riverdance,HeadProxyMBean headProxy, Frame owner) {
        // The window is owned by the given frame.
        super(owner);
        this.riverdance = riverdance  ;
        this.headProxy = headProxy;
        
        // The head ID keys the layout cache; a null manager from getInstance means layout caching
        // is off for this head, and later code branches on that.
        int headID = headProxy.getHeadInfo().getHeadID();
        LayoutCacheManager cacheManager = LayoutCacheManager.getInstance(headID);
        if (cacheManager != null) {
            // Cleared here so a new frame never restores a view cached under this head ID before
            // the frame existed.
            cacheManager.clearCache();
        }
        
        // Registered under the head number, not the head ID, so the provider is looked up by
        // number.
        WallActionProviderFactory.setWallActionProvider(headProxy.getHeadInfo().getHeadNumber(), wallActionProvider);
        
        popupMenuMouseListener = new PopupMenuMouseListener() ;
        // The window covers exactly the head's display area, and later code sizes the alert popup
        // and new layouts from getBounds().
        Rectangle displayBounds = DisplayProperties.getDisplayBounds(headProxy.getHeadInfo().getHeadNumber());
        setBounds(displayBounds);

        if (log.isDebugEnabled()) {
            log.debug("Head " + headProxy.getHeadInfo().getHeadNumber() + " using resolution " + displayBounds);
        }
        
        // Created after setBounds so the alert popup gets the final bounds and graphics
        // configuration of this head.
        alertMessagePopup = new AlertMessagePopup(getGraphicsConfiguration(), getBounds());    
        
        // Adds the popup mouse listener to the window itself; each new layout also gets the same
        // listener through setPopupMouseListener.
        installActions();
        
        // Create the standard rhino objects
        Context jsContext = Context.enter();
        try {
            // Passing null asks Rhino for a fresh top-level scope holding the standard JavaScript
            // objects.
            jsHeadScope = jsContext.initStandardObjects(null);
            // Must run before initializeScripting, which creates objects by the class names
            // registered here; an unregistered name fails in newObject.
            registerJavaScriptClasses();
            initializeScripting(jsContext);
            
            // Set the default cursor
            setCursor(CustomCursorFactory.getInstance().getDefaultCursor());
            
        } catch (Exception e) {
            // Scripting failures are logged, not thrown, so the frame still gets built; the scope
            // objects set before the failure stay and the rest stay null.
            log.error("initializeScripting", e);
        } finally {
            // Pairs with Context.enter above; registerJavaScriptClasses enters and exits its own
            // nested context, which Rhino counts per thread.
            Context.exit();
        }
        
        // The same TransparencyHelper call with a second argument of 0 is used further down to
        // strip a zone's background colour, here applied to black for the content pane.
        getContentPane().setBackground(TransparencyHelper.computeTransparency(Color.BLACK, 0));
    }

    /**
     * Calls getActions once and drops the list; the popup builds a new list each time it opens.
     * getActions reads dashboard.isVisible() for non-cascade heads, so initDashBoard has to run
     * before this.
     */
    public void initPopupMenu() {
      // Create the menu using the default hotkeys
      wallActionProvider.getActions();
    }

    /**
     * Install the actions.
     */
    protected void installActions() {
      addMouseListener(popupMenuMouseListener) ;
    }

    protected void registerJavaScriptClasses() {
        // Register the js object
        Context jsContext = Context.enter();
        try {
            // Optimisation level -1 runs Rhino scripts in the interpreter instead of compiling
            // them to Java bytecode.
            jsContext.setOptimizationLevel(-1); // Run in interpreted mode
            
            // Every class here is defined in jsHeadScope so page scripts and initializeScripting
            // can create instances by their JS class names.
            Class<?>[] jsClasses = {
                    Document.class, 
                    Widget.class, 
                    History.class, 
                    Zone.class,
                    JsWallNavigator.class,
                    JsWindow.class,
                    AudioMeterJs.class,
                    ClockJs.class,
                    TimeCodeJs.class,
                    TallyJs.class,
                    UMDJs.class,
                    VideoJs.class, 
                    MetadataJs.class,
                    JsDSI.class,
                    JsData.class,
                    JsControlProperty.class,
                    JsGPIManager.class,
                    JsTimerManager.class,
                    JsChannelManager.class,
                    JsChannel.class,
                    JsLevel.class,
                    JsWallRoomManager.class,
                    JsRoom.class,
                    JsHead.class,
                    Gateway.class,
                    KaleidoK2.class,
                    KaleidoX.class,
                    XMLHttpRequest.class,
                    JsCropping.class,
                    VChipJs.class,
            	};

            for (Class<?> jsClass : jsClasses) {
                try {
                    // Each class is registered on its own, so one failure is logged and the rest
                    // still register; a failed class only shows up later when something tries to
                    // instantiate it.
                    ScriptUtil.registerJsClass(jsHeadScope, jsClass);
                } catch (Exception e) {
                    log.error("Unable to define " + jsClass, e);
                }
            }
        } finally {
            Context.exit();
        }
    }
    
    /**
     * Injects the iControlWeb API into the JavaScript context
     * 
     * @param jsContext
     */
    protected void initializeScripting(Context jsContext) {
        // Define the Navigator object and our other global objects
        log.info("<clinit> - Creating standard iControlWeb Rhino objects");
            
        //-- WallNavigator --//
        navigatorScope = jsContext.newObject(jsHeadScope, "WallNavigator");
        // Scripts reach the wall navigator as the global "navigator"; the two casts below assume
        // the class registered as "WallNavigator" is JsWallNavigator.
        jsHeadScope.put("navigator", jsHeadScope, navigatorScope);
        ((JsWallNavigator) navigatorScope).setHeadProxy(headProxy);
        ((JsWallNavigator) navigatorScope).setVroomConnector(VroomConnector.getInstance());
        
        // The windows array is created in the navigator's scope and later holds the single
        // KXWindow at index 0.
        Scriptable navigatorWindows = jsContext.newObject(navigatorScope, "Array");
        navigatorScope.put("windows", navigatorScope, navigatorWindows); 

        //-- DSI --//
        JsDSI dsi = (JsDSI) jsContext.newObject(jsHeadScope, "DSI");
        // Each manager is created from its registered class and put on jsHeadScope as a global, so
        // scripts see dsi, channelManager, gpiManager, timerManager and roomManager.
        jsHeadScope.put("dsi", jsHeadScope, dsi);

        //-- Channel Manager --//
        JsChannelManager channelManager = (JsChannelManager) jsContext.newObject(jsHeadScope, "ChannelManager");
        jsHeadScope.put("channelManager", jsHeadScope, channelManager);

        //-- GPI Manager --//
        JsGPIManager gpiManager = (JsGPIManager) jsContext.newObject(jsHeadScope, "GPIManager");
        jsHeadScope.put("gpiManager", jsHeadScope, gpiManager);

        //-- Timer Manager --//
        JsTimerManager timerManager = (JsTimerManager) jsContext.newObject(jsHeadScope, "TimerManager");
        jsHeadScope.put("timerManager", jsHeadScope, timerManager);

        //-- Room Manager --//
        JsRoomManager roomManager = (JsRoomManager) jsContext.newObject(jsHeadScope, "RoomManager");
        ((JsWallRoomManager) roomManager).setHeadProxy(headProxy);
        // The cast just above assumes the class registered as "RoomManager" is JsWallRoomManager;
        // a ClassCastException there falls through to the constructor's catch and leaves
        // windowScope unset.
        jsHeadScope.put("roomManager", jsHeadScope, roomManager);

        //-- KXWindow --//
        windowScope = jsContext.newObject(navigatorScope, "KXWindow");
        ((JsWindow) windowScope).setPeer(this);
        
        //------------END OF GLOBAL OBJECTS CREATION----------------------

        // put the window object into the array
        navigatorWindows.put(0, navigatorWindows, windowScope);
        // The window sits at index 0 of navigator.windows and its "parent" is the navigator, so
        // scripts can walk window.parent.windows[0] back to the same object.
        windowScope.put("parent", windowScope, navigatorScope);

    }
    
    /**
     * Create and initialize the dashboard
     * @throws ServiceException
     */
    public void initDashBoard() throws ServiceException {
        // The dashboard and update dashboard both take this frame's graphics configuration and
        // bounds; before this runs, dashboard is null, and setCursor, setVisible and dispose all
        // check for that.
        dashboard = new DashBoard(this);      
        DashBoardMBeanImpl.getInstance().updateLocalInfo(this);  
        updateDashboard = new UpdateDashboard(getGraphicsConfiguration(),getBounds()) ;

    }
    
    /**
     * Get the update dashboard
     * @return
     */
    protected UpdateDashboard getUpdateDashboard() {
      return updateDashboard ;
    }

    /**
     * setVisible changes visibility under loadLayoutLock, so a head never hides in the middle of a
     * layout load; loadNewPageOnHead checks isVisible while holding the same lock.
     */
    @Override
    public void setVisible(boolean b) {
      synchronized (loadLayoutLock) {
        super.setVisible(b);
      }
      
        // Hiding the head closes the page for good instead of caching it, removes the popup
        // listener from the window and disposes the dashboard.
        if (!b) {
            closePage();
            if (popupMenuMouseListener != null) {
                removeMouseListener(popupMenuMouseListener) ;
            }

            if (dashboard != null) {
                dashboard.setVisible(false);
                dashboard.dispose() ;
            }
        }
    }
    
    /**
     * Enable a head
     * @param enabled true if enabled, false if disabled
     */
    public void enableHead(boolean enabled) {
        // Acts only when the flag changes. Disabling replaces the layout with a message; enabling
        // only sets the flag, and the message stays until the next layout load.
        if (headEnabled != enabled) {
            headEnabled = enabled;

            if (!headEnabled) {
                displayMessage("This head is not enabled. Please activate the option.");
            }
        }
    }
    
    public boolean isHeadEnabled() {
        return headEnabled;
    }
    
    /**
     * Clear existing layout and display a message
     * @param message
     */
    public void displayMessage(String message) {
    	
      // With a cache manager the current view is only hidden and stays cached; without one it is
      // cleaned. Either way the content pane is emptied before the label goes in.
      int headID = headProxy.getHeadInfo().getHeadID();
	  LayoutCacheManager cacheManager = LayoutCacheManager.getInstance(headID);
	  if (cacheManager != null) {
		  hidePage();
		  
	  } else {
	      closePage();
	  }
        
    
      // The label is added with the content pane's default constraint, so it fills the window and
      // its text is centred both ways.
      JLabel messageLabel = new JLabel(message);
      messageLabel.setHorizontalAlignment(JLabel.CENTER);
      messageLabel.setVerticalAlignment(JLabel.CENTER);
      UIUtils.adjustFontSize(messageLabel); 
      getContentPane().add(messageLabel);
      
      // Validation is needed because the label is added after the pane was last laid out.
      getContentPane().validate();    	
	    	
    }

    /**
     * Get the head proxy
     * @return
     */
    public HeadProxyMBean getHeadProxy() {
        return headProxy;
    }
    
    public int getHeadNumber() {
        return getHeadProxy().getHeadInfo().getHeadNumber();
    }
    
    public int getSlotNumber() {
        return getHeadProxy().getHeadInfo().getSlotNumber();
    }
    
    public int getHeadId() {
        // Builds the ID from slot and head number through HeadBean, where the constructor and
        // loadNewPageOnHead read headInfo.getHeadID().
        return HeadBean.getHeadID(getSlotNumber(), getHeadNumber());
    }

    public Scriptable getNavigator() {
        return navigatorScope;
    }
    
    public Scriptable getHeadScope() {
        return jsHeadScope;
    }

    public PageRuntimeUI getView() {
       return currentView;
    }
    
    /**
     * Get the site.
     * 
     * @return
     */
    public RoomSite getSite() {
        return site;
    }
    
    /**
     * Set the room site
     * @param site
     */
    public void setSite(RoomSite site) {
        // Reference comparison, so setting the same site object again does not refresh the
        // dashboard MBean info.
        boolean changed = site != this.site;
        
        this.site = site;

        if (changed) {
            DashBoardMBeanImpl.getInstance().updateLocalInfo(this);  
        }
        
        // Runs for the first head in the whole process that gets a non-null site, because the flag
        // is static.
        if (!loadLayoutDialogPreFetched && (this.site!=null)) {
          preFetchLoadLayoutDialog();            
        }
    }
    
    private void preFetchLoadLayoutDialog() {
        ChooseLayoutAction action = new ChooseLayoutAction(this);
        action.preLoad();
        loadLayoutDialogPreFetched = true;
    }
    
    /**
     * Get the room friendly name   
     * @return
     */
    public String getRoomFriendlyName() {
       // Returns null when there is no site or the site has no room bean.
       if (getSite()!=null && getSite().getRoomBean()!=null) {
         return getSite().getRoomBean().getFriendlyName();
       } 
       else {
         return null;
       }
    }

    /**
     * Get the current layout.
     * 
     * @return
     */
    public Page getCurrentLayout() {
        return currentLayout;
    }

    public String getCurrentLayoutFriendlyName() {
      return currentLayoutFriendlyName;
    }

    /**
     * The same listener object is used for every add and remove, so removePageLoadedEventListener
     * in hidePage and closePage matches the one added.
     */
    protected PageLoadedEventListener getPageLoadedEventListener() {
        return this;
    }
    
    public void pageLoaded(PageLoadedEvent event) {
        // Every loaded page gets its video z-order recomputed from the component tree.
        updateVideoZorder((PageRuntimeUI) event.getSource());
    }

    public void updateVideoZorder(final PageRuntimeUI page) {

        // The walk starts from the root path "0".
        scanContainer("0", page);
    }

    /**
     * Walks the component tree depth first and builds a dotted path for each level. Child
     * containers recurse with "val.x", and a VideoUI gets val plus components.length - x, so
     * earlier children get the larger number. For example, with three children under the root, a
     * video at index 0 gets "0.3" and one at index 2 gets "0.1".
     */
    private void scanContainer(String val, Container cont) {
        Component[] components = cont.getComponents();
        for (int x = 0; x < components.length; x++) {
            if (components[x] instanceof Container) {
                scanContainer(val + "." + x, (Container) components[x]);
            }
            if (components[x] instanceof VideoUI) {
                VideoUI video = (VideoUI) components[x];
                // Swing paints lower-index children on top, so the reversed index gives the
                // topmost video the highest last segment; the priority is a string, not a number.
                String priority = val + "." + (components.length - x);
                if (log.isDebugEnabled()) {
                    log.debug("Video Z order priority (" + ((VideoModel) video.getModel()).getSrc() + ") : " + priority);
                }
                video.setZOrder(priority);
            }
        }
    }

    /**
     * Load a new page to this head.
     * 
     * @param page
     *            the name of the page. e.g. "mypage.html".
     */
    public void loadNewPage(final String page) {
        
        // Nothing on this frame changes here: the request goes out on a pooled thread to the room
        // named by the head's room UUID, and the caller never waits for it.
        ThreadPool.start(new Runnable() {

            public void run() {
                VroomProxyFactory.getInstance()
                        .dispatchLoadLayout(headProxy.getRoomBean().getUUID(), page);

            }

        }, "Dispatch load layout Thread");
        
    
    }

    /**
     * Loads the new layout given the layout name
     * 
     * @param pagetoLoad
     */
    @SuppressWarnings("deprecation")
    public String loadNewPageOnHead(String pagetoLoad) {
      
      // Acquire a lock to prevent two concurrent load layout.
      synchronized(loadLayoutLock ){

        // A hidden head is treated as on standby and returns null without loading.
        if (!isVisible()) {
          // Ignore it if this head is on stand-by
          return null;
        }
        
        if (!headEnabled) {
            return null;
        }
        
        HeadInfo headInfo = headProxy.getHeadInfo();
        int headID = headInfo.getHeadID();

        // Other threads already block on loadLayoutLock, so this flag can only be true when the
        // same thread re-enters through the reentrant lock during a load; that nested load is
        // refused and null is returned.
        if (loadLayoutProcessing) {
          log.error("ABORTING loadNewPageOnHead - '"+pagetoLoad+"' headID="+headID+". Caused by multiple load layout obtaining the load layout lock, see bug #22639");
          return null;
        }

        loadLayoutProcessing = true;
        
        if (log.isInfoEnabled()) {
          log.info("loadNewPageOnHead - '"+pagetoLoad+"' headID="+headID);
        }
        // headLayout stays null on a cache hit, and layoutCacheObj stays null on a miss; the catch
        // block uses both to choose where the friendly name comes from.
        URL headLayout = null; // no layout URL for cache hit
        LayoutCacheManager.LayoutCacheObj layoutCacheObj = null;
        try {       
          long start = System.currentTimeMillis();
          LayoutCacheManager cacheManager = LayoutCacheManager.getInstance(headID);
          // The channel category index dialog for this room is hidden before any layout switch.
          ChannelCategoryIndexDialog.hide(getRoomFriendlyName()) ;

          // Check for hits to the cache
          if (cacheManager!= null) {
            // Cache entries are looked up by the page name exactly as passed in.
            layoutCacheObj = cacheManager.getCacheObj(pagetoLoad);
          }

          // Cache hit: the old view is hidden, not cleaned, so it stays restorable. Then the
          // cached page, view and stack are swapped in, the listener that hidePage removed is
          // added back, and the view is restored, shown and added at the centre.
          if (layoutCacheObj != null) {
            // hide the current UI
            hidePopup();
            hidePage();

            // make sure there are no pending windows to release - see bug 13167
            validateReleasedWindows();

            // assign the values from the cache object
            currentLayout = layoutCacheObj.getPage();
            currentView = layoutCacheObj.getUi();
            // The stack is null when the entry was cached without riverdance.
            currentComponentRegionStack = layoutCacheObj.getStack();
            
            currentView.addPageLoadedEventListener(getPageLoadedEventListener());
            
            // restore the layout UI
            currentView.restore();
            currentView.setVisible(true);
            
            // add it to the container
            getContentPane().add(currentView, BorderLayout.CENTER);

            if (currentComponentRegionStack!=null) {
              // Listen to resize events
              currentComponentRegionStack.removeAWTListeners();
              currentComponentRegionStack.addAWTListeners();
              currentComponentRegionStack.resync();
            }
          
            // mark as dirty
            if (riverdance!=null) {
              // With riverdance, the whole root pane is marked dirty for its repaint manager;
              // without it, plain validate and repaint redraw the pane.
              riverdance.markCompletelyDirty(currentView.getRootPane());
            } else {
              getContentPane().validate();
              getContentPane().repaint();
            }
            
            currentLayoutFriendlyName = layoutCacheObj.getLayoutFriendlyName();
            // The background colour saved with the cache entry is written back into
            // CascadeConfiguration for this head, the same place the miss path reads it from
            // before caching.
            CascadeConfiguration.getInstance().setBackgroundColor(headID, layoutCacheObj.getBackgroundColor());

          } else {
            // Get the URL of the page
            URL layoutURL = new URL(site != null ? site.getPagesPath() : null, pagetoLoad);  

            // Pass the display logical id on to select the correct XML file
            int displayLogicalId = DisplayLogicalIdResolver.getInstance().getDisplayLogicalId(headInfo);

            // The request URL adds head and logical display IDs so the server can pick the right
            // XML. With pagetoLoad "mypage.html", headID 12 and logical ID 3, it asks for
            // "mypage.html?headID=12&logicalId=3" relative to the pages path; layoutURL keeps the
            // plain name. With no site the base is null, so a relative name throws
            // MalformedURLException into the catch below.
            URL path = site != null ? site.getPagesPath() : null;
            headLayout = new URL(path, pagetoLoad + '?' 
                + "headID" + '=' + headID + '&' 
                + "logicalId" + '=' + displayLogicalId);
            
            
            // A content length of -1 from a probe connection is taken to mean the layout is
            // missing; the method returns the page name, and the finally block still clears
            // loadLayoutProcessing.
            if (headLayout.openConnection().getContentLength() == -1) {
              
              log.error("Could not load layout '" + pagetoLoad + "' on head '"+headID+"' since openConnection().getContentLength() returned -1");
              displayMessage("Could not load the layout since it does not exist.");

              return pagetoLoad;
            }


            // Pass down the Slot and Head number to the Rhino URL encoder. This information is used by
            // JS functions rendered by Kaleido
            UIUtils.encodeSlotAndHeadNumber(headProxy.getHeadInfo().getSlotNumber(), headProxy.getHeadInfo().getHeadNumber(), headProxy.getRoomBean().getUUID());

            // Create the page model
            PageModel pageModel = new PageModel();
            // The local site shadows the field with the same value from getSite(); the room falls
            // back to the head proxy's room when there is no site.
            RoomSite site = getSite();
            RoomBean room = site != null ? site.getRoomBean() : headProxy.getRoomBean();
            // Set the current cursor size
            RoomPreferences prefs = room.getDefaultRoomPreferences();
            // Without room preferences, cursorSize keeps its value from the previous load or the
            // SMALL default.
            if (prefs != null) {
                Preference useLargeCursor = prefs.lookupPreference("useLargeCursor");
                
                if (useLargeCursor == null) {
                    useLargeCursor = prefs.lookupPreference("useLargeCursor");
                }

                // LARGE only when the preference exists and its value parses as true
                // (Boolean.parseBoolean ignores case); a missing or other value gives SMALL.
                cursorSize  = (useLargeCursor != null && Boolean.parseBoolean(useLargeCursor.getValue()) ? CursorSize.LARGE : CursorSize.SMALL);
            }
            // The cursor size is encoded before the page is built so JS functions in the new
            // layout can read it.
            UIUtils.encodeCursorSize(cursorSize);

            // The model only gets the URL here; the XML is read when the new layout is initialised
            // below.
            pageModel.setPageSourceURL(headLayout);   
            
            long stopXML = System.currentTimeMillis();
            if (loadLayoutPerformanceLog.isDebugEnabled()) {
              loadLayoutPerformanceLog.debug("Load layout - loaded the XML in " + (stopXML-start) + " ms.");
            }

            // close any active dialog
            hidePopup();

            // the cache manager decides whether to remove or hide the page
            if (cacheManager!=null) {        
              // Same rule as displayMessage: with a cache, the outgoing view stays in memory for a
              // later hit; without one, it is cleaned and released.
              hidePage();
            }
            else {
              closePage();
            }

            // dispatchEvent is synchronous, so listeners on this window get the MOUSE_MOVED event
            // at 0,0 after the old view is removed and before the new one exists.
            MouseEvent event = new MouseEvent(this, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(),0,0,0,0,false);
            this.dispatchEvent(event);

            long stopClose = System.currentTimeMillis();
            if (loadLayoutPerformanceLog.isDebugEnabled()) {
              loadLayoutPerformanceLog.debug("Load layout - closed the previous layout in " + (stopClose-stopXML) + " ms.");
            }

            // make sure there are no pending windows to release - see bug 13167
            validateReleasedWindows();
            
            // The page-loaded listener is registered before initialize, so a load event raised
            // while the page builds still reaches pageLoaded and sets the video z-order.
            KxPageRuntimeUI newLayout = new KxPageRuntimeUI();
            newLayout.setHeadFrame(this);
            newLayout.setPopupMouseListener(popupMenuMouseListener) ;
            newLayout.addPageLoadedEventListener(getPageLoadedEventListener());
            // The page is sized to this window and given windowScope as its script window.
            newLayout.initialize(pageModel, getBounds().getSize(),windowScope);
            
            // Code to set the transparency background of the Zone
            //  The icontrol web background is set on the top level container
            JComponent pageRuntimeUIDrawingLayer = (JComponent)newLayout.getComponent(0) ;
            // Child 0 of the new layout is its drawing layer, and the last child of that layer is
            // treated as the background zone; the zone's first child then gets its colour through
            // the same 0 transparency call. Only an empty drawing layer skips this.
            if (pageRuntimeUIDrawingLayer.getComponentCount() > 0) {
            	JComponent backgroundZone = (JComponent)pageRuntimeUIDrawingLayer.getComponent(pageRuntimeUIDrawingLayer.getComponentCount()-1) ;
            	Color bgColor = backgroundZone.getComponent(0).getBackground() ;
            	// Compute the transparency to remove the background
            	backgroundZone.getComponent(0).setBackground(TransparencyHelper.computeTransparency(bgColor, 0));
            }
        	  
            // The Page wraps the URL without the query string; its location is what enables Reload
            // in the popup menu.
            currentLayout = new Page(layoutURL);
            currentView = newLayout;
            
            getContentPane().add(currentView, BorderLayout.CENTER);
            getContentPane().validate();

            if (loadLayoutPerformanceLog.isDebugEnabled()) {
              loadLayoutPerformanceLog.debug("Load layout - initialise the Page UI in " + (System.currentTimeMillis()-stopClose) + " ms.");
            }

            // Without riverdance no region stack is made, and the cache stores null for it.
            if (riverdance!=null) {
                // Stack it
                currentComponentRegionStack = riverdance.createComponentRegionStack(getLayeredPane());
            }

            // The friendly name comes from the FRIENDLY_NAME response header on a further
            // connection, and is null when the header is absent.
            currentLayoutFriendlyName = headLayout.openConnection().getHeaderField("FRIENDLY_NAME");
            if (cacheManager!=null) {
              Color backgroundColor = CascadeConfiguration.getInstance().getBackgroundColor(headID);
              // The background colour is read back from CascadeConfiguration for this head and
              // stored with the view, page and stack, so a later hit can restore all of them.
              cacheManager.add(pagetoLoad, currentLayoutFriendlyName, room.getUUID(), currentView, currentLayout, currentComponentRegionStack, backgroundColor);
            }                

          }
          
          // Called again after both paths; it is posted to the event thread, so it may run after
          // this method returns.
          hidePopup();
          DashBoardMBeanImpl.getInstance().updateLocalInfo(this);

          return currentLayoutFriendlyName;

        } catch (Exception e) {
          // Any failure — bad URL, I/O or an exception while building the UI — ends here and shows
          // a message instead of the layout.
          log.error("try2LoadURL - ", e);

          // The name shown falls back in order: the server's FRIENDLY_NAME header if the URL was
          // built, the cached friendly name on a hit, otherwise the page name passed in.
          String friendlyName = pagetoLoad;
          if (headLayout!=null) {
            try {
              friendlyName = headLayout.openConnection().getHeaderField("FRIENDLY_NAME");
            } catch (IOException ignore) {
            }
          }
          else if (layoutCacheObj!=null) {
            friendlyName = layoutCacheObj.getLayoutFriendlyName();
          }

          displayMessage("Could not load the layout " + friendlyName + " since it does not exist.");

          return friendlyName;
        } finally {
          // Runs on every exit, including the early returns inside try, so the next load is never
          // refused by a stale flag.
          loadLayoutProcessing = false;
        }

      }
    }
    
    /**
     * Bug 13167
     */
    private void validateReleasedWindows() {
        // Before a new layout takes over, any hardware windows still counted as used for this head
        // number are logged and released, so the layout starts from zero.
        HardwareWindowLayoutManager windowLayoutManager = HardwareWindowLayoutManagerFactory.getInstance(headProxy.getHeadInfo().getHeadNumber());

        if (windowLayoutManager.getUsedWindows() > 0) {
            log.warn("***********************************************************************");
            log.warn("***********************************************************************");
            log.warn("*** The window count is not at 0 (" + windowLayoutManager.getUsedWindows() + "). Attach this log to bug 13167! ***");
            log.warn("***********************************************************************");
            log.warn("***********************************************************************");
            windowLayoutManager.releaseAllWindows();
        }
    }

    /**
     * Fully closes and garbage collects the page
     * 
     */
    private void closePage() {
      // Unlike hidePage, this gives the region stack back to riverdance and cleans the view, so it
      // cannot be restored afterwards. Both methods null the fields, leaving the cache with the
      // only reference to a hidden view.
      if (riverdance!=null && currentComponentRegionStack!=null) {
        riverdance.releaseComponentRegionStack(currentComponentRegionStack);
        currentComponentRegionStack = null ;
      }
      
        if (currentView != null) {
            currentView.removePageLoadedEventListener(getPageLoadedEventListener());
            currentView.clean();
            currentView = null;
        }
        
        // Also removes a message label left by displayMessage.
        getContentPane().removeAll();
    }

    /**
     * Removes and hides the current page from the UI; the page stays in memory
     * if cached
     * 
     */
    private void hidePage() {
      // Only detaches the stack's AWT listeners and releases the view, so a cache hit can restore
      // both later; the stack itself is not returned to riverdance.
      if (riverdance!=null && currentComponentRegionStack!=null) {
        currentComponentRegionStack.removeAWTListeners() ;
        currentComponentRegionStack = null ;
      }
      if (currentView!=null) {
        currentView.removePageLoadedEventListener(getPageLoadedEventListener());
        currentView.release();
        currentView.setVisible(false);
        currentView = null ;
      }
      getContentPane().removeAll();
    }
    
    /**
     * Get the dashboard
     * @return
     */
    public DashBoard getDashBoard() {
        return dashboard;
    }
    
    /**
     * Execute the load layout action
     */
    public void triggerLoadLayoutSelection() {
        // Opens the choose-layout action straight away instead of going through the popup menu.
        new ChooseLayoutAction(this).execute();
    }

    /**
     * Display an alert message
     * @param message if null or empty, turn off the alert message
     */
    public void showAlertMessage(String message) {
        // StringUtils.isEmpty is true for both null and "", so either one hides the alert.
        if (StringUtils.isEmpty(message)) {
            alertMessagePopup.hideAlert();
        } else {
            alertMessagePopup.setMessage(message);
            alertMessagePopup.showAlert();
        }
    }
    
    /**
     * This is the class to manage to show the popup menu.
     */
    private class PopupMenuMouseListener extends MouseAdapter {
      
      /**
       * Checked on both press and release because platforms differ on which of the two is the
       * popup trigger; a disabled head shows no menu.
       */
      private void maybeShowPopup(MouseEvent event) {
        if (event.isPopupTrigger()) {
          if (headEnabled) {
            // The head number for the menu bounds comes from DisplayProperties for this window,
            // not from headProxy.
            int headNumber = DisplayProperties.getHeadNumber(HeadFrame.this);
            Rectangle displayBounds = DisplayProperties.getDisplayBounds(headNumber);
            
            // Encode the cursor sized before presenting the dialog. This information is used by JS functions rendered by Kaleido
            UIUtils.encodeCursorSize(cursorSize);            
            
            // The menu is limited to this head's display bounds so long action lists stay on that
            // screen.
            JPopupMenu menu = new JLongPopupMenu(null, new Insets(0, 0, 0, 0), displayBounds);
            UIUtils.adjustFontSize(menu);

            // A new action list is built on every trigger, so enabled states and dashboard labels
            // match the frame's state at that moment.
            List<Action> actions = wallActionProvider.getActions();
            for (Action action:actions) {
              JMenuItem menuItem = menu.add(action);
              UIUtils.adjustFontSize(menuItem) ;
            }
            
            // Shown at the event position relative to whatever component received the click.
            menu.show((Component)event.getSource(), event.getX(), event.getY());
          }
        }
      }
      
      @Override
      public void mousePressed(MouseEvent e) {
          maybeShowPopup(e);
      }
  
      @Override
      public void mouseReleased(MouseEvent e) {
          maybeShowPopup(e);
      }      
    }
    
    /**
     * The class that provides the popup actions
     */
    private class WallActionProviderImpl implements WallActionProvider {
      /**
       * Called with a null dashboard on a non-cascade head, this throws when it reads the
       * dashboard's visibility, so initDashBoard must run first.
       */
      public List<Action> getActions() {
        List<Action> actions = new ArrayList<Action>();
        
        // Define the "Unlatch All" / button
        Action unlatchAction = new AbstractAction("Unlatch / Acknowledge all") {
          private static final long serialVersionUID = 1L;
          public void actionPerformed(ActionEvent e) {
            unlatchAll() ;
          }
        };
        
        // Define the "Reload" button
        RefreshLayoutAction reload = new RefreshLayoutAction(HeadFrame.this);
        // Reload is enabled only when a layout is loaded and its Page has a location.
        reload.setEnabled(getCurrentLayout() != null && getCurrentLayout().getLocation() != null);
    
        // Define the "Change Layout" / button
        ChooseLayoutAction loadLayoutAction = new ChooseLayoutAction(HeadFrame.this);
        // Change Layout and Display Config both need a site, because layouts are listed and
        // resolved through it.
        loadLayoutAction.setEnabled(getSite()!=null);
        
        // Define the "Show/Hide dashboard" button
        Action showHideDashboardAction = new AbstractAction("Show/Hide dashboard") {
          private static final long serialVersionUID = 1L;
          public void actionPerformed(ActionEvent e) { 
            // When cascade configuration allows a dashboard for this head ID, it is toggled
            // locally; otherwise the toggle request goes through the dashboard MBean.
            if (CascadeConfiguration.getInstance().shouldAllowDashBoard(getHeadId())) {
              if (dashboard.isVisible()) {
                dashboard.hideDashBoard();
              } else {
                dashboard.manuallyShowDashBoard();
              }                
            }
            else {
              DashBoardMBeanImpl.getInstance().dispatchToggleDashBoard(dashboard);
            }
          }
        };

        // Cascade heads get a fixed two-way label; other heads read the dashboard's visibility
        // when the menu is built and show Hide or Show.
        if (CascadeConfiguration.getInstance().isCascade(getHeadId()) ) {
          showHideDashboardAction.putValue(Action.NAME, "Show / Hide dashboard");      
        }
        else {
          if (dashboard.isVisible()) {
            showHideDashboardAction.putValue(Action.NAME, "Hide dashboard");
          } else {
            showHideDashboardAction.putValue(Action.NAME, "Show dashboard");
          }          
        }
        
        // Define the "Hide all dashboard" button
        Action hideAllDashboardAction = new AbstractAction("Hide all dashboards") {
          private static final long serialVersionUID = 1L;
          public void actionPerformed(ActionEvent e) {
              // Sent to the whole room by its UUID, unlike the per-head toggle above.
              VroomProxyFactory.getInstance().dispatchHideDashBoard(headProxy.getRoomBean().getUUID());
          }
        };

        // Define the configure button 
        ConfigAction configAction = new ConfigAction(HeadFrame.this);        
        
        // Define the display configuration
        DisplayConfigAction displayConfigAction = new DisplayConfigAction(HeadFrame.this); 
        if (getSite()==null) {
          displayConfigAction.setEnabled(false);
        }
        
        // Add everything to the menu
        actions.add(reload);
        actions.add(loadLayoutAction);
        actions.add(unlatchAction);
        actions.add(showHideDashboardAction);
        actions.add(hideAllDashboardAction);
        actions.add(configAction);
        actions.add(displayConfigAction);
        
        return actions;
      }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        // For head 2 on slot 1 this gives "HeadFrame 2 on slot 1".
        sb.append("HeadFrame ").append(headProxy.getHeadInfo().getHeadNumber()).append(" on slot ").append(headProxy.getHeadInfo().getSlotNumber());
        
        return sb.toString();
    }

    /*---------------------- ICWFrameInterface implementation -----------------------*/
    
    public void closePanelForService(MirandaLongID mirandaID) {
      // These ICWFrameInterface methods only log a warning; the full-screen queries always return
      // false.
      log.warn("closePanelForService method called but not implemented.");
    }

    public boolean isFullScreen() {
      log.warn("isFullScreen method called but not implemented.");
      return false;
    }

    public boolean isTotalFullScreen() {
      log.warn("isTotalFull method called but not implemented.");
      return false;
    }

    public void openPanel(MirandaLongID longID, Container invoker) throws ParameterException, ClassNotFoundException, InstantiationException, IllegalAccessException {
      log.warn("openPanel method called but not implemented.");
    }

    public void refresh() throws Exception {
      // Refresh runs the same RefreshLayoutAction that the Reload menu item uses.
      RefreshLayoutAction action = new RefreshLayoutAction(this);
      action.execute();
    }

    public void setFullScreen(boolean bool) {
      log.warn("setFull method called but not implemented.");
    }

    public void setTotalFullScreen(boolean bool) {
      log.warn("setTotalFull method called but not implemented.");
    }
    /*---------------------- ICWFrameInterface implementation -----------------------*/

    /**
     * Hides the popup, if any.
     */
    public void hidePopup() {
      // clearSelectedPath closes any open Swing menu; it is posted to the event thread because
      // layout loads call it from other threads.
      EventQueue.invokeLater(new Runnable() {
        public void run() {
          MenuSelectionManager.defaultManager().clearSelectedPath();    
        }
      });
    }

    @Override
    public void setCursor(Cursor cursor) {
        // The cursor is passed on to both dashboards when they exist; the constructor sets the
        // cursor before any dashboard is made, so they only get later changes.
        super.setCursor(cursor);
        
        if (dashboard != null) {
            dashboard.setCursor(cursor);
        }

        if (updateDashboard != null) {
            updateDashboard.setCursor(cursor);
        }
    }


    /**
     * Synchronised on the frame itself, not on loadLayoutLock; nothing in this class reads the
     * flag, and callers set and query it through these two methods.
     */
    public synchronized boolean isLoadLayoutActionExecuting() {
        return loadLayoutActionExecuting;
    }


    public synchronized void setLoadLayoutActionExecuting(boolean loadLayoutActionExecuting) {
        this.loadLayoutActionExecuting = loadLayoutActionExecuting;
    }

    /**
     * Unlike unlatchAllOnHead, this sends an UnlatchAllMessage to every head in the room, from a
     * pooled thread.
     */
    public void unlatchAll() {
        ThreadPool.start(new Runnable() {
            public void run() {
                VroomProxyFactory.getInstance().dispatchMessageToRoom(new UnlatchAllMessage(),
                        headProxy.getRoomBean().getUUID());                    
            }
        }, "Dispatch unlatch all");        
    }


    /**
     * Send the unlatch and acknowledge to the iControlWeb widget on this head only
     */
    public void unlatchAllOnHead() {
        // Does nothing when no view is loaded.
        if (currentView != null) {
            GenericModel model = currentView.getModel();
            unlatchAll(model);
        }
    }
    
    /**
     * A PageModel recurses into each zone's content model. An UnlatchableContainer unlatches its
     * direct unlatchable children without recursing, and an Unlatchable model unlatches itself.
     * One model can match several checks, and each matching one runs.
     */
    private void unlatchAll(GenericModel model) {
        if (model instanceof PageModel) {
            PageModel pageModel = (PageModel) model;
            List<ZoneModel> zones = pageModel.getOrderedZones();
            for (ZoneModel zone:zones) {
                unlatchAll(zone.getContentModel());
            }
        }

        if (model instanceof UnlatchableContainer) { 
            UnlatchableContainer unlatchableContainer = (UnlatchableContainer) model;
            List<Unlatchable> unlatchables = unlatchableContainer.getUnlatchableChildren();
            for (Unlatchable unlatchable:unlatchables) {
                unlatchable.unlatch();
            }
        }

        if (model instanceof Unlatchable) {
            Unlatchable unlatchable = (Unlatchable) model;
            unlatchable.unlatch();
        }        
    }

    @Override
    public void dispose() {
        // Destroy all timers
        Window headScopeWindow = (Window) ScriptableObject.getClassPrototype(jsHeadScope, "KXWindow");
        // Rhino's getClassPrototype returns null when no KXWindow class is defined in the scope,
        // for example when scripting setup failed, so the timer cancel is skipped then.
        if (headScopeWindow != null) {
            headScopeWindow.cancelTimer();
        }
        
        if (windowScope != null) {
            ((Window) windowScope).cancelTimer();
        }

        // The alert popup is a frame of its own: without this it stays on top after a stop.
        alertMessagePopup.dispose();
        // The window itself is disposed only after the script timers are cancelled and the
        // separate alert popup window is gone.
        super.dispose();
    }
    
}
