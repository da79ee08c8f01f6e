// Stand-in for the card command channel factory: the processor logs each command
package com.briberia.monako.command.spi;

import com.briberia.monako.command.PCode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommandProcessorFactory {

    private static final Log log = LogFactory.getLog(CommandProcessorFactory.class);

    public static CommandProcessor getCommandProcessor() {
        return new CommandProcessor() {
            public void execute(PCode pcode) {
                log.info("command: " + pcode);
            }

            public void close() {
                log.debug("command processor closed");
            }
        };
    }
}
