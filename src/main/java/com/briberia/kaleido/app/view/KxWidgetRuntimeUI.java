package com.briberia.kaleido.app.view;

import com.briberia.icontrol.web.mvcFigures.model.GenericModel;
import com.briberia.icontrol.web.mvcFigures.model.WidgetModel;
import com.briberia.icontrol.web.runtime.js.Document;
import com.briberia.icontrol.widget.monitor.KXWidgetModel;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * This class is in charge of the visualization of the widget.
 */
public class KxWidgetRuntimeUI extends KxPageRuntimeUI
{
    /**
     * Re-implements this method in order to add the 'widget' JavaScript object
     * in place of the 'document' object, and to register the widget under its
     * name on the parent document.
     */
    public void initializeScripting(Scriptable parentScope)
    {
        // The base scripting is set up under the name "Widget".
        super.initializeScripting(parentScope, "Widget");
        WidgetModel wm = (WidgetModel) getModel();
        // A null or blank name skips registration on the parent document.
        if (wm.getName() != null && !wm.getName().trim().equals(""))
        {
            // The parent scope's 'parent' entry must be a Document, or this cast fails.
            Document doc = (Document) parentScope.get("parent", parentScope);
            doc.put(wm.getName(), doc, getJsScope());
        }

        parentScope.delete("document");
        parentScope.put("widget", parentScope, getJsScope());
    }

    @Override
    public void cleanScripting()
    {
        // Read before the base cleanup, so the 'widget' entry can still be removed from the parent
        // afterwards.
        Scriptable parentScope =
                      (Scriptable) ScriptableObject.getProperty(getJsScope(),
                                                                "parent");
        super.cleanScripting();

        if (parentScope != null)
        {
            ScriptableObject.deleteProperty(parentScope, "widget");
        }
    }

    /**
     * Releases the resources.
     */
    @Override
    public void release()
    {
        // Zones and scripting are released before the widget model itself.
        super.release();

        GenericModel model = getModel();

        if (model instanceof KXWidgetModel)
        {
            ((KXWidgetModel) model).release();
        }
    }

    /**
     * Restores the resources.
     */
    @Override
    public void restore()
    {
        super.restore();

        GenericModel model = getModel();

        if (model instanceof KXWidgetModel)
        {
            ((KXWidgetModel) model).restore();
        }
    }
}
