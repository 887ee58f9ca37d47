/*
 * Mutable holder for one route's editable data, read and written in place by
 * RoutePropertiesDialog.
 */
package org.mule.tooling.ui.modules.core.pattern.choice;

import org.eclipse.swt.graphics.Image;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class RouteInfo {

	private Image icon;
	private String laneId;
	private String nodeName;
	private String expression;
	private PropertyCollectionMap attributes;
	private boolean otherWise;

	public RouteInfo() {
	}

	public RouteInfo(String laneId, String nodeName) {
		this.laneId = laneId;
		this.nodeName = nodeName;
	}

	public String getLaneId() {
		return laneId;
	}

	public void setLaneId(String laneId) {
		this.laneId = laneId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * Never returns null: an unset expression reads as "", which the dialog treats as empty.
	 */
	public String getExpression() {
		if (this.expression == null)
			return "";
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void setOtherWise(boolean otherWise) {
		this.otherWise = otherWise;
	}

	public boolean isOtherWise() {
		return otherWise;
	}

	public PropertyCollectionMap getAttributes() {
		return attributes;
	}

	public void setAttributes(PropertyCollectionMap attributes) {
		this.attributes = attributes;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

}
