package org.mule.tooling.messageflow.css;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.e4.ui.css.core.dom.IElementProvider;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.w3c.dom.Element;

/**
 * Wraps the flow canvas as a CSS element, so that the theme reaches it through {@link FigureCanvasCssHandler}. Any
 * other object yields null.
 */
public class FigureCanvasElementProvider implements IElementProvider {

  @Override
  public Element getElement(Object element, CSSEngine engine) {
    if (element instanceof FigureCanvas) {
      return new FigureCanvasElement((FigureCanvas) element, engine);
    }
    return null;
  }
}
