// Stand-in for the renderer: model of a GSM log viewer widget
package com.briberia.icontrol.web.mvcFigures.model;

public class GSMLogViewerModel extends GenericModel {
}
