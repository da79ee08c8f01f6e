// Replacement for the riverdance listener: told after each repaint check whether dirty components were painted
package com.briberia.riverdance;

public interface RiverdanceRepaintManagerListener {

    void dirtyComponentsPainted(boolean reached);
}
