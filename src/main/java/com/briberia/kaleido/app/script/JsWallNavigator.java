/*
 * Adapts the base script navigator to a wall head by filling in arguments that a script omitted,
 * which arrive as the string "undefined". It replaces them with values read from the head proxy:
 * the room UUID of the head, and the audio output URI of the head's last user in that room. When
 * fullscreen arguments are omitted, it calls VroomProxyFactory directly instead of the inherited
 * method. The methods that read the head proxy need setHeadProxy to have been called first.
 */
package com.briberia.kaleido.app.script;

import com.briberia.adapter.vroom.proxy.VroomProxyFactory;
import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.adapters.agent.audioout.AudioOutManagerMBean;
import com.briberia.adapters.agent.audioout.util.AudioOutFactory;
import com.briberia.adapters.script.js.JsKXNavigator;
import com.briberia.adapters.security.SecurityProviderFactory;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The JS <i><code>WallNavigator</code></i> object, based on
 * <i><code>JsKXNavigator</code></i>.
 */
public class JsWallNavigator extends JsKXNavigator {
    
    /**
     * Apache Commons Logging for this class.
     */
    private static Log log = LogFactory.getLog(JsWallNavigator.class);

    /**
     * The head proxy to work with.
     */
    private HeadProxyMBean headProxy;

    /**
     * {@inheritDoc}
     */
    public String getClassName() {
        // Name under which scripts see this object.
        return "WallNavigator";
    }
    
    /**
     * Must be called before any method that reads headProxy, or those methods throw a
     * NullPointerException.
     */
    public void setHeadProxy(HeadProxyMBean headProxy) {
    	this.headProxy = headProxy;
    }
    
    /**
     * {@inheritDoc}
     */
    public void jsFunction_assignChannel(String destCompositeName, String srcChannelName, String roomUuid) throws Exception {
    	// An omitted room argument defaults to the room this head shows.
    	if ("undefined".equals(roomUuid)) {
    		roomUuid = this.headProxy.getRoomBean().getUUID();
    	}
    	
    	super.jsFunction_assignChannel(destCompositeName, srcChannelName, roomUuid);
    }
    
    public String jsFunction_getCurrentRoomUUID() {
    	return this.headProxy.getRoomBean().getUUID();
    }
    
    /**
     * {@inheritDoc}.
     */
    public void jsFunction_log(String message, String elementName) {
        super.jsFunction_log(message, elementName);
    }

    /**
     * {@inheritDoc}.
     */
    public void jsFunction_loadDocument(String roomUuid, String pageXml) throws Exception {
    	super.jsFunction_loadDocument(roomUuid, pageXml);
    }

    /**
     * {@inheritDoc}.
     */
    public void jsFunction_connectCrosspoint(String source, int level, int x, int y) {
        super.jsFunction_connectCrosspoint(source, level, x, y);
    }

    /**
     * {@inheritDoc}.
     */
    public void jsFunction_showFullscreen(String channelName_or_roomUUID, String level, String pageXml, String compositeName) throws Exception {    	
    	// If any one of the three trailing arguments is omitted, the first argument is read as a
    	// channel URI and the head's own room is used. For example, showFullscreen("ch",
    	// undefined, x, y) takes this path.
    	if ("undefined".equals(level) || "undefined".equals(pageXml) || "undefined".equals(compositeName)) {
			String channelURI = channelName_or_roomUUID;
			try {
	        	URI chURI = null;
				// A blank channel or the literal text "null" dispatches a null URI.
				if (StringUtils.isNotBlank(channelURI) && !channelURI.equals("null")) {
					chURI = new URI(channelURI);
				}
	        	VroomProxyFactory.getInstance().dispatchShowFullscreen(this.headProxy.getRoomBean().getUUID(), chURI, this.headProxy.getLastUserHash());
	        } catch (URISyntaxException ex) {
				// An unparseable channel is only logged, and nothing is dispatched.
				log.warn("The channel '"+channelURI+"' is not a valid URI.");
	        }
		} else {
			super.jsFunction_showFullscreen(channelName_or_roomUUID, level, pageXml, compositeName);
		}
    }

