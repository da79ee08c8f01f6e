/*
 * Describes an on-screen component's rectangle in a form that can be serialized and rebuilt on
 * another system. The component constructor records size and head-relative location, converted to
 * normalized units through the scaler. It also records the owning head and, from the cascade
 * configuration, that head's logical display id and room. The no-argument constructor only stamps
 * the local frame name and hard slot id as owner. getKey combines owner and component id into one
 * identifier for the zone.
 */
package com.briberia.kaleido.app.cascade;

import com.briberia.adapters.cascade.CascadeConfiguration;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.icontrol.web.util.scaling.ScalerManager;
import com.briberia.icontrol.widget.util.DisplayProperties;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

public class CascadeZone implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ownerFrameName;
	private int ownerHardSlotId;
	private int ownerHeadId;
	private long componentId;
	private int displayLogicalId;
	private String roomUuid;
	private int x;
	private int y;
	private int width;
	private int height;
	/**
	 * Both fields are transient, so a deserialized copy has null rawBounds and hasSameBounds
	 * returns false for it. key is rebuilt lazily after deserialization.
	 */
	private transient Rectangle rawBounds;
	private transient String key;

	public CascadeZone() {
		ownerFrameName = NativeInfo.getFrameName();
		ownerHardSlotId = CascadeLayerManager.getInstance().getOurHardSlotId();
	}

	public CascadeZone(Component component) {
		this();
		// componentId is the component's hashCode. getKey qualifies it with the owner system, so
		// ids from different systems stay apart.
		componentId = component.hashCode();

		// Getting normalized width, height
		width = ScalerManager.getProvider().getNormalized(component.getWidth());
		height = ScalerManager.getProvider().getNormalized(component.getHeight());
		// Raw pixel bounds relative to the parent, used only by hasSameBounds on the system that
		// built the zone.
		rawBounds = component.getBounds();

		// Getting normalized local component location
		ownerHeadId = DisplayProperties.getHeadId(component);
		Point location = component.getLocationOnScreen();
		int headNumber = DisplayProperties.getHeadNumber(component);
		Rectangle displayBounds = DisplayProperties.getDisplayBounds(headNumber);
		// Makes the location relative to the head's display. Screen x 2000 on a display starting
		// at x 1920 gives local x 80 before normalizing.
		location.x -= displayBounds.x;
		location.y -= displayBounds.y;
		x = ScalerManager.getProvider().getNormalized(location.x);
		y = ScalerManager.getProvider().getNormalized(location.y);
		displayLogicalId = CascadeConfiguration.getInstance().getDisplayLogicalId(ownerHeadId);
		roomUuid = CascadeConfiguration.getInstance().getRoomUuid(ownerHeadId);
	}

	public boolean hasSameBounds(Rectangle bounds) {
		return bounds.equals(rawBounds);
	}

	public long getComponentId() {
		return componentId;
	}

	public String getOwnerFrameName() {
		return ownerFrameName;
	}

	public int getOwnerHardSlotId() {
		return ownerHardSlotId;
	}

	public int getOwnerHeadId() {
		return ownerHeadId;
	}

	public int getDisplayLogicalId() {
		return displayLogicalId;
	}

	/**
	 * @return the roomUuid
	 */
	public String getRoomUuid() {
		return roomUuid;
	}
	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return "{id=" + componentId + ", displayLogicalId=" + displayLogicalId + ", x=" + x + ", y=" + y
				+ ", width=" + width + ", height=" + height + "}";
	}

	public String getKey() {
		if (key == null)
			key = getOwnerSystemId() + '/' + componentId;
		return key;
	}

	public String getOwnerSystemId() {
		return getSystemId(ownerFrameName, ownerHardSlotId);
	}

	public static String getSystemId(String frameName, int hardSlotId) {
		return frameName + '/' + hardSlotId;
	}
}
