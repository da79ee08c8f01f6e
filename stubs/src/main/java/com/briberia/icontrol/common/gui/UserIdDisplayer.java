// Stand-in for the renderer host: shows the logged-in user (none on a wall head)
package com.briberia.icontrol.common.gui;

public interface UserIdDisplayer {
}
