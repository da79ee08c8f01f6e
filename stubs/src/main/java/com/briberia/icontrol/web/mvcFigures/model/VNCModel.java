// Stand-in for the renderer: model of a VNC viewer widget
package com.briberia.icontrol.web.mvcFigures.model;

public class VNCModel extends GenericModel {
}
