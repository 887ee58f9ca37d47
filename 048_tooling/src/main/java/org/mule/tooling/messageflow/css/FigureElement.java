package org.mule.tooling.messageflow.css;

import org.eclipse.draw2d.IFigure;
import org.eclipse.e4.ui.css.core.dom.ArrayNodeList;
import org.eclipse.e4.ui.css.core.dom.ElementAdapter;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A figure of the flow canvas as a CSS element (the canvas's contents and their children), so that the theme reaches
 * it through {@link ContainerCssHandler}. Its type in a selector is the figure's simple class name.
 */
public class FigureElement extends ElementAdapter implements IFigureElement {

  private final IFigure figure;

  public FigureElement(IFigure figure, CSSEngine engine) {
    super(figure, engine);
    this.figure = figure;
  }

  @Override
  public IFigure getNativeWidget() {
    return figure;
  }

  @Override
  public String getLocalName() {
    return figure.getClass().getSimpleName();
  }

  @Override
  public String getNamespaceURI() {
    return null;
  }

  @Override
  public Node getParentNode() {
    return figure.getParent() == null ? null : getElement(figure.getParent());
  }

  @Override
  public NodeList getChildNodes() {
    return new ArrayNodeList(figure.getChildren(), engine);
  }

  @Override
  public String getCSSId() {
    return null;
  }

  @Override
  public String getCSSClass() {
    return null;
  }

  @Override
  public String getCSSStyle() {
    return null;
  }

  @Override
  public String getAttribute(String name) {
    return "";
  }
}
