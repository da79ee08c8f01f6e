// Stand-in for the renderer: base of the figure models (shown without scrollbars)
package com.briberia.icontrol.web.mvcFigures.model;

public class FigureModel extends GenericModel {
}
