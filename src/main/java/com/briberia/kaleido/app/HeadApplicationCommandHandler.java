package com.briberia.kaleido.app;

import com.briberia.adapter.vroom.message.Message;
import com.briberia.adapter.vroom.message.Result;
import com.briberia.adapter.vroom.message.ToggleAspectRatio;
import com.briberia.adapter.vroom.message.UnlatchAllMessage;
import com.briberia.adapter.vroom.proxy.FullscreenZoneInfo;
import com.briberia.adapter.vroom.proxy.HeadApplication;
import com.briberia.adapter.vroom.proxy.HeadInfo;
import com.briberia.adapter.vroom.proxy.VroomProxy;
import com.briberia.adapter.vroom.proxy.VroomProxyFactory;
import com.briberia.adapters.script.message.ScriptException;
import com.briberia.adapters.script.message.ScriptMessage;
import com.briberia.adapters.script.message.ScriptResult;
import com.briberia.adapters.sites.RoomSite;
import com.briberia.common.cursor.CustomCursorFactory;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.icontrol.web.mvcFigures.model.GenericModel;
import com.briberia.icontrol.web.mvcFigures.model.PageModel;
import com.briberia.icontrol.web.mvcFigures.model.ZoneModel;
import com.briberia.icontrol.web.mvcFigures.view.PageRuntimeUI;
import com.briberia.icontrol.web.mvcFigures.view.ZoneUI;
import com.briberia.icontrol.web.region.Region;
import com.briberia.icontrol.web.region.RegionAlign;
import com.briberia.icontrol.web.runtime.js.Document;
import com.briberia.icontrol.web.runtime.js.Widget;
import com.briberia.icontrol.web.runtime.js.Window;
import com.briberia.icontrol.web.site.SiteManager;
import com.briberia.icontrol.widget.KaleidoWidgetUI;
import com.briberia.icontrol.widget.alarm.Unlatchable;
import com.briberia.icontrol.widget.audio.AudioMeterModel;
import com.briberia.icontrol.widget.audio.AudioMeterUI;
import com.briberia.icontrol.widget.js.WidgetJs;
import com.briberia.icontrol.widget.util.UIUtils;
import com.briberia.icontrol.widget.video.AspectRatioModel;
import com.briberia.icontrol.widget.video.VideoJs;
import com.briberia.icontrol.widget.video.VideoModel;
import com.briberia.icontrol.widget.video.VideoUI;
import com.briberia.kaleido.app.channel.ChannelPopupMenuManager;
import com.briberia.kaleido.app.config.ResolutionHelper;
import com.briberia.kaleido.app.dashboard.DashBoard;
import com.briberia.monako.config.spi.HardwareHeadManager;
import com.briberia.monako.config.spi.HardwareLayoutManager;
import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOException;
import com.briberia.monako.dao.DAOListener;
import com.briberia.monako.dao.DAOListenerMediator;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.dao.DAOManagerException;
import com.briberia.monako.dao.DaoUrlEncoder;
import com.briberia.monako.dao.NotFoundException;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.BeanURIEncoderManager;
import com.briberia.monako.data.bean.channel.ChannelBean;
import com.briberia.monako.data.bean.channel.ChannelItemBean;
import com.briberia.monako.data.bean.head.HeadBean;
import com.briberia.monako.data.bean.layout.HeadLessLayoutBean;
import com.briberia.monako.data.bean.room.RoomBean;
import com.briberia.monako.data.bean.user.Preference;
import com.briberia.monako.data.bean.user.RoomPreferences;
import com.briberia.monako.data.decoder.Cropping;
import com.briberia.monako.data.types.AspectRatio;
import com.briberia.monako.data.types.CursorSize;
import com.briberia.riverdance.RiverdanceRepaintManagerListener;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * <p>
 * This <code>HeadApplicationCommandHandler</code> object handles some key application commands like:<br>
 * <ol>
 * <li>toggleAspectRatio, toggleSafeArea, toggleUnderscan.</li>
 * <li>unlatch all on the current head.</li>
 * <li>assignChannel to one or many widget.</li>
 * <li>channel selection and layout management.</li>
 * </ol>
 */
