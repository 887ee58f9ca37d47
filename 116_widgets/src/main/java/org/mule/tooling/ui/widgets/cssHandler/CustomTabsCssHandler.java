/*
 * Maps custom CSS properties from the Eclipse e4 CSS engine onto a TabbedPropertyList and its list
 * elements. When applyCSSProperty receives a ControlElement, it picks a branch by the type of the
 * native widget. For a TabbedPropertyList, styleTabbedPropertyList matches the property name and
 * calls one setter. Color values go through ThemeUtils.cssValueToColor, flags through
 * engine.convert, and sizes through Integer.parseInt of the raw CSS text. A ListElement only
 * reacts to the plain color property. Nothing is read back, because retrieveCSSProperty returns
 * null for every property.
 */
package org.mule.tooling.ui.widgets.cssHandler;

import org.eclipse.e4.ui.css.core.dom.properties.ICSSPropertyHandler;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.dom.ControlElement;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.widgets.tab.TabbedPropertyList;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.w3c.dom.css.CSSValue;

public class CustomTabsCssHandler implements ICSSPropertyHandler {

	/**
	 * Property names are matched exactly and case-sensitively against the property argument. The
	 * plain color name is used only for list elements, while background-color applies to the whole
	 * list widget.
	 */
	private static final String SELECTION_LINE_RIGHT = "selection-line-right";
	private static final String TOP_ELEMENT_HEIGHT = "top-element-height";
	private static final String TAB_WIDTH = "tab-width";
	private static final String CUSTOM_SIZE = "custom-size";
	private static final String CUSTOM_HEIGHT = "custom-height";
	private static final String HOVER_GRADIENT_END = "hover-gradient-end";
	private static final String HOVER_GRADIENT_START = "hover-gradient-start";
	private static final String DEFAULT_GRADIENT_END = "default-gradient-end";
	private static final String DEFAULT_GRADIENT_START = "default-gradient-start";
	private static final String LIST_BACKGROUND = "list-background";
	private static final String BACKGROUND_COLOR = "background-color";
	private static final String HOVER_COLOR = "hover-color";
	private static final String SELECTED_COLOR = "selected-color";
	private static final String COLOR = "color";
	private static final String UNSELECTED_COLOR = "unselected-color";

	/**
	 * Returns true only when the native widget is a TabbedPropertyList. Every other element,
	 * including a ListElement that was just styled, falls through to false.
	 */
	public boolean applyCSSProperty(Object element,
                                    String property,
                                    CSSValue value,
                                    String pseudo,
                                    CSSEngine engine) throws Exception {
		// Any element that is not a ControlElement, such as a non-control widget wrapper, is
		// ignored and reported as unhandled.
		if (element instanceof ControlElement ctrlElement) {
            if (mustStyleTab(ctrlElement)) {
				styleTabbedPropertyList((TabbedPropertyList) ctrlElement.getNativeWidget(), property, value, pseudo, engine);
				return true;
			} else if (ctrlElement.getNativeWidget() instanceof TabbedPropertyList.ListElement) {
				styleListElement((TabbedPropertyList.ListElement) ctrlElement.getNativeWidget(), property, value, pseudo, engine);
			}
		}
		return false;
	}

	/**
	 * Only the color property is acted on here. It becomes the list element's image-on-hover
	 * color, and every other property name is silently skipped.
	 */
	private void styleListElement(TabbedPropertyList.ListElement listElement, String property, CSSValue value, String pseudo, CSSEngine engine) {
		Display display = listElement.getDisplay();
		if (COLOR.equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine, display);
			listElement.setImageOnHoverColor(swtColor);
		} 
	}

	/**
	 * Any property name that matches no branch leaves the widget unchanged. Each matched branch
	 * calls exactly one setter with the converted value.
	 */
	private void styleTabbedPropertyList(TabbedPropertyList nativeWidget, String property, CSSValue value, String pseudo,
			CSSEngine engine) throws Exception {
		
		Display display = nativeWidget.getDisplay();
		if (UNSELECTED_COLOR.equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine,
					display);
			nativeWidget.setWidgetForeground(swtColor);
		} else if (SELECTED_COLOR.equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine,
					display);
			nativeWidget.setSelectedWidgetForeground(swtColor);
		} else if (HOVER_COLOR.equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine,
					display);
			nativeWidget.setHoverWidgetForeground(swtColor);
		} else if (BACKGROUND_COLOR.equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine,
					display);
			nativeWidget.setWidgetBackground(swtColor);
		} else if (LIST_BACKGROUND.equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine,
					display);
			nativeWidget.setListBackground(swtColor);
		} else if (DEFAULT_GRADIENT_START.equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine,
					display);
			nativeWidget.setDefaultGradientStart(swtColor);
		} else if (DEFAULT_GRADIENT_END.equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine,
					display);
			nativeWidget.setDefaultGradientEnd(swtColor);			
		} else if (HOVER_GRADIENT_START.equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine,
					display);
			nativeWidget.setHoverGradientStart(swtColor);
		} else if (HOVER_GRADIENT_END.equals(property)) {
			Color swtColor = ThemeUtils.cssValueToColor(value, engine,
					display);
			nativeWidget.setHoverGradientEnd(swtColor);
		} else if (CUSTOM_SIZE.equals(property)) {
			// The engine turns the CSS value into a Boolean, so a rule such as custom-size: true
			// arrives here as true.
			boolean customSized = ((Boolean)engine.convert(value, Boolean.class, null)).booleanValue();
			nativeWidget.setCustomSize(customSized);
		} else if (TAB_WIDTH.equals(property)) {
			// The CSS text must be a bare integer. For example, tab-width: 120 calls
			// setCustomWidth(120), while a unit like 120px makes parseInt throw
			// NumberFormatException, which propagates out of applyCSSProperty.
			int tabSize = Integer.parseInt(value.getCssText());
			nativeWidget.setCustomWidth(tabSize);
		} else if (TOP_ELEMENT_HEIGHT.equals(property)) {
			int topElementHeight = Integer.parseInt(value.getCssText());
			nativeWidget.setTopElementHeight(topElementHeight);
		} else if (SELECTION_LINE_RIGHT.equals(property)) {
			boolean isSelectionLineOnTheRight = ((Boolean)engine.convert(value, Boolean.class, null)).booleanValue();
			nativeWidget.setSelectedLineRight(isSelectionLineOnTheRight);
		} else if (CUSTOM_HEIGHT.equals(property)) {
			int heightHint = Integer.parseInt(value.getCssText());
			nativeWidget.setTabItemHeight(heightHint);
		}
	}

	/**
	 * The tab list is tested before the ListElement branch in applyCSSProperty, so the list itself
	 * always takes the full property set.
	 */
	private boolean mustStyleTab(ControlElement ctrlElement) {
		return ctrlElement.getNativeWidget() instanceof TabbedPropertyList;
	}

	/**
	 * Returning null for every property means the engine never gets current values back from these
	 * widgets.
	 */
	public String retrieveCSSProperty(Object element, String property, String pseudo,
			CSSEngine engine) throws Exception {
		return null;
	}

}
