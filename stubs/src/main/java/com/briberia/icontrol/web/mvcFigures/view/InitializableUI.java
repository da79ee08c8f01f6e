// Stand-in for the renderer: a view built from the viewer configuration, then initialized with its model
package com.briberia.icontrol.web.mvcFigures.view;

import com.briberia.icontrol.web.mvcFigures.model.GenericModel;

import java.awt.Dimension;

import org.mozilla.javascript.Scriptable;

public interface InitializableUI {
    void initialize(GenericModel model, Dimension size, Scriptable parentScope);
}