public class HeadApplicationCommandHandler implements HeadApplication {
	private static final Log log = LogFactory.getLog(HeadApplicationCommandHandler.class);
	private static final Log loadLayoutPerformanceLog = LogFactory.getLog("LoadLayoutPerformance");

	private final HeadFrame frame;

	private ChannelPopupMenuManager channelManager;
	private HardwareLayoutManager hardwareLayoutManager;
	private HardwareHeadManager hardwareHeadManager;
	private List<FullscreenZoneInfo> fullscreenZones = new ArrayList<FullscreenZoneInfo>();
	private Map<String, ZoneUI> fullscreenZoneUIs = new HashMap<String, ZoneUI>();
	private CursorSize cursorSize = CursorSize.SMALL;

	private RiverdanceRepaintManagerListener repaintManagerListener;
	private boolean firstLoad = true;

	private final Map<URL, Boolean> layoutDirtyFlags = Collections.synchronizedMap(new HashMap<URL, Boolean>());

	private final DAOListenerMediator<HeadLessLayoutBean> mediator;
	private final LayoutDAOListener daoListener;

	public HeadApplicationCommandHandler(final HeadFrame frame) {
		super();
		this.frame = frame;


		final HeadInfo headInfo = frame.getHeadProxy().getHeadInfo();
		hardwareLayoutManager = HardwareLayoutManager.getInstance(headInfo.getSlotNumber(), headInfo.getHeadNumber());
		hardwareHeadManager = HardwareHeadManager.getInstance(headInfo.getSlotNumber(), headInfo.getHeadNumber());

		channelManager = new ChannelPopupMenuManager(this.frame);

		final RepaintHandler handler = KaleidoWallApp.getInstance().getRepaintHandler();
		if (handler != null) {
			repaintManagerListener = new RiverdanceRepaintManagerListener() {
				private int count = 0;
				private long startListener = -1;

				public void dirtyComponentsPainted(boolean reached) {
					if (startListener == -1) {
						startListener = System.currentTimeMillis();
					}
					if (!reached) {
						count++;
					} else {
						count = 0;
					}
					// TODO Make these values configurable
					if (count > 30 || System.currentTimeMillis() - startListener > 30000) {
						log.debug("setGfx_en(true) 1");
						hardwareHeadManager.getHeadConfig().setGfx_en(true);
						final RiverdanceRepaintManagerListener currentListener = this;
						new Thread() {
							public void run() {
								handler.removeRiverdanceRepaintManagerListener(currentListener);
							}
						}.start();
					}
				}
			};
		}

		mediator = new DAOListenerMediator<HeadLessLayoutBean>(BeanClassEnum.HEADLESS_LAYOUT);
		daoListener = new LayoutDAOListener();
		mediator.addDAOListener(daoListener, true);
	}

	/**
	 * Toggles Safe Area Markers
	 */
	public void toggleSafeArea() {
		final KaleidoWidgetUI widget = KaleidoWidgetUI.getWidgetUnderMouse(frame);
		if (widget instanceof VideoUI) {
			final VideoModel model = (VideoModel) widget.getModel();
			final boolean showMarkers = model.getSafeAreaMarkersModel().isShowMarkers();
			model.getSafeAreaMarkersModel().setShowMarkers(!showMarkers);
		}
	}
	
	/**
	 * Toggles aspect ratio.
	 */
	public void toggleAspectRatio() {
		final KaleidoWidgetUI widget = KaleidoWidgetUI.getWidgetUnderMouse(frame);
		toggleAspectRatio(widget);
	}
	
	public void toggleAspectRatio(final String widgetName) {
		Object widget = getWidget(widgetName);
		if (widget instanceof WidgetJs) {
			widget = ((WidgetJs) widget).getPeer();
		}
		if ((widget != null) && (widget instanceof KaleidoWidgetUI)) {
			toggleAspectRatio((KaleidoWidgetUI) widget);
		}
	}
	
