// Stand-in for the renderer: model of a GSM incident viewer widget
package com.briberia.icontrol.web.mvcFigures.model;

public class GSMIncidentViewerModel extends GenericModel {
}
