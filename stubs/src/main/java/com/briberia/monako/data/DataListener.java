// Stand-in for a listener of DAQ data notifications
package com.briberia.monako.data;

public interface DataListener {
    void handle(Data data, Object value);
    void handleDataLoss(Data data);
}