	private void toggleAspectRatio(final KaleidoWidgetUI widget) {
		if (widget instanceof VideoUI) {
			final VideoModel model = (VideoModel) widget.getModel();
			final AspectRatioModel arm = model.getAspectRatioModel();
			final AspectRatio ratio = arm.getCurrentAspectRatio();

			if (ratio.equals(AspectRatioModel.ASPECT_4_3)) {
				arm.setCurrentAspectRatio(AspectRatioModel.ASPECT_16_9);
			} else if (ratio.equals(AspectRatioModel.ASPECT_16_9)) {
				if (arm.getCustomAspectRatio() != null && !arm.getCustomAspectRatio().equals(AspectRatioModel.ASPECT_4_3) &&
						!arm.getCustomAspectRatio().equals(AspectRatioModel.ASPECT_16_9)) {
					arm.setCurrentAspectRatio(arm.getCustomAspectRatio());
				} else {
					arm.setCurrentAspectRatio(AspectRatioModel.ASPECT_4_3);
				}
			} else {
				arm.setCurrentAspectRatio(AspectRatioModel.ASPECT_4_3);
			}
		}
	}

	private Object getWidget(final String widgetName) {
		Object widget = null;
		if(frame.getNavigator() != null) {
			final Object windowsArray = frame.getNavigator().get("windows", frame.getNavigator());
			if (windowsArray instanceof Scriptable) {
				final Object window = ((Scriptable)windowsArray).get(0, (Scriptable)windowsArray);
				if(window instanceof Window) {
					final Object document = ((Window)window).get("document", (Scriptable)window);
					if(document instanceof Document) {
						widget = ((Document)document).jsFunction_getElementById(widgetName);
					}
				}
			}
		}
		return widget;
	}
	
	/**
	 * Unlatch the status of the widget under the mouse, if it can be unlatched.
	 */
	public void unlatchStatus() {
		final KaleidoWidgetUI widget = KaleidoWidgetUI.getWidgetUnderMouse(frame);
		if (widget instanceof Unlatchable) {
			final Unlatchable unlatchable = (Unlatchable) widget;
			unlatchable.unlatch();
		}
	}

	/**
	 * Toggles underscan
	 */
	public void toggleUnderScan() {
		final KaleidoWidgetUI widget = KaleidoWidgetUI.getWidgetUnderMouse(frame);
		if (widget instanceof VideoUI) {
			final VideoModel model = (VideoModel) widget.getModel();
			final Cropping cropping = model.getCurrentCropping();
			if (cropping.equals(Cropping.UNDERSCAN)) {
				model.setCurrentCropping(model.getDefaultedOverscan());
			} else {
				model.setCurrentCropping(Cropping.UNDERSCAN);
			}
		}
	}

	/**
	 * Display the channel popup menu allowing channel selection. If a popup menu is already displayed, it will be closed.
	 * 
	 * @see ChannelPopupMenuManager.
	 */
	public void triggerSourceSelection(int x, int y) {
		UIUtils.encodeCursorSize(cursorSize);
		channelManager.toggleChannelPopupMenu(x, y);
	}

