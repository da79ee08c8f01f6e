package com.briberia.kaleido.app;

import com.briberia.commons.management.MBeanUtils;
import com.briberia.riverdance.RiverdanceRepaintManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates the repaint handler of the riverdance repaint manager, bound to the default tick
 * source, and registers it as an MBean. Errors are logged, never thrown.
 */
public class RepaintHandlerAgent {

    private static final Log log = LogFactory.getLog(RepaintHandlerAgent.class);

    private final RepaintHandler repaintHandler;

    public RepaintHandlerAgent(RiverdanceRepaintManager riverdance) {
        repaintHandler = new RepaintHandler(riverdance, RepaintHandler.DEFAULT_BIND_NAME);

        // Timeout in milliseconds of the forced repaint check when no tick comes.
        String timeout = System.getProperty(RepaintHandler.MAX_ELAPSE_PROP_ID);
        if (timeout != null) {
            try {
                repaintHandler.setTimeoutDelay(Integer.parseInt(timeout.trim()));
            } catch (NumberFormatException e) {
                log.error("Invalid repaint timeout " + RepaintHandler.MAX_ELAPSE_PROP_ID + "=" + timeout, e);
            }
        }
        log.debug("Repaint handler bound to " + repaintHandler.getBindingName() + ", timeout="
                + repaintHandler.getTimeoutDelay() + "ms");

        try {
            MBeanUtils.registerMBean(repaintHandler, RepaintHandlerMBean.MBEAN_NAME, RepaintHandlerMBean.class);
        } catch (Exception e) {
            log.error("Unable to register the RepaintHandler MBean.", e);
        }
    }

    public RepaintHandler getRepaintHandler() {
        return repaintHandler;
    }
}
