// Stand-in for the renderer: model of a clock widget (optional "format" attribute)
package com.briberia.icontrol.web.mvcFigures.model;

public class ClockModel extends GenericModel {
}
