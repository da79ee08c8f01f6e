package com.briberia.kaleido.app;

import com.briberia.adapter.vroom.message.Message;
import com.briberia.adapter.vroom.message.Result;
import com.briberia.adapter.vroom.proxy.CoordinatesImpl;
import com.briberia.adapter.vroom.proxy.EventsToWallThread;
import com.briberia.adapter.vroom.proxy.FullscreenZoneInfo;
import com.briberia.adapter.vroom.proxy.HeadInfo;
import com.briberia.adapter.vroom.proxy.RobotFactory;
import com.briberia.adapter.vroom.proxy.RobotI;
import com.briberia.adapter.vroom.proxy.VroomProxyFactory;
import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.adapter.vroom.proxy.mbeans.WallControlServiceMBean;
import com.briberia.adapter.vroom.proxy.mbeans.X11HeadInfo;
import com.briberia.adapter.vroom.resolution.ResolutionManager;
import com.briberia.adapter.vroom.server.connection.HeadPortFactory;
import com.briberia.adapters.cascade.CascadeOpaque;
import com.briberia.commons.generic.Coordinates;
import com.briberia.commons.generic.RealCoordinates;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.commons.lang.ServiceException;
import com.briberia.commons.lang.ServiceUtil;
import com.briberia.commons.lang.Serviceable;
import com.briberia.commons.management.JmxConnectionManager;
import com.briberia.commons.management.MBeanUtils;
import com.briberia.commons.observer.Subject;
import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.icontrol.widget.util.DisplayProperties;
import com.briberia.kaleido.app.cascade.CascadeLayerManager;
import com.briberia.kaleido.app.config.ResolutionHelper;
import com.briberia.kaleido.app.util.HeadInfoManager;
import com.briberia.monako.command.dictionary.EnableLED;
import com.briberia.monako.command.spi.CommandProcessor;
import com.briberia.monako.command.spi.CommandProcessorFactory;
import com.briberia.monako.command.spi.PCodeFactory;
import com.briberia.monako.config.HeadConfig;
import com.briberia.monako.config.OptionListener;
import com.briberia.monako.config.spi.HardwareHeadManager;
import com.briberia.monako.config.spi.HardwareLayoutManager;
import com.briberia.monako.dao.DaoUrlEncoder;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.head.HeadBean;
import com.briberia.monako.data.bean.head.ProcessingDelay;
import com.briberia.monako.data.bean.head.ResolutionSettingsBean;
import com.briberia.monako.data.bean.room.RoomBean;
import com.briberia.monako.data.types.AspectRatio;
import com.briberia.monako.update.manager.client.UpdateDashboardMBean;
import com.briberia.store.StoreFactory;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JWindow;
import javax.swing.KeyStroke;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main class to handle the Kaleido head application.
 * 
 */
