/*
 * Creates the wall application as an eagerly built singleton whose constructor prepares the
 * process before any head frame exists: a unique temp directory, the input-method hot key, an
 * optional riverdance repaint manager, a privilege manager, the Metal theme and a global
 * Ctrl+Alt+R key hook. Head frames are then made by createNewFrame, each owned by an undecorated
 * dummy frame on the chosen screen, and kept in a map keyed by head number until disposeFrame
 * removes them. Every access to that map locks on it, so frames can be looked up from threads
 * other than the one that created them. The repaint handler exists only when riverdance is
 * switched on by a system property.
 */
package com.briberia.kaleido.app;

import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.common.cursor.CustomCursorFactory;
import com.briberia.commons.lang.ServiceException;
import com.briberia.commons.ui.KaleidoTheme;
import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.icontrol.common.gui.UserIdDisplayer;
import com.briberia.icontrol.security.PrivilegeManager;
import com.briberia.icontrol.web.WebPrivilegeManager;
import com.briberia.icontrol.web.site.WidgetFileManager;
import com.briberia.kaleido.app.config.ResolutionHelper;
import com.briberia.riverdance.RiverdanceRepaintManager;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.awt.AppContext;

public class KaleidoWallApp {

    /**
     * Declared before instance on purpose: static fields initialize in order, so log must already
     * be set when the constructor below runs and logs.
     */
    private static final Log log = LogFactory.getLog(KaleidoWallApp.class);

    /**
     * Built while the class initializes, so the whole constructor sequence runs once, on whichever
     * thread first touches this class.
     */
    private static final KaleidoWallApp instance = new KaleidoWallApp();

    /**
     * The riverdance repaint manager is used to better handle component dirtying
     */
    private RiverdanceRepaintManager riverdance;
    
    /**
     * To handle the repaint check by the riverdance repaint manager
     */
    private RepaintHandler repaintHandler;
    
    public static KaleidoWallApp getInstance() {
        return instance;
    }
    
    /**
     * The frames, keyed by head number.
     */
    final private Map<Integer, HeadFrame> frames = new HashMap<Integer, HeadFrame>();

    /**
     * Each step logs or swallows its own failures except installInputMethods and
     * installSecurityManager, so a problem in temp folder, repaint manager or theme setup does not
     * stop construction.
     */
    private KaleidoWallApp() {
        createTempFolder();
        installInputMethods();
        installRepaintManager();
        installSecurityManager();
        installTheme();
        
        installGlobalKeyListener();
    }
    
    protected void createTempFolder() {
		// Create a temporary directory
		try {
			// createTempFile reserves a unique name; deleting that file and calling mkdir on the
			// same path turns it into a directory with that unique name.
			File tmpDir = File.createTempFile("kxsHeadCache", "");
			tmpDir.delete();
			if (tmpDir.mkdir())
				log.debug("main - Temporary dir created: " + tmpDir.getAbsolutePath());
			else
				log.warn("main - Could not create " + tmpDir);
			
			// File.deleteOnExit removes a directory only if it is empty at exit, so cached files
			// left inside keep it alive.
			tmpDir.deleteOnExit();
			// Handed to the widget file manager even when mkdir failed, in which case the path
			// names a directory that does not exist.
			WidgetFileManager.getInstance().setTempDir(tmpDir);
		} catch (Exception e) {
			log.error("main - Could not create temporary directory", e);			
		}
    }
    
