/*
 * Places a connection endpoint at the owner figure's bottom centre, or at the middle of its left
 * or right edge, depending on where the reference point lies.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class CenterpointAnchor extends AbstractConnectionAnchor {

  /**
   * Constructor for a CenterpointAnchor.
   * @param f AbstractConnectionAnchor's Figure
   */
  public CenterpointAnchor(IFigure f){
    super(f);
  }
  
  /*
   * @see ConnectionAnchor#getLocation(Point)
   */
  public Point getLocation(Point reference){
    Rectangle r = Rectangle.SINGLETON;
    r.setBounds(getOwner().getBounds());
    // The bounds are converted to absolute coordinates so they can be compared with the reference
    // point.
    getOwner().translateToAbsolute(r);
    if (reference.y > r.y + r.height) {
      return new Point(r.getBottom());
    }
    // Example: absolute bounds (10, 20, 100, 40) give centerY 40, so a reference at x 5 yields
    // (10, 40) and one at x 50 yields (110, 40).
    int centerY = r.y + r.height / 2;
    if (reference.x < r.x) {
      return new Point(r.x, centerY);
    }
    return new Point(r.x + r.width, centerY);
  }
  
  /*
   * @see ConnectionAnchor#getReferencePoint()
   */
  public Point getReferencePoint() {
    return super.getReferencePoint();
  }
  
}
