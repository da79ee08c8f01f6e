// Stand-in for the renderer: model of a VTR control widget
package com.briberia.icontrol.web.mvcFigures.model;

public class VTRModel extends GenericModel {
}
