// Stand-in for the renderer: model of a player widget
package com.briberia.icontrol.web.mvcFigures.model;

public class PlayerModel extends GenericModel {
}
