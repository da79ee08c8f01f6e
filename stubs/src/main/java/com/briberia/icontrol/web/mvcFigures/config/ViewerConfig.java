// Stand-in for the renderer: the viewer configuration mapping widget models to their views
package com.briberia.icontrol.web.mvcFigures.config;

import com.briberia.icontrol.web.mvcFigures.model.GenericModel;
import com.briberia.icontrol.widget.audio.AudioMeterModel;
import com.briberia.icontrol.widget.audio.AudioMeterUI;
import com.briberia.icontrol.widget.video.VideoModel;
import com.briberia.icontrol.widget.video.VideoUI;

import java.util.HashMap;
import java.util.Map;

public class ViewerConfig {
    private static final ViewerConfig instance = new ViewerConfig();
    private final Map<Class<?>, Class<?>> views = new HashMap<Class<?>, Class<?>>();

    private ViewerConfig() {
        views.put(VideoModel.class, VideoUI.class);
        views.put(AudioMeterModel.class, AudioMeterUI.class);
    }

    public static ViewerConfig getInstance() {
        return instance;
    }

    /** A new (not yet initialized) view of the model's class, or null when none is configured. */
    public Object createContentUI(GenericModel model) throws InvalidConfigException {
        for (Class<?> c = model.getClass(); c != null; c = c.getSuperclass()) {
            Class<?> view = views.get(c);
            if (view != null) {
                try {
                    return view.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new InvalidConfigException("Cannot create " + view.getName(), e);
                }
            }
        }
        return null;
    }
}
