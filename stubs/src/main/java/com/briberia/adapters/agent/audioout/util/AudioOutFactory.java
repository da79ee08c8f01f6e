// Stand-in for the audio-out device: keeps routings, modes, volumes and each user's output per room
package com.briberia.adapters.agent.audioout.util;

import com.briberia.adapters.agent.audioout.AudioOutManagerMBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AudioOutFactory {

    private static final AudioOutManagerMBean INSTANCE = new AudioOutStandIn();

    public static AudioOutManagerMBean getInstance() {
        return INSTANCE;
    }

    private static class AudioOutStandIn implements AudioOutManagerMBean {

        private static final Log log = LogFactory.getLog(AudioOutStandIn.class);

        private final Map<String, String> sources = new ConcurrentHashMap<String, String>();
        private final Map<String, String> modes = new ConcurrentHashMap<String, String>();
        private final Map<String, Double> volumes = new ConcurrentHashMap<String, Double>();
        private final Map<String, String> userOutputs = new ConcurrentHashMap<String, String>();

        public void assignAudioOut(String sourceUri, String outUri) {
            sources.put(outUri, sourceUri);
            log.info("audio-out stand-in: " + sourceUri + " -> " + outUri);
        }

        public String getAudioOut(String outUri) {
            return outUri == null ? null : sources.get(outUri);
        }

        public String getOutputUriForUserInRoom(String userUid, String roomUuid) {
            return userOutputs.get(userUid + "@" + roomUuid);
        }

        public void setOutputUriForUserInRoom(String userUid, String roomUuid, String outUri) {
            userOutputs.put(userUid + "@" + roomUuid, outUri);
        }

        public String getAudioMode(String outUri) {
            return outUri == null ? null : modes.getOrDefault(outUri, "stereo");
        }

        public void setAudioMode(String mode, String outUri) {
            if (outUri != null && mode != null) {
                modes.put(outUri, mode);
                log.info("audio-out stand-in: mode of " + outUri + " = " + mode);
            }
        }

        public double getAudioVolume(String outUri) {
            return outUri == null ? 0 : volumes.getOrDefault(outUri, 50.0);
        }

        public double setAudioVolume(double volume, String outUri) {
            if (outUri == null) {
                return 0;
            }
            double v = Math.max(0, Math.min(100, volume));
            volumes.put(outUri, v);
            log.info("audio-out stand-in: volume of " + outUri + " = " + v);
            return v;
        }
    }
}
