// Stand-in for the renderer: a macro button / status figure showing an alarm state, latched until unlatched
package com.briberia.icontrol.web.mvcFigures.model;

import com.briberia.adapters.gsm.client.spi.AlarmServiceInterfaceFactory;
import com.briberia.icontrol.gsm.common.Alarm;
import com.briberia.icontrol.gsm.common.AlarmConsumer;
import com.briberia.icontrol.widget.alarm.StatusEnum;
import com.briberia.icontrol.widget.alarm.Unlatchable;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Attributes: "text" (default: the name), "group", "alarm" (alarm URI). The shown status is the worst state
 * seen since the last unlatch; null when no alarm is watched.
 */
public class MacroButtonModel extends FigureModel implements Unlatchable {
    private static final Log log = LogFactory.getLog(MacroButtonModel.class);
    private StatusEnum current;
    private StatusEnum latched;

    public String getGroup() {
        return getAttribute("group");
    }

    public String getText() {
        String text = getAttribute("text");
        return text != null ? text : getName();
    }

    public void setAttribute(String name, String value) {
        super.setAttribute(name, value);
        if ("alarm".equals(name) && value != null && value.length() > 0) {
            AlarmWatcher.watch(this, URI.create(value));
        }
    }

    public synchronized StatusEnum getStatus() {
        return latched;
    }

    public synchronized StatusEnum getCurrentStatus() {
        return current;
    }

    public void setAlarmState(byte state) {
        StatusEnum old, now;
        synchronized (this) {
            StatusEnum s = StatusEnum.getEnum(state);
            if (s == null) {
                return;
            }
            old = latched;
            current = s;
            if (latched == null || s.getValue() > latched.getValue()) {
                latched = s;
            }
            now = latched;
        }
        firePropertyChange("status", old, now);
    }

    public void unlatch() {
        StatusEnum old, now;
        synchronized (this) {
            old = latched;
            latched = current;
            now = latched;
        }
        firePropertyChange("status", old, now);
    }

    /** One subscription to the alarm service, shared by every watching model. */
    private static final class AlarmWatcher implements AlarmConsumer {
        private static final Map<MacroButtonModel, URI> models = new WeakHashMap<MacroButtonModel, URI>();
        private static final Map<URI, Byte> states = new HashMap<URI, Byte>();
        private static AlarmWatcher instance;

        static synchronized void watch(MacroButtonModel model, URI uri) {
            models.put(model, uri);
            if (instance == null) {
                instance = new AlarmWatcher();
                try {
                    AlarmServiceInterfaceFactory.getService().activateSystemAlarms(instance);
                } catch (Exception e) {
                    log.error("Cannot subscribe to the system alarms", e);
                }
            }
            Byte state = states.get(uri);
            model.setAlarmState(state != null ? state : (byte) StatusEnum.UNKNOWN.getValue());
        }

        public void dispatchAlarms(Alarm[] alarms) {
            synchronized (AlarmWatcher.class) {
                for (Alarm alarm : alarms) {
                    URI uri = alarm.getDescriptor().getURI();
                    states.put(uri, alarm.getState());
                    for (Map.Entry<MacroButtonModel, URI> e : models.entrySet()) {
                        if (uri.equals(e.getValue())) {
                            e.getKey().setAlarmState(alarm.getState());
                        }
                    }
                }
            }
        }
    }
}
