// Stand-in for the renderer: model of a service panel widget
package com.briberia.icontrol.web.mvcFigures.model;

public class ServicePanelModel extends GenericModel {
}