public class HeadService implements Serviceable, Observer, HeadProxyMBean,
      OptionListener, com.briberia.commons.observer.Observer
{
   /** Logger. */
   private static final Log log = LogFactory.getLog(HeadService.class);

   /** Timeout when retrieving proxy, in milliseconds. */
   private static final int GET_PROXY_TIMEOUT = 60 * 1000;

   /** Message when head not assigned to a room. */
   private static final String HEAD_NOT_ASSIGNED_TO_ANY_ROOM_MSG = "Head not assigned to any room.";

   /** Hardcoded rotator option missing alert message. */
   private static final String ROTATOR_OPTION_MISSING_ALERT_MESSAGE = "In order to display the present video signal, the KXS-ROTATOR option must be purchased.";
   /** Hardcoded rotator option missing alert URI.
    * If unable to load PopupMessages, the default message above is displayed. */
   private static final String ROTATOR_OPTION_URI = "com.briberia.executive.alert.message.missingRotatorOption";

   /** Name of the prop used to enable or disable the mouse locator. */
   private static final String MOUSE_LOCATOR_ENABLED = "com.briberia.kaleido.app.enableMouseLocator";

   /** Information about this head. */
   private HeadInfo headInfo;

   /** Frame displayed on the head. */
   private HeadFrame frame;

   /** Thread receiving the events sent to the wall. */
   private EventsToWallThread eventsToWallThread;

   /** Head Application controller. */
   private HeadApplicationCommandHandler headApplication;

   /** Currently active room used for handling layout changed notifications. */
   private RoomBean activeRoom;

   /** Active head bean. */
   private HeadBean activeHead;

   /** Last user hash. */
   private int lastUserHash = "Admin".hashCode();

   /** Last clicked user hash. */
   private int lastClickedUserHash = -1;

   /** Map of coordinates. */
   private Map<Integer, Coordinates> currentPositions = new Hashtable<Integer, Coordinates>();

   /** System event queue used to generate events. */
   private EventQueue eventQueue;

   /** Robot used for mouse and keyboard events. */
   private RobotI robot;

   /** Alert message kept until the frame exists. */
   private String lastMessage = null;

   /** Head configuration. */
   private HeadConfig headConfig;

   /** Resolution manager. */
   private ResolutionManager resolutionManager;

   /** Whether the head has been enabled via the dualOutput option. */
   private boolean headEnabled = true;

   /** Whether this is the first time a resolution event has been received. */
   private boolean firstResolutionEvent = true;

   /** The message used to tell the user the KXS-ROTATOR is not purchased. */
   private String rotationNotEnabledMessage;

   /** Hook to set the tally light when the head server exits, so that a
    * terminated head server can be told apart from a hung one.
    *
    * However, if the head server has been killed, by SIGKILL
    * (kill -9), for example, this code is not executed. */
   static
   {
      // Registered once, when the class is loaded, so reload() and repeated start() calls do not
      // add more hooks. The JVM does not finish exiting until run() returns, and that includes the
      // 5 s sleep below.
      Runtime.getRuntime().addShutdownHook(
         new Thread()
         {
            public void run()
            {
               PCodeFactory pcodeFactory = PCodeFactory.getInstance();
               if (pcodeFactory != null)
               {
                  EnableLED pcode =
                        (EnableLED) pcodeFactory.newPCode(EnableLED.class);
                  pcode.setDestinationSlotId((byte) 0);
                  pcode.setLED_Id((byte) 2);
                  pcode.setBlink_count((byte) -1);
                  pcode.setBlink_speed((byte) 7);
                  pcode.setColor((byte) 3);
                  CommandProcessor cp = CommandProcessorFactory
                        .getCommandProcessor();
                  try
                  {
                     cp.execute(pcode);
                     // Keeps the hook, and so the exit, waiting 5 s after the LED command before
                     // the processor is closed.
                     Thread.sleep(5000L);
                     cp.close();
                  }
                  catch (Exception ex)
                  {
                     log.error(ex);
                  }
               }
            }
         });

      /* Initialize the KaleidoWallApp singleton */
      KaleidoWallApp.getInstance();
   }

   public void start(String[] argv) throws ServiceException
   {
      Map<String, String> params = ServiceUtil.convertStartParam(argv);

      // TODO Split as much of this as possible into create() and start().

      // Creates and configures a resolution manager.
      this.resolutionManager = ResolutionManager.getInstance();
      // headInfo is built from the parsed start parameters, and everything below is keyed on its
      // slot and head numbers.
      this.headInfo = HeadInfoManager.getProvider().createHeadInfo(params);

      GraphicsConfiguration gc = headInfo.getGraphicsConfiguration();

      // Tell cascade layer manager about this headInfo
      CascadeLayerManager.getInstance().addHeadInfo(headInfo);

      // Get the head configuration for this head.
      this.headConfig = HardwareHeadManager.getInstance(
            headInfo.getSlotNumber(),
            headInfo.getHeadNumber()).getHeadConfig();

      // Fetch current configuration.
      update(null);

      ResourceBundle i18n = null;
      try
      {
         i18n = ResourceBundle.getBundle("PopupMessages"); //$NON-NLS-1$
      }
      catch (MissingResourceException e)
      {
      }
      if (i18n == null)
      {
         log.warn("no resource bundle found. Looking for PopupMessages");
      }

      try
      {
         // ResourceBundle.getString throws MissingResourceException for an unknown key instead of
         // returning null, so the catch below is the path that supplies the default text.
         rotationNotEnabledMessage = i18n.getString(ROTATOR_OPTION_URI);
         if (rotationNotEnabledMessage == null)
         {
            log.error("no resource bundle entry for " + ROTATOR_OPTION_URI);
            rotationNotEnabledMessage = ROTATOR_OPTION_MISSING_ALERT_MESSAGE;
         }
      }
      catch (Exception e)
      {
         rotationNotEnabledMessage = ROTATOR_OPTION_MISSING_ALERT_MESSAGE;
         log.error("no resource bundle entry for " + ROTATOR_OPTION_URI, e);
      }
      // rotationNotEnabledMessage is set before registering, so updateOptionState has the text
      // when it is called.
      this.headConfig.registerOptionCallback(this);


      // activeHead is already set here by the update(null) call above. That call resolves to
      // update(Subject), the only one-argument update, which either copies the room's head or
      // builds a default one in setRoomLess.
      log.debug("setting resolution at head boot-up with resolution uuid: "+
          this.activeHead.getResolutionSettingsUuid());
      // Needs both headConfig and activeHead from the steps above. Bounds are published even when
      // activeHead is null, but rotation, aspect ratio and offsets are not.
      setBoundsAndPixelRatio(headInfo);

      log.debug("HeadService - Start HeadInfo bounds = " + headInfo.getBounds()
            + " for head " + headInfo.getHeadID());

      // Create a load JFrame on the head.
      this.frame = KaleidoWallApp.getInstance().createNewFrame(
         KaleidoWallApp.getInstance().getRiverdanceRepaintManager(),
         this,
         gc);

      // Create head application controller.
      this.headApplication = new HeadApplicationCommandHandler(frame);
      // headEnabled may already have been changed by an option callback while frame was still
      // null. enableHead only records the state in that case, so it is applied to the new frame
      // here.
      frame.enableHead(headEnabled);
      // Shows the alert that showAlertMessage stored before the frame existed, or null when none
      // was stored.
      showAlertMessage(lastMessage);

      // Create robot.
      this.robot = RobotFactory.getRobot(getHeadInfo());
      if (robot == null)
      {
         throw new ServiceException(
            "Cannot get robot for head " + headInfo.getHeadID());
      }

      // Use no auto delay; fall back on an auto delay of 1 if 0 is rejected.
      try
      {
         robot.setAutoDelay(0);
      }
      catch (IllegalArgumentException e)
      {
         robot.setAutoDelay(1);
      }

      robot.setAutoWaitForIdle(false);
      this.eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();

      // Override default position of mouse.
      if (this.activeHead != null)
      {
         // (-1, -1) is the value setMousePosition treats as "move to the head's hide point" rather
         // than a real position.
         Coordinates initialCursorPosition = new CoordinatesImpl(-1,-1);
         setMousePosition(initialCursorPosition);
      }

      // Start Mouse thread.
      this.eventsToWallThread = new EventsToWallThread(this, 
            HeadPortFactory.getPortNumber(headInfo.getHeadNumber()));
      eventsToWallThread.start();

      // Only when there is no active room does start apply the layout and turn graphics on itself.
      if (activeRoom == null)
      {
         log.warn("setheadApplication: no active room");

         HardwareLayoutManager hardwareLayoutManager = HardwareLayoutManager.getInstance(headInfo.getSlotNumber(), headInfo.getHeadNumber());

         // Apply the layout and enable graphics.
         hardwareLayoutManager.setHoldApplyLayout(false);
         hardwareLayoutManager.applyLayout();

         HardwareHeadManager hardwareHeadManager = HardwareHeadManager.getInstance(headInfo.getSlotNumber(), headInfo.getHeadNumber());
         log.debug("setGfx_en(true)");
         hardwareHeadManager.getHeadConfig().setGfx_en(true);
      }

      // Register all mbean proxies.
      String headProxyName = HeadProxyMBean.MBEAN_NAME + getHeadInfo().getHeadNumber();
      String updateName = UpdateDashboardMBean.MBEAN_NAME + getHeadInfo().getHeadNumber();
      // MBean names carry the head number so that several heads can register side by side.
      try
      {
      	// Register update management UI.
     		MBeanUtils.registerMBean(frame.getUpdateDashboard(), updateName, UpdateDashboardMBean.class);
     		// Register proxy.
     		MBeanUtils.registerMBean(this, headProxyName, HeadProxyMBean.class);
      }
      catch (Exception e)
      {
         // A registration failure aborts start with a ServiceException.
         throw new ServiceException("Failed to register VroomProxy '" + headProxyName + "'", e);
      }

      // Application start event notification.
      WallControlServiceMBean wcmb = getWallServiceControl();
      // getWallServiceControl can block for up to GET_PROXY_TIMEOUT (60 s) and returns null on
      // failure. start then carries on without sending the notification.
      if (wcmb != null)
      {
         wcmb.applicationStarted(getHeadInfo().getHeadNumber());
      }
      else
      {
         log.error(
            "WallControlServiceMBean is null; cannot call applicationStarted");
      }
      // Attached last, so later resolution-change notifications reach update(Subject) only after
      // the frame, robot and head application exist.
      resolutionManager.attach(this);
   }

   public void enableHead(boolean enabled)
   {
      // Acts only when the state changes. The new state is recorded even while frame or
      // headApplication is still null, and start applies it later.
      if (headEnabled != enabled)
      {
         headEnabled = enabled;

         if (this.frame == null || this.headApplication == null)
            return;

         frame.enableHead(enabled);

         if (enabled)
         {
            // With no room, the placeholder message is shown instead of a layout.
            if (this.activeRoom == null)
               frame.displayMessage(HEAD_NOT_ASSIGNED_TO_ANY_ROOM_MSG);
            else
               headApplication.loadHeadLayout(this.activeRoom.getCurrentLayoutUrl());
         }
      }
   }

   public HeadInfo getHeadInfo()
   {
      return this.headInfo;
   }

   public void reload(String[] args) throws ServiceException
   {
      // Full restart with the new arguments; everything start created is torn down first.
      stop();
      start(args);
   }

   public void stop()
   {
      resolutionManager.detach(this);
      // If start() failed mbean might not have been created yet, so
      // exceptions while unregistering are ignored.
      try
      {
         // getHeadInfo() is null if start failed before createHeadInfo. The resulting exception is
         // swallowed like the others.
         String updateName = UpdateDashboardMBean.MBEAN_NAME + getHeadInfo().getHeadNumber();
         MBeanUtils.unregisterMBean(updateName);
      }
      catch (Exception e)
      {
         // Do nothing.
      }
      
      try
      {
         String headProxyName = HeadProxyMBean.MBEAN_NAME + getHeadInfo().getHeadNumber();
         MBeanUtils.unregisterMBean(headProxyName);
      }
      catch (Exception e)
      {
         // Do nothing.
      }

      if (eventsToWallThread != null)
      {
         eventsToWallThread.stopThread();
      }

      if (frame != null)
      {
         KaleidoWallApp.getInstance().disposeFrame(frame);
         frame = null;
      }

      if (this.headConfig != null)
      {
         log.debug("setGfx_en(false)");
         // Turns graphics off on every stop, the counterpart of setGfx_en(true) in start for
         // room-less heads.
         this.headConfig.setGfx_en(false);
      }
      
      if (this.headApplication != null)
      {
         this.headApplication.clean();
         // A later start() builds a new one and loads the room's layout again on its first
         // resolution event.
         this.headApplication = null;
      }
      firstResolutionEvent = true;
      
      // Need to tell cascade layer manager to stop tracking an off-line headInfo
      CascadeLayerManager.getInstance().removeHeadInfo(getHeadInfo());
   }

   /**
    * Set Bounds and pixel ratio for the head.
    * 
    * @param headInfo
    *           HeadInfo
    */
   private void setBoundsAndPixelRatio(HeadInfo headInfo)
   {
      // Head Bounds
      Rectangle headBounds = getHeadInfo().getBounds();
      DisplayProperties.setDisplayBounds(
         getHeadInfo().getHeadNumber(),
         headBounds);

      if (this.activeHead == null)
      {
         return;
      }

      DisplayProperties.setRotation(
         getHeadInfo().getHeadNumber(),
         this.activeHead.isRotated());

      // --- Computing head aspect ratio ---
      RealCoordinates dimension = this.activeHead.getRotDimension();
      // Calculating the percentage
      int pixelSizeX = (dimension.getX() * 100) / headBounds.width;
      // Pixel sizes are percentages of the rotated bean dimension over the head's pixel bounds,
      // truncated by integer division. Example: a rotDimension of 1080x1920 on 1920x1080 bounds
      // gives 108000/1920 = 56 and 192000/1080 = 177. Bounds with a width or height of zero throw
      // ArithmeticException.
      int pixelSizeY = (dimension.getY()* 100) / headBounds.height;
      // Create Aspect ratio
      AspectRatio aspectRatio = new AspectRatio(pixelSizeX, pixelSizeY);

      DisplayProperties.setPixelAspectRatio(
         getHeadInfo().getHeadNumber(),
         aspectRatio);

      if (log.isDebugEnabled())
      {
         log.debug("Head " + headInfo.getHeadNumber() + "(" + headInfo.getDisplayName() + "):");
         log.debug(" - Bounds " + headBounds);
         log.debug(" - Aspect ratio " + aspectRatio);
      }

      // Set the graphics offsets from the head bounds.
      Rectangle localBounds = getHeadInfo().getBounds();
      // Offsets are narrowed to short, so coordinates outside -32768..32767 wrap.
      this.headConfig.setGfx_h_offset((short) localBounds.x);
      this.headConfig.setGfx_v_offset((short) localBounds.y);
   }

   /**
    * Get a reference to the active room associated to this head.
    * 
    * @return RoomBean
    */
   public RoomBean getRoomBean()
   {
      return activeRoom;
   }

   public HeadBean getHeadBean()
   {
      return activeHead;
   }

   // //////////////////////////////////////////////////////////////////////////
   // ENVIRONMENT NOTIFICATION EVENTS

   /*
    * (non-Javadoc)
    * 
    * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
    */
   public void update(Observable observable, Object arg)
   {
      VroomProxyFactory.getInstance().currentLayoutChangedNotification(
         this.activeRoom.getUUID(),
         this.activeRoom.getCurrentLayoutUrl());
   }

   private WallControlServiceMBean getWallServiceControl()
   {
      WallControlServiceMBean wallCtrlMBean = null;
      String url = 
            "service:jmx:rmi:///jndi/rmi://localhost:8086/jmxrmi";
      
      try
      {
         wallCtrlMBean = (WallControlServiceMBean) JmxConnectionManager
               .getInstance().getMBeanProxy(
                  url, 
                  WallControlServiceMBean.MBEAN_NAME,
                  WallControlServiceMBean.class, 
                  GET_PROXY_TIMEOUT);
         
         return wallCtrlMBean;
      }
      catch (ServiceException e)
      {
         log.fatal("cannot connect to WallControlService MBean server", e);
         return null;
      }
   }

   // //////////////////////////////////////////////////////////////////////////
   // STANDARD EVENTS

   public void processKeyEvent(int keyCode, byte modifiers)
   {
      if (!NativeInfo.isAXO())
      {
         // Outside AXO the robot injects the key natively. On AXO, a press and a release are
         // posted straight to the AWT queue with the frame as source and no character.
         robot.keyboardEvent(keyCode, modifiers);
      }
      else
      {
         // Create and post keyboard events.
         KeyEvent event = new KeyEvent(frame, KeyEvent.KEY_PRESSED,
               System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
         eventQueue.postEvent(event);
         event = new KeyEvent(frame, KeyEvent.KEY_RELEASED,
               System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
         eventQueue.postEvent(event);
      }
   }

   public void processCharEvent(char typedChar)
   {
      boolean success = false;
      if (!NativeInfo.isAXO())
      {
         // success stays false on AXO, so the event-queue path below is always used there.
         success = robot.keyboardEvent(typedChar);
      }
      
      // Post a key event if the robot was not used or failed.
      if (!success)
      {
         // KeyStroke.getKeyStroke(char) yields a KEY_TYPED stroke, so the fallback posts a single
         // typed event that carries the character.
         KeyStroke stroke = KeyStroke.getKeyStroke(typedChar);
         KeyEvent event = new KeyEvent(frame, stroke
               .getKeyEventType(), System.currentTimeMillis(), stroke
               .getModifiers(), stroke.getKeyCode(), stroke.getKeyChar(), 
               KeyEvent.KEY_LOCATION_UNKNOWN);
         eventQueue.postEvent(event);
      }
   }

   public void setMousePosition(Coordinates position)
   {
      // Convert from local coordinates to absolute desktop coordinates
      // and create move event.
      if (position.getX() == -1 && position.getY() == -1)
      {
         // hide away from cascade
         Point hidePoint = getHeadInfo().getHidePoint();
         // Both coordinates must be -1 to hide the pointer. Any other pair, including (-1, 0), is
         // taken as a head-local position.
         robot.mouseMove(hidePoint.x, hidePoint.y);
      }
      else
      {
         Rectangle headBounds = getHeadInfo().getBounds();
         // Local coordinates are offset by the head's bounds origin. Example: (100, 50) on a head
         // whose bounds start at (1920, 0) moves the pointer to (2020, 50).
         robot.mouseMove(position.getX() + headBounds.x,
               position.getY() + headBounds.y);
      }
   }

   // //////////////////////////////////////////////////////////////////////////
   // ADDITIONAL EVENTS FOR GOD MODE

   public void setMousePosition(Coordinates position, int userHash)
   {
      setMousePosition(position);
      lastUserHash = userHash;
      // Positions are kept per user hash for the God-mode calls. The robot has a single pointer,
      // which is moved to the latest position.
      currentPositions.put(userHash, position);
   }

   public void mousePress(int eventMask)
   {
      // A press or release is attributed to whichever user last moved the mouse. hidePopup relies
      // on this.
      lastClickedUserHash = lastUserHash;
      robot.mousePress(eventMask);

      // If mouse locator is enabled, locate it when the middle button (mask 8) is pressed.
      if (Boolean.getBoolean(MOUSE_LOCATOR_ENABLED)
         && (eventMask & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK)
      {
         // The property is read on every press through Boolean.getBoolean, so it counts only when
         // set to "true" and can be changed at runtime.
         locateMouse(lastClickedUserHash);
      }
   }

   public void mouseRelease(int eventMask)
   {
      lastClickedUserHash = lastUserHash;
      robot.mouseRelease(eventMask);
   }

   public void hidePopup(int userHash)
   {
      // Only hide the popup for the user who last clicked.
      if (userHash == lastClickedUserHash)
      {
         // A popup opened by one user is not closed by another.
         frame.hidePopup();
      }
   }

   public Coordinates getPosition(int userHash)
   {
      Coordinates position = currentPositions.get(userHash);
      if (position == null)
      {
         // An unknown user gets a new (0, 0) that is not stored in the map.
         return new CoordinatesImpl(0, 0);
      }
      return position;
   }

   public int getLastUserHash()
   {
      return lastUserHash;
   }

   /**
    * Locate the mouse on the screen by showing successively decreasing
    * transparent squares around it.
    */
   private void locateMouse(final int userHash)
   {
      // Runs on its own thread so that the press handler returns without waiting for the animation
      // of about 500 ms.
      new Thread("Mouse Locator")
      {
         public void run()
         {
            Rectangle displayBounds = 
                  DisplayProperties.getDisplayBounds(getHeadInfo().getHeadNumber());
            if (log.isDebugEnabled())
            {
               log.debug("Display bounds: " + displayBounds);
            }

            // Create a window to do the drawing.
            LocatorWindow locatorWindow = new LocatorWindow(frame);
            // Transparent color.
            Color locatorColor = new Color(224, 224, 224);
            locatorColor = TransparencyHelper.computeTransparency(locatorColor,
                  0);
            if (log.isDebugEnabled())
            {
               log.debug("Locator color: " + locatorColor + "[a="
                     + locatorColor.getAlpha() + "]");
            }
            locatorWindow.getContentPane().setBackground(locatorColor);

            // Show the shrinking squares around the mouse position.
            int iterations = 5;
            long sleepTime = 500 / iterations;
            // Five steps of 100 ms each. The square starts at half the smaller display side and
            // shrinks by a fifth each step. Example: 1920x1080 gives sides of 540, 432, 324, 216
            // and 108.
            int width = Math.min(displayBounds.width, displayBounds.height) / 2;
            int widthDecrement = width / iterations;
            while (iterations > 0)
            {
               // Mouse position & locator rectangle.
               Coordinates coord = getPosition(userHash);
               // The position is read again at each step, so the square follows a moving pointer.
               Point mousePosition = new Point(coord.getX() + displayBounds.x,
                     coord.getY() + displayBounds.y);
               Rectangle locatorBounds = new Rectangle(mousePosition.x
                     - (width / 2), mousePosition.y - (width / 2), width, width);
               if (log.isDebugEnabled())
               {
                  log.debug("Locator rect: " + locatorBounds);
               }

               // The locator rectangle must stay on the head region.
               locatorBounds = locatorBounds.intersection(displayBounds);
               // Clipping to the display can make the window smaller than the square when the
               // pointer is near an edge.
               locatorWindow.setSize(locatorBounds.width, locatorBounds.height);
               locatorWindow.setLocation(locatorBounds.x, locatorBounds.y);
               locatorWindow.setVisible(true);

               try
               {
                  Thread.sleep(sleepTime);
               }
               catch (InterruptedException e)
               {
                  log.error(e);
               }
               iterations--;
               width -= widthDecrement;
            }

            // Hide the window again and release it, since each locate makes a new one.
            locatorWindow.dispose();
         }
      }.start();
   }

   public void loadHeadLayout(String layoutUrl)
   {
      if (log.isInfoEnabled())
      {
         log.info("loading layout '" + layoutUrl + "' on head " + getHeadInfo().getHeadID());
      }
        headApplication.loadHeadLayout(layoutUrl);
   }

   public void shutdownHead()
   {
   }

   // //////////////////////////////////////////////////////////////////////////
   // Head Application Controler METHODS

   public void toggleSafeArea()
   {
      headApplication.toggleSafeArea();
   }

   public void toggleAspectRatio()
   {
      headApplication.toggleAspectRatio();
   }

   public void unlatchStatus()
   {
      headApplication.unlatchStatus();
   }

   public void toggleUnderScan()
   {
      headApplication.toggleUnderScan();
   }

   // //////////////////////////////////////////////////////////////////////////
   // Source selection widget API

   public void triggerSourceSelection(int x, int y)
   {
      headApplication.triggerSourceSelection(x, y);
   }

   public void triggerSourceSelection(int userHash)
   {
      Coordinates position = getPosition(userHash);
      triggerSourceSelection(position.getX(), position.getY());
   }

   public String triggerAudioMonitoringSourceSelection()
   {
      return headApplication.triggerAudioMonitoringSourceSelection();
   }

   /**
    * Save present layout.
    */
   public void saveLayout(String url)
   {
      headApplication.saveLayout(url);
   }

   // //////////////////////////////////////////////////////////////////////////
   // Save and Load Layout Dialogs

   public void triggerLoadLayoutSelection()
   {
      headApplication.triggerLoadLayoutSelection();
   }

   public void triggerSaveLayoutSelection()
   {
      headApplication.triggerSaveLayoutSelection();
   }

   // //////////////////////////////////////////////////////////////////////////
   // Binding source selection methods

   public boolean assignChannel(String channelUri, String monitor) throws URISyntaxException
   {
      return headApplication.assignChannel(channelUri, monitor);
   }

   public String getChannelUri(String widgetName)
   {
      return headApplication.getChannelUri(widgetName);
   }

   public void showFullscreen(
      FullscreenZoneInfo aZoneInfo, URL aFullscreenLayout, URI aChannelURI)
   {
      headApplication.showFullscreen(aZoneInfo, aFullscreenLayout, aChannelURI);
   }

   public void hideFullscreen(String aZoneUUID)
   {
      headApplication.hideFullscreen(aZoneUUID);
   }

   public void toggleFullScreen(int x, int y, int userHash)
   {
      headApplication.toggleFullScreen(x, y, userHash);
   }

   public void toggleFullScreen(int userHash)
   {
      Coordinates position = getPosition(userHash);
      toggleFullScreen(position.getX(), position.getY(), userHash);
   }

   public String getSystemPropertiesReport()
   {
      StringBuffer buf = new StringBuffer();
      Properties properties = System.getProperties();
      for (Map.Entry<Object, Object> property : properties.entrySet())
      {
         buf.append(property.getKey());
         buf.append("=");
         buf.append(property.getValue());
         buf.append("\n");
      }
      return buf.toString();
   }

   public void hideDashBoard()
   {
      headApplication.hideDashBoard();
   }

   public void resetJmxConnection()
   {
      // Reset the JMX connection on a separate non-blocking thread
      new AsyncJmxReset().start();
   }

   /**
    * Internal class for resetting the JMX connection asynchronously.
    */
   public class AsyncJmxReset extends Thread
   {
      public void run()
      {
         // Runs off the caller's thread so the MBean call returns at once. The main URL falls back
         // to the local default, and the head-0 URL is reset only when it is set and not blank.
         String url = System.getProperty(
               "com.briberia.adapters.vroom.jmxurl",
                  "service:jmx:rmi:///jndi/rmi://localhost:8086/jmxrmi");
         JmxConnectionManager.getInstance().resetConnection(url);
         String head0url = System.getProperty(
               "com.briberia.adapters.vroom.jmxhead0url");
         if ( StringUtils.isNotBlank(head0url) )
         {
            JmxConnectionManager.getInstance().resetConnection(head0url);
         }
         // After the connections are reset, the store factory is reinitialized and an instance is
         // requested again.
         StoreFactory.reinitialize();
         StoreFactory.getStoreInstance();
      }
   }
   
   /**
    * For testing jmx mbean execution.
    * @return 0
    */
   public int test()
   {
      return 0;
   }
   
   public void showAlertMessage( String message )
   {
      if( frame == null )
      {
         // Only the latest message is kept until the frame exists; a later call, including one
         // with null, replaces an earlier one.
         lastMessage = message;
      }
      else
      {
         frame.showAlertMessage( message );
      }
   }

   // ///////////////////////////////////////////////////////////////////
   // OptionListener implementation
   public void updateOptionState( String optionId, boolean optionEnabled )
   {
      if ( log.isDebugEnabled() )
      {
         log.debug( 
            "updateOptionState - Option " 
            + optionId
            + " is "
            + (optionEnabled ? "activated."
               : "deactivated.") );
      }
      if ( optionId.equals("ninetyDegreeDisplayRotation") )
      {
         // The alert appears only when the rotation option is off and the head is rotated. In
         // every other case null is passed.
         if ( !optionEnabled && !headConfig.getRotation().equals("normal") )
         {
            showAlertMessage( rotationNotEnabledMessage );
         }
         else
         {
            // Option is enabled or rotation is normal
            showAlertMessage(null);
         }
      }
      else if ( optionId.equals("dualOutputOption")
         && headInfo.getHeadNumber() != 0 ) 
      {
         // Head 0 ignores dualOutputOption, so this option never disables it.
         enableHead( optionEnabled );
      }
   }

   /**
    * Dump a screen capture to a file as an image.
    *
    * @param path destination file
    * @param format see javax.imageio.ImageIO.getImageWritersByFormatName()
    * @param bounds portion of screen to capture, or <code>null</code> for entire head.
    * @throws IOException on file I/O exceptions
    * @throws AWTException if screen capture is not allowed
    */
   public void dumpScreenCapture( String path, String format, Rectangle bounds )
   throws IOException, AWTException
   {
      GraphicsDevice gd = getHeadInfo().getGraphicsDevice();
      Robot robot = new Robot(gd);
      // Without bounds, the whole head is captured in screen coordinates, using a new Robot bound
      // to this head's graphics device.
      if ( bounds == null )
      {
         bounds = getHeadInfo().getBoundsInScreen();
      }
      BufferedImage image = robot.createScreenCapture( bounds );
      
      try (FileOutputStream fout = new FileOutputStream(path))
      {
         ImageIO.write( image, format, fout );
         fout.flush();
      }
   }
   /**
    * Dump a screen capture of the entire head to a file.
    * @param path destination file
    * @param format see javax.imageio.ImageIO.getImageWritersByFormatName()
    * @throws IOException on file I/O exceptions
    * @throws AWTException if screen capture is not allowed
    */
   public void dumpScreenCapture( String path, String format )
   throws IOException, AWTException
   {
      dumpScreenCapture( path, format, null );
   }
   /**
    * Dump a screen capture to a jpeg file.
    * @param path destination file
    * @param bounds portion of screen to capture, or <code>null</code> for entire head.
    * @throws IOException on file I/O exceptions
    * @throws AWTException if screen capture is not allowed
    */
   public void dumpScreenCapture( String path, Rectangle bounds )
   throws IOException, AWTException
   {
      // "jpeg" is passed to ImageIO as the format name.
      dumpScreenCapture( path, "jpeg", bounds );
   }
   /**
    * Dump a screen capture to a jpeg file.
    * @param path destination file
    * @throws IOException on file I/O exceptions
    * @throws AWTException if screen capture is not allowed
    */
   public void dumpScreenCapture( String path )
   throws IOException, AWTException
   {
      dumpScreenCapture( path, (Rectangle)null );
   }

   /**
    * Handles messages received from the intercom protocol.
    */
	public Result handleMessage( Message message )
	{
	   return headApplication.handleMessage( message );
	}

   public void update(Subject subject)
   {
      // The active resolution config is keyed by head number and cast to X11HeadInfo.
      X11HeadInfo config = (X11HeadInfo)resolutionManager.getActiveConfig().
            get( headInfo.getHeadNumber() );

      if (config.getRoomUuid() != null)
      {
         // Room resolution.
         try
         {
            URL roomURL = DaoUrlEncoder.getInstance().
               encodeBeanUrl(BeanClassEnum.ROOM, config.getRoomUuid());
            setRoom( roomURL );
            HeadBean headBean =
               activeRoom.getHeadFromAnyLayer(
                  headInfo.getHeadID(), NativeInfo.getFrameName());
            // Works on a clone of the room's head bean. If the head is in no layer, headBean is
            // null, and the resulting exception sends the head to room-less mode like any other
            // failure here.
            activeHead = (HeadBean) headBean.clone();
            log.debug(
                  "room changed for headID " +
                  headInfo.getHeadID());
            if (this.headApplication != null)
            {
               // The layout is loaded and the resolution tested only on the first room event after
               // headApplication exists. During start's update(null), headApplication is still
               // null.
               if (firstResolutionEvent)
               {
                  String currentLayoutUrl = activeRoom.getCurrentLayoutUrl();
                  this.headApplication.loadHeadLayout(currentLayoutUrl);
                  ResolutionHelper.testResolution(frame);
                  firstResolutionEvent = false;
               }
            }
         }
         catch (Exception e)
         {
            log.warn("cannot set active room", e);
            setRoomLess();
         }
      }
      else
      {
         // No room resolution.
         setRoomLess();
      }

      // Set the resolution settings of the head.
      ResolutionSettingsBean resolutionSettings =
         ((X11HeadInfo)resolutionManager.getActiveConfig().
         get( headInfo.getHeadNumber() )).getResolutionSettings();
      // activeHead is set on both paths here: either a copy from the room or the default built by
      // setRoomLess.
      this.headConfig.setResolutionSettings(
         resolutionSettings, activeHead.getRotation(),
         activeHead.getSdiRes(), activeHead.getSdiDisplayMode());

   }

   private void setRoomLess()
   {
      log.warn("Head in no room. Head ID: " + getHeadInfo().getHeadID());
      ResolutionSettingsBean resolution = ResolutionManager.
         getDefaultResolutionSettings();
      // The default head takes the default resolution's size, sits at origin (0, 0) and has normal
      // rotation.
      this.activeHead = new HeadBean();
      activeHead.setHeadNumber(getHeadInfo().getHeadNumber());
      activeHead.setFriendlyName("default");
      activeHead.setDimension(
         new RealCoordinates(
            resolution.getWidth(), resolution.getHeight()));
      activeHead.setPosition(new RealCoordinates(0,0));
      activeHead.setResolutionSettingsUuid(resolution.getUUID());
      activeHead.setRotation("normal"); //$NON-NLS-1$
      activeHead.setSlotNumber(getHeadInfo().getSlotNumber());
      activeHead.setFrameName(NativeInfo.getFrameIPAddress());

      this.activeRoom = null;
      // The message is shown only when a frame exists and the head is enabled; otherwise the room
      // is just cleared.
      if (frame != null && headEnabled)
         frame.displayMessage(HEAD_NOT_ASSIGNED_TO_ANY_ROOM_MSG);
   }

   public void setRoom(URL roomUrl)
   {
      // Get the content of the start param.
      if ( roomUrl != null )
      {
         try
         {
         	// Using the url, retrieve the content from the server
            activeRoom = (RoomBean) roomUrl.openConnection().getContent();
         } 
         catch (IOException e)
         {
            // Keep the current room if the bean cannot be retrieved.
         }
      }

      // Set the layer_id and layer_count, which may have changed.
      int headId = getHeadInfo().getHeadID();
      String frameName = NativeInfo.getFrameName();

      byte layerId = 0;
      byte layerCount = 1;
      // When the room cannot be fetched, the previous activeRoom is used.
      HeadBean headBean = 
         activeRoom.getHeadFromAnyLayer(headId, frameName);

      if (headBean != null)
      {
         layerId = (byte) headBean.getLayerId(headId, frameName);
         // A head absent from every layer gets layer 0 of 1. A layer id of -1 maps to 0 and a
         // count of 0 maps to 1. Both values are narrowed to byte.
         if (layerId == -1) layerId = 0;

         layerCount = (byte) headBean.computeLayerCount();
         if (layerCount == 0) layerCount = 1;
      }


      this.headConfig.setLayerId(layerId);
      this.headConfig.setLayerCount(layerCount);

      // Low latency is the default when the head is not in the room.
      int processingDelay = ProcessingDelay.LOW_LATENCY.ordinal();
      if (headBean != null) 
         processingDelay = headBean.getProcessingDelay();
      this.headConfig.setProcessingDelay((byte) processingDelay);

      // Force dvi_mode to 0 on a cascaded head that is not the last layer;
      // otherwise reset it.
      if (headBean != null && headBean.isCascade() &&
          !headBean.checkIfLastLayer(headId, frameName))
         this.headConfig.overrideDvi_mode((byte) 0);
      else
         this.headConfig.resetDvi_mode();

      // headApplication is null while start runs update(null), so only the head config is updated
      // at that point.
      if ( this.headApplication != null )
      {
         this.headApplication.setRoom( roomUrl );
      }
   }

   public void poke()
   {
   }

   public void toggleAspectRatio(String widgetName)
   {
      headApplication.toggleAspectRatio(widgetName);
   }
   
   /**
    * The window used to draw the mouse locator.
    */
   private class LocatorWindow extends JWindow implements CascadeOpaque
   {
      /** 
       * Generated serial version UID.
       */
      private static final long serialVersionUID = 1L;

      /**
       * Create a new LocatorWindow with a given owner.
       * 
       * @param owner the window owner.
       */
      LocatorWindow(Window owner)
      {
         super(owner);
      }
   }

   public boolean setVideoBorderColor(String a_widgetName, Color a_videoBorderColor)
   {
      return headApplication.setVideoBorderColor(a_widgetName, a_videoBorderColor);
   }

}
