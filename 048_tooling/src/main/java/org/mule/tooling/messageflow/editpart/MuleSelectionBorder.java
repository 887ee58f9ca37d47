/*
 * Paints a selected handle's frame. The insets reserve the border width on every side, and paint
 * fills and then strokes one rounded rectangle inside them, using the stored colours, alpha and
 * arcs. The setters only store values, which take effect on the next paint.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * The border of a selected element's handle: a rounded frame in the selection colour over a translucent fill. The
 * theme sets its colours, width, corner arcs and alpha.
 */
public class MuleSelectionBorder extends AbstractBorder {

  private Color selectionColor;
  private Color backgroundColor;
  private int borderWidth = 2;
  private int arcWidth = 8;
  private int arcHeight = 8;
  private int alpha = 255;

  public MuleSelectionBorder(Color selectionColor) {
    this.selectionColor = selectionColor;
  }

  @Override
  public Insets getInsets(IFigure figure) {
    // The insets are equal on all sides, so a width of 2 keeps 2 px clear around the handle's
    // contents.
    return new Insets(borderWidth);
  }

  @Override
  public void paint(IFigure figure, Graphics graphics, Insets insets) {
    // The stroke is centred on the outline, so shrinking by half the width keeps it inside the
    // paint area; a width of 3 shrinks by only 1 because of integer division.
    Rectangle frame = getPaintRectangle(figure, insets).getCopy().shrink(borderWidth / 2, borderWidth / 2);
    // The state is saved and restored so that the alpha, colours and line width set here do not
    // carry into later painting.
    graphics.pushState();
    graphics.setAlpha(alpha);
    // The fill comes first so the frame is drawn over it; a null colour skips that step.
    if (backgroundColor != null) {
      graphics.setBackgroundColor(backgroundColor);
      graphics.fillRoundRectangle(frame, arcWidth, arcHeight);
    }
    if (selectionColor != null) {
      graphics.setForegroundColor(selectionColor);
      graphics.setLineWidth(borderWidth);
      graphics.drawRoundRectangle(frame, arcWidth, arcHeight);
    }
    graphics.popState();
  }

  public void setSelectionColor(Color selectionColor) {
    this.selectionColor = selectionColor;
  }

  public void setBackgroundColor(Color backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public void setBorderWidth(int borderWidth) {
    this.borderWidth = borderWidth;
  }

  public void setArcWidth(int arcWidth) {
    this.arcWidth = arcWidth;
  }

  public void setArcHeight(int arcHeight) {
    this.arcHeight = arcHeight;
  }

  public void setAlpha(int alpha) {
    this.alpha = alpha;
  }
}
