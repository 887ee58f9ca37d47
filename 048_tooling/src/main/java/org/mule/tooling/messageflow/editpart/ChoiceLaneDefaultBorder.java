package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class ChoiceLaneDefaultBorder extends LineBorder {

  /**
   * Defaults to black and is separate from the constructor colour, which goes to LineBorder; only
   * the light-theme top line uses it.
   */
  private Color borderColor = ColorConstants.black;

  public ChoiceLaneDefaultBorder(Color borderColor, int i) {
    super(borderColor, i);
  }

  public void paint(IFigure figure, Graphics graphics, Insets insets) {
    super.paint(figure, graphics, insets);
    // tempRect is the superclass's scratch rectangle, reused on every paint.
    tempRect.setBounds(getPaintRectangle(figure, insets));
    Rectangle r = tempRect;
    Point p1 = r.getTopLeft();
    Point p2 = r.getTopRight();
    String currentThemeId = ThemeUtils.getCurrentThemeId();
    // light-theme

    if (currentThemeId.equals("org.mule.tooling.ui.theme.light")) {
      graphics.setLineWidth(4);
      graphics.setForegroundColor(getBorderColor());
      graphics.drawLine(p1, p2);
    } else {
      // dark-theme
      p1.translate(0, 14);
      p2.translate(-1, 14);
      r = new Rectangle(p1, p2);
      graphics.drawLine(p1, p2);
    }
  }

  public Color getBorderColor() {
    return borderColor;
  }

  public void setBorderColor(Color borderColor) {
    this.borderColor = borderColor;
  }

}
