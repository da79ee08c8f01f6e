// Stand-in for the renderer: model of a cross-point selector figure
package com.briberia.icontrol.web.mvcFigures.model;

public class CrossPointSelectorModel extends FigureModel {
}
