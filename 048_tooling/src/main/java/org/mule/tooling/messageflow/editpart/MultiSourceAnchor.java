package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Anchors on the right side of a multi-source figure, at the height of the reference kept within the figure: a response
 * comes back level to the source it ends on.
 */
public class MultiSourceAnchor extends AbstractConnectionAnchor {

  public MultiSourceAnchor(IFigure owner) {
    super(owner);
  }

  @Override
  public Point getLocation(Point reference) {
    Rectangle r = getOwner().getBounds().getCopy();
    getOwner().translateToAbsolute(r);
    return new Point(r.x + r.width, Math.max(r.y, Math.min(reference.y, r.y + r.height)));
  }
}
