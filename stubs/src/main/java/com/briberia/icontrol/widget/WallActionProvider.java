// Stand-in for the renderer: gives the wall popup menu actions of a head
package com.briberia.icontrol.widget;

import java.util.List;

import javax.swing.Action;

public interface WallActionProvider {
    List<Action> getActions();
}
