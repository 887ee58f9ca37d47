/*
 * Line border that can also paint a 2-pixel line across its top edge in a separate colour. The
 * ordinary border is drawn first, and the extra line is added only when a top colour has been set.
 * Without one, it paints exactly like a LineBorder.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Color;

public class TopLineColoredBorder extends LineBorder {
    private Color topBorderColor;

    /**
     * Creates a new TopLineColoredBorder object.
     */
    public TopLineColoredBorder(Color borderColor, int borderWidth) {
        super(borderColor, borderWidth);
    }

    @Override
    public void paint(IFigure figure, Graphics graphics, Insets insets) {
        super.paint(figure, graphics, insets);

        // A null colour, which is the default, skips the extra line.
        if (topBorderColor != null) {
            int width = 2;
            graphics.setLineWidth(width);
            graphics.setForegroundColor(topBorderColor);

            // tempRect is the inherited rectangle that super.paint filled in, so this must run
            // after the superclass call.
            Point topLeft = tempRect.getTopLeft();
            Point topRight = tempRect.getTopRight();

            // Moving down by half the width (1 pixel) puts the 2-pixel stroke on the inside of the
            // top edge.
            topLeft.y += width / 2;
            topRight.y += width / 2;
            // Extends the end point by one pixel so the line reaches the right corner.
            topRight.x++;
            graphics.drawLine(topLeft, topRight);
        }
    }

    /**
     * Returns the topBorderColor.
     * 
     * @return Color
     */
    public Color getTopBorderColor() {
        return topBorderColor;
    }

    /**
     * Sets the topBorderColor.
     * 
     * @param topBorderColor
     *            The topBorderColor to set
     */
    public void setTopBorderColor(Color topBorderColor) {
        this.topBorderColor = topBorderColor;
    }
}
