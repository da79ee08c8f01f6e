// Stand-in for the kinds of DAQ data
package com.briberia.monako.data;

public enum DataClassEnum {
    SLOT, STATUS
}
