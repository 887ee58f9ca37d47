/*
 * Contract for the colours, opacities and line styles used to draw mapping lines and their context
 * areas, each exposed as a getter and setter pair for normal, selected, hover and unreachable
 * states.
 */
package org.mule.tooling.dfl.ui.css;

import org.eclipse.swt.graphics.Color;

public interface IMappingGraphStyle {
	// LINE STYLES
	void setMappingLineColor(Color color);
	Color getMappingLineColor();
	/**
	 * Opacities are floats; the defaults in MappingGraphStyle lie between 0 and 1, though no range
	 * is enforced.
	 */
	float getMappingLineOpacity();
	void setMappingLineOpacity (float opacity);
	/**
	 * Style values are SWT line-style constants such as SWT.LINE_SOLID, as the defaults in
	 * MappingGraphStyle use.
	 */
	int getMappingLineStyle();
	void setMappingLineStyle(int style);
	
	Color getMappingSelectedLineColor();
	void setMappingSelectedLineColor(Color color);
	void setMappingHoverLineColor(Color color);
	Color getMappingHoverLineColor();
	float getMappingSelectedLineOpacity ();
	void setMappingSelectedLineOpacity (float opacity);
	float getMappingHoverLineOpacity ();
	void setMappingHoverLineOpacity (float opacity);
	
	// CONTEXT STYLES
	void setMappingContextColor(Color color);
	Color getMappingContextColor();
	void setMappingContextOpacity(float opacity);
	float getMappingContextOpacity();
	void setMappingContextBorderColor(Color color);
	Color getMappingContextBorderColor();
	void setMappingContextBorderOpacity(float opacity);
	float getMappingContextBorderOpacity();
	void setMappingSelectedContextColor(Color color);
	Color getMappingSelectedContextColor();
	void setMappingSelectedContextOpacity(float opacity);
	float getMappingSelectedContextOpacity();
	void setMappingSelectedContextBorderColor(Color color);
	Color getMappingSelectedContextBorderColor();
	void setMappingSelectedContextBorderOpacity(float opacity);
	float getMappingSelectedContextBorderOpacity();
	
	/**
	 * Unreachable lines have a style and an opacity but no colour of their own.
	 */
	int getUnreachableMappingLineStyle();
	void setUnreachableMappingLineStyle(int style);
	float getUnreachableMappingLineOpacity();
	void setUnreachableMappingLineOpacity(float opacity);
}
