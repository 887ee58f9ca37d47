/*
 * Contract for the colours of mapping indicators: base foreground, border and background, plus
 * indicator colours for the normal, pending, selected and hover states.
 */
package org.mule.tooling.dfl.ui.css;

import org.eclipse.swt.graphics.Color;

public interface IMappingIndicatorStyle {
	void setColor(Color color);
	Color getColor();
	void setBorderColor(Color color);
	Color getBorderColor();
	void setBackgroundColor(Color color);
	Color getBackgroundColor();
	void setMappingIndicatorColor(Color color);
	Color getMappingIndicatorColor();
	void setMappingPendingIndicatorColor(Color color);
	Color getMappingPendingIndicatorColor();
	
	/**
	 * Unlike IMappingGraphStyle, nothing here sets an opacity.
	 */
	void setMappingSelectedIndicatorColor(Color color);
	Color getMappingSelectedIndicatorColor();

	void setMappingHoverIndicatorColor(Color color);
	Color getMappingHoverIndicatorColor();
}
