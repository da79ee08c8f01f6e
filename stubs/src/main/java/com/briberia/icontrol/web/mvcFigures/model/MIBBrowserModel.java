// Stand-in for the renderer: model of a MIB browser widget
package com.briberia.icontrol.web.mvcFigures.model;

public class MIBBrowserModel extends GenericModel {
}
