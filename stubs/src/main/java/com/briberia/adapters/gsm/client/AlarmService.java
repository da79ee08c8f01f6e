// Stand-in for the alarm server: alarms read from <dataDir>/alarms.properties, pushed to consumers when they change
package com.briberia.adapters.gsm.client;

import com.briberia.icontrol.gsm.common.Alarm;
import com.briberia.icontrol.gsm.common.AlarmConsumer;
import com.briberia.icontrol.gsm.common.AlarmDescriptor;
import com.briberia.monako.dao.DAOManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Lines "uri=STATE,friendly name", STATE a StatusEnum name (NORMAL, WARNING, ERROR, ...). */
public class AlarmService {

    private static final Log log = LogFactory.getLog(AlarmService.class);

    private static final String[] STATES = { "NON_EXISTENT", "UNKNOWN", "NORMAL", "PENDING", "WARNING", "ERROR", "DISABLED" };
    private static final int[] CODES = { -2, -1, 0, 10, 20, 30, 40 };

    private final List<AlarmConsumer> consumers = new CopyOnWriteArrayList<AlarmConsumer>();
    private Map<String, String> alarms = new HashMap<String, String>();
    private long stamp = -1;
    private Timer poller;

    /** Subscribes the consumer and hands it every current alarm at once. */
    public void activateSystemAlarms(AlarmConsumer consumer) throws ServiceException {
        Alarm[] all;
        synchronized (this) {
            if (poller == null) {
                poll();
                poller = new Timer("alarm-poll", true);
                poller.schedule(new TimerTask() {
                    public void run() {
                        poll();
                    }
                }, 2000, 2000);
            }
            consumers.add(consumer);
            all = toAlarms(alarms, new HashMap<String, String>());
        }
        dispatch(consumer, all);
    }

    private File file() {
        return new File(DAOManager.getDataDir(), "alarms.properties");
    }

    private synchronized void poll() {
        File f = file();
        long s = f.exists() ? f.lastModified() + f.length() : 0;
        if (s == stamp) {
            return;
        }
        stamp = s;
        Map<String, String> read = new HashMap<String, String>();
        if (f.exists()) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (Exception e) {
                log.error("Cannot read " + f, e);
                return;
            }
            for (String uri : p.stringPropertyNames()) {
                read.put(uri, p.getProperty(uri));
            }
        }
        Map<String, String> old = alarms;
        alarms = read;
        if (poller != null) {
            Alarm[] changed = toAlarms(read, old);
            if (changed.length > 0) {
                log.info(changed.length + " alarm(s) changed");
                for (AlarmConsumer c : consumers) {
                    dispatch(c, changed);
                }
            }
        }
    }

    /** Alarms of now that differ from before, and NORMAL for those gone since. */
    private Alarm[] toAlarms(Map<String, String> now, Map<String, String> before) {
        List<Alarm> list = new ArrayList<Alarm>();
        for (Map.Entry<String, String> e : now.entrySet()) {
            if (!e.getValue().equals(before.get(e.getKey()))) {
                add(list, e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, String> e : before.entrySet()) {
            if (!now.containsKey(e.getKey())) {
                add(list, e.getKey(), "NORMAL," + StringUtils.substringAfter(e.getValue(), ","));
            }
        }
        return list.toArray(new Alarm[list.size()]);
    }

    private void add(List<Alarm> list, String uri, String value) {
        String state = StringUtils.substringBefore(value, ",").trim();
        int code = -1;
        for (int i = 0; i < STATES.length; i++) {
            if (STATES[i].equalsIgnoreCase(state)) {
                code = CODES[i];
            }
        }
        try {
            URI u = new URI(uri);
            String[] path = StringUtils.split(u.getSchemeSpecificPart(), '/');
            String name = StringUtils.substringAfter(value, ",").trim();
            list.add(new Alarm(new AlarmDescriptor(u, name, path), (byte) code));
        } catch (Exception e) {
            log.warn("Bad alarm " + uri + "=" + value + ": " + e);
        }
    }

    private void dispatch(AlarmConsumer consumer, Alarm[] alarms) {
        try {
            consumer.dispatchAlarms(alarms);
        } catch (Exception e) {
            log.error("Cannot dispatch alarms to " + consumer, e);
        }
    }
}