    protected void installInputMethods() {
        // Register the hot key used to select the input method
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                // Runs inside doPrivileged so writing the system preferences root uses this
                // class's permissions and not those of its caller.
                Preferences preferences = Preferences.systemRoot();

                Preferences selectionKeyPreference = preferences.node("/java/awt/im/selectionKey");
                // Shift+Alt+1 becomes the input method selection key; only its key code and
                // modifier bits are stored under the preference node.
                KeyStroke hotKey = KeyStroke.getKeyStroke(KeyEvent.VK_1, KeyEvent.SHIFT_DOWN_MASK
                        | KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK);
                selectionKeyPreference.putInt("keyCode", hotKey.getKeyCode());
                selectionKeyPreference.putInt("modifiers", hotKey.getModifiers());
                return null;
            }
        });
    }
    
    protected void installRepaintManager() {
        // To better handle the dirtying of components!
    	// The property must be passed to java VM because is read only when class is loaded
        boolean riverdanceActivated = Boolean.getBoolean("com.briberia.kaleido.app.riverdance.activated");
        if (riverdanceActivated) {
            riverdance = new RiverdanceRepaintManager();
            // Double buffering is turned off on this manager, so the default Swing back buffer is
            // not used for its painting.
            riverdance.setDoubleBufferingEnabled(false);
            RepaintManager.setCurrentManager(riverdance);

            // The agent builds the handler around this manager; getRepaintHandler later returns
            // that handler.
            RepaintHandlerAgent agent = new RepaintHandlerAgent(riverdance);
            repaintHandler = agent.getRepaintHandler();
            
            log.debug("startKaleidoWallApp - Riverdance repaint manager has been activated!");
        } else {
        	log.warn("****************************");
        	log.warn("** Riverdance is DISABLED **");
        	log.warn("****************************");
        }
    }
    
    protected void installSecurityManager() {
        // Installed as the process-wide privilege manager, with null preferences path, start
        // action and user id displayer, and no extra access control.
        PrivilegeManager.setInstance(new WebPrivilegeManager() {
            public String getPreferencesPath() {
                return null;
            }

            public String getStartActionName() {
                return null;
            }

            public UserIdDisplayer getUserIdDisplayer() {
                return null;
            }

            protected void customizeAccessControl() {
            }
        });

    }
    
    protected void installTheme() {
        try {
            // we have our own theme here
            MetalTheme theme = new KaleidoTheme();
            MetalLookAndFeel.setCurrentTheme(theme);
            
            // Store the theme in every application context as well
			Set<AppContext> contexts = AppContext.getAppContexts();
			for (AppContext appContext : contexts) {
				// RepaintHandler.getCurrentTheme reads this key back, once per context, to report
				// which theme each context holds.
				appContext.put("currentMetalTheme", theme);
			}

            MetalLookAndFeel lnf = new MetalLookAndFeel();
            UIManager.setLookAndFeel(lnf);

            log.info("Kaleido look and feel set.");
        } catch (UnsupportedLookAndFeelException ex) {
            log.error("<init> - Could not set layout to kunstoff.  Using default look and feel instead", ex);
        } catch (Exception ex) {
            log.error("<init> - Failed to setup kunstoff look and feel. Using default look and feel instead", ex);
        }

        // Runs even when setting the look and feel failed, so the class loader default and window
        // decoration style are always applied.
        UIManager.getLookAndFeelDefaults().put("ClassLoader", KaleidoWallApp.class.getClassLoader());
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
    }
    
    protected void installGlobalKeyListener() {
        // Watches key events from every window; a Ctrl+Alt+R press resets the resolution of a
        // snapshot of all registered head frames.
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                if (event instanceof KeyEvent) {
                    KeyEvent keyEvent = (KeyEvent) event;
                    if (keyEvent.getID() == KeyEvent.KEY_PRESSED
                            && keyEvent.isControlDown()
                            && keyEvent.isAltDown()
                            && keyEvent.getKeyCode() == KeyEvent.VK_R) {
                        ResolutionHelper.resetResolution(getFrames());
                    }
                }
            }
        }, AWTEvent.KEY_EVENT_MASK);
    }
    
    public RepaintHandler getRepaintHandler() {
        return repaintHandler;
    }
    
    /**
     * Standalone check: opens an 800x600 frame and prints every key event to stdout, then sleeps
     * in an endless loop to keep the process alive.
     */
    public static void main(String... args) throws Exception {
        JFrame frame = new JFrame();
        frame.setSize(800, 600);
        frame.setVisible(true);

        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                if (event instanceof KeyEvent) {
                    KeyEvent keyEvent = (KeyEvent) event;
                    System.out.println("KeyEvent:" + keyEvent);
                }
            }
        }, AWTEvent.KEY_EVENT_MASK);

        for (;;) {
            Thread.sleep(1000);
        }
    }

    protected RiverdanceRepaintManager getRiverdanceRepaintManager() {
        return riverdance;
    }

    /**
     * This method to create a new empty frame.
     * 
     * @param riverdance a riverdance repaint manager. Can be null
     * @param gc The graphics configuration
     * @throws com.briberia.commons.lang.ServiceException
     */
    protected HeadFrame createNewFrame(final RiverdanceRepaintManager riverdance, HeadProxyMBean headProxy,
            final GraphicsConfiguration gc) throws ServiceException {
        // a trick.. the idea is to have a container(dummy undecorated frame) of HeadFrame 
        // with a location and size you want to set HeadFrame at your initiation time
        Frame dummyFrame = new Frame(gc);
        // The dummy frame is shown on gc first so the HeadFrame it owns starts on that screen,
        // with its location and size.
        dummyFrame.setUndecorated(true);
        dummyFrame.setVisible(true);
        dummyFrame.setCursor(CustomCursorFactory.getInstance().getDefaultCursor());
        final HeadFrame frame;
        try {
            frame = new HeadFrame(riverdance, headProxy, dummyFrame);
            // Wraps the frame's existing policy, keeping its traversal order and replacing only
            // the default component choice.
            frame.setFocusTraversalPolicy(new FastFocusTraversalPolicy(frame.getFocusTraversalPolicy()));
            frame.getRootPane().setWindowDecorationStyle(JRootPane.NONE);

            TransparencyHelper.configureWindow(frame);
            frame.setVisible(true);
            frame.setCursor(CustomCursorFactory.getInstance().getDefaultCursor());

            // Dashboard and popup menu are initialized after the frame is visible; a
            // ServiceException from any step tears the owner down.
            frame.initDashBoard();
            frame.initPopupMenu();
        } catch (ServiceException e) {
            // Disposing the owner also disposes the head frame.
            dummyFrame.dispose();
            // The frame is never registered when construction fails, so the map holds only fully
            // initialized frames.
            throw e;
        }

        synchronized (frames) {
            // Keyed by head number; a second frame for the same head replaces the earlier entry in
            // the map without disposing it.
            frames.put(headProxy.getHeadInfo().getHeadNumber(), frame);
        }
        return frame;
    }
    
    /**
     * Delegates every traversal query to the wrapped policy except the default component.
     */
    private class FastFocusTraversalPolicy extends FocusTraversalPolicy {

        private FocusTraversalPolicy focusTraversalPolicy;

        public FastFocusTraversalPolicy(FocusTraversalPolicy focusTraversalPolicy) {
            this.focusTraversalPolicy = focusTraversalPolicy;
        }

        /**
         * @see java.awt.FocusTraversalPolicy#getComponentAfter(java.awt.Container,
         *      java.awt.Component)
         */
        public Component getComponentAfter(Container aContainer, Component aComponent) {
            return focusTraversalPolicy.getComponentAfter(aContainer, aComponent);
        }

        /**
         * @see java.awt.FocusTraversalPolicy#getComponentBefore(java.awt.Container,
         *      java.awt.Component)
         */
        public Component getComponentBefore(Container aContainer, Component aComponent) {
            return focusTraversalPolicy.getComponentBefore(aContainer, aComponent);
        }

        /**
         * @see java.awt.FocusTraversalPolicy#getDefaultComponent(java.awt.Container)
         */
        public Component getDefaultComponent(Container aContainer) {
            // Always the container's first child; the container must hold at least one component,
            // or getComponent throws.
            return aContainer.getComponent(0);
        }

        /**
         * @see java.awt.FocusTraversalPolicy#getFirstComponent(java.awt.Container)
         */
        public Component getFirstComponent(Container aContainer) {
            return focusTraversalPolicy.getFirstComponent(aContainer);
        }

        /**
         * @see java.awt.FocusTraversalPolicy#getLastComponent(java.awt.Container)
         */
        public Component getLastComponent(Container aContainer) {
            return focusTraversalPolicy.getLastComponent(aContainer);
        }
    }

    protected void disposeFrame(HeadFrame frame) {
        synchronized (frames) {
            // Removed by head number before disposal, so lookups stop returning the frame before
            // its windows go away.
            frames.remove(frame.getHeadProxy().getHeadInfo().getHeadNumber());
        }

        // The owner is hidden and disposed first, then the head frame itself.
        frame.getOwner().setVisible(false);
        frame.getOwner().dispose();

        frame.setVisible(false);
        frame.dispose();
    }

    /**
     * Returns null when no frame is registered for headNumber.
     */
    public HeadFrame getFrame(int headNumber) {
        synchronized (frames) {
            return frames.get(headNumber);
        }
    }

    public HeadFrame[] getFrames() {
        synchronized (frames) {
            // A snapshot array, empty when no frames exist, so callers iterate without holding the
            // lock while frames are added or removed.
            return frames.values().toArray(new HeadFrame[0]);
        }
    }
    
}