	/**
	 * Determine which audio source should be monitored (if any) for the widget under the mouse pointer.
	 * For other widgets than video and audio meters, audio_1 of the widget's channel is used.
	 * 
	 * @return The audio source to monitor if any.
	 */
	public String triggerAudioMonitoringSourceSelection() {
		final KaleidoWidgetUI widget = KaleidoWidgetUI.getWidgetUnderMouse(frame);
		if (widget == null) {
			return null;
		}

		if (widget instanceof VideoUI) {
			VideoModel model = (VideoModel) widget.getModel();
			return model.getAudioSrc();
		} else if (widget instanceof AudioMeterUI) {
			AudioMeterModel model = (AudioMeterModel) widget.getModel();
			return model.getSrc();
		}

		if (widget.getModel() instanceof GenericModel) {
			GenericModel model = widget.getModel();
			URI channelURI = model.getChannelURI();
			if (channelURI == null) {
				return null;
			} else {
				try {
					final BeanDAO<ChannelBean> dao = (BeanDAO<ChannelBean>)DAOManager.getFactory().getBeanDAO(BeanClassEnum.CHANNEL);
					final String uuid = BeanURIEncoderManager.getURIEncoder().getBeanUUID(channelURI);
					ChannelBean channel=dao.retrieve(uuid);
					ChannelItemBean item = channel.getChannelItem("audio_1"); /* TODO [Hard Coded] Should not be audio_1 ?*/
					if (item == null) {
						return null;
					}
					return item.getValue();
				} catch (DAOException ex) {
					log.error("Could not get channel DAO",ex);
					return null;
				} catch (DAOManagerException ex) {
					log.error("Could not get channel DAO",ex);
					return null;
				} catch (NotFoundException e) {
					log.warn("Channel '" + channelURI + "' could not be found.");
					return null;
				}
			}
		} else {
			return null;
		}
	}
	
	private Object loadLayoutLock = new Object();
	private boolean loadLayoutInProgress = false;
	private boolean loadLayoutRequired = false;
	private String latestLayoutRequested = null;
	
	/**
	 * Load a layout on this head. Requests arriving while a load is in progress are
	 * remembered and the latest one is loaded once the current load is done.
	 * @param layout
	 */
	public void loadHeadLayout(final String layout) {
		if(log.isDebugEnabled()) {
			log.debug("loadLayout invoked with layout " + layout);
		}
		synchronized(loadLayoutLock) {
			if(loadLayoutInProgress) {
				// attempt failed -- another layout load is in progress, so don't start
				// another load.
				latestLayoutRequested = layout;
				loadLayoutRequired = true;
				log.debug("loadLayoutRequired set to true. return case 1");
				return;
			}
			// attempt succeeded.  we're the thread that marked the load
			// as in progress, so it is up to us to pick up where it
			// leaves off (if/as needed).
			loadLayoutInProgress = true;
			log.debug("loadLayoutInProgress set to true");
		}
		
		try {
			_loadHeadLayout(layout);
		} catch (Exception e) {
			log.error("loadHeadLayout(" + layout + ") failed", e);
		}

		boolean redo = false;
		String newLayout = null;
		// in any case, we're done, so declare the load
		// as no longer in progress.
		// but now, see if there's an update needed
		// (albeit for a different layout)
		synchronized(loadLayoutLock) {
			loadLayoutInProgress = false;
			log.debug("loadLayoutInProgress set to false");
			if(loadLayoutRequired) {
				redo = true;
				newLayout = latestLayoutRequested;
				log.debug("redo set to true");
				loadLayoutRequired = false;
				log.debug("loadLayoutRequired set to false");
			}
		}
		if(redo && newLayout != null && !newLayout.equals(layout)) {
			_loadHeadLayout(newLayout);
		}
		log.debug("loadLayout return case 2");
	}
	
