// Stand-in for the frame configuration service: the network settings kept in <dataDir>/configuration.properties
package com.briberia.adapters.vroom.config;

import com.briberia.adapter.vroom.VroomException;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.monako.dao.DAOManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigurationFacadeFactory {

    private static final ConfigurationFacade INSTANCE = new PropertiesConfiguration();

    public static ConfigurationFacade getInstance() {
        return INSTANCE;
    }

    /**
     * Keys: frameIpAddress, networkMask, networkGateway, use100MbHalfDuplex, outputCardCount,
     * outputCard.N.name, outputCard.N.ip, and unresponsiveMultiViewers (names; when set, a plain
     * apply fails with error code 2).
     */
    private static class PropertiesConfiguration implements ConfigurationFacade {

        private static final Log log = LogFactory.getLog(PropertiesConfiguration.class);

        private final Properties props = new Properties();
        private boolean ready;

        private File file() {
            return new File(DAOManager.getDataDir(), "configuration.properties");
        }

        public synchronized void init() {
            props.clear();
            props.setProperty("frameIpAddress", NativeInfo.getFrameIPAddress());
            props.setProperty("networkMask", "255.255.255.0");
            props.setProperty("networkGateway", "127.0.0.254");
            props.setProperty("use100MbHalfDuplex", "false");
            props.setProperty("outputCardCount", "1");
            props.setProperty("outputCard.0.name", "Output card 1 IP");
            props.setProperty("outputCard.0.ip", "127.0.0.2");
            ready = DAOManager.getDataDir().isDirectory();
            if (ready && file().exists()) {
                try (InputStream in = new FileInputStream(file())) {
                    props.load(in);
                } catch (Exception e) {
                    log.error("Cannot read " + file(), e);
                    ready = false;
                }
            }
        }

        public synchronized boolean isReady() {
            return ready;
        }

        public void applyChanges() throws VroomException {
            String silent = props.getProperty("unresponsiveMultiViewers");
            if (StringUtils.isNotBlank(silent)) {
                throw new VroomException(2, "Some multi-viewers are not responding: " + silent);
            }
            forceApplyChanges();
        }

        public synchronized void forceApplyChanges() throws VroomException {
            try (OutputStream out = new FileOutputStream(file())) {
                props.store(out, "frame network configuration");
            } catch (Exception e) {
                throw new VroomException(1, "Cannot save the configuration: " + e.getMessage());
            }
            log.info("Configuration applied: frame " + getFrameIpAddress() + "/" + getNetworkMask() + " gateway "
                    + getNetworkGateway() + "; the system restarts now (stand-in: nothing restarts)");
        }

        public int getOutputCardCount() {
            return Integer.parseInt(props.getProperty("outputCardCount"));
        }

        public String getOutputCardName(int id) {
            return props.getProperty("outputCard." + id + ".name", "Output card " + (id + 1) + " IP");
        }

        public String getFrameIpAddress() {
            return props.getProperty("frameIpAddress");
        }

        public String getNetworkMask() {
            return props.getProperty("networkMask");
        }

        public String getNetworkGateway() {
            return props.getProperty("networkGateway");
        }

        public boolean isUse100MbHalfDuplex() {
            return Boolean.parseBoolean(props.getProperty("use100MbHalfDuplex"));
        }

        public String getOutputCardIp(int id) {
            return props.getProperty("outputCard." + id + ".ip");
        }

        public void setFrameIpAddress(String ip) {
            props.setProperty("frameIpAddress", ip);
        }

        public void setNetworkMask(String mask) {
            props.setProperty("networkMask", mask);
        }

        public void setNetworkGateway(String gateway) {
            props.setProperty("networkGateway", gateway);
        }

        public void setUse100MbHalfDuplex(boolean halfDuplex) {
            props.setProperty("use100MbHalfDuplex", String.valueOf(halfDuplex));
        }

        public void setOutputCardIp(int id, String ip) {
            props.setProperty("outputCard." + id + ".ip", ip);
        }
    }
}
