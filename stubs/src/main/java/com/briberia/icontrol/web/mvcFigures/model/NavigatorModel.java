// Stand-in for the renderer: model of a navigator widget
package com.briberia.icontrol.web.mvcFigures.model;

public class NavigatorModel extends GenericModel {
}