	/**
	 * Load a new layout in this head. This method may be called from any thread and will internally switch to the GUI thread as necessary.
	 * 
	 * @param layout the layout to load.
	 */
	private void _loadHeadLayout(final String layout) {
		if (StringUtils.isNotEmpty(layout)) {
			Runnable loadPage = new Runnable() {
				public void run() {
					try {
						hardwareLayoutManager.setHoldApplyLayout(true);
						final long start = System.currentTimeMillis();
						final long startHideFS = System.currentTimeMillis();
						hideAllFullscreen();
						if (loadLayoutPerformanceLog.isDebugEnabled()) {
							loadLayoutPerformanceLog.debug("Load layout - Hiding All fullscreen in " + (System.currentTimeMillis()-startHideFS)+ " ms.");
						}
						final String layoutFriendlyName = frame.loadNewPageOnHead(layout);
						frame.setCursor(CustomCursorFactory.getInstance().getDefaultCursor());
						loadLayoutPerformanceLog.info("Load layout '" + layoutFriendlyName + "' on head " + frame.getHeadProxy().getHeadInfo().getHeadID()
								+ " in " + (System.currentTimeMillis() - start) + " ms.");
					} catch (final Throwable ex) {
						log.error("execute - Could not load page", ex);
						frame.displayMessage("Could not load layout");
					}
				}
			};

			Runnable applyLayout = new Runnable() {
				public void run() {
					hardwareLayoutManager.setHoldApplyLayout(false);
					hardwareLayoutManager.applyLayout();
					
					// do not set ON air if we are in the process of setting a new resolution on the card
					// (this would be especially bad if we're switching to a resolution that is off the air)
					if(repaintManagerListener != null && 
							!ResolutionHelper.isNewResolution(frame) && !ResolutionHelper.isResolutionRestored(frame)) {
						if (firstLoad) {
							firstLoad = false;
							final RepaintHandler handler = KaleidoWallApp.getInstance().getRepaintHandler();
							if (handler != null) {
								handler.addRiverdanceRepaintManagerListener(repaintManagerListener);
							}
						}
					} else {
						log.debug("setGfx_en(true) 1");
						hardwareHeadManager.getHeadConfig().setGfx_en(true);
					}
				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				loadPage.run();
				applyLayout.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(loadPage);
					SwingUtilities.invokeAndWait(applyLayout);
				} catch (final InterruptedException ex) {
					log.error("loadLayout - the loading has been interrupted.", ex);
				} catch (final InvocationTargetException ex) {
					// ignore for now.							
				}
			}
		} else {
			frame.displayMessage("No layout has been assigned to this room. Please load a layout.");
			hardwareLayoutManager.setHoldApplyLayout(false);
			hardwareLayoutManager.applyLayout();
			log.debug("setGfx_en(true) 2");
			hardwareHeadManager.getHeadConfig().setGfx_en(true);
		}
	}

	/**
	 * Saving a layout is not supported on the head; does nothing.
	 * 
	 * @param layout the name of the layout to save.
	 */
	public void saveLayout(final String layout) {
	}

	/**
	 * Display the layout popup menu allowing layout selection. If a popup menu is already displayed, it will be closed.
	 * 
	 */
	public void triggerLoadLayoutSelection() {
		UIUtils.encodeCursorSize(cursorSize);
		frame.triggerLoadLayoutSelection();
	}

	/**
	 * Save layout selection is not supported on the head; does nothing.
	 * 
	 */
	public void triggerSaveLayoutSelection() {
	}

	
	/**
	 * Assign the specify channel to the first widget available with the specify name. This method will not assign the specify channel
	 * if the channel uri is incorrect.
	 * 
	 * @param channelUri the channel uri to assign.
	 * @param widgetName the widget name to set.
	 * 
	 * @throws URISyntaxException if the specify channel uri is incorrect.
	 */
	public boolean assignChannel(final String channelUri, final String widgetName) throws URISyntaxException {
		final Object widget = getWidget(widgetName);
		if (widget != null) {
			if (widget instanceof Document) {
				((Document)widget).jsSet_channelUri(channelUri);
				return true;								
			} else if(widget instanceof WidgetJs) {
				((WidgetJs)widget).jsSet_channelUri(channelUri);
				return true;								
			}
		}

		return false;
	}