    /**
     * {@inheritDoc}.
     */
    public void jsFunction_hideFullscreen(String roomUuid, String zone) throws Exception {
    	if ("undefined".equals(roomUuid) || "undefined".equals(zone)) {
    		// A null channel URI is dispatched for the head's own room.
    		VroomProxyFactory.getInstance().dispatchHideFullscreen(this.headProxy.getRoomBean().getUUID(), null, this.headProxy.getLastUserHash());
		} else {
			super.jsFunction_hideFullscreen(roomUuid, zone);
		}
    }

    /**
     * {@inheritDoc}.
     */
    public void jsFunction_connectAudioOut(String source, String out, String audioName) {
    	// Checked before out is resolved, so a missing source never triggers the audio-out lookup.
    	if (StringUtils.isBlank(source)) {
			String message = "Could not assign audio source: Audio source unavailable or channel not selected.";
			log.error(message);
			return;
		}
    	
        // retrieveAudioOutUri can return null when the lookup fails.
        if ("undefined".equals(out)) {
            out = retrieveAudioOutUri();
        }
        
        // Without an audio name, the source is assigned through AudioOutManager. A null out skips
        // the assignment, and a failure is logged as a warning instead of being thrown.
        if (!"undefined".equals(audioName)) {
            super.jsFunction_connectAudioOut(source, out, audioName);
        } else {
			if (out != null) {
				try {
					AudioOutManagerMBean manager = AudioOutFactory.getInstance();
					manager.assignAudioOut(source, out);
				} catch (Throwable e) {
					log.warn("Could not assign audio source "+source+" to "+out);
				}
			}
        }
    }

    /**
     * {@inheritDoc}.
     */
    public String jsFunction_getAudioMode(String out) {
        // As in the other audio methods, out may reach the superclass as null.
        if ("undefined".equals(out)) {
            out = retrieveAudioOutUri();
        }
        
        return super.jsFunction_getAudioMode(out);
	}

    /**
     * {@inheritDoc}.
     */
    public void jsFunction_setAudioMode(String mode, String out) {
        if ("undefined".equals(out)) {
            out = retrieveAudioOutUri();
        }
        
        super.jsFunction_setAudioMode(mode, out);
	}
    
    /**
     * {@inheritDoc}.
     */
    public double jsFunction_setAudioVolume(boolean up, double volume,
            String out) {
        if ("undefined".equals(out)) {
            out = retrieveAudioOutUri();
        }
        
        return super.jsFunction_setAudioVolume(up, volume, out);
    }

    /**
     * {@inheritDoc}.
     */
    public double jsFunction_getAudioVolume(String out) {
        if ("undefined".equals(out)) {
            out = retrieveAudioOutUri();
        }
        
        return super.jsFunction_getAudioVolume(out);
    }
    
    /**
     * Looks up the user ID for the last user hash and falls back to "Admin" when none is found. It
     * returns null if the manager or the lookup throws.
     */
    private String retrieveAudioOutUri() {
    	int userHash = this.headProxy.getLastUserHash();
    	String userUid = SecurityProviderFactory.getInstance().getUserUid(userHash);
    	String roomUuid = this.headProxy.getRoomBean().getUUID();
    	
    	if (userUid == null) {
			userUid = "Admin";
		}
    	String ret = null;
		try {
			AudioOutManagerMBean manager = AudioOutFactory.getInstance();
			ret = manager.getOutputUriForUserInRoom(userUid, roomUuid);
		} catch (Throwable e) {
			log.warn("Could not retrieve the audioOutURI of user "+userUid+" in room "+roomUuid);
		}
		
		return ret;
    }

    /**
     * Pure pass-throughs, kept as explicit overrides.
     */
    @Override
    public void jsFunction_setVideoBorderColorFromChannel(String destCompositeName, String srcChannelName, String colorLevelName, String roomUuid) {
        super.jsFunction_setVideoBorderColorFromChannel(destCompositeName, srcChannelName, colorLevelName, roomUuid);
    }

    @Override
    public void jsFunction_setVideoBorderColor(String destCompositeName, String color, String roomUuid) {
        super.jsFunction_setVideoBorderColor(destCompositeName, color, roomUuid);
    }

}
