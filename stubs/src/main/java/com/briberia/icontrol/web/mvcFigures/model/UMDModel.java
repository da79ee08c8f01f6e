// Stand-in for the renderer: model of an under-monitor display (text and alarm state)
package com.briberia.icontrol.web.mvcFigures.model;

public class UMDModel extends MacroButtonModel {
}
