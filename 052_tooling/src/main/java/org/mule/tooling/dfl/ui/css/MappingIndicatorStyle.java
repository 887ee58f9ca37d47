/*
 * Mutable holder of mapping-indicator colours with defaults from WeaveUIConstants, each
 * overridable through a plain setter and read back by its getter. Neutral states use aluminium
 * greys and white, selected uses ROBUST_BLUE_5 and hover uses CORE_BLUE_5. Setters store the given
 * reference, null included, without copying or disposing the previous Color.
 */
package org.mule.tooling.dfl.ui.css;

import org.eclipse.swt.graphics.Color;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;

public class MappingIndicatorStyle implements IMappingIndicatorStyle{
	private Color backgroundColor = WeaveUIConstants.ALUMINUM_1;
	/**
	 * The foreground starts white on an ALUMINUM_1 background.
	 */
	private Color color = WeaveUIConstants.WHITE;
	private Color borderColor = WeaveUIConstants.ALUMINUM_3;
	
	/**
	 * Plain indicators share ALUMINUM_3 with the border, while pending ones start white, matching
	 * the foreground.
	 */
	private Color mappingIndicatorColor = WeaveUIConstants.ALUMINUM_3;
	private Color mappingPendingIndicatorColor = WeaveUIConstants.WHITE;
	
	private Color mappingSelectedIndicatorColor = WeaveUIConstants.ROBUST_BLUE_5;
	private Color mappingHoverIndicatorColor = WeaveUIConstants.CORE_BLUE_5;
	
	
	@Override
	public void setBackgroundColor(Color color) {
		this.backgroundColor = color;
	}

	@Override
	public Color getBackgroundColor() {
		return this.backgroundColor;
	}

	@Override
	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public Color getColor() {
		return this.color;
	}

	@Override
	public void setBorderColor(Color color) {
		this.borderColor = color;
	}

	@Override
	public Color getBorderColor() {
		return this.borderColor;
	}

	@Override
	public void setMappingIndicatorColor(Color color) {
		this.mappingIndicatorColor = color;
	}

	@Override
	public Color getMappingIndicatorColor() {
		return this.mappingIndicatorColor;
	}

	@Override
	public void setMappingSelectedIndicatorColor(Color color) {
		this.mappingSelectedIndicatorColor = color;
	}

	@Override
	public Color getMappingSelectedIndicatorColor() {
		return this.mappingSelectedIndicatorColor;
	}

	@Override
	public void setMappingHoverIndicatorColor(Color color) {
		this.mappingHoverIndicatorColor = color;
	}

	@Override
	public Color getMappingHoverIndicatorColor() {
		return this.mappingHoverIndicatorColor;
	}

	@Override
	public Color getMappingPendingIndicatorColor() {
		return this.mappingPendingIndicatorColor;
	}

	@Override
	public void setMappingPendingIndicatorColor(Color color) {
		// This affects only the pending indicator; the plain indicator colour stays as it was set.
		this.mappingPendingIndicatorColor = color;
	}
	
}
