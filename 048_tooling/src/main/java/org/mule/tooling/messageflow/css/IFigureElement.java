package org.mule.tooling.messageflow.css;

import org.eclipse.draw2d.IFigure;

/**
 * A CSS element that stands for a figure of the canvas, so that the theme's handlers can style it.
 */
public interface IFigureElement {

  IFigure getNativeWidget();
}
