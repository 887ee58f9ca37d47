/*
 * Line border for route figures: after the inherited outline is painted, it draws a 4-pixel line
 * across the top edge of the painted rectangle. That top line uses the borderColor field, which
 * starts as black and changes only through setBorderColor; the constructor's colour goes to the
 * inherited outline.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class RouteDefaultBorder extends LineBorder {

  private Color borderColor = ColorConstants.black;

  public RouteDefaultBorder(Color borderColor, int width) {
    super(borderColor, width);
  }

  @Override
  public void paint(IFigure figure, Graphics graphics, Insets insets) {
    super.paint(figure, graphics, insets);
    // Reuses the inherited scratch rectangle, so the top line spans the same inset bounds the
    // outline was drawn in.
    tempRect.setBounds(getPaintRectangle(figure, insets));
    Rectangle r = tempRect;

    Point topLeft = r.getTopLeft();
    Point topRight = r.getTopRight();

    graphics.setLineWidth(4);
    graphics.setForegroundColor(getBorderColor());
    graphics.drawLine(topLeft, topRight);
  }

  public Color getBorderColor() {
    return borderColor;
  }

  public void setBorderColor(Color borderColor) {
    this.borderColor = borderColor;
  }
}