	/**
	 * Retrieve the specify widget channel uri if this one exist.
	 * 
	 * @param widgetName the widget name to set.
	 * @return return the widget name channel uri if this one exist.
	 */
	public String getChannelUri(final String widgetName) {
		String channelUri = null;
		final Object widget = getWidget(widgetName);
		if (widget != null) {
			if (widget instanceof Document) {
				channelUri = ((Document)widget).jsGet_channelUri() != null ? ((Document)widget).jsGet_channelUri() : "";
			} else if (widget instanceof WidgetJs) {
				channelUri = ((WidgetJs)widget).jsGet_channelUri() != null ? ((WidgetJs)widget).jsGet_channelUri() : "";
			}
		}
		return channelUri;
	}

	
	/**
	 * Set the <code>Site</code> object associated with the <code>HeadFrame</code>.
	 * 
	 * @param roomUrl the new room Url.
	 */
	public void setRoom(final URL roomUrl) {
		try {
			final RoomSite newSite = (RoomSite) SiteManager.getSiteFactory().getSite(roomUrl);
			final RoomBean room = newSite.getRoomBean();
			if (room == null) {
				log.error("Could not set the room since the provided URL wasn't found: " + roomUrl);
			} else {
				frame.setSite(newSite);
				final RoomPreferences prefs = room.getDefaultRoomPreferences();
				if (prefs != null) {
					Preference useLargeCursor = prefs.lookupPreference("useLargeCursor");
					if (useLargeCursor == null) {
						useLargeCursor = prefs.lookupPreference("useLargeCursor");
					}
					cursorSize = (useLargeCursor != null && Boolean.parseBoolean(useLargeCursor.getValue())) ? CursorSize.LARGE : CursorSize.SMALL;
				}

		    	final HeadBean headBean = room.getHeadFromAnyLayer(frame.getHeadProxy().getHeadInfo().getHeadID(),NativeInfo.getFrameName());
		    	frame.getDashBoard().setAllowDashboard(headBean.isAllowDashboard());
			}
		} catch (UnknownHostException ex) {
			log.fatal("setRoom - We should never get this exception!", ex);
		} catch (Exception ex) {
			log.error("setRoom - An error occured while setting our new Site to " + roomUrl, ex);
		}
	}

	/**
	 * Toggle fullscreen on the specify head with the specify user hash.
	 * 
	 * @param x the x location of the mouse.
	 * @param y the y location of the mouse.
	 * @param userHash the specify user hash.
	 * 
	 * @see VroomProxy.
	 */
	public void toggleFullScreen(final int x, final int y, final int userHash) {
		final VroomProxy vroom = VroomProxyFactory.getInstance();
		final String roomUUID = frame.getHeadProxy().getRoomBean().getUUID();
		final String aZoneUUID = vroom.getZoneUUID(roomUUID, userHash);

		for (int i = fullscreenZones.size() - 1; i >= 0; i--) {
			final FullscreenZoneInfo zone = fullscreenZones.get(i);
			if (zone.getZoneUUID().equals(aZoneUUID) && zone.getZoneBounds().contains(x, y)) {
				vroom.dispatchHideFullscreen(roomUUID, zone.getZoneUUID(), userHash);
				return;
			}
		}

		final KaleidoWidgetUI deepest = KaleidoWidgetUI.getWidgetUnderMouse(frame);
		if (deepest != null) {
			final URI channelURI = deepest.getModel().getChannelURI();
			vroom.dispatchShowFullscreen(roomUUID, channelURI, userHash);
		} else {
			log.debug("toggleFullscreen - No KaleidoWidget under the mouse, so no fullscreen layout will be shown.");
		}
	}

