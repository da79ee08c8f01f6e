// Stand-in for the renderer: model of an alarm panel widget
package com.briberia.icontrol.web.mvcFigures.model;

public class AlarmPanelModel extends GenericModel {
}
