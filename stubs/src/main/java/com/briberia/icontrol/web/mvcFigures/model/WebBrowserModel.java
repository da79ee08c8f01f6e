// Stand-in for the renderer: model of a web browser widget
package com.briberia.icontrol.web.mvcFigures.model;

public class WebBrowserModel extends GenericModel {
}
