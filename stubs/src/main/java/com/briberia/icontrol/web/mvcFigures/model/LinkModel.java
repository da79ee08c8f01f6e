// Stand-in for the renderer: model of a link figure
package com.briberia.icontrol.web.mvcFigures.model;

public class LinkModel extends FigureModel {
}
