package com.briberia.kaleido.app;

import static com.briberia.kaleido.app.HeadTestSupport.*;
import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;
import javax.swing.RepaintManager;

import org.junit.Test;

import com.briberia.monako.config.spi.HardwareHeadManager;
import com.briberia.riverdance.RiverdanceRepaintManager;

/** Without com.briberia.kaleido.app.riverdance.activated nothing of the riverdance painting is installed. */
public class RepaintHandlerOffTest {

    @Test
    public void withoutThePropertyHeadsPaintAsUsual() throws Exception {
        startHead(0);
        waitForLayout(0, "Main layout");
        assertNull(KaleidoWallApp.getInstance().getRepaintHandler());
        assertFalse(RepaintManager.currentManager(frame(0).getView()) instanceof RiverdanceRepaintManager);
        assertNull(frame(0).currentComponentRegionStack);
        assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName(RepaintHandlerMBean.MBEAN_NAME)));
        // The graphics go on with the layout, without waiting for it to settle.
        waitFor("gfx_en", () -> HardwareHeadManager.getInstance(0, 0).getHeadConfig().isGfx_en());
    }

    @Test
    public void aHandlerWithoutRepaintManagerTicksWithoutError() {
        // What its timer does every delay.
        new RepaintHandler().actionPerformed(null);
    }
}
