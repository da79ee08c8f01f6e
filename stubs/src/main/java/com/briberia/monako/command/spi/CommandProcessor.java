// Stand-in for the card command channel
package com.briberia.monako.command.spi;

import com.briberia.monako.command.PCode;

public interface CommandProcessor {
    void execute(PCode pcode) throws Exception;
    void close() throws Exception;
}
