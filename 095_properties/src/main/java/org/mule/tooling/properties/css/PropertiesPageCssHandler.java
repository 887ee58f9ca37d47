/*
 * Applies two CSS properties from the theme engine to vertical properties tab folders:
 * border-color becomes an SWT colour and border-width becomes a whole-number width. Other controls
 * and properties are ignored, so styling them leaves nothing changed.
 */
package org.mule.tooling.properties.css;

import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.properties.AbstractCSSPropertySWTHandler;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.ui.widgets.tab.VerticalPropertiesTabFolder;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;

@SuppressWarnings("restriction")
public class PropertiesPageCssHandler extends AbstractCSSPropertySWTHandler {

	@Override
	protected void applyCSSProperty(Control control, String property, CSSValue value, String pseudo, CSSEngine engine) throws Exception {
		if(control instanceof VerticalPropertiesTabFolder) {
			VerticalPropertiesTabFolder folder = (VerticalPropertiesTabFolder) control;
			if("border-color".equals(property)) {
				Color swtColor = ThemeUtils.cssValueToColor(value, engine, control.getDisplay());
				folder.setBorderColor(swtColor);
			} else if("border-width".equals(property)) {
				// The value is read in points and then truncated by the int cast. For example,
				// 1.7pt gives a width of 1, and 0.9pt gives 0.
				int pixelValue =  (int) ((CSSPrimitiveValue) value).getFloatValue(CSSPrimitiveValue.CSS_PT);
				folder.setStyleableBorderWidth(pixelValue);
			}
		}
		
	}

	@Override
	protected String retrieveCSSProperty(Control control, String property, String pseudo, CSSEngine engine) throws Exception {
		// Returns null for every property, so the engine is never given the folder's current
		// border values.
		return null;
	}

}
