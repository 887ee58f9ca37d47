/*
 * Lets the CSS engine style a draw2d FigureCanvas, handling only background-color. The value is
 * converted to an SWT Color and applied to the canvas.
 */
package org.mule.tooling.messageflow.css;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.e4.ui.css.core.dom.properties.ICSSPropertyHandler;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.css.CSSValue;

public class FigureCanvasCssHandler implements ICSSPropertyHandler {

    private static final String CANVAS_BACKGROUND_COLOR = "background-color";

    @Override
    public boolean applyCSSProperty(Object element, String property, CSSValue value, String pseudo,
            CSSEngine engine) throws Exception {
        if (element instanceof FigureCanvasElement) {
            FigureCanvas figureCanvas = (FigureCanvas) ((FigureCanvasElement) element).getNativeWidget();
            // The property name is compared case-insensitively, and only primitive values are
            // accepted. Any other property or element returns false, meaning nothing was applied.
            if (CANVAS_BACKGROUND_COLOR.equalsIgnoreCase(property)
                    && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) {
                // Display.getCurrent() returns null off the UI thread, so styling must happen on
                // the SWT UI thread.
                Color newColor = (Color) engine.convert(value, Color.class, Display.getCurrent());
                figureCanvas.setBackground(newColor);
                return true;
            }
        }
        return false;
    }

    @Override
    public String retrieveCSSProperty(Object element, String property, String pseudo, CSSEngine engine)
            throws Exception {
        // Reading properties back is not supported, so this always returns null.
        return null;
    }
}
