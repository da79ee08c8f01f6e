// Stand-in for the renderer: marker of the views of page models
package com.briberia.icontrol.web.mvcFigures.view;

public interface GenericUI {
}
