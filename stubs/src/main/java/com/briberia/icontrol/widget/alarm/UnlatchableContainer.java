// Stand-in for the renderer: a model holding unlatchable models
package com.briberia.icontrol.widget.alarm;

import java.util.List;

public interface UnlatchableContainer {
    List<Unlatchable> getUnlatchableChildren();
}