	boolean inShowFullscreen=false;
	/**
	 * Show full screen on the specify Zone. If already displayed, load new channel and change display layout. From not displayed to displayed,
	 * create and configure a new ZoneModel and ZoneUI.
	 * 
	 * @param zone to specify the full screen zone.
	 * @param layoutURL full screen layout to load.
	 * @param channelURI channel to use for the full screen widget.
	 * 
	 * @see #toggleFullScreen(int, int, int);
	 */
	public void showFullscreen(final FullscreenZoneInfo zone, final URL layoutURL, final URI channelURI) {
		// --- only show fullscreen for zones/layout if this head is enabled ---
		if (frame.isHeadEnabled()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (inShowFullscreen) {
						log.debug("Skipping showFullscreen since we are already in");
						return;
					}
					try {
						inShowFullscreen = true;
						hardwareLayoutManager.setHoldApplyLayout(true);
						final PageRuntimeUI pageUI = frame.getView();
						final PageModel pageModel = (PageModel)pageUI.getModel();
						ZoneUI zoneUI = fullscreenZoneUIs.get(zone.getZoneUUID());
						if (zoneUI == null) {
							final int newZIndex = pageModel.getOrderedZones().size();
							final Region region = new Region(pageModel.getRootLayout(), 
									zone.getZoneUUID(), 
									String.valueOf(zone.getZoneBounds().x), 
									String.valueOf(zone.getZoneBounds().y), 
									"auto", "auto", 
									String.valueOf(zone.getZoneBounds().width), 
									String.valueOf(zone.getZoneBounds().height), 
									newZIndex, 
									"transparent");
							region.setFit(0);
							region.setRegAlign(RegionAlign.TOP_LEFT);
							region.setRegPoint(pageModel.getLayout().getRegionPoint("topLeft"));						
							final ZoneModel fullScreenZoneModel = pageModel.addZoneModel(region);

							UIUtils.encodeSlotAndHeadNumber(frame.getHeadProxy().getHeadInfo().getSlotNumber(), frame.getHeadProxy().getHeadInfo().getHeadNumber(), 
									frame.getHeadProxy().getRoomBean().getUUID());
							final PageModel fullScreenLayoutPageModel = new PageModel();
							UIUtils.encodeCursorSize(cursorSize);
							fullScreenLayoutPageModel.setPageSourceURL(layoutURL);
							if (channelURI != null) {
								fullScreenLayoutPageModel.setChannelURI(channelURI);
							}
							fullScreenZoneModel.setContentModel(fullScreenLayoutPageModel);

							zoneUI = pageUI.initializeZoneUI(fullScreenZoneModel, pageUI.getJsScope());
							pageUI.validate();
							zoneUI.repaint();
							fullscreenZoneUIs.put(zone.getZoneUUID(), zoneUI);
							fullscreenZones.add(zone);
						} else {
							final ZoneModel zoneModel = (ZoneModel) zoneUI.getModel();
							final PageModel model = (PageModel) zoneModel.getContentModel();
							final URL currentPage = model.getPageSourceURL();
							final Boolean dirty = layoutDirtyFlags.get(layoutURL);
							if (layoutURL.equals(currentPage) && dirty != null && dirty != Boolean.TRUE) {
								model.setChannelURI(channelURI);
							} else {
								hideFullscreen(zone.getZoneUUID());
								showFullscreen(zone, layoutURL, channelURI);
							}
						}
						frame.updateVideoZorder(pageUI);
						layoutDirtyFlags.put(layoutURL, false);
					} catch (Exception ex) {
						log.error("showFullscreen - Cannot show the fullscreen layout '" + layoutURL + "' in the FullscreenZone '"+ zone.getZoneUUID() + "'", ex);
					} finally {
						hardwareLayoutManager.setHoldApplyLayout(false);
						hardwareLayoutManager.applyLayout();
						inShowFullscreen = false;
					}
				}
			});
		}
	}

	/**
	 * Hide the fullscreen zone represented by the parameter zoneUUID.
	 * 
	 * @param zoneUUID the <code>Zone</code> object UUID.
	 */
	public void hideFullscreen(final String zoneUUID) {
		for (int i = 0; i < fullscreenZones.size(); i++) {
			final FullscreenZoneInfo zone = fullscreenZones.get(i);
			if (zone.getZoneUUID().equals(zoneUUID)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							hardwareLayoutManager.setHoldApplyLayout(true);
							fullscreenZones.remove(zone);
							final ZoneUI zoneUI = fullscreenZoneUIs.remove(zoneUUID);
							cleanFullscreen(zoneUI);
						} finally {
							hardwareLayoutManager.setHoldApplyLayout(false);
							hardwareLayoutManager.applyLayout();
						}
					}
				});
				break;
			}
		}
	}

	private void hideAllFullscreen() {
		fullscreenZones.clear();
		for (Map.Entry<String, ZoneUI> entry : fullscreenZoneUIs.entrySet()) {
			cleanFullscreen(entry.getValue());
		}
		
		fullscreenZoneUIs.clear();
	}
	
	private void cleanFullscreen(final ZoneUI zoneUI) {
		if (zoneUI != null) {
			final PageRuntimeUI pageUI = frame.getView();
			final PageModel pageModel = (PageModel)pageUI.getModel();
			pageUI.cleanZoneUI(zoneUI);
			pageModel.removeZoneModel((ZoneModel)zoneUI.getModel());								
		}
	}
	
	/**
	 * Hide the headDashBoard of this Head.
	 */
	public void hideDashBoard() {
		final DashBoard dashboard = frame.getDashBoard();
		if (dashboard != null) {
			dashboard.hideDashBoard();
		}
	}
	
	public Result handleMessage(Message message) {
		if (message instanceof ScriptMessage) {
			String script = ((ScriptMessage)message).getScript();
			Context jsContext = Context.enter();
			try {
				Scriptable headScope = frame.getHeadScope();
				Object res = jsContext.evaluateString(headScope, script, message.getSource().toString(), 0, null);
				return new ScriptResult(Context.toString(res));
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("handleMessage - Cannot execute the Script '" + script + "'.", e);
				}
				throw new ScriptException(e);
			} finally {
				Context.exit();
			}
		} else if (message instanceof UnlatchAllMessage) {
			frame.unlatchAllOnHead();
			return null;
		} else
		if (message instanceof ToggleAspectRatio) {
			toggleAspectRatio(((ToggleAspectRatio)message).getWidgetName());
			return null;
		} else {
			throw new IllegalArgumentException("The Message " + message + " is not supported.");
		}
	}


	public void clean() {
		mediator.removeDAOListener(daoListener);
		mediator.clean();
	}


	private class LayoutDAOListener implements DAOListener<HeadLessLayoutBean> {

		public void beanAdded(HeadLessLayoutBean bean) {
		}

		public void beanUpdated(HeadLessLayoutBean bean) {
			try {
				URL layoutUrl = DaoUrlEncoder.getInstance().encodeBeanUrl(BeanClassEnum.HEADLESS_LAYOUT, bean.getUUID());
				layoutDirtyFlags.put(layoutUrl, true);
			} catch (MalformedURLException e) {
				log.warn("UPDATE: Could not create layout URL for headless layout: " + bean.getFriendlyName() + " " + bean.getUUID());
			}
		}

		public void beanRemoved(String uuid) {
			try {
				URL layoutUrl = DaoUrlEncoder.getInstance().encodeBeanUrl(BeanClassEnum.HEADLESS_LAYOUT, uuid);
				layoutDirtyFlags.remove(layoutUrl);
			} catch (MalformedURLException e) {
				log.warn("REMOVE: Could not create layout URL for headless layout: " + uuid);
			}
		}

		public void daoContentChanged() {
			layoutDirtyFlags.clear();
		}

	}

	/**
	 * Set VideoBorderColor for a specified widget, if the widget is a page widget do this for all children as well.
	 * 
	 * @param widgetName name of the widget to set.
	 * @param color color to be set
	 */
	public boolean setVideoBorderColor(final String widgetName, final Color color) {
		if (widgetName != null && color != null) {
			final Object widget = getWidget(widgetName);
			if(widget instanceof VideoJs) {
				((VideoJs)widget).jsSet_videoBorderColor(color);
				return true;
			} else if (widget instanceof Widget) {
				boolean didItAtLeastOnce = false;
				for (Object id : ((Widget)widget).getIds()) {
					final Object element = ((Widget)widget).jsFunction_getElementById(id.toString());
					if(element instanceof VideoJs) {
						((VideoJs)element).jsSet_videoBorderColor(color);
						didItAtLeastOnce = true;
					}
				}
				return didItAtLeastOnce;
			} else {
				if(!(widget instanceof Undefined)) {
					log.warn("setVideoBorderColor - found a widget with name: '"+widgetName+"' in the layout, but it's not a composite or video widget.");
				} else {
					log.warn("setVideoBorderColor - didn't find a widget with name: '"+widgetName+"' in the layout.");
				}
				return false;
			}
		} else {
			log.error("setVideoBorderColor - widgetName and color musn't be null.  widgetName:'" + widgetName + "' color: '"+ color+ "'");
			return false;
		}
	}
	


}
