package org.mule.tooling.messageflow.css;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.e4.ui.css.core.dom.IElementProvider;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.w3c.dom.Element;

/**
 * Wraps the flow canvas and its figures as CSS elements, so that the theme reaches them through
 * {@link FigureCanvasCssHandler} and {@link ContainerCssHandler}. Any other object yields null.
 */
public class FigureCanvasElementProvider implements IElementProvider {

  @Override
  public Element getElement(Object element, CSSEngine engine) {
    if (element instanceof FigureCanvas) {
      return new FigureCanvasElement((FigureCanvas) element, engine);
    }
    if (element instanceof IFigure) {
      return new FigureElement((IFigure) element, engine);
    }
    return null;
  }
}
