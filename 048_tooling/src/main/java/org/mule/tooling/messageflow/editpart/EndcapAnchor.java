package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Anchors at the end of its figure, the middle of its right side, whatever the reference: the connections a splitting
 * pattern starts all leave from there.
 */
public class EndcapAnchor extends AbstractConnectionAnchor {

  public EndcapAnchor(IFigure owner) {
    super(owner);
  }

  @Override
  public Point getLocation(Point reference) {
    Rectangle r = getOwner().getBounds().getCopy();
    getOwner().translateToAbsolute(r);
    return new Point(r.x + r.width, r.y + r.height / 2);
  }
}
