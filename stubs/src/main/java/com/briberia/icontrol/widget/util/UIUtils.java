// Replacement for the widget UI helpers: head font size, per-thread cursor size and head numbers, composite lookup
package com.briberia.icontrol.widget.util;

import com.briberia.icontrol.web.mvcFigures.model.WidgetModel;
import com.briberia.icontrol.web.mvcFigures.view.PageRuntimeUI;
import com.briberia.icontrol.widget.KaleidoWidgetUI;
import com.briberia.monako.data.types.CursorSize;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;

public class UIUtils {

    /** Smallest font size (points) of menus, labels and dialogs on a head. */
    public static final float MIN_FONT_SIZE = 16f;

    private static final ThreadLocal<CursorSize> cursorSize = new ThreadLocal<CursorSize>();

    /** Raises the component's font to the head's minimum size; calling it again changes nothing. */
    public static void adjustFontSize(JComponent c) {
        Font f = c.getFont();
        if (f != null && f.getSize2D() < MIN_FONT_SIZE) {
            c.setFont(f.deriveFont(MIN_FONT_SIZE));
        }
    }

    /** Keeps the cursor size for the current thread (dialogs and scripts it builds read it back). */
    public static void encodeCursorSize(CursorSize size) {
        cursorSize.set(size);
    }

    /** The cursor size encoded on this thread, null when none was. */
    public static CursorSize decodeCursorSize() {
        return cursorSize.get();
    }

    /** Marks the head a page is being built for; nothing on a wall head reads it back. */
    public static void encodeSlotAndHeadNumber(int slot, int head, String roomUuid) {
    }

    /**
     * The nearest enclosing page UI whose model is a composite widget, null for a widget that is
     * in no composite.
     */
    public static PageRuntimeUI getParentCompositeWidget(KaleidoWidgetUI widget) {
        for (Component c = ((Component) widget).getParent(); c != null; c = c.getParent()) {
            if (c instanceof PageRuntimeUI && ((PageRuntimeUI) c).getModel() instanceof WidgetModel) {
                return (PageRuntimeUI) c;
            }
        }
        return null;
    }
}
