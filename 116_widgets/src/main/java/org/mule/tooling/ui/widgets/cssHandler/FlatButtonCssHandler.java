/*
 * Applies fbtn-prefixed CSS properties from the e4 CSS engine to SquareButton widgets.
 * applyCSSProperty accepts only ControlElements whose native widget is a SquareButton and passes
 * them to styleFlatButton. There each property name maps to one SquareButton setter, with colors
 * converted through ThemeUtils and numeric values read as points. No values are read back.
 */
package org.mule.tooling.ui.widgets.cssHandler;

import org.eclipse.e4.ui.css.core.dom.properties.ICSSPropertyHandler;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.dom.ControlElement;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.widgets.SquareButton;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;

public class FlatButtonCssHandler implements ICSSPropertyHandler {

	/**
	 * Reports true for any SquareButton, even when the property name matches no branch, and false
	 * for all other elements.
	 */
	public boolean applyCSSProperty(Object element,
									String property,
									CSSValue value,
									String pseudo,
									CSSEngine engine) throws Exception {
		if (element instanceof ControlElement ctrlElement) {
            if (mustStyleButton(ctrlElement)) {
				styleFlatButton((SquareButton) ctrlElement.getNativeWidget(), property, value, pseudo, engine);
				return true;
			}
		}
		return false;
	}

	private void styleFlatButton(SquareButton nativeWidget, String property, CSSValue value, String pseudo, CSSEngine engine) {
		Display display = nativeWidget.getDisplay();
		if ("fbtn-selected-color".equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine, display);
			// The CSS color fills the first two arguments, and the button's background at this
			// moment is the third. A background applied later is therefore not reflected in these
			// state colors, and the same pattern repeats for the inactive, hover, default and
			// clicked states.
			nativeWidget.setSelectedColors(swtColor, swtColor, nativeWidget.getBackground(), null);
		} else if ("fbtn-border-width".equals(property)) {
			// The value must be a CSSPrimitiveValue and is read in points, then truncated toward
			// zero. For example, 2.7 becomes a border width of 2. The border alpha below uses the
			// same conversion.
			int pixelValue = (int) ((CSSPrimitiveValue)value).getFloatValue(CSSPrimitiveValue.CSS_PT);
			nativeWidget.setBorderWidth(pixelValue);
		} else if ("fbtn-inactive-color".equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine, display);
			nativeWidget.setInactiveColors(swtColor, swtColor, nativeWidget.getBackground(), null);
		} else if ("fbtn-hover-color".equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine, display);
			nativeWidget.setHoverColors(swtColor, swtColor, nativeWidget.getBackground(), null);
		} else if ("fbtn-default-color".equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine, display);
			nativeWidget.setDefaultColors(swtColor, swtColor, nativeWidget.getBackground(), null);	
		} else if ("fbtn-clicked-color".equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine, display);
			nativeWidget.setClickedColors(swtColor, swtColor, nativeWidget.getBackground(), null);	
		} else if ("fbtn-border-color".equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine, display);
			nativeWidget.setBorderColor(swtColor);
		} else if ("fbtn-clicked-border-color".equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine, display);
			nativeWidget.setClickedBorderColor(swtColor);
		} else if ("fbtn-border-alpha".equals(property)) {
			int pixelValue = (int) ((CSSPrimitiveValue)value).getFloatValue(CSSPrimitiveValue.CSS_PT);
			nativeWidget.setBorderAlpha(pixelValue);
		} else if ("fbtn-font-color".equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine, display);
			nativeWidget.setFontColor(swtColor);
		} else if ("fbtn-selected-font-color".equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine, display);
			nativeWidget.setSelectedFontColor(swtColor);
		} 
	}

	/**
	 * Decides by the runtime type of the native widget alone.
	 */
	private boolean mustStyleButton(ControlElement ctrlElement) {
		return ctrlElement.getNativeWidget() instanceof SquareButton;
	}

	/**
	 * Always returns null, so no fbtn value can be queried back.
	 */
	public String retrieveCSSProperty(Object element, String property, String pseudo, CSSEngine engine) throws Exception { return null; }

}
