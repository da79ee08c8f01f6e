// Stand-in for the renderer: model of an alarm browser widget
package com.briberia.icontrol.web.mvcFigures.model;

public class AlarmBrowserModel extends GenericModel {
}
