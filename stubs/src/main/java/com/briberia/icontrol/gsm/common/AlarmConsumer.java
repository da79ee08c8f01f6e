// Replacement for the GSM alarm consumer: receives new and changed alarms
package com.briberia.icontrol.gsm.common;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AlarmConsumer extends Remote {
    void dispatchAlarms(Alarm[] alarms) throws RemoteException;
}
